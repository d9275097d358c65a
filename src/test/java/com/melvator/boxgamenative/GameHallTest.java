/*
 * Checks the game hall's start-up. It asks the server for its page address, loads that page in the
 * WebView, and saves it in the game_hall preferences. It also exposes a boxgamenative bridge whose
 * initWeb combines login data with the values passed to init. A second open, after the served
 * address answer is removed, must still load the saved page.
 */
package com.melvator.boxgamenative;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.duowan.groundhog.mctools.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 55: the box game hall opens the page the server names, keeps it, and hands the page the login. */
public class GameHallTest extends AppTest {

    @Test
    public void hallLoadsTheServersPageAndKeepsItForNextTime() throws Exception {
        // The bridge's initWeb answer is read after this sign-in, but its middle fields are not
        // compared.
        signIn(1, "Ann");
        String page = LocalServer.baseUrl() + "/hall/index.html";
        raw("hall/index.html", "<html><body>Game hall</body></html>");
        raw("api/union/v1/game/getH5Url", "{\"code\":200,\"data\":{\"h5Url\":\"" + page + "\"}}");
        MainWebActivity hall = open();
        WebView web = (WebView) hall.findViewById(R.id.web_main);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(page, hall.getSharedPreferences("game_hall", 0).getString("h5Url", null));
        Object bridge = shadowOf(web).getJavascriptInterface("boxgamenative");
        // initWeb is called by reflection, since only the bridge object is at hand. Its string
        // must begin with key1 and the package name, and end with the c9 channel passed to init.
        Method initWeb = bridge.getClass().getMethod("initWeb");
        initWeb.setAccessible(true);
        String init = (String) initWeb.invoke(bridge);
        assertTrue(init, init.startsWith("key1|com.duowan.groundhog.mctools|") && init.endsWith("|c9"));
        hall.finish();

        // With the served answer deleted, the only source for the address is the saved h5Url.
        new File(data, "api/union/v1/game/getH5Url").delete();
        MainWebActivity again = open();
        assertEquals(page, shadowOf((WebView) again.findViewById(R.id.web_main)).getLastLoadedUrl());
    }

    private MainWebActivity open() throws InterruptedException {
        Activity home = Robolectric.setupActivity(Activity.class);
        // init starts the hall from a plain host activity. The intent it started is then used to
        // build the hall itself.
        MainWebActivity.init(home, "com.duowan.groundhog.mctools", null, "qq", "wx", "wb", "c9");
        Intent intent = shadowOf(home).getNextStartedActivity();
        MainWebActivity hall = Robolectric.buildActivity(MainWebActivity.class, intent).setup().get();
        settle();
        return hall;
    }
}
