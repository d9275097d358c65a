/*
 * Robolectric tests of the sound-pack detail screen. A free pack is downloaded, unpacked under
 * mctools/sound and recorded in McResourcesDao, after which a new detail offers deletion. Deleting
 * a pack whose title climbs out of the folder must leave outside files alone. After a delete and a
 * pause/resume the download action must come back, and a detail request with no registered
 * response must end loading and show the reconnect panel.
 */
package com.duowan.groundhog.mctools.activity.sound;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.selbezo.persistence.McResourcesDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SoundJobsTest extends ResourceTestBase {

    @Test
    public void soundPackDetailDownloadsThePack() throws Exception {
        // The zip's entry starts with the pack's title folder, which is the path checked later
        // under mctools/sound.
        byte[] pack = zip("Farm Sounds/sounds/mob/pig/say1.ogg", "oink");
        put(new File(data, "mcresource/sound/901.zip"), pack);
        // The md5 of the exact zip bytes goes into the resource so the download can be checked. An
        // empty resourcesImages array is spliced in before the closing brace.
        doc("api/m/mc/v6/resourcesV3/901.html", "{\"result\":{\"resources\":" + res(901, 9, "Farm Sounds", "sound/901.zip", md5(pack)).replace("}", ",\"resourcesImages\":[]}") + "}}");
        // A bare Activity is set up only as the launcher, so next(from) can pick up the detail
        // that openDetail starts for type 9 and id 901.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceDetailActivity.openDetail(from, 9, 901);
        SoundDetailActivity a = (SoundDetailActivity) next(from);
        assertNotNull(await(a, "All about Farm Sounds"));
        assertFalse(shown(a).contains("已锁定")); // a free pack
        Button action = a.findViewById(R.id.action);
        assertTrue(action.getText().toString().startsWith("下载"));
        action.performClick();
        // This runs before settle(), so the file must already be unpacked when the click returns.
        // The toast is only checked after settle().
        assertTrue(exists(new File(Environment.getExternalStorageDirectory(), "mctools/sound/Farm Sounds/sounds/mob/pig/say1.ogg")));
        settle();
        assertTrue(ShadowToast.showedToast("下载成功"));
        assertEquals("Farm Sounds", new McResourcesDao(a).findById(901).getTitle());
        assertNotNull(await(start(SoundDetailActivity.class, "detailId", "901"), "删除"));
    }

    @Test
    public void deletingASoundPackNeverLeavesTheSoundFolder() throws Exception {
        File keep = put(new File(Environment.getExternalStorageDirectory(), "keep/notes.txt"), "mine".getBytes());
        // The title "../../keep" climbs from mctools/sound up to the storage root's keep folder,
        // where notes.txt was just put. Deleting must remove the record but leave that file.
        String pack = res(902, 9, "../../keep", "sound/902.zip", "x").replace("}", ",\"resourcesImages\":[]}");
        doc("api/m/mc/v6/resourcesV3/902.html", "{\"result\":{\"resources\":" + pack + "}}");
        // Saving the same JSON straight into McResourcesDao makes the screen treat the pack as
        // downloaded without a download step.
        new McResourcesDao(app()).save(new com.google.gson.Gson().fromJson(pack, com.selbezo.model.persistence.McResources.class));
        SoundDetailActivity a = start(SoundDetailActivity.class, "detailId", "902");
        Button action = a.findViewById(R.id.action);
        await(a, "删除").performClick();
        assertEquals(null, new McResourcesDao(a).findById(902));
        assertTrue(keep.isFile());
        assertTrue(action.getText().toString().startsWith("下载"));
    }

    @Test
    public void aDeletedSoundPackCanBeDownloadedAgainAfterTheScreenComesBack() throws Exception {
        put(new File(Environment.getExternalStorageDirectory(), "mctools/sound/Rain/sounds/rain.ogg"), "drip".getBytes());
        String pack = res(904, 9, "Rain", "sound/904.zip", "x").replace("}", ",\"resourcesImages\":[]}");
        doc("api/m/mc/v6/resourcesV3/904.html", "{\"result\":{\"resources\":" + pack + "}}");
        new McResourcesDao(app()).save(new com.google.gson.Gson().fromJson(pack, com.selbezo.model.persistence.McResources.class));
        // The controller is kept so the screen can be paused and resumed after the delete, and
        // isDownload is passed as the launch extra.
        ActivityController<SoundDetailActivity> c = Robolectric.buildActivity(SoundDetailActivity.class,
                new Intent(app(), SoundDetailActivity.class).putExtra("detailId", "904").putExtra("isDownload", true)).setup();
        settle();
        await(c.get(), "删除").performClick();
        c.pause().resume();
        settle();
        // After coming back, the action must again offer a download, not the state before the
        // delete.
        assertTrue(((Button) c.get().findViewById(R.id.action)).getText().toString().startsWith("下载"));
    }

    @Test
    public void aFailedDetailRequestEndsTheLoadingAndShowsThePanel() throws Exception {
        // No document is registered for 903, so the request fails and the loading view must be
        // GONE, not left spinning.
        SoundDetailActivity a = start(SoundDetailActivity.class, "detailId", "903");
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.connect).getVisibility());
        assertTrue(ShadowToast.showedToast("连接服务器失败"));
    }
}
