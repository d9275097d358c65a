/*
 * Tests for comments, user pages, following, medals, level, the "mine" tab, the resource feed and
 * replies, each run against canned JSON staged with doc under the API prefix. A typical test signs
 * in, stages replies, starts a screen, acts through clicks or calls, then checks on-screen text,
 * the latest toast and the request bodies read back with posted. Several tests recreate an
 * activity to check that its list and extras survive. Because doc stages responses before a screen
 * starts, a test that stages nothing first sees the load fail and can then stage data and retry.
 */
package com.duowan.groundhog.mctools.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.map.MapDetailActivity;
import com.duowan.groundhog.mctools.activity.mine.MyGradeActivity;
import com.duowan.groundhog.mctools.activity.pay.PayTestBase;
import com.duowan.groundhog.mctools.activity.user.contribute.UserContributeActivity;
import com.duowan.groundhog.mctools.activity.user.download.UserDownloadActivity;
import com.duowan.groundhog.mctools.activity.user.message.CommentAllReplyActivity;
import com.duowan.groundhog.mctools.activity.user.message.UserMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static com.duowan.groundhog.mctools.activity.UserActions.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 33 and 38-40: comments, user pages and following, medals and level, the "mine" tab. */
@Config(qualifiers = "w400dp-h3000dp")
public class SocialJobsTest extends AppTest {
    /**
     * Path prefix shared by every staged reply and every posted-request lookup in this class, so
     * each URL below reads as API plus the endpoint.
     */
    private static final String API = "api/m/mc/v6/";

    /**
     * Covers the whole board flow: read, reject an empty send, send, then delete your own message.
     * The board's list path carries user 9, subject type 3 and page size 20 on page 1, matching
     * the userId passed to the home page.
     */
    @Test
    public void visitorReadsAndLeavesMessagesOnAUsersBoard() throws Exception {
        signIn(1, "Ann");
        doc(API + "commentsV3/1/view-9-3-20-1.html", "{code:200,result:{commonCommentList:[{commentId:501,"
                + "content:'nice builds',lightCounts:1,replyCounts:0,createTime:1700000000000,userSimple:{userId:4,nickName:'Bob'}}]},page:{pageIndex:1,pageCount:1,count:1}}");
        doc(API + "comments/addComment", "{code:200,result:{comment:{commentId:502,content:'thanks Bob',lightCounts:0,"
                + "replyCounts:0,createTime:1700000000000,userSimple:{userId:1,nickName:'Ann'}}}}");
        doc(API + "user/setting/view", "{code:200,result:{userSetting:{msgBoard:1}}}");
        UserHomePageActivity page = start(UserHomePageActivity.class, "userId", 9L);
        clickText(page, "关于TA");
        clickText(page, "TA的留言");
        Activity board = next(page);
        assertTrue(String.valueOf(board), board instanceof UserMessageActivity);
        assertTrue(shown(board), shown(board).contains("nice builds") && shown(board).contains("Bob"));
        assertFalse(shown(board).contains(board.getString(R.string.usermessage_empty)));
        // The edit text is still empty here, so sending must only raise the empty-content toast
        // checked next.
        board.findViewById(R.id.msg_send).performClick();
        assertEquals(board.getString(R.string.comment_input_content_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) board.findViewById(R.id.comment_edittext)).setText("thanks Bob");
        board.findViewById(R.id.msg_send).performClick();
        settle();
        String sent = posted(API + "comments/addComment");
        // objectId is the board owner 9 from the intent, commentSubjectType 3 matches the 3 in the
        // list path, and the space in the content arrives encoded as %20.
        assertTrue(sent, sent.contains("objectId=9") && sent.contains("content=thanks%20Bob") && sent.contains("commentSubjectType=3"));
        assertTrue(shown(board), shown(board).contains("thanks Bob"));
        // Staged only after sending, so the delete endpoint has a reply only for the delete step.
        doc(API + "comments/deleteComment", "{code:200}");
        View row = findText(board.getWindow().getDecorView(), "thanks Bob");
        // Climbs from the matched text view to the list row, the view whose parent is the
        // AdapterView, so the row's own action button can be found.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.sprend_action).performClick();
        // The row action opens a popup; its delete entry is clicked through Robolectric's record
        // of the latest popup window.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        PayTestBase.settleUntil(() -> !shown(board).contains("thanks Bob"));
        // The deleted id 502 is the one the addComment reply assigned to the new message.
        String deleted = posted(API + "comments/deleteComment");
        assertTrue(deleted, deleted.contains("commentId=502"));
        assertFalse(shown(board), shown(board).contains("thanks Bob"));
    }

    /**
     * Recreating the activity mimics a configuration change, such as turning the device.
     */
    @Test
    public void messageBoardKeepsOneListOfItsUserWhenTurned() throws Exception {
        signIn(1, "Ann");
        doc(API + "commentsV3/1/view-9-3-20-1.html", "{code:200,result:{commonCommentList:[{commentId:501,"
                + "content:'nice builds',lightCounts:1,replyCounts:0,createTime:1700000000000,userSimple:{userId:4,nickName:'Bob'}}]},page:{pageIndex:1,pageCount:1,count:1}}");
        Intent intent = new Intent(app(), UserMessageActivity.class).putExtra("userId", 9L).putExtra("userName", "Bob");
        ActivityController<UserMessageActivity> board = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().visible();
        settle();
        board.recreate();
        settle();
        int lists = 0;
        // Counts fragments placed in R.id.fragment; two would mean the recreated activity added a
        // second list on top of the restored one.
        for (Fragment f : board.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment) lists++;
        }
        assertEquals(1, lists);
        assertTrue(shown(board.get()), shown(board.get()).contains("nice builds"));
    }

    /**
     * Re-creation must keep the userId and name extras. The empty items list with lastId 0 should
     * then show the empty-history text rather than an error.
     */
    @Test
    public void downloadHistoryKeepsItsUserAndTypeWhenTurned() throws Exception {
        doc(API + "userDl/list", "{code:200,result:{items:[],lastId:0}}");
        Intent intent = new Intent(app(), UserDownloadActivity.class).putExtra("userId", 9L).putExtra("userName", "Bob");
        ActivityController<UserDownloadActivity> history = Robolectric.buildActivity(UserDownloadActivity.class, intent).setup().visible();
        settle();
        history.recreate();
        settle();
        assertTrue(shown(history.get()), shown(history.get()).contains("还没有下载过地图"));
    }

    /**
     * The home page for user 88 needs four replies: profile, relation between users 1 and 88,
     * follow counts, and the follow check. It also needs the addUserRela reply for the follow
     * itself.
     */
    @Test
    public void userPageShowsTheUserAndFollowsHim() throws Exception {
        signIn(1, "Ann");
        doc(API + "user/info/88", "{code:200,result:{userSimple:{userId:88,nickName:'Builder Bob',signature:'I build castles'}}}");
        doc(API + "userReleBetween/1/88", "{code:200,result:{userRelaWrap:{userRela:{attend:0,black:0}}}}");
        doc(API + "userRelaCount/1/88", "{code:200,result:{followsCount:5,fansCount:17}}");
        doc(API + "checkCanAttend/1/88", "{code:200}");
        doc(API + "addUserRela/1/1-88", "{code:200}");
        UserHomePageActivity page = start(UserHomePageActivity.class, "userId", 88L);
        String s = shown(page);
        assertTrue(s, s.contains("I build castles"));
        // attended_num shows fansCount (17), not followsCount (5).
        assertEquals("17", ((TextView) page.findViewById(R.id.attended_num)).getText().toString());
        page.findViewById(R.id.attention_btn).performClick();
        settle();
        // The follow request for viewer 1 and target 88 must have been posted, with a body that
        // begins with t=.
        assertTrue(posted(API + "addUserRela/1/1-88").startsWith("t="));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", ((TextView) page.findViewById(R.id.attention_btn)).getText().toString());
    }

    @Test
    public void userDetailsShowTheUsersCertification() throws Exception {
        signIn(1, "Ann");
        // userAuthStatus 1 with a userAuth label is the certified case; the details screen must
        // show that label beside the nickname.
        doc(API + "user/info/89", "{code:200,result:{userSimple:{userId:89,nickName:'Maker May',userAuthStatus:1,"
                + "userAuth:'认证作者',authTypeImgUrl:'http://images.example/auth.png'}}}");
        UserHomePageActivity page = start(UserHomePageActivity.class, "userId", 89L);
        page.findViewById(R.id.top_bar_more).performClick();
        clickText(page, "查看资料");
        Activity details = next(page);
        assertTrue(shown(details), shown(details).contains("Maker May") && shown(details).contains("认证作者"));
    }

    @Test
    public void userPageWontFollowWhenTheUserForbidsIt() throws Exception {
        signIn(1, "Ann");
        doc(API + "userReleBetween/1/89", "{code:200,result:{userRelaWrap:{userRela:{attend:0,black:0}}}}");
        // A 403 from the follow check carries its msg, which must reach the toast word for word.
        doc(API + "checkCanAttend/1/89", "{code:403,msg:'对方不允许被关注'}");
        UserHomePageActivity page = start(UserHomePageActivity.class, "userId", 89L);
        page.findViewById(R.id.attention_btn).performClick();
        settle();
        assertEquals("对方不允许被关注", ShadowToast.getTextOfLatestToast());
        // An empty posted body for the follow path shows no follow request went out after the
        // refusal.
        assertEquals("", posted(API + "addUserRela/1/1-89"));
    }

    @Test
    public void medalsAndLevelShowWhatTheUserHasReached() throws Exception {
        signIn(1, "Ann");
        // Two reached medals and one unreached give the count 2 in the congratulation text, and
        // the unreached name must still be listed.
        doc(API + "user/medal/reachAndUnreachList-1_cache.html", "{code:200,result:{reachItems:[{id:1,name:'Mapper'},"
                + "{id:2,name:'Skinner'}],unreachItems:[{id:3,name:'Scripter'}]}}");
        // With score 3200 and nextGradeScore 5000, the grade screen must show 5000 - 3200 = 1800
        // points to go to Lv5.
        doc(API + "user/grade_score/1_cache.html", "{code:200,result:{user:{userId:1,nickName:'Ann',gradeScore:{score:3200}},"
                + "nextGradeScore:5000,nextGrade:5}}");
        MedalActivity medals = start(MedalActivity.class, "userId", 1L);
        String s = shown(medals);
        assertTrue(s, s.contains("恭喜你，已获得2枚盒子勋章") && s.contains("Scripter"));
        MyGradeActivity grade = start(MyGradeActivity.class, "userId", 1L);
        assertTrue(shown(grade), shown(grade).contains("差1800经验值升级到Lv5"));
        // The no-network text must be absent, so the grade screen loaded from the staged reply.
        assertFalse(shown(grade).contains(grade.getString(R.string.no_wifi_map)));
    }

    @Test
    public void mineTabShowsCountsBalanceAndUnusedCards() throws Exception {
        signIn(1, "Ann");
        // Each count goes to its own view: fansCount 7 to my_fan_count and tieSubjectCount 9 to
        // my_comment_count, while followsCount and perwCount are not checked.
        doc(API + "userRelaCount/1/1", "{code:200,result:{followsCount:5,fansCount:7,perwCount:2,tieSubjectCount:9}}");
        doc(API + "pay/user/getMyBalance.html", "{code:200,result:{balance:120}}");
        // unUsedTicketCount 3 should show a visible card badge, while unUsedPackCount 0 leaves the
        // pack badge INVISIBLE rather than showing zero.
        doc(API + "msg/1/msgGlobalInfo", "{code:200,result:{unReadCounts:1,unUsedTicketCount:3,unUsedPackCount:0,timestamp:1700000000000}}");
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_mine).performClick();
        settle();
        assertEquals("120", ((TextView) home.findViewById(R.id.mine_wallet_balance)).getText().toString());
        TextView cards = home.findViewById(R.id.mine_vip_card_count);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals("3", cards.getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.mine_vip_pack_count).getVisibility());
        assertEquals("7", ((TextView) home.findViewById(R.id.my_fan_count)).getText().toString());
        assertEquals("9", ((TextView) home.findViewById(R.id.my_comment_count)).getText().toString());
        assertTrue(shown(home), shown(home).contains("Ann"));
    }

    @Test
    public void resourceFeedOpensANewMap() throws Exception {
        signIn(1, "Ann");
        // One feed item whose object has baseTypeId 1 and id 5. Its 去下载 button must open the map
        // detail screen.
        doc(API + "perw/info/list-1-20.html", "{code:200,result:{items:[{msgInfo:{title:'New map out',userSimple:{userId:9,nickName:'Bob'}},"
                + "object:{id:5,baseTypeId:1,title:'Sky Castle'}}]}}");
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_mine).performClick();
        settle();
        clickText(home, "资源圈");
        Activity feed = next(home);
        // The network-error text must be absent, so the feed rendered from the staged page 1.
        assertTrue(shown(feed), shown(feed).contains("Sky Castle") && !shown(feed).contains("网络不给力"));
        clickText(feed, "去下载");
        Intent map = shadowOf(feed).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), map.getComponent().getClassName());
    }

    @Test
    public void contributionsThatFailedToLoadCanBeLoadedAgain() throws Exception {
        // No reply is staged before start, so the first load fails and the empty-contribution text
        // must not appear in place of the error.
        UserContributeActivity page = start(UserContributeActivity.class, "userId", 7L, "userName", "Bob");
        assertFalse(shown(page), shown(page).contains("TA还没有投稿"));
        // Staged after the failure, so only the retry through 重新连接 can show Red Fort.
        doc(API + "contribute/user/getMcResourceList-20-1.html", "{code:200,result:{dataItems:[{id:5,baseTypeId:1,title:'Red Fort',address:'/a.zip'}]}}");
        clickText(page, "重新连接");
        settle();
        assertTrue(shown(page), shown(page).contains("Red Fort"));
    }

    @Test
    public void resourceFeedAsksAgainForAPageThatFailedToLoad() throws Exception {
        signIn(1, "Ann");
        doc(API + "perw/info/list-1-20.html", "{code:200,result:{items:[{msgInfo:{title:'New map out',userSimple:{userId:9,nickName:'Bob'}},"
                + "object:{id:5,baseTypeId:1,title:'Sky Castle'}}]}}");
        ResourceGroupActivity feed = start(ResourceGroupActivity.class);
        feed.onLoadMore(); // page 2 is not there yet
        settle();
        // Page 2 is staged only now, so the second onLoadMore must ask for page 2 again rather
        // than move on to page 3.
        doc(API + "perw/info/list-2-20.html", "{code:200,result:{items:[{msgInfo:{title:'Another map',userSimple:{userId:9,nickName:'Bob'}},"
                + "object:{id:6,baseTypeId:1,title:'Deep Mine'}}]}}");
        feed.onLoadMore();
        settle();
        assertTrue(shown(feed), shown(feed).contains("Sky Castle") && shown(feed).contains("Deep Mine"));
    }

    @Test
    public void resourceFeedRowWithoutNamesDropsThoseItShowedBefore() throws Exception {
        signIn(1, "Ann");
        doc(API + "perw/info/list-1-20.html", "{code:200,result:{items:[{msgInfo:{title:'New map out',userSimple:{userId:9,nickName:'Bob'}},"
                + "object:{id:5,baseTypeId:1,title:'Sky Castle',briefDesc:'A castle'}},{msgInfo:{userSimple:{userId:10}},object:{id:6,baseTypeId:1}}]}}");
        ResourceGroupActivity feed = start(ResourceGroupActivity.class);
        View row = findText(feed.getWindow().getDecorView(), "Sky Castle");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.getAdapter().getView(list.getPositionForView(row) + 1, row, list); // the list reuses the row for the second post
        // Each of the four text views in the reused row must be cleared, not left with Sky
        // Castle's name, time, title or brief.
        for (int id : new int[] {R.id.name, R.id.publish, R.id.title, R.id.brief}) {
            assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void commentRepliesShowForACommentWithoutItsAuthor() throws Exception {
        // The comment has no userSimple, yet its content must show and the loading text must go.
        doc(API + "comments/replies-5-20-1.html", "{code:200,result:{comment:{commentId:5,content:'nice map',lightCounts:1},"
                + "replyList:[{replyId:8,content:'agreed'}]},page:{count:1,pageCount:1,pageIndex:1}}");
        // The extra key is spelled commmendId, as the screen reads it.
        Activity replies = start(CommentAllReplyActivity.class, "commmendId", 5L);
        assertTrue(shown(replies), shown(replies).contains("nice map") && !shown(replies).contains("加载中"));
    }
}
