/*
 * Tests the web coding page, which is driven through a JS bridge. The save handler writes a mod's
 * block XML and its script into a work folder on external storage, and it picks a new name when
 * the old one is taken. The start handler copies a saved script into the scripts folder, records
 * it as a local JS plug-in, and then tries to launch the game. Other tests check that bad names
 * and unknown scripts get error codes, and that the page opens from the plug-in screen. Every
 * exchange goes through call, which sends one request and reads the answer back from the last
 * evaluated JavaScript.
 */
package com.duowan.groundhog.mctools.activity.codemao;

import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.plug.PluginManagerActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.persistence.JsItemDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 56: the coding page saves a mod as .bcmc + .js and starts it as a JS plug-in of the game. */
public class CodemaoTest extends AppTest {

    @Test
    public void pageSavesAModAndStartsItAsAScript() throws Exception {
        BridgeWebView web = page();
        File work = new File(Environment.getExternalStorageDirectory(), "mctools/codemao");
        String mod = "{\"type\":0,\"name\":\"boom\",\"bcmc\":\"<xml/>\",\"js\":\"print('hi')\"}";
        JSONObject saved = call(web, "save", mod);
        assertEquals(200, saved.getInt("code"));
        assertEquals("boom", saved.getJSONObject("result").getString("name"));
        // Saving the same mod a second time does not overwrite the first; it gets "boom1". So
        // boom.js below comes from the first save and boom1.bcmc from the second.
        assertEquals("boom1", call(web, "save", mod).getJSONObject("result").getString("name"));
        assertEquals("print('hi')", new String(Files.readAllBytes(new File(work, "boom.js").toPath())));
        assertEquals("<xml/>", new String(Files.readAllBytes(new File(work, "boom1.bcmc").toPath())));

        // Start takes only a name and looks for work/boom.js from the first save. It then copies
        // the script into mctools/scripts and records the work-folder path in JsItemDao.
        assertEquals(200, call(web, "start", "{\"name\":\"boom\"}").getInt("code"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mctools/scripts/boom.js").isFile());
        JsItem item = new JsItemDao(app()).findByFullName(new File(work, "boom.js").getAbsolutePath());
        assertNotNull(item);
        assertEquals("boom.js", item.getName());
        assertTrue(item.getLocal());
        // then the game is started; without a known game version the launcher asks for a restart first
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("游戏版本"));
    }

    @Test
    public void pageRequestsOutsideTheWorkFolderOrForMissingScriptsAreRefused() throws Exception {
        BridgeWebView web = page();
        File work = new File(Environment.getExternalStorageDirectory(), "mctools/codemao");
        // A name that steps up a folder is refused with -1, and no file is written beside the work
        // folder.
        assertEquals(-1, call(web, "save", "{\"type\":1,\"name\":\"../evil\",\"bcmc\":\"b\",\"js\":\"j\"}").getInt("code"));
        assertFalse(new File(work.getParentFile(), "evil.js").exists());
        // A save with no bcmc or js field is refused with the same -1 code.
        assertEquals(-1, call(web, "save", "{\"name\":\"half\"}").getInt("code"));
        // An unknown script gets -5, which keeps "nothing to start" apart from the -1 given for a
        // bad name.
        assertEquals(-5, call(web, "start", "{\"name\":\"nothing\"}").getInt("code"));
        assertEquals(-1, call(web, "start", "{\"name\":\"../../x\"}").getInt("code"));
    }

    @Test
    public void theCodingPageOpensFromTheIconOnThePlugInScreen() throws Exception {
        PluginManagerActivity plugins = start(PluginManagerActivity.class);
        LinearLayout icons = (LinearLayout) plugins.findViewById(R.id.right_icon_linearlayout);
        // The coding icon is the second-to-last child of the icon row, so any icon added after it
        // changes this index.
        View codemao = icons.getChildAt(icons.getChildCount() - 2);
        assertTrue(codemao.isShown());
        codemao.performClick();
        assertEquals(CodemaoMainActivity.class.getName(), shadowOf(plugins).getNextStartedActivity().getComponent().getClassName());
    }

    private BridgeWebView page() throws InterruptedException {
        BridgeWebView web = (BridgeWebView) start(CodemaoMainActivity.class).findViewById(R.id.webview);
        // The page must load the local server's base URL; the bridge calls below assume that page
        // is in place.
        assertEquals(LocalServer.baseUrl(), shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** The page calls a bridge handler; the answer it gets back. */
    private static JSONObject call(BridgeWebView web, String handler, String param) throws Exception {
        // The request wraps the handler's input under "param" and uses callback id "js_1". settle
        // lets the asynchronous reply finish before it is read.
        web.send(handler, new JSONObject().put("param", param).toString(), "js_1");
        settle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The reply is a JavaScript call. Its argument text lies between the first '(' and the
        // last ')', and wrapping it in brackets makes it a JSON array. For arguments like
        // "js_1","{...}", element 1 is the answer string, which is then parsed as JSON.
        String args = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return new JSONObject(new JSONArray("[" + args + "]").getString(1));
    }
}
