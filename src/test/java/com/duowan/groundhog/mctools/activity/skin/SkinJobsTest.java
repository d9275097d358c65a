/*
 * Covers the skin jobs: listing and downloading a skin, refusing to apply a damaged download,
 * refusing an image that isn't a skin, listing expansion packs, and importing, applying and
 * exporting a skin. Served files are placed under data with put and described through doc, and md5
 * gives the app the checksum of what it should receive. Downloaded and imported skins land in the
 * folder skinDir returns. Applying one writes custom.png into the game folder set up by
 * installGame, records the path in ToolUtils and switches the skin type in options.txt.
 */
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SkinJobsTest extends ResourceTestBase {

    /**
     * Downloads keep their resource id as the file name (21.png), while imports get an L_ prefix
     * (L_steve.png).
     */
    private static File skinDir() {
        return new File(Environment.getExternalStorageDirectory(), "mctools/skin");
    }

    /** The skin library listing one skin the server has; its download button after a tap on it. */
    private Button downloadedSkin(byte[] skin) throws Exception {
        // The served path matches the address skin/21.png given in res, and md5(skin) is the
        // checksum the download is held to.
        put(new File(data, "mcresource/skin/21.png"), skin);
        doc("api/m/mc/v6/2/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-01\",\"dataItems\":["
                + res(21, 2, "Red Knight", "skin/21.png", md5(skin)) + "]}]}");
        SkinManagerActivity a = start(SkinManagerActivity.class);
        // Items are grouped under their allData block's timestamp, so the date showing proves the
        // list loaded.
        assertTrue(shown(a).contains("2024-05-01"));
        Button download = (Button) row(a, "Red Knight").findViewById(R.id.download);
        assertEquals("下载", download.getText().toString());
        // The file exists right after the tap, before settle. settle then lets the completion run:
        // the toast, the saved record and the new button label.
        download.performClick();
        assertTrue(exists(new File(skinDir(), "21.png")));
        settle();
        // The same button is returned so callers can check its label change to 设为皮肤 and tap it
        // again to apply.
        return download;
    }

    @Test
    public void skinListShowsSkinsAndDownloadsOne() throws Exception {
        Button download = downloadedSkin(png(64, 64));
        assertTrue(ShadowToast.showedToast("下载成功"));
        // A finished download is saved in McResourcesDao under its resource id.
        assertEquals("Red Knight", new McResourcesDao(app()).findById(21).getTitle());
        assertEquals("设为皮肤", download.getText().toString());
    }

    @Test
    public void damagedSkinFileIsNotApplied() throws Exception {
        installGame();
        Button download = downloadedSkin(png(64, 64));
        // The downloaded file is swapped for a 64x32 image. Applying must then report damage,
        // leave custom.png unwritten and keep the button ready for another try.
        put(new File(skinDir(), "21.png"), png(64, 32));
        download.performClick();
        assertTrue(ShadowToast.showedToast("资源已损坏"));
        assertFalse(new File(gameDir(), "minecraftpe/custom.png").exists());
        assertEquals("设为皮肤", download.getText().toString());
    }

    @Test
    public void skinImportRefusesAnImageThatIsNotASkin() throws Exception {
        // A 32x32 PNG is a valid image but not skin-sized. The import must leave both LocalSkinDao
        // and the skin folder untouched.
        put(new File(Environment.getExternalStorageDirectory(), "Download/photo.png"), png(32, 32));
        SkinImportActivity in = start(SkinImportActivity.class);
        clickRow(in, "Download");
        clickRow(in, "photo.png");
        in.findViewById(R.id.add_button).performClick();
        assertTrue(ShadowToast.showedToast("皮肤文件无效"));
        assertEquals(null, new LocalSkinDao(in).findByName("photo"));
        assertFalse(new File(skinDir(), "L_photo.png").exists());
    }

    @Test
    public void expansionPackTabListsPacksFromTheServer() throws Exception {
        // The expansion-pack list request uses this setting; "[2-1]" matches the 2-1 in the list
        // path below.
        com.selbezo.core.prefs.AppPreferences.setExpandPackageConfig(app(), "[2-1]");
        doc("api/m/mc/v6/getMcExtPkgList-2-1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-06\",\"dataItems\":["
                + res(1101, 11, "Castle Pack", "x/1101", "x") + "]}]}");
        SkinManagerActivity a = start(SkinManagerActivity.class);
        // The tab is found by its title rather than a fixed index.
        int tab = 0;
        while (!"拓展包".equals(a.getTabTitle(tab))) {
            tab++;
        }
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.detail_viewpager)).setCurrentItem(tab);
        row(a, "Castle Pack").findViewById(R.id.download).performClick();
        // A pack's download button opens a page carrying the resource id instead of downloading in
        // place.
        assertEquals(1101L, shadowOf(a).getNextStartedActivity().getLongExtra("resourceId", 0));
    }

    @Test
    public void importedSkinIsAppliedToTheGameAndExported() throws Exception {
        installGame();
        File options = new File(gameDir(), "minecraftpe/options.txt");
        // options.txt starts on the standard skin, so the rewrite to Standard_Custom can be seen.
        write(options, "game_skintypefull:Standard_Steve\n");
        byte[] skin = png(64, 64);
        File sd = Environment.getExternalStorageDirectory();
        put(new File(sd, "Download/steve.png"), skin);
        SkinImportActivity in = start(SkinImportActivity.class);
        clickRow(in, "Download");
        clickRow(in, "steve.png");
        in.findViewById(R.id.add_button).performClick();
        // A valid skin finishes the import screen. It is saved under its name without the
        // extension and copied to L_steve.png.
        assertTrue(in.isFinishing());
        String saved = new LocalSkinDao(in).findByName("steve").toMCResources().getAddress();
        assertEquals(new File(skinDir(), "L_steve.png").getPath(), saved);

        // type 2 opens the skin tab of the user's resources.
        MyResourceActivity mine = start(MyResourceActivity.class, "type", 2);
        View row = row(mine, "steve");
        // Turning the switch on copies the bytes unchanged into custom.png, stores the saved path
        // in ToolUtils and rewrites the skin type line.
        tap(row.findViewById(R.id.skin_onoff_switch));
        assertArrayEquals(skin, Files.readAllBytes(new File(gameDir(), "minecraftpe/custom.png").toPath()));
        assertEquals(saved, ToolUtils.getSkin());
        assertTrue(new String(Files.readAllBytes(options.toPath())).contains("game_skintypefull:Standard_Custom"));

        // The row's dialog has an export button that starts SkinImportActivity again. Adding there
        // copies the skin to the storage root under its plain name.
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        SkinImportActivity out = (SkinImportActivity) next(mine);
        out.findViewById(R.id.add_button).performClick();
        settle();
        assertArrayEquals(skin, Files.readAllBytes(new File(sd, "steve.png").toPath()));
    }
}
