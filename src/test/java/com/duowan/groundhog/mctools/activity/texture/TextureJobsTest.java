/*
 * Robolectric tests of texture packs. They download a pack from its list and from its detail,
 * apply it through the user's texture tab, import a zip from storage and switch it on so the
 * game's global_resource_packs.json lists its uuid, and page the search list with load more, retry
 * and layout. Each pack is a zip with MANIFEST and one stone texture, and the MD5 of the zip goes
 * into the resource. Before each test, TextureManager's static instance is set to null.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.persistence.LocalTextureDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextureJobsTest extends ResourceTestBase {

    /**
     * The header uuid is what the import test later looks for in global_resource_packs.json.
     */
    private static final String MANIFEST = "{\"format_version\":1,\"header\":{\"name\":\"Soft\",\"uuid\":\"5f0e7c3a-1111-4222-8333-944455556666\","
            + "\"version\":[1,0,0]},\"modules\":[{\"type\":\"resources\",\"uuid\":\"6a0e7c3a-1111-4222-8333-944455556666\",\"version\":[1,0,0]}]}";

    @Before
    public void freshTextureManager() throws Exception {
        // one process per test: the manager would otherwise keep the last test's screen
        Field instance = TextureManager.class.getDeclaredField("instance");
        // The field is private and static, so it is made accessible and set with a null target.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void textureListShowsItsCoverAndIsDownloadedAndPickedFromItsDetail() throws Exception {
        installGame();
        put(new File(data, "cover/41.png"), png(16, 16));
        byte[] pack = zip("manifest.json", MANIFEST, "textures/blocks/stone.png", png(16, 16));
        put(new File(data, "mcresource/texture/41.zip"), pack);
        doc("api/m/mc/v6/4/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-02\",\"dataItems\":["
                + res(41, 4, "Soft Light", "texture/41.zip", md5(pack)).replace("}", ",\"coverImage\":\"http://img.cdn.example/cover/41.png\"}") + "]}]}");
        doc("api/m/mc/v6/resourcesV3/41.html", "{\"result\":{\"resources\":" + res(41, 4, "Soft Light", "texture/41.zip", md5(pack)) + "}}");
        TextureManagerActivity a = start(TextureManagerActivity.class);
        // A BitmapDrawable in the row icon means the cover image was loaded.
        assertTrue(((ImageView) row(a, "Soft Light").findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
        row(a, "Soft Light").findViewById(R.id.sprend_action).performClick();
        TextureDetailActivity detail = (TextureDetailActivity) next(a);
        assertNotNull(await(detail, "All about Soft Light"));
        Button action = detail.findViewById(R.id.action);
        assertTrue(action.getText().toString().startsWith("下载"));
        action.performClick();
        // await returns the view with that text once it appears after the download, and clicking
        // it leads to the user's texture list.
        await(detail, "设为当前材质").performClick();
        settle();
        Activity packs = next(detail); // the pack is picked among the user's textures
        assertTrue(packs instanceof MyResourceActivity);
        assertEquals(1, packs.getIntent().getIntExtra("type", 0)); // the texture tab
    }

    @Test
    public void downloadedTextureIsAppliedFromItsList() throws Exception {
        installGame();
        byte[] pack = zip("manifest.json", MANIFEST, "textures/blocks/stone.png", png(16, 16));
        put(new File(data, "mcresource/texture/41.zip"), pack);
        doc("api/m/mc/v6/4/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-02\",\"dataItems\":["
                + res(41, 4, "Soft Light", "texture/41.zip", md5(pack)) + "]}]}");
        TextureManagerActivity a = start(TextureManagerActivity.class);
        row(a, "Soft Light").findViewById(R.id.download).performClick();
        settle();
        Button use = row(a, "Soft Light").findViewById(R.id.download);
        // After the download settles, the same button in the row must now read the use label.
        assertEquals("使用", use.getText().toString());
        use.performClick();
        MyResourceActivity mine = (MyResourceActivity) next(a);
        // Index 1 of the pager is the same texture tab as the "type" extra 1.
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem()); // the texture tab
        assertNotNull(row(mine, "Soft Light").findViewById(R.id.texture_onoff_switch));
    }

    @Test
    public void importedTexturePackIsTurnedOnForTheGame() throws Exception {
        installGame();
        File sd = Environment.getExternalStorageDirectory();
        put(new File(sd, "Download/Soft.zip"), zip("manifest.json", MANIFEST, "textures/blocks/stone.png", png(16, 16)));
        TextureImportActivity in = start(TextureImportActivity.class);
        clickRow(in, "Download");
        // clickRow first opens the Download folder and then picks the zip in it.
        clickRow(in, "Soft.zip");
        in.findViewById(R.id.add_button).performClick();
        settle();
        assertTrue(in.isFinishing());
        // The stored name is L_Soft, the pack's "Soft" with an L_ prefix, and the import screen
        // must finish.
        assertTrue(new LocalTextureDao(in).findTextureByName("L_Soft") != null);

        MyResourceActivity mine = start(MyResourceActivity.class, "type", 1);
        tap(row(mine, "L_Soft").findViewById(R.id.texture_onoff_switch));
        String packs = new String(Files.readAllBytes(new File(gameDir(), "minecraftpe/global_resource_packs.json").toPath()));
        // Switching the pack on must write its manifest header uuid into the game's
        // global_resource_packs.json.
        assertTrue(packs, packs.contains("5f0e7c3a-1111-4222-8333-944455556666"));
    }

    @Test
    public void shortSecondPageOfATextureListIsAddedBelowTheFirst() throws Exception {
        String page = "api/m/mc/v6/4/getMcResSortedByConditionV2---20-";
        StringBuilder first = new StringBuilder();
        // Twenty items make a full first page, so the list treats more pages as possible.
        for (int i = 1; i <= 20; i++) {
            first.append(i > 1 ? "," : "").append(res(4100 + i, 4, "Pack " + i, "texture/x.zip", "x"));
        }
        doc(page + "1.html", "{\"dataItems\":[" + first + "]}");
        doc(page + "2.html", "{\"dataItems\":[" + res(4121, 4, "Pack 21", "texture/x.zip", "x") + "]}");
        TextureSearchListActivity a = start(TextureSearchListActivity.class, "title", "Packs");
        TextureListFragment list = (TextureListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
        list.onLoadMore();
        settle();
        ListView rows = ((PullToRefreshListView) a.findViewById(R.id.item_list)).getrefreshableView();
        // 20 from page 1 plus 1 from page 2 gives 21. The list's adapter is a
        // HeaderViewListAdapter because of header views, so the count is read from the wrapped
        // adapter.
        assertEquals(21, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void packAskingAboutItsGameVersionKeepsItsUseButtonAfterAMissingPack() throws Exception {
        installGame();
        byte[] pack = zip("manifest.json", MANIFEST, "textures/blocks/stone.png", png(16, 16));
        put(new File(data, "mcresource/texture/41.zip"), pack);
        put(new File(data, "mcresource/texture/42.zip"), pack);
        doc("api/m/mc/v6/4/getMcResSortedByConditionV2---20-1.html", "{\"dataItems\":[" + res(41, 4, "Soft Light", "texture/41.zip", md5(pack)) + ","
                + res(42, 4, "Old Light", "texture/42.zip", md5(pack)).replace("}", ",\"versions\":[{\"attributeName\":\"0.14\"}]}") + "]}");
        TextureSearchListActivity a = start(TextureSearchListActivity.class, "title", "Packs");
        ListView rows = ((PullToRefreshListView) a.findViewById(R.id.item_list)).getrefreshableView();
        row(a, "Soft Light").findViewById(R.id.download).performClick();
        settle();
        rows.setSelection(2); // scrolls the third row into view
        settle();
        row(a, "Old Light").findViewById(R.id.download).performClick();
        // button1 is the dialog's positive button, which goes on with the download.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // download for another game version
        settle();
        // Removing 41's file makes its next tap meet a missing pack before 42 asks again. 42's
        // button must still read the use label afterwards.
        new File(Environment.getExternalStorageDirectory(), "mctools/texture/41.zip").delete();
        rows.setSelection(1);
        settle();
        row(a, "Soft Light").findViewById(R.id.download).performClick(); // its file is gone
        rows.setSelection(2);
        settle();
        row(a, "Old Light").findViewById(R.id.download).performClick(); // asks about the game version
        settle();
        assertEquals("使用", ((Button) row(a, "Old Light").findViewById(R.id.download)).getText().toString());
    }

    @Test
    public void textureListLoadsMoreAgainAfterAPageFailed() throws Exception {
        String page = "api/m/mc/v6/4/getMcResSortedByConditionV2---20-";
        StringBuilder first = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            first.append(i > 1 ? "," : "").append(res(4100 + i, 4, "Pack " + i, "texture/x.zip", "x"));
        }
        doc(page + "1.html", "{\"dataItems\":[" + first + "]}");
        TextureSearchListActivity a = start(TextureSearchListActivity.class, "title", "Packs");
        PullToRefreshListView.MyListView rows = ((PullToRefreshListView) a.findViewById(R.id.item_list)).getrefreshableView();
        // Selecting the last row and then reporting SCROLL_STATE_IDLE is what the list treats as
        // reaching the end.
        rows.setSelection(rows.getCount() - 1);
        settle();
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // page 2 is not there yet
        settle();
        doc(page + "2.html", "{\"dataItems\":[" + res(4121, 4, "Pack 21", "texture/x.zip", "x") + "]}");
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the user comes to the end again
        settle();
        // The first load-more failed because page 2 was missing. The second must still run and
        // give 20 + 1 = 21.
        assertEquals(21, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void retryAfterTheNetworkWasLostOnALaterPageShowsTheFirstPageAgain() throws Exception {
        String page = "api/m/mc/v6/4/getMcResSortedByConditionV2---20-";
        StringBuilder first = new StringBuilder();
        StringBuilder second = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            first.append(i > 1 ? "," : "").append(res(4100 + i, 4, "Pack " + i, "texture/x.zip", "x"));
            // The second page is also full, so after the load-more the list holds 40 rows.
            second.append(i > 1 ? "," : "").append(res(4120 + i, 4, "Pack " + (20 + i), "texture/x.zip", "x"));
        }
        doc(page + "1.html", "{\"dataItems\":[" + first + "]}");
        doc(page + "2.html", "{\"dataItems\":[" + second + "]}");
        TextureSearchListActivity a = start(TextureSearchListActivity.class, "title", "Packs");
        TextureListFragment list = (TextureListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
        list.onLoadMore();
        settle();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // This load-more runs while offline, which clears the list and shows the retry button.
        list.onLoadMore(); // the list is emptied and the retry button shows
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.connect_btn).performClick();
        settle();
        ListView rows = ((PullToRefreshListView) a.findViewById(R.id.item_list)).getrefreshableView();
        // The retry must reload from page 1, so there are 20 rows and not 40 or 60.
        assertEquals(20, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        // The newline keeps "Pack 10" through "Pack 19" from matching, so only Pack 1 itself
        // passes.
        assertTrue(shown(a).contains("Pack 1\n"));
    }

    @Test
    public void textureSearchListFillsTheScreenWithoutAReconnectButton() throws Exception {
        doc("api/m/mc/v6/4/getMcResSortedByConditionV2---20-1.html", "{\"dataItems\":[" + res(41, 4, "Soft Light", "texture/x.zip", "x") + "]}");
        TextureSearchListActivity a = start(TextureSearchListActivity.class, "title", "Packs");
        View bar = a.findViewById(R.id.top_bar_frame);
        // The list must take all of its parent's height except the top bar's.
        assertEquals(((View) bar.getParent()).getHeight() - bar.getHeight(), a.findViewById(R.id.item_list).getHeight());
        assertFalse(a.findViewById(R.id.connect_btn).isShown()); // the list came, no need to reconnect
    }
}
