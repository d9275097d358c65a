/*
 * Robolectric tests of the add-on screens against stubbed server listings and files. They check
 * that a downloaded add-on whose md5 matches is unpacked into the game's behavior and resource
 * pack folders and recorded in AddonItemDao, and that a zip with the wrong md5 leaves no trace.
 * Another test imports an add-on zip from Download and applies it to a world. The paging tests
 * check that the newest tab appends its second page and that the boutique tab ends with one group
 * per stubbed day. Each test stubs its responses and files first, then starts the activity, and
 * calls settle() before checking results of background work.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.duowan.groundhog.mctools.activity.sound.SoundDetailActivity;
import com.selbezo.app.util.GamePaths;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.selbezo.persistence.AddonItemDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game's pack folders are read once a process (GamePaths); the tests look there. */
public class AddonJobsTest extends ResourceTestBase {

    /**
     * The module uuid is made by turning each 'a' into 'b', so for these ids it differs from the
     * header uuid; "aaaa0000-..." gives "bbbb0000-...".
     */
    static String manifest(String name, String uuid, String type) {
        return "{\"format_version\":1,\"header\":{\"name\":\"" + name + "\",\"uuid\":\"" + uuid + "\",\"version\":[1,0,0]},"
                + "\"modules\":[{\"type\":\"" + type + "\",\"uuid\":\"" + uuid.replace('a', 'b') + "\",\"version\":[1,0,0]}]}";
    }

    /** An add-on as the server and players share it: a behavior pack and the resource pack it needs. */
    static byte[] addon() throws Exception {
        // Four zip entries: a behavior pack with one entity file, and a resource pack with a 16x16
        // PNG texture.
        return zip("ZooBP/manifest.json", manifest("Zoo BP", "aaaa0000-1111-4222-8333-944455556666", "data"),
                "ZooBP/entities/pig.json", "{}",
                "ZooRP/manifest.json", manifest("Zoo RP", "aaaa0000-2222-4222-8333-944455556666", "resources"),
                "ZooRP/textures/pig.png", png(16, 16));
    }

    @Test
    public void addonListDownloadsAnAddonReadyToApply() throws Exception {
        installGame();
        byte[] zip = addon();
        // The listing carries the md5 of these exact bytes, so the download passes the integrity
        // check.
        put(new File(data, "mcresource/addon/77001.zip"), zip);
        doc("api/m/mc/v6/77/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-03\",\"dataItems\":["
                + res(77001, 77, "Zoo", "addon/77001.zip", md5(zip)) + "]}]}");
        // The detail response lists one related bag with a sound pack, which the end of the test
        // opens.
        doc("api/m/mc/v6/resourcesV3/77001.html", "{\"result\":{\"resources\":" + res(77001, 77, "Zoo", "addon/77001.zip", md5(zip))
                + ",\"releations\":[{\"bagInfo\":{\"title\":\"Zoo sounds\"},\"resources\":[" + res(901, 9, "Farm Sounds", "sound/901.zip", "x") + "]}]}}");
        AddonManagerActivity a = start(AddonManagerActivity.class);
        Button download = (Button) row(a, "Zoo").findViewById(R.id.download);
        // Before the download the button reads 下载; after a successful install it must read 设置.
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // The behavior pack must be in place right after the click, while the resource pack is
        // checked only after settle().
        assertTrue(exists(new File(GamePaths.behaviorPacksDir, "ZooBP/entities/pig.json")));
        settle();
        assertTrue(new File(GamePaths.resourcePacksDir, "ZooRP/textures/pig.png").isFile());
        // The installed add-on must also be saved in the database under its resource id.
        assertEquals("Zoo", new AddonItemDao(a).findById(77001L).getName());
        assertEquals("设置", download.getText().toString());
        row(a, "Zoo").findViewById(R.id.sprend_action).performClick();
        Activity detail = next(a);
        assertNotNull(await(detail, "All about Zoo"));
        assertNotNull(text(detail, "Zoo sounds"));
        ((View) text(detail, "Farm Sounds").getParent()).performClick();
        Activity pack = next(detail);
        assertTrue(pack instanceof SoundDetailActivity);
        // The related sound pack opens its own detail screen with its id passed as a string.
        assertEquals("901", pack.getIntent().getStringExtra("detailId"));
    }

    @Test
    public void addonWithAWrongMd5IsRefused() throws Exception {
        installGame();
        put(new File(data, "mcresource/addon/77002.zip"), zip("BadBP/manifest.json", manifest("Bad BP", "cccc0000-1111-4222-8333-944455556666", "data"), "BadBP/entities/pig.json", "{}"));
        // The listed md5 does not match the stubbed zip, so the download must be refused.
        doc("api/m/mc/v6/77/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-03\",\"dataItems\":["
                + res(77002, 77, "Bad", "addon/77002.zip", "0123456789abcdef0123456789abcdef") + "]}]}");
        AddonManagerActivity a = start(AddonManagerActivity.class);
        Button download = (Button) row(a, "Bad").findViewById(R.id.download);
        download.performClick();
        settle();
        // A refused download leaves no pack folder, no database row and an unchanged button label.
        assertFalse(new File(GamePaths.behaviorPacksDir, "BadBP").exists());
        assertNull(new AddonItemDao(a).findById(77002L));
        assertEquals("下载", download.getText().toString());
    }

    @Test
    public void importedAddonIsAppliedToAWorld() throws Exception {
        installGame();
        File farm = world("Farm", "Farm");
        // The add-on is placed in Download, and the import screen is browsed into that folder and
        // then to the file.
        put(new File(Environment.getExternalStorageDirectory(), "Download/Zoo.zip"), addon());
        AddonExportAndImportActivity in = start(AddonExportAndImportActivity.class);
        clickRow(in, "Download");
        clickRow(in, "Zoo.zip");
        in.findViewById(R.id.add_button).performClick();
        settle();
        assertTrue(new File(GamePaths.behaviorPacksDir, "ZooBP/manifest.json").isFile());

        // Opens the user's own resource list of type 3 to apply the imported add-on.
        MyResourceActivity mine = start(MyResourceActivity.class, "type", 3);
        row(mine, "Zoo").findViewById(R.id.btn_set).performClick();
        settle();
        Dialog apply = ShadowDialog.getLatestDialog();
        RecyclerView worlds = apply.findViewById(R.id.recyclerview);
        // Switching on the first world in the apply dialog must copy the behavior pack into that
        // world and list its header uuid in world_behavior_packs.json.
        tap(worlds.getChildAt(0).findViewById(R.id.switch_btn));
        assertTrue(new File(farm, "behavior_packs/ZooBP/entities/pig.json").isFile());
        assertTrue(new String(Files.readAllBytes(new File(farm, "world_behavior_packs.json").toPath()))
                .contains("aaaa0000-1111-4222-8333-944455556666"));
    }

    @Test
    public void newestTabLoadsItsFirstPageAndAppendsTheNext() throws Exception {
        // Page numbers are appended to this path, and the 20 in it matches the 20 items on page
        // one.
        String page = "api/m/mc/v6/77/getMcResSortedByConditionV2---20-";
        StringBuilder first = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            first.append(i > 1 ? "," : "").append(res(77100 + i, 77, "Pack " + i, "addon/x.zip", "x"));
        }
        doc(page + "1.html", "{\"dataItems\":[" + first + "]}");
        // The second page adds one more item, so after paging the adapter must hold exactly 21.
        doc(page + "2.html", "{\"dataItems\":[" + res(77121, 77, "Pack 21", "addon/x.zip", "x") + "]}");
        AddonManagerActivity a = start(AddonManagerActivity.class);
        AddonListFragment newest = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The newest tab is found by its "newest" argument rather than by its position in the
            // fragment list.
            if (f instanceof AddonListFragment && f.getArguments().getBoolean("newest")) {
                newest = (AddonListFragment) f;
            }
        }
        ((ViewPager) a.findViewById(R.id.detail_viewpager)).setCurrentItem(1);
        settle();
        // Paging is driven directly through onLoadMore after the first page has settled.
        newest.onLoadMore();
        settle();
        assertEquals(21, newest.adapter.getCount());
    }

    @Test
    public void boutiqueTabRebuiltByThePagerLoadsItsNextPageOnce() throws Exception {
        String page = "api/m/mc/v6/77/getMcResRecommendByTimeV2---%d-20.html";
        // Each page holds one dated group with a different day, so the group count shows how many
        // pages were merged.
        String[] days = { "2024-05-03", "2024-05-02", "2024-05-01" };
        for (int i = 0; i < 3; i++) {
            doc(String.format(page, i + 1), "{\"allData\":[{\"timestamp\":\"" + days[i] + "\",\"dataItems\":["
                    + res(77001 + i, 77, "Pack " + i, "addon/x.zip", "x") + "]}]}");
        }
        AddonManagerActivity a = start(AddonManagerActivity.class);
        AddonTabFragment boutique = (AddonTabFragment) a.getSupportFragmentManager().getFragments().get(0);
        boutique.onLoadMore();
        settle();
        // The content is refreshed after paging, and the tab must still end with exactly three
        // groups, one for each stubbed day.
        a.refreshContent();
        settle();
        ExpandableListView list = ((PullToRefreshExpandableListView) boutique.getView().findViewById(R.id.item_list)).getrefreshableView();
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }
}
