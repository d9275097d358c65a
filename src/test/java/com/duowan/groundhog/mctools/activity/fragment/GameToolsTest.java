/*
 * Tests the game page of the home screen: picking a world, the player count, safe mode, the
 * floating window switch and starting the game, with or without the game package installed.
 * installGame registers the package and a launcher entry with the shadow package manager, so that
 * start requests resolve to it. The world folders come from MapTestBase helpers. The picker's
 * result is delivered straight into ResourceManagerFragment, found through page.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.duowan.groundhog.mctools.activity.map.MapTestBase;
import com.duowan.groundhog.mctools.activity.memoryClean.MemoryCleanActivity;
import com.duowan.groundhog.mctools.activity.switchversion.DownloadGameActivity;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.Constant;
import com.selbezo.pesdk.archive.WorldItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameToolsTest extends MapTestBase {
    /**
     * Package name of the game; the installed package, its launcher activity and the expected
     * launch target all use it.
     */
    private static final String GAME = "com.mojang.minecraftpe";

    /** The home screen on its "my game" page. */
    private MainActivity gamePage() throws Exception {
        MainActivity home = start(MainActivity.class);
        ((ViewPager) home.findViewById(R.id.main_pager)).setCurrentItem(1);
        settle();
        return home;
    }

    /**
     * Returns the first ResourceManagerFragment among the home screen's fragments, or fails the
     * test if there is none.
     */
    private static ResourceManagerFragment page(MainActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResourceManagerFragment) {
                return (ResourceManagerFragment) f;
            }
        }
        throw new AssertionError("no game page");
    }

    /** The game installed on the device, with its launcher entry. */
    private static void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = "1.2.0";
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".MainActivity";
        // Without this resolve entry for a MAIN/LAUNCHER intent aimed at the package, the package
        // is installed but has nothing to start.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
    }

    @Test
    public void chosenWorldIsShownAndSafeModeClearsItsAddOns() throws Exception {
        File castle = world(worlds(), "Castle", "Castle");
        // A behavior pack folder is added so the test can see safe mode delete it.
        new File(castle, "behavior_packs/pack").mkdirs();
        MainActivity home = gamePage();
        // Delivers the world picker's result directly: request code 666 with the chosen world
        // under "worldItem".
        page(home).onActivityResult(666, Activity.RESULT_OK, new Intent().putExtra("worldItem", new WorldItem(castle)));
        settle();
        assertTrue(shown(home).contains("当前地图：Castle"));
        assertEquals("Castle", ((TextView) home.findViewById(R.id.main_tab_game)).getText().toString());
        assertEquals("创造", ((TextView) home.findViewById(R.id.mode_txt)).getText().toString());
        assertEquals("白天", ((TextView) home.findViewById(R.id.day_txt)).getText().toString());
        // The chosen world's path is saved in AppPreferences as the current world location.
        assertEquals(castle.getAbsolutePath(), AppPreferences.getWorldLocation(home));

        home.findViewById(R.id.max_server_ly).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Picking item index 2 in the player-count dialog sets the label to "4人".
        assertEquals("4人", ((TextView) home.findViewById(R.id.people_count)).getText().toString());

        tap(home.findViewById(R.id.switch_safe_mode));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        settle();
        assertTrue(AppPreferences.isZzSafeMode(home));
        // Confirming safe mode sets the preference and removes the world's behavior_packs folder.
        assertFalse(new File(castle, "behavior_packs").exists());
        assertTrue(ShadowToast.showedToast("安全模式设置完成"));
    }

    @Test
    public void gamePageShowsTheNewestWorldAndOpensThePicker() throws Exception {
        installGame();
        world(worlds(), "Castle", "Castle");
        MainActivity home = gamePage();
        String s = shown(home);
        // Without a pick, the page shows the world created above and not the empty-state text.
        assertTrue(s, s.contains("当前地图：Castle") && !s.contains("还没有地图，去下载吧"));
        home.findViewById(R.id.detail_ly).performClick();
        assertEquals(FunctionalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startButtonStartsTheInstalledGame() throws Exception {
        installGame();
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_start_game).performClick();
        assertEquals(GAME, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void floatWindowWithoutTheGameOpensTheGameDownload() throws Exception {
        MainActivity home = gamePage();
        WiperSwitch floating = home.findViewById(R.id.floating_switch_btn);
        tap(floating);
        // With no game installed, the switch stays off and the game download screen opens instead.
        assertFalse(floating.getChecked());
        assertEquals(DownloadGameActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memoryCleanThenStartsTheInstalledGame() throws Exception {
        installGame();
        MainActivity home = gamePage();
        // Starting through this check first opens the memory-clean screen. After settle it shows
        // that cleaning is done, launches the game package and finishes.
        GameUtils.startMcAfterCheck(home, Constant.startMcInternal);
        MemoryCleanActivity clean = (MemoryCleanActivity) next(home);
        settle();
        assertTrue(shown(clean).contains("清理完成"));
        assertEquals(GAME, shadowOf(clean).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(clean.isFinishing());
    }

    @Test
    public void openingADownloadedMapWithoutTheGameOffersTheGameDownload() throws Exception {
        File castle = world(worlds(), "SkyCastle", "Sky Castle");
        // With this file in the world folder, the map list's row button reads 打开 instead of
        // offering a download.
        write(new File(castle, "12.yydat"), "1");
        MapManagerActivity list = newestList(null);
        Button open = (Button) row(list, "Sky Castle").findViewById(R.id.download);
        assertEquals("打开", open.getText().toString());
        open.performClick();
        Activity download = next(list);
        assertTrue(download instanceof DownloadGameActivity);
        assertTrue(shown(download).contains("没有安装“我的世界”游戏，请先安装再使用功能"));
        // With the game missing, opening the map starts the game download screen and finishes the
        // map list.
        assertTrue(list.isFinishing());
    }
}
