/*
 * Exercises the plugin screens on ResourceTestBase: downloading a listed script and opening its
 * detail, and importing a .js file through the file browser. It also checks that the app's start
 * task loads only the enabled script into the game runtime. That last test installs a
 * LauncherManager whose runtime is a dynamic proxy that records every loadScript call. Around the
 * start task it clears two static fields by reflection, and it resets the launcher in a finally
 * block so later tests find none.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.os.Environment;
import android.widget.Button;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.JsItemDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.launcher.LauncherManager;
import com.selbezo.pesdk.launcher.LauncherRuntime;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PluginJobsTest extends ResourceTestBase {

    @Test
    public void pluginListShowsAPluginItsDetailAndDownloadsIt() throws Exception {
        String js = "function useItem(x, y, z) { clientMessage('hi'); }";
        // The script is placed under data at the resource path, and its md5 goes into the record
        // so the download can be checked.
        put(new File(data, "mcresource/js/601.js"), js.getBytes());
        // replace inserts modpkg 0 before each closing brace of the record JSON.
        String plugin = res(601, 6, "Hello Mod", "js/601.js", md5(js.getBytes())).replace("}", ",\"modpkg\":0}");
        doc("api/m/mc/v6/6/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-04\",\"dataItems\":[" + plugin + "]}]}");
        doc("api/m/mc/v6/resourcesV3/601.html", "{\"result\":{\"resources\":" + plugin + "}}");
        PluginManagerActivity a = start(PluginManagerActivity.class);
        Button download = (Button) row(a, "Hello Mod").findViewById(R.id.download);
        download.performClick();
        // The script is written under mctools/scripts by its title before settle; the resource row
        // is stored once settle has run.
        assertTrue(exists(new File(Environment.getExternalStorageDirectory(), "mctools/scripts/Hello Mod.js")));
        settle();
        assertEquals("Hello Mod", new McResourcesDao(a).findById(601).getTitle());
        row(a, "Hello Mod").findViewById(R.id.sprend_action).performClick();
        // The spread action opens the detail screen, which must come to show the registered
        // description.
        assertNotNull(await(next(a), "All about Hello Mod"));
    }

    @Test
    public void jsFileIsImportedAsAPlugin() throws Exception {
        // put returns the written file; its absolute path is the key findByFullName looks up, and
        // the title is the name without .js.
        File js = put(new File(Environment.getExternalStorageDirectory(), "Download/fly.js"), "function modTick() {}".getBytes());
        PluginImportActivity in = start(PluginImportActivity.class);
        // The browser opens at the storage root, so the Download folder is entered before the file
        // is chosen.
        clickRow(in, "Download");
        clickRow(in, "fly.js");
        in.findViewById(R.id.add_button).performClick();
        settle();
        assertTrue(in.isFinishing());
        assertEquals("fly", new JsItemDao(in).findByFullName(js.getAbsolutePath()).getTitle());
    }

    @Test
    public void theOnlyScriptAtTheStorageRootIsImported() throws Exception {
        File js = put(new File(Environment.getExternalStorageDirectory(), "walk.js"), "function modTick() {}".getBytes());
        PluginImportActivity in = start(PluginImportActivity.class);
        // A script at the storage root is chosen straight from the first listing, with no folder
        // to enter.
        clickRow(in, "walk.js");
        in.findViewById(R.id.add_button).performClick();
        settle();
        assertTrue(in.isFinishing());
        assertEquals("walk", new JsItemDao(in).findByFullName(js.getAbsolutePath()).getTitle());
    }

    /** The game hosts the scripts: a stand-in launcher answers for it while the app's start task loads them. */
    @Test
    public void onlyTheEnabledPluginIsLoadedIntoTheGame() throws Exception {
        // Two base-type-6 resources with ids 12 and 1 are saved; js_opened names only 12.js, so
        // only Mod 12 is enabled.
        for (long id : new long[]{12, 1}) {
            McResources res = new McResources();
            res.setId(id);
            res.setBaseTypeId(6);
            res.setTitle("Mod " + id);
            res.setAddress("http://files-primary.example/mcresource/js/" + id + ".js");
            new McResourcesDao(app()).save(res);
        }
        ToolUtils.getPreferences(0).edit().putString("js_opened", "12.js").commit();
        List<String> loaded = new ArrayList<String>();
        // The proxy records the file name of each loadScript call and returns null for every
        // method it is asked for.
        LauncherRuntime game = (LauncherRuntime) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LauncherRuntime.class}, (proxy, method, args) -> {
                    if (method.getName().equals("loadScript")) {
                        loaded.add(((File) args[0]).getName());
                    }
                    return null;
                });
        // No launcher may exist yet, or the manager installed next would not be the one the start
        // task uses.
        assertNull(LauncherManager.getInstance());
        // check, init and loadExternalScripts are overridden as no-ops, so the only scripts
        // reaching the runtime are the ones the start task loads.
        LauncherManager.createInstance(new LauncherManager() {
            {
                launcherRuntime = game;
            }

            public boolean checkVersionChanged(android.content.Context context, boolean flag) {
                return false;
            }

            public void init(android.content.Context context, com.selbezo.pesdk.launcher.LauncherConfig config,
                             com.selbezo.pesdk.launcher.LauncherExtend extend, boolean flag) {
            }

            public void loadExternalScripts() {
            }
        });
        Field scripts = ToolUtils.class.getDeclaredField("dbHelper"); // process-wide, like the database helper
        scripts.setAccessible(true);
        // ToolUtils' static dbHelper is cleared before the start task runs in this test's app.
        scripts.set(null, null);
        Field instance = LauncherManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        try {
            // The finally block clears the launcher instance even when the task throws.
            app().executeTask(0);
        } finally {
            instance.set(null, null);
        }
        // Exactly one script reaches the game, and its name is the title Mod 12 with .js added.
        assertEquals(Arrays.asList("Mod 12.js"), loaded);
    }
}
