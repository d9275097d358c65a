package com.duowan.groundhog.mctools.activity.sound;

import android.os.Environment;
import android.widget.Button;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.selbezo.persistence.McResourcesDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SoundJobsTest extends ResourceTestBase {

    @Test
    public void soundPackDetailDownloadsThePack() throws Exception {
        byte[] pack = zip("sounds/mob/pig/say1.ogg", "oink");
        put(new File(data, "mcresource/sound/901.zip"), pack);
        doc("api/m/mc/v6/resourcesV3/901.html", "{\"result\":{\"resources\":" + res(901, 9, "Farm Sounds", "sound/901.zip", md5(pack)).replace("}", ",\"resourcesImages\":[]}") + "}}");
        SoundDetailActivity a = start(SoundDetailActivity.class, "detailId", "901");
        assertNotNull(await(a, "All about Farm Sounds"));
        Button action = a.findViewById(R.id.action);
        assertTrue(action.getText().toString().startsWith("下载"));
        action.performClick();
        settle();
        assertTrue(ShadowToast.showedToast("下载成功"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mctools/sound").list().length > 0);
        assertEquals("Farm Sounds", new McResourcesDao(a).findById(901).getTitle());
    }
}
