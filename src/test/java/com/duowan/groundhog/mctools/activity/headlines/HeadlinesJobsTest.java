/*
 * Tests for the headlines tab's news, comics, topics and video pages, and for the error path of
 * the headline fetch. Each test registers JSON replies by path and opens the tab from the main
 * activity. It then checks what the lists show and which page a click opens. The comic test also
 * calls the web page's script bridge by reflection and reads reading progress back from it.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.caricature.CaricatureReadActivity;
import com.duowan.groundhog.mctools.activity.caricature.CaricatureResourceCache;
import com.duowan.groundhog.mctools.activity.video.VideoDetailActivity;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.model.persistence.McReadResources;
import com.selbezo.persistence.McReadResourcesDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static com.duowan.groundhog.mctools.activity.UserActions.pull;
import static com.duowan.groundhog.mctools.activity.UserActions.shownList;

/** Jobs 24 (news and topics) and 25 (comics), and the network chain's error path. */
public class HeadlinesJobsTest extends AppTest {
    private static final String LIST = "api/m/mc/v6/headline/list";

    @Before
    public void freshSingletons() {
        // one process per test: the app's singletons would otherwise keep the last test's database
        HeadlineNavigator.instance = new HeadlineNavigator();
        CaricatureResourceCache.instance = new CaricatureResourceCache();
    }

    /**
     * Builds a list reply whose items get ids counting up from 100, in title order; extra is raw
     * JSON appended inside each item, so it must start with a comma. For example, page("", "A",
     * "B") gives id 100 for A and id 101 for B.
     */
    private static String page(String extra, String... titles) {
        StringBuilder s = new StringBuilder("{\"code\":200,\"result\":{\"items\":[");
        for (int i = 0; i < titles.length; i++) {
            s.append(i > 0 ? "," : "").append("{\"id\":").append(100 + i).append(",\"title\":\"")
                    .append(titles[i]).append("\",\"introduction\":\"intro\",\"publishTime\":1500000000000")
                    .append(extra).append('}');
        }
        return s.append("]}}").toString();
    }

    @Test
    public void newsTabListsPullsToRefreshAndOpensTheArticleMarkedRead() throws Exception {
        doc(LIST, page("", "Redstone basics", "Village trip"));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_headlines).performClick();
        settle();
        assertTrue(shown(home), shown(home).contains("Redstone basics"));

        doc(LIST, page("", "New release"));
        pull(shownList(home.getWindow().getDecorView()));
        settle();
        assertTrue(shown(home).contains("New release"));
        // Pulling to refresh replaces the list with the new page rather than appending to it.
        assertFalse(shown(home).contains("Redstone basics"));

        clickText(home, "New release");
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(WebDirectionsActivity.class.getName(), article.getComponent().getClassName());
        // "New release" is the only item of the refreshed page, so it has the id 100.
        assertEquals("100", article.getStringExtra("objectId"));
        assertTrue(new McReadResourcesDao(app()).getResourceNamesByType(
                McReadResources.ResourceReadType.script.getCode()).contains("New release"));
    }

    @Test
    public void comicOpensFromTheComicTabAndTheReaderKeepsProgress() throws Exception {
        // Four comics laid out three to a row, so the fourth, "Sky castle" with id 103, sits alone
        // on the second row.
        doc("api/m/mc/v6/headline/comic", page(",\"ext3\":1", "Ruins", "Nether", "Ocean", "Sky castle"));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_headlines).performClick();
        settle();
        clickText(home, "漫画");
        settle();
        assertTrue(shown(home), shown(home).contains("Nether") && shown(home).contains("Ocean")); // three a row
        ListView grid = shownList(home.getWindow().getDecorView()).getrefreshableView();
        grid.setSelection(grid.getCount() - 1); // scrolls to the grid's last row
        settle();
        clickText(home, "Sky castle"); // the fourth comic, alone on that row
        Activity page = next(home);
        assertEquals("103", page.getIntent().getStringExtra("objectId"));

        // the article page's script hands the chapter to the app, which opens the reader
        Object bridge = ((ShadowWebView) Shadow.extract(page.findViewById(R.id.web)))
                .getJavascriptInterface("mctools");
        // The bridge is looked up by name and called by reflection; setAccessible avoids an access
        // error when the bridge's class is not public to this package.
        Method viewTuji = bridge.getClass().getMethod("viewTuji", String.class);
        Method progress = bridge.getClass().getMethod("getProgTuji");
        viewTuji.setAccessible(true);
        progress.setAccessible(true);
        // Hands over chapter 2 of 2, titled Gate, open at its first image, with two images in that
        // chapter. The reader should therefore show the chapter title and 1/2.
        viewTuji.invoke(bridge, "{\"objectId\":103,"
                + "\"curSerialNum\":2,\"curImageIndex\":1,\"images\":[{\"imageUrl\":\"/c/2-1.jpg\"}],"
                + "\"tuji\":{\"serialNum\":2,\"total\":2,\"title\":\"Gate\"},\"all\":["
                + "{\"tuji\":{\"serialNum\":2,\"total\":2,\"title\":\"Gate\"},"
                + "\"images\":[{\"imageUrl\":\"/c/2-1.jpg\"},{\"imageUrl\":\"/c/2-2.jpg\"}]}]}");
        Activity reader = next(page);
        assertTrue(reader instanceof CaricatureReadActivity);
        assertTrue(shown(reader), shown(reader).contains("第2话 Gate"));
        assertTrue(shown(reader).contains("1/2"));

        ((android.support.v4.view.ViewPager) reader.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(shown(reader).contains("2/2"));
        // After paging to the second image, the progress the bridge reports gives curImageIndex as
        // the string "2", counted from one.
        assertTrue((String) progress.invoke(bridge),
                ((String) progress.invoke(bridge)).contains("\"curImageIndex\":\"2\""));
    }

    @Test
    public void comicGridRefreshedToFewerComicsShowsNoneOfTheOldOnes() throws Exception {
        // Six comics fill two rows. Refreshing to four leaves one comic on the second row, whose
        // reused view must not keep showing Desert or Jungle.
        doc("api/m/mc/v6/headline/comic", page("", "Ruins", "Nether", "Ocean", "Sky castle", "Desert", "Jungle"));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_headlines).performClick();
        settle();
        clickText(home, "漫画");
        settle();
        assertTrue(shown(home), shown(home).contains("Jungle"));

        doc("api/m/mc/v6/headline/comic", page("", "Ruins", "Nether", "Ocean", "Sky castle"));
        pull(shownList(home.getWindow().getDecorView()));
        settle();
        assertTrue(shown(home), shown(home).contains("Sky castle")); // alone on the second row, in its reused view
        assertFalse(shown(home), shown(home).contains("Desert") || shown(home).contains("Jungle"));
    }

    @Test
    public void topicsTabOpensATopicUnderItsHeader() throws Exception {
        doc("api/m/mc/v6/headline/project", "{\"code\":200,\"result\":{\"items\":[{\"id\":31,\"title\":\"Redstone week\"}]}}");
        doc("api/m/mc/v6/articleGroup/detail-31-1-20.html", "{\"code\":200,\"result\":{\"articleGroup\":{\"title\":\"Redstone week\",\"introduction\":\"Seven builds\"}}}");
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_headlines).performClick();
        settle();
        clickText(home, "专题");
        settle();
        clickText(home, "Redstone week");
        Activity topic = next(home);
        assertTrue(topic instanceof HeadlinesProjectDetailActivity);
        assertTrue(shown(topic), shown(topic).contains("Seven builds"));
    }

    @Test
    public void topicsTabShownFirstListsItsFirstPageOnce() throws Exception {
        doc("api/m/mc/v6/headline/project", "{\"code\":200,\"result\":{\"items\":[{\"id\":31,\"title\":\"Redstone week\"}]}}");
        MainActivity home = start(MainActivity.class);
        // the kept tab list puts the topics first, so its page opens as the pager's first
        write(new File(app().getFilesDir(), "headline_tabs"), "{\"newsTabs\":{\"item\":[{\"title\":\"专题\",\"show\":1,"
                + "\"code\":\"zt\",\"type\":4,\"url\":\"http://common.api.example/api/m/mc/v6/headline/project?code=zt\"}]}}");
        MyApplication.headlineTabs.clear();
        try {
            home.findViewById(R.id.main_tab_headlines).performClick();
            settle();
            ListView list = shownList(home.getWindow().getDecorView()).getrefreshableView();
            // The wrapped adapter excludes the list's header. One topic in the reply means one
            // item, so loading the first page twice would show as 2.
            assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        } finally {
            MyApplication.headlineTabs.clear();
        }
    }

    @Test
    public void videoTabListsVideosAndOpensOne() throws Exception {
        // The video index reply lists one video with no type groups; clicking its title must open
        // the video detail screen.
        doc("api/m/mc/v6/video/recom/index_cache.html", "{\"code\":200,\"result\":{\"global\":[{\"id\":7,\"title\":\"Creeper farm\",\"videoFlag\":1,\"statPv\":{\"totalCount\":12}}],\"types\":[]}}");
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_headlines).performClick();
        settle();
        clickText(home, "视频");
        settle();
        clickText(home, "Creeper farm");
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
    }

    @Test
    public void failedHeadlineRepliesReachTheErrorPath() throws Exception {
        // The news list path answers with code 500 and the message busy.
        doc(LIST, "{\"code\":500,\"msg\":\"busy\"}");
        final List<String> got = new ArrayList<String>();
        ValueCallback2<HeadlineItemsListEntity> callback = new ValueCallback2<HeadlineItemsListEntity>() {
            public void onSuccess2(HeadlineItemsListEntity value) {
                got.add("ok");
            }

            public void onFailure(int code, String msg) {
                got.add(code + " " + msg);
            }

            public boolean isCancelled() {
                return false;
            }
        };
        String base = "http://common.api.example/api/m/mc/v6/headline/";
        // Both fetches share one callback, and settle runs after each one, so got records the two
        // outcomes in call order.
        ServiceRegistry.getResourceStore().fetchHeadlineItems(1, base + "list?code=zx", "", callback);
        settle();
        ServiceRegistry.getResourceStore().fetchHeadlineItems(1, base + "missing?code=zx", "", callback);
        settle();
        // The registered path fails with its own code and msg. The "missing" path has no reply
        // registered and ends in onFailure with 502 and the connection-failure text.
        assertEquals(Arrays.asList("500 busy", "502 连接服务器失败"), got);
    }
}
