/*
 * Covers plugin screens for script add-ons. The first test serves a script file with its real md5
 * as resource 601 of base type 6, downloads it from the plugin list, checks the script file on
 * external storage and the stored resource record, and then opens its detail. The second test
 * places a .js file under Download, browses to it in the import screen and checks that it is saved
 * with its file name as title and that the screen finishes.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.os.Environment;
import android.widget.Button;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.selbezo.persistence.JsItemDao;
import com.selbezo.persistence.McResourcesDao;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PluginJobsTest extends ResourceTestBase {

    @Test
    public void pluginListShowsAPluginItsDetailAndDownloadsIt() throws Exception {
        String js = "function useItem(x, y, z) { clientMessage('hi'); }";
        // The file sits where res points the address, mcresource/js/601.js, and its md5 comes from
        // the same bytes, so the download's checksum matches.
        put(new File(data, "mcresource/js/601.js"), js.getBytes());
        // The res JSON has a single closing brace, at its end, so this replace appends "modpkg":0
        // inside the object.
        String plugin = res(601, 6, "Hello Mod", "js/601.js", md5(js.getBytes())).replace("}", ",\"modpkg\":0}");
        // The 6 in the path matches the resource's base type 6.
        doc("api/m/mc/v6/6/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-04\",\"dataItems\":[" + plugin + "]}]}");
        doc("api/m/mc/v6/resourcesV3/601.html", "{\"result\":{\"resources\":" + plugin + "}}");
        PluginManagerActivity a = start(PluginManagerActivity.class);
        Button download = (Button) row(a, "Hello Mod").findViewById(R.id.download);
        download.performClick();
        // The script is saved under mctools/scripts and named after the title; exists waits up to
        // five settles for it.
        assertTrue(exists(new File(Environment.getExternalStorageDirectory(), "mctools/scripts/Hello Mod.js")));
        settle();
        // After the download the resource record 601 must be stored with the served title.
        assertEquals("Hello Mod", new McResourcesDao(a).findById(601).getTitle());
        row(a, "Hello Mod").findViewById(R.id.sprend_action).performClick();
        // The detail is opened from the row's sprend_action, and its description text is the one
        // res builds from the title.
        assertNotNull(await(next(a), "All about Hello Mod"));
    }

    @Test
    public void jsFileIsImportedAsAPlugin() throws Exception {
        File js = put(new File(Environment.getExternalStorageDirectory(), "Download/fly.js"), "function modTick() {}".getBytes());
        PluginImportActivity in = start(PluginImportActivity.class);
        // The import screen is browsed like a file list: first the Download folder, then the file.
        clickRow(in, "Download");
        clickRow(in, "fly.js");
        in.findViewById(R.id.add_button).performClick();
        settle();
        assertTrue(in.isFinishing());
        // The stored title is the file name without ".js", looked up by the file's absolute path.
        assertEquals("fly", new JsItemDao(in).findByFullName(js.getAbsolutePath()).getTitle());
    }
}
