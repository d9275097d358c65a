/*
 * Robolectric tests of the settings screens, each built on canned server documents and a signed-in
 * user. They cover image-cache cleaning and logout, push switches that are read from the server
 * and sent back when the screen is destroyed, the blacklist with unblocking and a retry after
 * losing the network, and the help centre, which must keep its questions after the document is
 * gone and after recreation. The private helpers drive touches: tap sends a down/up pair to a
 * WiperSwitch, and click finds a view by its exact text.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.widget.WiperSwitch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 61: settings: cache, logout, push switches, blacklist and the help centre. */
@Config(qualifiers = "w400dp-h3000dp")
public class SettingsJobsTest extends AppTest {
    private static final String API = "api/m/mc/v6/";

    @Test
    public void settingsCleanTheImageCacheAndLogOut() throws Exception {
        signIn(1, "Ann");
        File cache = new File(app().getCacheDir(), "picasso-cache");
        // This writes 500 ASCII 'x' characters, so the cache file is 500 bytes and the size label
        // must read "(500)". Cleaning must then both remove the folder and show "(0)".
        write(new File(cache, "a.png"), new String(new char[500]).replace('\0', 'x'));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_mine).performClick();
        settle();
        home.findViewById(R.id.main_system_setting).performClick();
        SystemSettings settings = (SystemSettings) next(home);
        assertEquals("(500)", ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());
        settings.findViewById(R.id.box_cache_clean_layout).performClick();
        // The clean action asks first; the confirm button of the most recent dialog is what runs
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        settle();
        assertFalse(cache.exists());
        assertEquals("(0)", ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());

        settings.findViewById(R.id.user_logout_btn).performClick();
        // The logout dialog's buttons have no ids the test uses, so the button is found by its
        // label text anywhere in the dialog's decor view.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        settle();
        assertFalse(app().isLoggedIn());
        // Logging out must clear every entry in user_cookie, not just the login flag, and must
        // finish the settings screen.
        assertTrue(app().getSharedPreferences("user_cookie", 0).getAll().isEmpty());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pushSwitchesComeFromTheServerAndGoBackOnLeaving() throws Exception {
        signIn(1, "Ann");
        // The keys are unquoted, so the screen's parser has to accept lenient JSON. msgBizToast 0
        // is why the reply switch starts unchecked.
        doc(API + "user/setting/view", "{code:200,result:{userSetting:{msgNotifyToast:1,msgSysToast:1,msgBizToast:0,msgPrivateToast:1}}}");
        doc(API + "user/setting/update", "{code:200}");
        // buildActivity is used instead of start so the controller stays in hand to drive pause,
        // stop and destroy later; the update is only expected after that.
        ActivityController<MessageNotifySettings> c = Robolectric.buildActivity(MessageNotifySettings.class).setup();
        settle();
        MessageNotifySettings push = c.get();
        assertTrue(((WiperSwitch) push.findViewById(R.id.system_message_notify_btn)).getChecked());
        WiperSwitch replies = (WiperSwitch) push.findViewById(R.id.comment_reply_notify_btn);
        assertFalse(replies.getChecked());
        // After these taps the reply switch goes 0→1 and the system switch 1→0. The other two are
        // not touched and must be sent unchanged.
        tap(replies);
        tap((WiperSwitch) push.findViewById(R.id.system_message_notify_btn));
        c.pause().stop().destroy();
        settle();
        String sent = posted(API + "user/setting/update");
        // Expected body: msgBizToast=1 and msgSysToast=0 from the taps, msgPrivateToast=1 and
        // msgNotifyToast=1 as loaded, and userId=1 from signIn(1, ...).
        assertTrue(sent, sent.contains("msgBizToast=1") && sent.contains("msgSysToast=0")
                && sent.contains("msgPrivateToast=1") && sent.contains("msgNotifyToast=1") && sent.contains("userId=1"));
    }

    @Test
    public void aScrollThatTakesTheTouchLeavesASwitchAsItWas() throws Exception {
        signIn(1, "Ann");
        doc(API + "user/setting/view", "{code:200,result:{userSetting:{msgPrivateToast:1}}}");
        WiperSwitch priv = (WiperSwitch) start(MessageNotifySettings.class).findViewById(R.id.private_message_notify_btn);
        // DOWN followed by CANCEL is what a switch receives when a scrolling parent takes over the
        // gesture. Unlike tap's DOWN/UP pair, it must not toggle the switch, so the server's 1
        // stays checked.
        priv.onTouch(priv, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        priv.onTouch(priv, MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertTrue(priv.getChecked());
    }

    @Test
    public void blacklistListsBlockedUsersAndUnblocksOne() throws Exception {
        signIn(1, "Ann");
        // The blocked-user list holds two users. The cancel path ends in 5-9, and 9 is Griefer's
        // userId, the first row.
        doc(API + "userRela/1/5", "{code:200,result:{page:{pageCount:1,pageIndex:1},"
                + "items:[{user:{userId:9,nickName:'Griefer'}},{user:{userId:10,nickName:'Spammer'}}]}}");
        doc(API + "cancelUserRela/1/5-9", "{code:200}");
        BlacklistManage black = start(BlacklistManage.class);
        assertTrue(shown(black), shown(black).contains("Griefer") && shown(black).contains("Spammer"));
        ListView list = (ListView) black.findViewById(R.id.list);
        // getChildAt(getHeaderViewsCount()) skips the list's header views to reach the first data
        // row, which is Griefer.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.btn).performClick();
        settle();
        assertEquals("解除黑名单成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(black).contains("Griefer"));
        assertTrue(shown(black).contains("Spammer"));
    }

    @Test
    public void blacklistRetryAfterTheNetworkIsBackShowsTheListAgainOnce() throws Exception {
        signIn(1, "Ann");
        // pageCount 2 against pageIndex 1 says more pages exist. Only this page is registered, so
        // the retry must still not show Griefer twice.
        doc(API + "userRela/1/5", "{code:200,result:{page:{pageCount:2,pageIndex:1},items:[{user:{userId:9,nickName:'Griefer'}}]}}");
        ActivityController<BlacklistManage> c = Robolectric.buildActivity(BlacklistManage.class).setup().visible();
        settle();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // Clearing the active network and then pausing and resuming the screen makes it show the
        // reconnect panel. The saved NetworkInfo is restored before the retry.
        net.setActiveNetworkInfo(null);
        c.pause().resume();
        settle();
        BlacklistManage black = c.get();
        assertEquals(View.VISIBLE, black.findViewById(R.id.connect).getVisibility());
        net.setActiveNetworkInfo(on);
        black.findViewById(R.id.btn_conect).performClick();
        settle();
        assertEquals(View.GONE, black.findViewById(R.id.connect).getVisibility());
        // split drops trailing empty strings, so a length of 2 means Griefer appears exactly once
        // in the middle: "a Griefer b" gives ["a ", " b"], and a second copy would give 3.
        assertEquals(shown(black), 2, shown(black).split("Griefer").length);
    }

    @Test
    public void helpCentreShowsTheServersQuestionsAndKeepsThemOffline() throws Exception {
        String faq = API + "common/customerService/faq_cache.html";
        // onlineflag 1 is what makes the online-support view visible. The question's url must
        // reach the web page as its "url" extra.
        doc(faq, "{code:200,result:{onlineflag:1,items:[{title:'Account',list:[{title:'Forgot password',url:'http://help.example/1'}]}]}}");
        HelperCenterActivity help = start(HelperCenterActivity.class);
        // The group title must be followed directly by its question on the next line of the shown
        // text.
        assertTrue(shown(help), shown(help).contains("Account\nForgot password"));
        assertEquals(View.VISIBLE, help.findViewById(R.id.online_support).getVisibility());
        click(help.getWindow().getDecorView(), "Forgot password");
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebNormalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://help.example/1", page.getStringExtra("url"));

        // Deleting the file that doc wrote under data removes the server's answer. The second
        // screen must still list the question from what the first one kept.
        new File(data, faq + ".json").delete();
        HelperCenterActivity offline = start(HelperCenterActivity.class);
        assertTrue(shown(offline), shown(offline).contains("Forgot password"));
    }

    @Test
    public void helpCentreShowsEachQuestionOnceAfterTheScreenIsRecreated() throws Exception {
        doc(API + "common/customerService/faq_cache.html", "{code:200,result:{items:[{title:'Account',list:[{title:'Forgot password',url:'http://help.example/1'}]}]}}");
        ActivityController<HelperCenterActivity> c = Robolectric.buildActivity(HelperCenterActivity.class).setup().visible();
        settle();
        // recreate destroys and rebuilds the activity with saved state. The split count of 2 then
        // proves that the question was not added a second time on top of the restored list.
        c.recreate();
        settle();
        assertEquals(shown(c.get()), 2, shown(c.get()).split("Forgot password").length);
    }

    /**
     * DOWN then UP at the same point and time is the minimal tap the switch toggles on. Compare
     * the DOWN/CANCEL pair in the scroll test.
     */
    private static void tap(WiperSwitch s) {
        s.onTouch(s, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        s.onTouch(s, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * This is a depth-first search that clicks the first TextView whose whole text equals the
     * given text, Buttons included. It returns that click's result; a match whose performClick
     * returns false lets the search go on to later siblings, and it returns false when nothing
     * matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
