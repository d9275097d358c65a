/*
 * Tests a forum page whose posts sit under post-type tabs, each with its own pull-to-refresh list.
 * The forum is handed in as an object, and each tab's list is loaded from a path that ends in the
 * post type's id. Re-stubbing the all-posts path and then pulling shows that a refresh replaces
 * the list rather than adding to it.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.support.v4.view.ViewPager;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.google.gson.Gson;
import com.selbezo.model.entity.community.Forum;

import org.junit.Test;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static com.duowan.groundhog.mctools.activity.UserActions.findText;
import static com.duowan.groundhog.mctools.activity.UserActions.pull;
import static com.duowan.groundhog.mctools.activity.UserActions.shownList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A forum: the pull-to-refresh post list under the ScrollTabpage post-type tabs. */
public class ForumTabsTest extends AppTest {
    /**
     * Post list path for forum 3 up to the type id. An empty type id means all posts, and "11"
     * means the Guides type.
     */
    private static final String POSTS = "api/m/mc/v6/tieba/tie/listWithReplyTime-1-20-3-";

    /**
     * Builds a list reply holding one post with the given title.
     */
    private static String posts(String title) {
        return "{\"code\":200,\"result\":{\"items\":[{\"id\":1,\"title\":\"" + title + "\",\"content\":\"c\"}]}}";
    }

    @Test
    public void pullingRefreshesThePostsAndATabShowsItsType() throws Exception {
        String forum = "{\"id\":3,\"name\":\"Redstone\",\"tieCounts\":2,"
                + "\"tieTypes\":[{\"id\":11,\"name\":\"Guides\",\"orderNum\":1}]}";
        doc("api/m/mc/v6/tieba/info-3.html", "{\"code\":200,\"result\":" + forum + "}");
        doc("api/m/mc/v6/tieba/tie/topest-3-.html", "{\"code\":200,\"result\":{\"items\":[]}}");
        doc(POSTS + ".html", posts("Clock circuit"));
        doc(POSTS + "11.html", posts("Door guide"));
        // The page gets the Forum object itself rather than an id, built from the same JSON as the
        // info stub.
        ForumActivity page = start(ForumActivity.class, "forum", new Gson().fromJson(forum, Forum.class));
        assertNotNull(findText(page.getWindow().getDecorView(), "Clock circuit"));

        doc(POSTS + ".html", posts("Piston door"));
        pull(shownList(page.getWindow().getDecorView()));
        settle();
        assertNotNull(findText(page.getWindow().getDecorView(), "Piston door"));
        // After the pull, the old title is gone, so the refresh replaced the list instead of
        // appending to it.
        assertNull(findText(page.getWindow().getDecorView(), "Clock circuit"));

        clickText(page, "Guides");
        settle();
        // Guides is page 1 of the pager, because page 0 holds the list of all posts.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.post_viewpager)).getCurrentItem());
        assertNotNull(findText(page.getWindow().getDecorView(), "Door guide"));
    }
}
