package com.norratia.android.ui;

import com.duowan.groundhog.mctools.AppTest;
import com.norratia.android.Norratia;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Job 63: the game-video SDK's video feed, from its own public entry. */
@Config(qualifiers = "w400dp-h3000dp")
public class NorratiaFeedTest extends AppTest {
    private static final String OK = "\"status\":{\"status_code\":0,\"status_reason\":\"All ok.\"}";

    @Test
    public void feedListsTheServersVideos() throws Exception {
        raw("sdk/v1/feed/info", "{" + OK + ",\"response\":{\"feed_info_list\":[{\"id\":\"top\",\"name\":\"Top\"}]}}");
        raw("sdk/v1/feed/top", "{" + OK + ",\"response\":{\"video_list\":["
                + video("v1", 1, "First run", "alice") + "," + video("v2", 2, "Nether dash", "bob") + "],\"total\":2}}");
        NorratiaActivity feed = open();
        String s = shown(feed);
        assertTrue(s, s.contains("First run") && s.contains("alice") && s.contains("Nether dash") && s.contains("bob"));
    }

    @Test
    public void emptyFeedShowsItsEmptyStateAndRecommendsPlayers() throws Exception {
        raw("sdk/v1/feed/info", "{" + OK + ",\"response\":{\"feed_info_list\":[{\"id\":\"top\",\"name\":\"Top\"}]}}");
        raw("sdk/v1/feed/top", "{" + OK + ",\"response\":{\"video_list\":[],\"total\":0}}");
        raw("sdk/v1/users/recommended", "{" + OK + ",\"response\":{\"user_list\":[{\"id\":\"u9\",\"username\":\"carol\"}],\"total\":1}}");
        NorratiaActivity feed = open();
        String s = shown(feed);
        assertTrue(s, s.contains("Follow some players to see their videos here") && s.contains("carol"));
    }

    @Test
    public void feedTellsWhenTheServerCannotListFeeds() throws Exception {
        raw("sdk/v1/feed/info", "{\"status\":{\"status_code\":500,\"status_reason\":\"Down\"}}");
        String s = shown(open());
        assertTrue(s, s.contains("Could not load the videos"));
    }

    private static String video(String id, int clip, String title, String user) {
        return "{\"video_id\":\"" + id + "\",\"clip_id\":" + clip + ",\"title\":\"" + title + "\",\"user\":{\"id\":\"u" + clip
                + "\",\"username\":\"" + user + "\"},\"upload_time\":1700000000,\"duration\":65,\"view_count\":3,\"like_count\":1,\"comment_count\":0}";
    }

    private static NorratiaActivity open() throws InterruptedException {
        Norratia.init(app(), "dev-key", "dev-secret", "mctools");
        return start(NorratiaActivity.class, "mode", 0);
    }
}
