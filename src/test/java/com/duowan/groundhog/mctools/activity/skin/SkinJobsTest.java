package com.duowan.groundhog.mctools.activity.skin;

import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.persistence.LocalSkinDao;
import com.selbezo.persistence.McResourcesDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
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

    @Test
    public void importedSkinIsAppliedToTheGameAndExported() throws Exception {
        installGame();
        File options = new File(gameDir(), "minecraftpe/options.txt");
        write(options, "game_skintypefull:Standard_Steve\n");
        byte[] skin = png(64, 64);
        File sd = Environment.getExternalStorageDirectory();
        put(new File(sd, "Download/steve.png"), skin);
        SkinImportActivity in = start(SkinImportActivity.class);
        clickRow(in, "Download");
        clickRow(in, "steve.png");
        in.findViewById(R.id.add_button).performClick();
        assertTrue(in.isFinishing());
        String saved = new LocalSkinDao(in).findByName("steve").toMCResources().getAddress();
        assertEquals(new File(skinDir(), "L_steve.png").getPath(), saved);

        MyResourceActivity mine = start(MyResourceActivity.class, "type", 2);
        View row = row(mine, "steve");
        tap(row.findViewById(R.id.skin_onoff_switch));
        assertArrayEquals(skin, Files.readAllBytes(new File(gameDir(), "minecraftpe/custom.png").toPath()));
        assertEquals(saved, ToolUtils.getSkin());
        assertTrue(new String(Files.readAllBytes(options.toPath())).contains("game_skintypefull:Standard_Custom"));

        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        SkinImportActivity out = (SkinImportActivity) next(mine);
        out.findViewById(R.id.add_button).performClick();
        settle();
        assertArrayEquals(skin, Files.readAllBytes(new File(sd, "steve.png").toPath()));
    }
}
