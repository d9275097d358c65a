/*
 * Robolectric tests that drive the SDK's feed screen, video player, settings, sharing and sign-in
 * through their public entry points against canned server replies. Most tests first register reply
 * bodies for request paths with raw. Every test that builds a screen calls Norratia.init before
 * building it, then opens an activity and calls settle between steps. The checks read the visible
 * text through shown, the request bodies through posted, the SDK's shared preferences, or the
 * fragment and dialog state after recreate. The helpers at the end build the settings screen, walk
 * the view tree and compose video JSON.
 */
package com.norratia.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ToggleButton;

import app.media.util.MediaUtils;

import com.duowan.groundhog.mctools.AppTest;
import com.norratia.android.Norratia;
import com.norratia.android.server.api.OAuthConfigBuilder;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.share.ShareTargets;
import com.norratia.android.ui.account.SettingsFragment;
import com.norratia.android.ui.account.VideoPlayerActivity;
import com.norratia.android.ui.account.WebFragment;
import com.norratia.android.ui.dialog.SignInDialog;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.views.PullToRefreshGridView;
import com.norratia.auth.oauth.providers.YouTubeProvider;
import com.norratia.auth.oauth.service.AuthCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 63: the game-video SDK's video feed, from its own public entry. */
@Config(qualifiers = "w400dp-h3000dp")
public class NorratiaFeedTest extends AppTest {
    /**
     * JSON status object with code 0, spliced in right after an opening brace so each canned body
     * starts with a success status; the failure test writes its own status instead.
     */
    private static final String OK = "\"status\":{\"status_code\":0,\"status_reason\":\"All ok.\"}";

    @Test
    public void feedListsTheServersVideos() throws Exception {
        // Both the feed list and the feed it names are stubbed: the list holds one feed with id
        // top, and that id matches the path of the second reply.
        raw("sdk/v1/feed/info", "{" + OK + ",\"response\":{\"feed_info_list\":[{\"id\":\"top\",\"name\":\"Top\"}]}}");
        raw("sdk/v1/feed/top", "{" + OK + ",\"response\":{\"video_list\":["
                + video("v1", 1, "First run", "alice") + "," + video("v2", 2, "Nether dash", "bob") + "],\"total\":2}}");
        NorratiaActivity feed = open();
        String s = shown(feed);
        // The whole visible text is the assertion message, so a failure prints what was on screen;
        // both titles and both uploader names must appear.
        assertTrue(s, s.contains("First run") && s.contains("alice") && s.contains("Nether dash") && s.contains("bob"));
    }

    @Test
    public void emptyFeedShowsItsEmptyStateAndRecommendsPlayers() throws Exception {
        raw("sdk/v1/feed/info", "{" + OK + ",\"response\":{\"feed_info_list\":[{\"id\":\"top\",\"name\":\"Top\"}]}}");
        // An empty video list with total 0, together with a recommended-users reply, lets the
        // assertion expect both the empty-state text and the recommended name.
        raw("sdk/v1/feed/top", "{" + OK + ",\"response\":{\"video_list\":[],\"total\":0}}");
        raw("sdk/v1/users/recommended", "{" + OK + ",\"response\":{\"user_list\":[{\"id\":\"u9\",\"username\":\"carol\"}],\"total\":1}}");
        NorratiaActivity feed = open();
        String s = shown(feed);
        assertTrue(s, s.contains("Follow some players to see their videos here") && s.contains("carol"));
    }

    @Test
    public void feedShowsItsVideosOnceAfterTheScreenIsRecreated() throws Exception {
        raw("sdk/v1/feed/info", "{" + OK + ",\"response\":{\"feed_info_list\":[{\"id\":\"top\",\"name\":\"Top\"}]}}");
        raw("sdk/v1/feed/top", "{" + OK + ",\"response\":{\"video_list\":[" + video("v1", 1, "First run", "alice") + "],\"total\":1}}");
        // Built by hand instead of through open() so the controller is kept and recreate can be
        // called on it; the extra mode 0 matches what open() passes.
        Norratia.init(app(), "dev-key", "dev-secret", "mctools");
        ActivityController<NorratiaActivity> feed = Robolectric.buildActivity(NorratiaActivity.class,
                new Intent(app(), NorratiaActivity.class).putExtra("mode", 0)).setup().visible();
        settle();
        // After the rebuild the title's first and last index must be equal, which holds only when
        // the video is listed exactly once, so a list filled a second time on restore fails.
        feed.recreate();
        settle();
        String s = shown(feed.get());
        assertTrue(s, s.contains("First run") && s.indexOf("First run") == s.lastIndexOf("First run"));
    }

    @Test
    public void feedTellsWhenTheServerCannotListFeeds() throws Exception {
        // Status code 500 with no response body, and no per-feed reply is stubbed in this test, so
        // the error text must follow from the failed feed-list call.
        raw("sdk/v1/feed/info", "{\"status\":{\"status_code\":500,\"status_reason\":\"Down\"}}");
        String s = shown(open());
        assertTrue(s, s.contains("Could not load the videos"));
    }

    @Test
    public void twitterShareOfAVideoIsPosted() throws Exception {
        Norratia.init(app(), "dev-key", "dev-secret", "mctools");
        // Token and secret are written straight into the SDK's preferences before sharing; the
        // sign-out test seeds the same two keys.
        Norratia.getSharedPreferences().edit().putString("twitter_token", "t1").putString("twitter_secret", "s1").commit();
        raw("1.1/statuses/update.json", "{\"id\":1}");
        ShareModel model = new ShareModel();
        model.title = "Nether dash";
        // Null is passed as the first argument; the second is the video id, which ends the link
        // inside the posted status.
        ShareTargets.getTarget(ShareTargets.ShareTargetType.TWITTER).share(null, "v2", model);
        settle();
        // The expected body is URL-encoded: spaces become %20, and the link's colon and slashes
        // become %3A and %2F, so the status is the title, a space, then a link ending in the id
        // v2.
        assertTrue(posted("1.1/statuses/update.json").contains("status=Nether%20dash%20https%3A%2F%2Fwww.clipshare.example%2Fv%2Fv2"));
    }

    @Test
    public void youTubeSignInExchangesTheCodeAndReadsTheUsersName() throws Exception {
        Norratia.init(app(), "dev-key", "dev-secret", "mctools");
        // The token reply gives an access token, a refresh token and an expiry written as a
        // string; the user-info reply gives the display name.
        raw("o/oauth2/token", "{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":\"3600\"}");
        raw("oauth2/v3/userinfo", "{\"name\":\"Ann\"}");
        AuthCallback youTube = new OAuthConfigBuilder().provider(YouTubeProvider.class).apiKey("id").apiSecret("secret").callback("http://localhost/cb").build();
        // Passing the redirect URL carrying code=c1 to the auth center starts the exchange; the
        // checks then want the code in the token request and the token and name saved under
        // youtube_token and YouTubeUsername.
        Norratia.getAuthCenter().handleUrl("http://localhost/cb?code=c1", youTube);
        settle();
        assertTrue(posted("o/oauth2/token").contains("code=c1"));
        assertEquals("a1", Norratia.getSharedPreferences().getString("youtube_token", null));
        assertEquals("Ann", Norratia.getSharedPreferences().getString("YouTubeUsername", null));
    }

    @Test
    public void signOutQuestionOutlivesTheScreenBeingRecreated() throws Exception {
        Norratia.init(app(), "dev-key", "dev-secret", "mctools");
        Norratia.getSharedPreferences().edit().putString("twitter_token", "t1").putString("twitter_secret", "s1").commit();
        ActivityController<NorratiaActivity> feed = settings();
        View signOut = null;
        // Every ToggleButton in the window is scanned; only a shown one reading Sign out is kept,
        // and when several match the last one wins. If none match, signOut stays null and the
        // click throws.
        for (ToggleButton b : views(feed.get().getWindow().getDecorView(), ToggleButton.class)) {
            if (b.isShown() && "Sign out".contentEquals(b.getText())) signOut = b;
        }
        signOut.performClick();
        settle();
        // The question is raised before this rebuild, and the latest dialog must still be showing
        // afterwards, so the question has to be restored with the screen.
        feed.recreate();
        settle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // Confirming with the positive button must drop the stored credentials, so the share
        // target reports it is no longer logged in.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(ShareTargets.getTarget(ShareTargets.ShareTargetType.TWITTER).isLoggedIn());
    }

    @Test
    public void termsOfServiceOutliveTheScreenBeingRecreated() throws Exception {
        ActivityController<NorratiaActivity> feed = settings();
        // Resource ids are looked up by name at run time through MediaUtils.
        feed.get().findViewById(MediaUtils.getResourceId("id", "termsOfServiceLayout")).performClick();
        settle();
        feed.recreate();
        settle();
        // After the rebuild the root container must still hold a WebFragment, so the terms page
        // must be restored instead of falling back to the settings screen.
        assertTrue(feed.get().getSupportFragmentManager().findFragmentById(MediaUtils.getResourceId("id", "rootViewContainer")) instanceof WebFragment);
    }

    @Test
    public void tappedNotificationShowsTheDetailTheServerSends() throws Exception {
        // The list reply carries the short text, while the read reply for n1 carries a longer one,
        // so the assertion can tell that the shown text came from the read call and not from the
        // list.
        raw("sdk/v1/account/notification*s", "{" + OK + ",\"response\":{\"notifications_list\":[{\"id\":\"n1\",\"text\":\"alice liked your video\"}]}}");
        raw("sdk/v1/account/notifications/n1/read", "{" + OK + ",\"response\":{\"notification\":{\"id\":\"n1\",\"text\":\"alice and bob liked your video\",\"read\":true}}}");
        NorratiaActivity feed = open();
        feed.findViewById(MediaUtils.getResourceId("id", "tabbar_notifs_container")).performClick();
        settle();
        // The first PullToRefreshGridView found in the window is used as the notification list;
        // its first child is clicked at position 0 with id 0.
        AbsListView list = views(feed.getWindow().getDecorView(), PullToRefreshGridView.class).get(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        String s = shown(feed);
        assertTrue(s, s.contains("alice and bob liked your video"));
    }

    @Test
    public void signInQuestionOutlivesThePlayerBeingRecreated() throws Exception {
        raw("sdk/v1/video/v1", "{" + OK + ",\"response\":" + video("v1", 1, "First run", "alice") + "}");
        Norratia.init(app(), "dev-key", "dev-secret", "mctools");
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app(), VideoPlayerActivity.class).putExtra(Norratia.VIDEO_ID_KEY, "v1")).setup().visible();
        settle();
        // No token is seeded in this test, so tapping post comment must ask the user to sign in.
        player.get().findViewById(MediaUtils.getResourceId("id", "postComment")).performClick();
        settle();
        player.recreate();
        settle();
        AlertDialog question = null;
        // The dialog is looked up through the fragment manager, so it has to be a restored
        // SignInDialog fragment; if none is found, question stays null and the next check throws.
        for (Fragment f : player.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SignInDialog) question = (AlertDialog) ((SignInDialog) f).getDialog();
        }
        assertTrue(question.isShowing());
        assertEquals(MediaUtils.getStringResource("norratiaMustSignInToComment"), shadowOf(question).getMessage().toString());
    }

    /** The feed, then its account settings as the profile's settings button opens them. */
    private static ActivityController<NorratiaActivity> settings() throws InterruptedException {
        // Settings are pushed with WebPageHelper.showFragment onto the feed after it has settled,
        // and the controller is returned so callers can recreate the screen.
        Norratia.init(app(), "dev-key", "dev-secret", "mctools");
        ActivityController<NorratiaActivity> feed = Robolectric.buildActivity(NorratiaActivity.class,
                new Intent(app(), NorratiaActivity.class).putExtra("mode", 0)).setup().visible();
        settle();
        WebPageHelper.showFragment(feed.get(), new SettingsFragment());
        settle();
        return feed;
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        // Depth-first walk that adds the view itself when it matches, then every descendant in
        // child order; for a view that is not a ViewGroup the loop condition fails at once and the
        // walk stops there.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static String video(String id, int clip, String title, String user) {
        // The clip number also forms the user id, so clip 1 gives user id u1; all other fields are
        // fixed.
        return "{\"video_id\":\"" + id + "\",\"clip_id\":" + clip + ",\"title\":\"" + title + "\",\"user\":{\"id\":\"u" + clip
                + "\",\"username\":\"" + user + "\"},\"upload_time\":1700000000,\"duration\":65,\"view_count\":3,\"like_count\":1,\"comment_count\":0}";
    }

    private static NorratiaActivity open() throws InterruptedException {
        // No controller is kept, so tests that open the feed this way cannot recreate it.
        Norratia.init(app(), "dev-key", "dev-secret", "mctools");
        return start(NorratiaActivity.class, "mode", 0);
    }
}
