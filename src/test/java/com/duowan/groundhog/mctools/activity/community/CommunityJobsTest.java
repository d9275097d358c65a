/*
 * Robolectric tests that drive the community screens (forum page, post detail, post writer, fan
 * circle pages and the comment report form) through their real views. Each test registers the JSON
 * reply for every API path it needs with doc, signs in where the screen needs a user, and then
 * starts the activity. It then clicks views, lets queued work finish with settle, and checks three
 * things: the text shown, the request bodies returned by posted, and the intent the shadow
 * recorded for the next activity. The tall screen qualifier lets long pages lay out enough rows
 * for text lookups to find them.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.common.UserReportActivity;
import com.duowan.groundhog.mctools.activity.web.WebBigImageActivity;
import com.selbezo.app.widget.numberpicker.NumberPicker;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static com.duowan.groundhog.mctools.activity.UserActions.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28-32: forums, posts, writing, fan circles, reports. */
@Config(qualifiers = "w400dp-h3000dp")
public class CommunityJobsTest extends AppTest {
    /**
     * Shared prefix of the forum API paths; every forum, post and fan circle reply below is
     * registered under a path built on it.
     */
    private static final String TIEBA = "api/m/mc/v6/tieba/";
    /**
     * JSON fragment spliced into each post reply, giving the post one picture in three sizes; the
     * reader test expects the big size to reach the image viewer.
     */
    private static final String PICTURE = "imageList:[{smallImageUrl:'http://img/s.png',imageUrl:'http://img/m.png',bigImageUrl:'http://img/b.png',width:400,height:300}],";

    /**
     * Registers the same post reply under two view paths that differ only in the final -1 or -0
     * segment, so the detail page gets the post from either one. For example, post(55, "Piston
     * door") fills tie/view-55-1-20--1.html and tie/view-55-1-20--0.html. lightCounts 2 is the
     * base the like test expects to grow to 3.
     */
    private void post(long id, String title) throws Exception {
        doc(TIEBA + "tie/view-" + id + "-1-20--1.html", "{code:200,result:{tie:{id:" + id + ",title:'" + title
                + "',content:'hello all',lightCounts:2," + PICTURE + "tieba:{id:7,name:'Redstone'},user:{userId:3,nickName:'Ann'}},tieComments:[]},page:{pageIndex:1,pageCount:1,count:0}}");
        doc(TIEBA + "tie/view-" + id + "-1-20--0.html", "{code:200,result:{tie:{id:" + id + ",title:'" + title
                + "',content:'hello all',lightCounts:2," + PICTURE + "tieba:{id:7,name:'Redstone'},user:{userId:3,nickName:'Ann'}},tieComments:[]},page:{pageIndex:1,pageCount:1,count:0}}");
    }

    /**
     * The info reply's tieCounts 12 and replyCounts 30 must appear as the post and reply counts.
     * The tie type name and the one listed post must show as well.
     */
    @Test
    public void forumShowsItsHeaderAndPostsAndOpensAPost() throws Exception {
        doc(TIEBA + "info-7.html", "{code:200,result:{id:7,name:'Redstone',tieCounts:12,replyCounts:30,"
                + "brief:'All about redstone',tieTypes:[{id:2,name:'Help',orderNum:1}]}}");
        // The list path ends in "-7-" because the page requests posts for the forum id it was
        // started with.
        doc(TIEBA + "tie/listWithReplyTime-1-20-7-.html", "{code:200,result:{items:[{id:55,title:'Piston door',"
                + "tieba:{id:7},user:{userId:3,nickName:'Ann'},replyCounts:4}]}}");
        ForumActivity forum = start(ForumActivity.class, "forumId", 7);
        String s = shown(forum);
        assertTrue(s, s.contains("帖子:12") && s.contains("回帖:30") && s.contains("All about redstone"));
        assertTrue(s, s.contains("Help") && s.contains("Piston door"));
        // Climbs from the title text to the view that is the ListView's direct child, so the click
        // lands on a whole row and fires the list's item handling rather than the text view alone.
        View row = find(forum.getWindow().getDecorView(), "Piston door");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = shadowOf(forum).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        // postId travels as a String extra while forumId travels as a long, so each is read with
        // its own getter.
        assertEquals("55", open.getStringExtra("postId"));
        assertEquals(7L, open.getLongExtra("forumId", 0));
    }

    /**
     * No reply is registered for info-7 here, so the forum data is still missing when the new
     * intent arrives; the activity must survive it and not finish.
     */
    @Test
    public void forumOpenedByIdTakesANewIntentWhileItsForumIsNotLoaded() throws Exception {
        ForumActivity forum = start(ForumActivity.class, "forumId", 7);
        forum.onNewIntent(new Intent(forum, ForumActivity.class).putExtra("postType", 2));
        settle();
        assertFalse(forum.isFinishing());
    }

    @Test
    public void communityTabsShowTheirListsAndTheForumListOpensTheSecondForumOfARow() throws Exception {
        doc(TIEBA + "list-1-20.html", "{code:200,result:{items:[{id:7,name:'Redstone',tieCounts:12},{id:8,name:'Farms',tieCounts:3}]}}");
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_community).performClick();
        settle();
        // The community page is taken as the fourth fragment the manager holds after its tab is
        // clicked.
        View community = home.getSupportFragmentManager().getFragments().get(3).getView();
        assertFalse(shown(home).contains("网络不给力，点击重试")); // online: no retry text on the community pages
        Rect start = new Rect(), follow = new Rect(); // the floating start button is not on the 关注 tab's row
        home.findViewById(R.id.main_start_game).getGlobalVisibleRect(start);
        findText(community.findViewById(R.id.top_bar), "关注").getGlobalVisibleRect(follow);
        // The two rectangles must not overlap vertically: the tab either ends above the button's
        // top or starts below its bottom.
        assertTrue(follow.bottom <= start.top || follow.top >= start.bottom);
        findText(community.findViewById(R.id.top_bar), "社区").performClick();
        settle();
        // The list reply holds two forums, and the test name says they share one row, so clicking
        // Farms checks that the second cell of a row opens its own forum.
        clickText(home, "Farms");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ForumActivity.class.getName(), open.getComponent().getClassName());
        // The forum travels as a serialized Forum object rather than as an id.
        assertEquals("Farms", ((Forum) open.getSerializableExtra("forum")).name);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null when none matches. contentEquals compares characters, so styled text still
     * matches. For a view that is not a ViewGroup the loop condition fails at once and the search
     * ends there.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void forumBadgeCountsOnlyTodaysUnreadPosts() {
        ForumRecordStore store = ForumRecordStore.getInstance();
        long now = System.currentTimeMillis();
        // Forum 31 is recorded with 3 posts seen now, and forum 32 with 3 posts seen three days
        // ago.
        store.recordTieCount(31, now, 3);
        store.recordTieCount(32, now - 3L * 24 * 3600 * 1000, 3);
        // Worked through: forum 31 now has 5 posts against 3 seen, which gives 2. With only 2
        // posts the result is 0, not -1. Forum 32's record is from an earlier day, so it is not
        // subtracted and all 5 count.
        assertEquals(2, store.getRemainingTieCount(31, now, 5));
        assertEquals(0, store.getRemainingTieCount(31, now, 2));
        assertEquals(5, store.getRemainingTieCount(32, now, 5));
        // The recorded forum ids are kept as a comma-terminated list in the ForumRecord
        // preferences, so "31," must be present.
        assertTrue(app().getSharedPreferences("ForumRecord", 0).getString("ForumIdList", "").contains("31,"));
    }

    @Test
    public void readerLikesAPostOpensItsPictureAndAModeratorMarksItBest() throws Exception {
        signIn(1, "Mod");
        post(55, "Piston door");
        // The privilege reply lists do_best_tie, which is what makes the best-post button appear
        // for this signed-in moderator.
        doc(TIEBA + "tie/userPrivilege-1-7.html", "{code:200,result:{items:[{operationCode:'do_best_tie'}]}}");
        doc(TIEBA + "tie/light", "{code:200}");
        doc(TIEBA + "group/doBest/55", "{code:200,msg:'加精成功'}");
        TopicDetailActivity topic = start(TopicDetailActivity.class, "postId", "55", "forumId", 7L);
        assertTrue(shown(topic), shown(topic).contains("Piston door"));
        TextView like = topic.findViewById(R.id.txt_like);
        like.performClick();
        settle();
        assertTrue(posted(TIEBA + "tie/light"), posted(TIEBA + "tie/light").contains("tieId=55"));
        // The like is sent with tieId=55, and the count rises from the reply's lightCounts of 2 to
        // 3.
        assertEquals("3", like.getText().toString());
        TextView best = topic.findViewById(R.id.txt_good);
        assertEquals("加精", best.getText().toString());
        best.performClick();
        settle();
        // After the best-post request succeeds, the button label changes and the server's msg is
        // shown as a toast.
        assertEquals("已加精", best.getText().toString());
        assertEquals("加精成功", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) topic.findViewById(R.id.image_layout)).getChildAt(0).findViewById(R.id.image).performClick();
        WebBigImageActivity viewer = (WebBigImageActivity) next(topic);
        assertEquals("http://img/b.png", ((List<JsToJavaResponse.ImageItem>) viewer.getIntent().getSerializableExtra("images")).get(0).getSrc());
        // With a single picture, the viewer's position text reads 1/1.
        assertTrue(shown(viewer), shown(viewer).startsWith("1/1"));
    }

    @Test
    public void authorOnlyViewLoadsAnEarlierPageAndCanLoadTheNextOne() throws Exception {
        post(55, "Piston door");
        // Registers three author-only pages, and only the first also carries the post itself. For
        // p=2 the path is tie/viewByUser-3-55-2-20.html and its one comment reads "part 2"; every
        // page reports pageCount 3.
        for (int p = 1; p <= 3; p++) {
            doc(TIEBA + "tie/viewByUser-3-55-" + p + "-20.html", "{code:200,result:{" + (p == 1 ? "tie:{id:55,title:'Piston door',"
                    + "content:'hello all',tieba:{id:7},user:{userId:3,nickName:'Ann'}}," : "") + "tieComments:[{commentId:" + p
                    + ",content:'part " + p + "',user:{userId:3,nickName:'Ann'}}]},page:{pageIndex:" + p + ",pageCount:3,count:3}}");
        }
        TopicDetailActivity topic = start(TopicDetailActivity.class, "postId", "55", "forumId", 7L);
        // Switches the detail page to showing only the author's floors, which loads through the
        // viewByUser paths.
        topic.findViewById(R.id.view_louzhu).performClick();
        settle();
        topic.showGotoPageDialog();
        ((NumberPicker) topic.gotoPageView.findViewById(R.id.page)).setValue(3);
        topic.gotoPageView.findViewById(R.id.confirm).performClick();
        topic.gotoPageView.clearAnimation(); // the test's host can't animate a view added straight to the window
        settle();
        topic.checkTouchInside(); // a pull at the top asks for page 2 before the shown page 3
        settle();
        assertTrue(shown(topic), shown(topic).contains("2/3"));
        // The page indicator must read 2/3 and the load flag must be cleared again, so a further
        // page can still be requested.
        assertFalse(topic.loadingMore);
    }

    @Test
    public void postMenuOpensTheReportOfThePost() throws Exception {
        signIn(1, "Ann");
        post(55, "Piston door");
        TopicDetailActivity topic = start(TopicDetailActivity.class, "postId", "55", "forumId", 7L);
        topic.findViewById(R.id.top_menu).performClick();
        clickText(topic, "举报");
        Intent report = shadowOf(topic).getNextStartedActivity();
        assertEquals(CommunityReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the post id as a long extra.
        assertEquals(55L, report.getLongExtra("postId", 0));
    }

    @Test
    public void moderatorBansThePostsAuthorForThreeDays() throws Exception {
        signIn(1, "Mod");
        post(55, "Piston door");
        // The privilege reply lists forbid_tie, which shows the ban button; the reason_cache reply
        // supplies the reasons offered in the dialog.
        doc(TIEBA + "tie/userPrivilege-1-7.html", "{code:200,result:{items:[{operationCode:'forbid_tie'}]}}");
        doc(TIEBA + "group/forbid/reason_cache.html", "{code:200,result:'刷屏;广告'}");
        doc(TIEBA + "group/doForbid/", "{code:200}");
        TopicDetailActivity topic = start(TopicDetailActivity.class, "postId", "55", "forumId", 7L);
        TextView forbid = topic.findViewById(R.id.txt_forbid);
        assertEquals("禁言", forbid.getText().toString());
        forbid.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_three_day).performClick();
        ((EditText) dialog.findViewById(R.id.ed_reason)).setText("广告");
        dialog.findViewById(R.id.btn_confirm).performClick();
        settle();
        String sent = posted(TIEBA + "group/doForbid/");
        // userId=3 is the author from the post reply. dates=3 comes from the three-day radio
        // button chosen in the dialog.
        assertTrue(sent, sent.contains("tieId=55") && sent.contains("userId=3") && sent.contains("dates=3"));
        assertEquals("已禁言", forbid.getText().toString());
        assertEquals("禁言成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writerPublishesAPostWithAnImage() throws Exception {
        signIn(1, "Ann");
        // The edit reply hands the token over in encrypted form; the assertion below proves the
        // app sends it back as the plain "tok-1".
        String token = XorCipher.encrypt("tok-1", XorTextUtil.getDecodedText());
        doc(TIEBA + "tie/tieEdit", "{code:200,result:{canSubmitCode:1,isTiePrevious:1,selbezoToken:'" + token + "'}}");
        doc("pub/app/uploadImagesTemporary", "{code:200,result:{dataItems:[{bigImageUrl:'http://img/a.png',imageWidth:4,imageHeight:3}]}}");
        doc(TIEBA + "tie/addTie", "{code:200,msg:'发帖成功',result:{tieId:99}}");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // The file's bytes are not an image; the test checks only that an upload is posted and
        // that its returned URL reaches the new post.
        write(image, "not really a png");
        WritePostActivity write = start(WritePostActivity.class, "forumId", 7L);
        ((EditText) write.findViewById(R.id.edt_title)).setText("My new house");
        ((EditText) write.findViewById(R.id.edt_content)).setText("Built from birch and glass.");
        Bundle files = new Bundle();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getPath());
        files.putStringArrayList("filelist", paths);
        // Imitates the picker's result: the chosen paths arrive as a string list under "filelist"
        // inside a Bundle, which is itself stored under "filelist".
        write.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("filelist", files));
        write.findViewById(R.id.btn_publish).performClick();
        settle();
        String sent = posted(TIEBA + "tie/addTie");
        assertTrue(sent, sent.contains("selbezoToken=tok-1") && sent.contains("tiebaId=7"));
        // Accepts either form encoding of the image field, a bracketed key name or the URL-encoded
        // address of the uploaded image.
        assertTrue(sent, sent.contains("bigImageUrl%5D=http") || sent.contains("http%3A%2F%2Fimg%2Fa.png"));
        assertTrue(posted("pub/app/uploadImagesTemporary").contains("uploadImages"));
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        assertTrue(write.isFinishing());
    }

    @Test
    public void writerPutsAnEmoticonOfTheFirstPageInThePost() throws Exception {
        WritePostActivity write = start(WritePostActivity.class, "forumId", 7L);
        write.findViewById(R.id.btn_emoticon_layout).performClick();
        settle();
        GridView grid = write.findViewById(R.id.emoticon_layout).findViewById(R.id.grid);
        // Tapping the first cell of the first emoticon page must insert a bracketed code into the
        // content field.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        String text = ((EditText) write.findViewById(R.id.edt_content)).getText().toString();
        assertTrue(text, text.startsWith("[") && text.endsWith("]"));
    }

    @Test
    public void readerRepliesToACommentOfAPost() throws Exception {
        signIn(1, "Ann");
        String token = XorCipher.encrypt("tok-2", XorTextUtil.getDecodedText());
        doc(TIEBA + "tie/tieCommentEdit", "{code:200,result:{canSubmitCode:1,selbezoToken:'" + token + "'}}");
        doc(TIEBA + "tie/addTieComment", "{code:200,msg:'回复成功',result:{tieCmtId:77}}");
        // Started with a post id, a comment id and the replied-to user, so the writer works as a
        // comment reply and posts to addTieComment.
        WritePostActivity reply = start(WritePostActivity.class, "postId", 55L, "commentId", 9L, "beReplyUserId", 3L);
        ((EditText) reply.findViewById(R.id.edt_content)).setText("Nice");
        reply.findViewById(R.id.btn_publish).performClick();
        // "Nice" is four characters, one short of the minimum, so the reply is refused with a
        // toast before any request is sent.
        assertEquals("请输入回复内容至少5个字或上传图片", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.edt_content)).setText("Nice door, how fast is it?");
        reply.findViewById(R.id.btn_publish).performClick();
        settle();
        String sent = posted(TIEBA + "tie/addTieComment");
        assertTrue(sent, sent.contains("tieId=55") && sent.contains("beCmtId=9") && sent.contains("selbezoToken=tok-2"));
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // The result intent carries the new comment id that the server returned as tieCmtId.
        assertEquals(77L, shadowOf(reply).getResultIntent().getLongExtra("commentId", -1));
    }

    @Test
    public void writerIsStoppedByShortTitlesAndByTheServer() throws Exception {
        signIn(1, "Ann");
        doc(TIEBA + "tie/tieEdit", "{code:200,result:{canSubmitCode:0,canSubmitMsg:'今日发帖已达上限'}}");
        WritePostActivity write = start(WritePostActivity.class, "forumId", 7L);
        ((EditText) write.findViewById(R.id.edt_title)).setText("Hi");
        ((EditText) write.findViewById(R.id.edt_content)).setText("Built from birch and glass.");
        write.findViewById(R.id.btn_publish).performClick();
        // "Hi" fails the five-character title check locally, before the edit request is made.
        assertEquals("标题不能少于5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.edt_title)).setText("My new house");
        write.findViewById(R.id.btn_publish).performClick();
        settle();
        assertEquals("今日发帖已达上限", ShadowToast.getTextOfLatestToast());
        // The server's canSubmitCode 0 stops publishing: its message is shown, addTie is never
        // posted (posted gives an empty string), and the writer stays open.
        assertEquals("", posted(TIEBA + "tie/addTie"));
        assertFalse(write.isFinishing());
    }

    @Test
    public void fanCircleShowsItsCountsAndLetsAUserJoin() throws Exception {
        signIn(1, "Ann");
        doc(TIEBA + "group/info-3.html", "{code:200,result:{isEditable:false,tieba:{id:3,name:'Builders',"
                + "memberCounts:12,tieCounts:40,member:0}}}");
        doc(TIEBA + "group/members/join", "{code:200}");
        VFansActivity circle = start(VFansActivity.class, "groupId", 3L);
        String s = shown(circle);
        // The circle's memberCounts and tieCounts appear as the member and activity counts.
        assertTrue(s, s.contains("Builders") && s.contains("成员 12") && s.contains("动态 40"));
        TextView join = circle.findViewById(R.id.join);
        // member:0 in the info reply means the user is not a member yet, so the button offers to
        // join.
        assertEquals("加入该圈", join.getText().toString());
        join.performClick();
        settle();
        assertTrue(posted(TIEBA + "group/members/join").contains("tiebaId=3"));
        assertEquals("已加入", join.getText().toString());
    }

    @Test
    public void fanCircleActiveMembersAskAgainForAPageThatFailed() throws Exception {
        StringBuilder page = new StringBuilder();
        // Builds 20 members joined by commas, with user ids 10 to 29, so the first page is full
        // and a further page is asked for.
        for (int i = 0; i < 20; i++) {
            page.append(i == 0 ? "" : ",").append("{heatScore:5,user:{userId:").append(10 + i).append(",nickName:'M").append(i).append("'}}");
        }
        doc(TIEBA + "group/members/activity-3-1-20.html", "{code:200,result:{items:[" + page + "]}}");
        // Page 2 first fails with code 500 and is then re-registered with one member. A total of
        // 21 proves that the second load asked for page 2 again instead of moving on to page 3.
        doc(TIEBA + "group/members/activity-3-2-20.html", "{code:500,msg:'busy'}");
        VFansActivitymemberActivity members = start(VFansActivitymemberActivity.class, "groupId", 3L);
        members.onLoadMore();
        settle();
        doc(TIEBA + "group/members/activity-3-2-20.html", "{code:200,result:{items:[{heatScore:1,user:{userId:50,nickName:'Late'}}]}}");
        members.onLoadMore();
        settle();
        assertEquals(21, members.adapter.getCount());
    }

    @Test
    public void fanCircleActiveMemberRowWithoutAUserDropsTheUserItShowedBefore() throws Exception {
        doc(TIEBA + "group/members/activity-3-1-20.html", "{code:200,result:{items:[{heatScore:5,user:{userId:10,nickName:'Ann',"
                + "avatarUrl:'http://img/a.png'}},{heatScore:3}]}}");
        VFansActivitymemberActivity members = start(VFansActivitymemberActivity.class, "groupId", 3L);
        ListView list = members.findViewById(R.id.list);
        // Skips the header views to reach the row of the first member, Ann.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        // The second item has only a heatScore and no user.
        members.adapter.getView(1, row, list); // the list reuses the row for the member without a user
        assertEquals("", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        row.performClick();
        // After the reused row is bound to the member without a user, a click on it must start no
        // profile screen.
        assertEquals(null, shadowOf(members).getNextStartedActivity());
    }

    @Test
    public void fanCircleWorksListEmptiesWhenARefreshFails() throws Exception {
        doc(TIEBA + "group/info-3.html", "{code:200,result:{isEditable:false,tieba:{id:3,name:'Builders',memberCounts:12,tieCounts:40,member:0}}}");
        doc(TIEBA + "group/members/works-3--1-20_cache.html", "{code:200,result:{articles:[{title:'Sky castle'}]}}");
        VFansActivity circle = start(VFansActivity.class, "groupId", 3L);
        ((ViewPager) circle.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        assertTrue(shown(circle), shown(circle).contains("Sky castle"));
        doc(TIEBA + "group/members/works-3--1-20_cache.html", "{code:500,msg:'busy'}");
        // A failed refresh must clear the works already shown, not leave the old list in place.
        for (Fragment f : circle.getSupportFragmentManager().getFragments()) {
            if (f instanceof VfansWorkFragment) {
                ((VfansWorkFragment) f).onRefresh();
            }
        }
        settle();
        assertFalse(shown(circle), shown(circle).contains("Sky castle"));
    }

    @Test
    public void fanCircleMembersTabShowsItsMastersWithoutManagers() throws Exception {
        // The members reply has only a master list, with no managers key at all.
        doc(TIEBA + "group/info-3.html", "{code:200,result:{isEditable:false,tieba:{id:3,name:'Builders'}}}");
        doc(TIEBA + "group/members/all-3.html", "{code:200,result:{master:[{userId:4,nickName:'Bob'}]}}");
        VFansActivity circle = start(VFansActivity.class, "groupId", 3L);
        ((ViewPager) circle.findViewById(R.id.pager)).setCurrentItem(3);
        settle();
        // Stays null if no MemberFragment is attached, in which case the count check below throws
        // instead of failing an assertion.
        MemberFragment members = null;
        for (Fragment f : circle.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberFragment) {
                members = (MemberFragment) f;
            }
        }
        assertEquals(1, members.memberGrid.getCount());
        assertTrue(shown(circle), shown(circle).contains("Bob"));
    }

    @Test
    public void fanCircleTopicOpensTheEmoticonPanelForAReply() throws Exception {
        VFansTopicDetailActivity topic = start(VFansTopicDetailActivity.class, "postId", "5");
        topic.findViewById(R.id.btn_emoticon).performClick();
        settle();
        // Tapping the emoticon button on a fan circle post must make the emoticon pager visible
        // for the reply.
        assertEquals(View.VISIBLE, topic.findViewById(R.id.emoticon_pager).getVisibility());
    }

    @Test
    public void readerReportsACommentWithACaptcha() throws Exception {
        signIn(1, "Ann");
        doc("api/m/mc/v6/comments/informComment", "{code:200}");
        // The extra key is spelled "commmendId" here, and the report screen reads the comment id
        // under that name.
        UserReportActivity report = start(UserReportActivity.class, "commmendId", 5L);
        report.findViewById(R.id.yes).performClick();
        // Confirming before choosing a report type is refused with a toast.
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.report_type_105).performClick();
        ((EditText) report.findViewById(R.id.auth_edit)).setText("k7m2");
        report.findViewById(R.id.yes).performClick();
        settle();
        String sent = posted("api/m/mc/v6/comments/informComment");
        // The chosen type and the typed captcha are sent with the comment id; success shows a
        // toast and closes the form.
        assertTrue(sent, sent.contains("commentId=5") && sent.contains("validateCode=k7m2"));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }
}
