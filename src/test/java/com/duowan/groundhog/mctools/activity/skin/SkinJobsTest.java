package com.duowan.groundhog.mctools.activity.skin;

import android.os.Environment;
import android.widget.Button;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.selbezo.persistence.McResourcesDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SkinJobsTest extends ResourceTestBase {

    private static File skinDir() {
        return new File(Environment.getExternalStorageDirectory(), "mctools/skin");
    }

    @Test
    public void skinListShowsSkinsAndDownloadsOne() throws Exception {
        byte[] skin = png(64, 64);
        put(new File(data, "mcresource/skin/21.png"), skin);
        doc("api/m/mc/v6/2/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-01\",\"dataItems\":["
                + res(21, 2, "Red Knight", "skin/21.png", md5(skin)) + "]}]}");
        SkinManagerActivity a = start(SkinManagerActivity.class);
        assertTrue(shown(a).contains("2024-05-01"));
        Button download = (Button) row(a, "Red Knight").findViewById(R.id.download);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        settle();
        assertTrue(ShadowToast.showedToast("下载成功"));
        assertTrue(new File(skinDir(), "21.png").isFile());
        assertEquals("Red Knight", new McResourcesDao(a).findById(21).getTitle());
        assertEquals("设为皮肤", download.getText().toString());
    }
}
