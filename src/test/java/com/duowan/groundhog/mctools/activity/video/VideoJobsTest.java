/*
 * Tests for watching videos, playing and pausing, the headline banner, downloading and the play
 * history. A video fixture serves a 16-character body from the local server and a detail reply
 * pointing at it, and most tests start the detail screen on it. Before each test, a reflective
 * reset clears the VideoPlayHistory singleton, so history comes from the current test only.
 * Private state that the screens expose no other way, such as the danmaku list, is read through
 * reflection. A background service is run by hand from the intent the screen started.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.AppTest;
import com.google.gson.Gson;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.video.danmaku.DanmaManager;
import com.duowan.groundhog.mctools.activity.web.service.VideoDownloadService;
import com.duowan.groundhog.mctools.activity.web.service.VideoManagerActivity;
import com.selbezo.model.entity.video.DanmaItem;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.persistence.VideoDownloadDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import localserver.LocalServer;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26 (watch videos) and 27 (download videos; play history). */
public class VideoJobsTest extends AppTest {
    /**
     * Body of the fake video file; its 16 characters match the size of 16 given in the detail
     * replies.
     */
    private static final String VIDEO = "0123456789abcdef";

    @Before
    public void freshHistory() throws Exception {
        // one process per test: the history singleton would otherwise keep the last test's database
        Field instance = VideoPlayHistory.class.getDeclaredField("instance");
        // The field is private static, so it is opened and then set on a null receiver.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Stages video 7: the file, and a detail reply whose src and only definition URL both point at
     * that file on the local server.
     */
    private void video7() throws Exception {
        raw("v/7.mp4", VIDEO);
        doc("api/m/mc/v6/video/detailV2/static-7-.html", "{\"code\":200,\"result\":{\"items\":{"
                + "\"article\":{\"id\":7,\"title\":\"Creeper farm\",\"statPv\":{\"totalCount\":12}},"
                + "\"videoInfo\":{\"vid\":\"v7\",\"src\":\"" + LocalServer.baseUrl() + "/v/7.mp4\",\"items\":"
                + "[{\"definition\":\"1\",\"size\":16,\"urls\":[\"" + LocalServer.baseUrl() + "/v/7.mp4\"]}]}}}}");
    }

    @Test
    public void videoShowsItsDetailSwitchesToCommentsAndIsRecordedInHistory() throws Exception {
        video7();
        VideoDetailActivity video = start(VideoDetailActivity.class, "EXTRA_VIDEO_ID", 7L);
        assertTrue(shown(video), shown(video).contains("Creeper farm"));
        clickText(video, "评论");
        // Page 1 of the view pager is the comments page.
        assertEquals(1, ((ViewPager) video.findViewById(R.id.view_pager)).getCurrentItem());

        // Opening the detail screen above is what should have added video 7 to the play history.
        Activity history = start(VideoPlayRecordsActivity.class);
        assertTrue(shown(history).contains("Creeper farm"));
    }

    @Test
    public void tapOnAPausedVideoShowsItsControlsAndKeepsItPaused() throws Exception {
        video7();
        // Gives the player a 60000 ms duration and no preparation delay for the fixture URL, so
        // play can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LocalServer.baseUrl() + "/v/7.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoDetailActivity video = start(VideoDetailActivity.class, "EXTRA_VIDEO_ID", 7L);
        ImageView play = (ImageView) video.findViewById(R.id.start);
        play.performClick(); // off Wi-Fi the player asks first
        video.findViewById(R.id.video_no_wifi_continue_play).performClick();
        // The pause icon shows that playback started after the Wi-Fi prompt was passed.
        assertEquals(R.drawable.video_pause_new, shadowOf(play.getDrawable()).getCreatedFromResId());
        // This second click pauses the video.
        play.performClick();
        View screen = video.getSupportFragmentManager().findFragmentByTag("PLAYER_FRAGMENT_TAG").getView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the player fragment's view,
        // sent straight to its touch listener.
        shadowOf(screen).getOnTouchListener().onTouch(screen, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 180, 100, 0));
        shadowOf(screen).getOnTouchListener().onTouch(screen, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 180, 100, 0));
        assertEquals(R.drawable.video_play_new, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoBannerWithoutItsTargetDoesNothingWhenTapped() throws Exception {
        // The one banner item has no target fields at all.
        doc("api/m/mc/v6/headline/banner", "{\"code\":200,\"result\":{\"items\":[{\"extFieldValueShowViews\":[]}]}}");
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_headlines).performClick();
        settle();
        clickText(home, "视频");
        settle();
        int tapped = 0;
        // Clicks every touchable page inside the top_flipper pager. The count checked below makes
        // sure the missing-activity check is not true just because nothing was tapped.
        for (View v : home.getWindow().getDecorView().getTouchables()) {
            if (v.getParent() instanceof ViewPager && ((View) v.getParent()).getId() == R.id.top_flipper) {
                v.performClick();
                tapped++;
            }
        }
        assertTrue(tapped > 0);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void downloadedVideoIsSavedAndListedInMyVideos() throws Exception {
        video7();
        signIn(5, "Steve");
        // Reports a connected Wi-Fi network before the screen starts.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoDetailActivity video = start(VideoDetailActivity.class, "EXTRA_VIDEO_ID", 7L);
        video.findViewById(R.id.btn_download).performClick();
        // Robolectric records the service start without running it, so the test builds the service
        // from that intent and delivers one start command with flags 0 and start id 1.
        Intent download = shadowOf(video).getNextStartedService();
        Robolectric.buildService(VideoDownloadService.class, download).create().startCommand(0, 1);
        settle();

        // The download record is looked up by the file's URL. The file it names must hold exactly
        // the 16-character body the server sent.
        String saved = new VideoDownloadDao(app()).findByUrl(LocalServer.baseUrl() + "/v/7.mp4").getAddress();
        assertEquals(VIDEO, new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));
        Activity mine = start(VideoManagerActivity.class);
        assertTrue(shown(mine), shown(mine).contains("Creeper farm\n已完成"));
    }

    @Test
    public void pickedVideoShowsOneRewardOverlay() throws Exception {
        raw("v/7.mp4", VIDEO);
        // Videos 7 and 9 both name uploader 88, whose tip reply is staged once. The reward overlay
        // may therefore be requested for both.
        for (int id : new int[] {7, 9}) {
            doc("api/m/mc/v6/video/detailV2/static-" + id + "-.html", "{\"code\":200,\"result\":{\"items\":{\"article\":{\"id\":" + id + ",\"title\":\"Video " + id + "\",\"statPv\":{\"totalCount\":1}},"
                    + "\"userSimple\":{\"userId\":88,\"nickName\":\"Builder Bob\"},\"videoInfo\":{\"vid\":\"v" + id + "\",\"src\":\"" + LocalServer.baseUrl() + "/v/7.mp4\",\"items\":"
                    + "[{\"definition\":\"1\",\"size\":16,\"urls\":[\"" + LocalServer.baseUrl() + "/v/7.mp4\"]}]}}}}");
        }
        doc("api/m/mc/v6/tip/user/userTip-88.html", "{\"code\":200,\"result\":{\"item\":{\"tipUser\":{\"userId\":88}}}}");
        VideoDetailActivity video = start(VideoDetailActivity.class, "EXTRA_VIDEO_ID", 7L);
        video.onVideoPicked(new Gson().fromJson("{\"id\":9,\"title\":\"Video 9\",\"statPv\":{\"totalCount\":1}}", VideoSimpleInfo.class));
        settle();
        ViewGroup content = (ViewGroup) video.findViewById(android.R.id.content);
        int overlays = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Counts only direct children of the content frame that carry the overlay's root id;
            // two would mean picking video 9 stacked a second overlay.
            overlays += content.getChildAt(i).getId() == R.id.dialog_root_view ? 1 : 0;
        }
        assertEquals(1, overlays);
    }

    @Test
    public void pickedVideoGetsOnlyItsOwnDanmaku() throws Exception {
        video7();
        // a video without a source closes the screen, so video 9 has one
        doc("api/m/mc/v6/video/detailV2/static-9-.html", "{\"code\":200,\"result\":{\"items\":{\"article\":{\"id\":9,\"title\":\"Redstone door\",\"statPv\":{\"totalCount\":3}},"
                + "\"videoInfo\":{\"vid\":\"v9\",\"src\":\"" + LocalServer.baseUrl() + "/v/7.mp4\",\"items\":"
                + "[{\"definition\":\"1\",\"size\":16,\"urls\":[\"" + LocalServer.baseUrl() + "/v/7.mp4\"]}]}}}}");
        // video 7 pages on and on; video 9 has one page, whatever its key
        doc("api/m/mc/v6/common/danmu/getDanmu-7-2-*.html", "{\"code\":200,\"result\":{\"items\":[{\"showTime\":1,\"content\":\"seven\"}],\"hasNext\":true}}");
        // hasNext false stops paging for video 9, while video 7's hasNext true keeps its requests
        // going.
        doc("api/m/mc/v6/common/danmu/getDanmu-9-2-*.html", "{\"code\":200,\"result\":{\"items\":[{\"showTime\":2,\"content\":\"nine\"}],\"hasNext\":false}}");
        ActivityController<VideoDetailActivity> screen = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(app(), VideoDetailActivity.class).putExtra("EXTRA_VIDEO_ID", 7L)).setup();
        VideoSimpleInfo nine = new Gson().fromJson("{\"id\":9,\"title\":\"Redstone door\",\"statPv\":{\"totalCount\":3}}", VideoSimpleInfo.class);
        screen.get().onVideoPicked(nine); // picked from the related videos while video 7's danmaku still load
        settle();
        // The danmaku manager is a singleton with a private items list, read here by reflection.
        Field items = DanmaManager.class.getDeclaredField("items");
        items.setAccessible(true);
        StringBuilder shownDanmaku = new StringBuilder();
        for (DanmaItem d : (List<DanmaItem>) items.get(DanmaManager.getInstance())) {
            shownDanmaku.append(d.content).append(' ');
        }
        // Only video 9's single item may remain; any "seven" entry would be left over from video
        // 7.
        assertEquals("nine ", shownDanmaku.toString());
        // Ends the screen's life and settles, so queued work finishes before the test ends.
        screen.pause().stop().destroy();
        settle();
    }
}
