/*
 * Drives the contribution and review screens under Robolectric. Each test signs in a user and
 * registers canned answers for the endpoints a screen calls, then starts the activity and clicks,
 * pulls, recreates or tears it down. It then checks what shows: visible text, toasts, started
 * intents, posted request bodies or stored rows. The clickable helper finds a control by its
 * visible label where no id reaches it. Tests call settle after actions that start background
 * work, so answers are handled before the checks run.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.mycontribute.review.MapDetailActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.review.ResourceReviewActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.review.ReviewCache;
import com.privonix.smartdns.SmartDnsCacheTest;
import com.selbezo.persistence.ReviewDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static com.duowan.groundhog.mctools.activity.UserActions.pull;
import static com.duowan.groundhog.mctools.activity.UserActions.shownList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContributeJobsTest extends AppTest {
    /**
     * Path prefix for the contribution, permission and review endpoints, so each registered path
     * reads as V6 plus the endpoint name.
     */
    private static final String V6 = "api/m/mc/v6/";

    /** The clickable view that shows the text. */
    private static View clickable(View v, String text) {
        // The label must match the whole text exactly; getText is turned into a String so styled
        // text also compares by its characters.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Labels often sit as plain text inside a clickable row, so the walk climbs parent
            // views until one has a click listener; some ancestor must carry a listener, since the
            // loop has no other stop.
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v;
        }
        // Depth-first search over the children in order, returning the first hit; the instanceof
        // test in the loop condition skips leaf views, which then fall through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = clickable(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        // Null means no view under v shows the text; callers call performClick on the result
        // directly.
        return null;
    }

    @Test
    public void aPickedSkinStopsAtTheHiddenFileNamePattern() throws Exception {
        // the first commit's file-name pattern stays hidden (empty): no named file passes it
        signIn(4101, "Ann");
        File png = new File(Environment.getExternalStorageDirectory(), "steve.png");
        png.getParentFile().mkdirs();
        // A readable 64x64 PNG is written, so the picked file is a real image of skin size.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
        // baseTypeId 2 opens the form for the type that the rights test below lists with a 64x64
        // skins description.
        EditContributeActivity edit = start(EditContributeActivity.class, "baseTypeId", 2);

        edit.findViewById(R.id.c_file_add).performClick();
        // The add button opens a source chooser; choosing from_game launches the folder picker
        // that the next assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_game).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(FolderSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's answer is fed back as an OK result with the file path in the path extra.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", png.getPath()));
        // The file-name toast must show and the file name must not appear in the form.
        assertTrue(ShadowToast.showedToast("文件名不能包含特殊字符"));
        assertFalse(shown(edit).contains("steve.png"));
    }

    @Test
    public void aMapWhoseUploadFailedCanBePublishedAgain() throws Exception {
        signIn(4103, "Ann");
        // toEdit grants the right to contribute with one category, and validate hands back a
        // selbezo token.
        doc(V6 + "perw/toEdit", "{code:200,result:{canContribute:1,types:[{id:3,typeName:'生存'}]}}");
        doc(V6 + "perw/validate", "{code:200,result:{selbezoToken:'t'}}");
        // The DNS answer resolves the upload host, so the upload gets past name lookup before it
        // fails.
        raw("dns_query", SmartDnsCacheTest.answer("mcresource.ul.blobstore.example", "10.9.8.7"));
        // no upload token is served: the first screenshot's upload fails
        StringBuilder shots = new StringBuilder();
        // Five screenshots are written and each path is followed by a semicolon, giving an image
        // list such as ".../shots/s0.png;...;.../shots/s4.png;".
        for (int i = 0; i < 5; i++) {
            File png = new File(Environment.getExternalStorageDirectory(), "shots/s" + i + ".png");
            png.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
            shots.append(png.getPath()).append(';');
        }
        File world = new File(Environment.getExternalStorageDirectory(), "Sky.mcworld");
        write(world, "world");
        // the form as the screen keeps it between visits
        ContributeItem draft = new ContributeItem();
        // The draft is saved before the screen starts so it opens filled: setPath carries the
        // description and setText the world file path.
        draft.setCount(3);
        draft.setPath("A castle high in the sky above the sea");
        draft.title = "Sky castle";
        draft.setImage(shots.toString());
        draft.setText(world.getPath());
        ContributeHelper.saveContributeInfo(app(), draft);
        EditContributeActivity edit = start(EditContributeActivity.class, "baseTypeId", 1);
        edit.findViewById(R.id.publish_bt).performClick();
        settle();
        // After the failed upload the screen must not still show the uploading text; the message
        // prints the whole screen text when it does.
        assertFalse(shown(edit), shown(edit).contains("正在上传"));
        // A second tap must start a new publish rather than be refused with the server-busy toast.
        edit.findViewById(R.id.publish_bt).performClick();
        assertFalse(ShadowToast.showedToast("服务器处理中，请稍候"));
        settle(); // the second upload ends here, not in the next test
    }

    @Test
    public void leavingTheMapFormWithoutPublishingTellsOfNoInterruptedUpload() throws Exception {
        signIn(4104, "Ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditContributeActivity.class).putExtra("baseTypeId", 1);
        // setup and visible run create through resume, so the map form is fully shown before it is
        // torn down.
        ActivityController<EditContributeActivity> edit = Robolectric.buildActivity(EditContributeActivity.class, intent).setup().visible();
        settle();
        // Pause, stop and destroy in that order, as when the user leaves; no upload was started,
        // so the interrupted-upload toast must not appear.
        edit.pause().stop().destroy();
        assertFalse(ShadowToast.showedToast("上传中断，请重新投稿"));
    }

    @Test
    public void myContributionsOpenTheEditorOfTheChosenType() throws Exception {
        signIn(4301, "Ann");
        // rightInfo allows access and lists two submittable base types, and only type 2 carries a
        // desc.
        doc(V6 + "perw/rightInfo", "{\"code\":200,\"result\":{\"isCanAccess\":1,\"showBaseTypes\":["
                + "{\"baseTypeId\":1,\"canSubmit\":1},{\"baseTypeId\":2,\"canSubmit\":1,\"desc\":\"64x64 skins\"}]}}");
        MyContributeActivity mine = start(MyContributeActivity.class);
        // Choosing the skin type shows type 2's desc; the contribute button then opens the editor
        // with baseTypeId 2.
        mine.findViewById(R.id.skin_check).performClick();
        assertTrue(shown(mine), shown(mine).contains("64x64 skins"));
        mine.findViewById(R.id.contribute_bt).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(EditContributeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("baseTypeId", 0));
    }

    @Test
    public void aDownloadedMapIsReviewedAndTheVerdictKept() throws Exception {
        signIn(4401, "Ann");
        doc(V6 + "contribute/assist/resourcesDetail-77.html", "{\"code\":200,\"result\":{\"resources\":{\"id\":77,\"title\":\"Review Castle\","
                + "\"verifyStatus\":2,\"description\":\"A castle to review\",\"objectSize\":2048,\"createTime\":0}}}");
        // verify answers code 200 so the pass verdict is accepted.
        doc(V6 + "contribute/assist/verify", "{\"code\":200}");
        doc(V6 + "contribute/assist/1/latestList-20-1.html", "{\"code\":200,\"result\":{\"dataItems\":[{\"id\":77,\"title\":\"Review Castle\"}]}}");
        // not played yet: the review is refused
        ResourceReviewActivity reviews = start(ResourceReviewActivity.class);
        clickText(reviews, "Review Castle");
        // next returns the activity started by tapping the list row, here the map detail.
        MapDetailActivity review = (MapDetailActivity) next(reviews);
        assertTrue(shown(review).contains("Review Castle"));
        // The map is not in the game's world folder yet, so the review button refuses with the
        // download-and-play toast.
        review.findViewById(R.id.action_review).performClick();
        assertTrue(ShadowToast.showedToast("请先下载试玩后审核"));

        // the map is in the game (its id marker in the world folder): it can be passed
        File world = new File(gameDir(), "minecraftWorlds/Castle77");
        write(new File(world, "level.dat"), "level");
        write(new File(world, "77.yydat"), "");
        // A fresh detail screen is started so it checks the world folder again now that the files
        // exist.
        review = start(MapDetailActivity.class, "detailId", "77");
        review.findViewById(R.id.action_review).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.pass_bt).performClick();
        settle();
        // The posted body starts with resourceId=77&verifyStatus=1; the button then reads 通过 and
        // the first stored review row keeps verify 1.
        assertTrue(posted(V6 + "contribute/assist/verify").startsWith("resourceId=77&verifyStatus=1"));
        assertEquals("通过", ((TextView) review.findViewById(R.id.action_review)).getText().toString());
        assertEquals(Integer.valueOf(1), new ReviewDao(app()).findAll().get(0).verify);
    }

    @Test
    public void aReportOfAReviewedMapSendsItsWholeText() throws Exception {
        signIn(4402, "Ann");
        doc(V6 + "contribute/assist/resourcesDetail-78.html", "{code:200,result:{resources:{id:78,title:'Lava Castle',verifyStatus:2,createTime:0}}}");
        doc(V6 + "contribute/assist/canInform", "{code:200}");
        doc("pub/app/uploadImages", "{code:200,result:{dataItems:[{bigImageUrl:'http://img/a.png'}]}}");
        File world = new File(gameDir(), "minecraftWorlds/Castle78");
        write(new File(world, "level.dat"), "level");
        write(new File(world, "78.yydat"), "");
        MapDetailActivity review = start(MapDetailActivity.class, "detailId", "78");
        review.findViewById(R.id.report_layout).performClick();
        settle();
        // The dialog's system content frame holds the form as its first child, and the form's
        // second child is the text box.
        ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(1)).setText("Too dark & laggy");
        clickable(form, "举报").performClick();
        settle();
        // Only the first line of the posted body is used; the regex keeps the informContent value,
        // and an encoded value such as Too+dark+%26+laggy decodes back to the typed text.
        String sent = posted(V6 + "contribute/assist/informV2").split("\n")[0];
        assertEquals(sent, "Too dark & laggy", java.net.URLDecoder.decode(sent.replaceAll(".*&informContent=([^&]*).*", "$1"), "UTF-8"));
    }

    @Test
    public void aContributionUnderReviewIsWithdrawn() throws Exception {
        signIn(4201, "Ann");
        doc(V6 + "contribute/getResourceV3/88.html", "{\"code\":200,\"result\":{\"resources\":{\"id\":88,\"verifyStatus\":1,\"submitCount\":2,"
                + "\"title\":\"Sky Castle\",\"verifyOpinion\":\"排队审核中\",\"description\":\"A castle in the sky\",\"mcType\":{\"id\":3,\"typeName\":\"生存\"}}}}");
        doc(V6 + "contribute/resources/repeal", "{\"code\":200}");
        // resourceId 88 selects the registered detail; verifyStatus 1 with the queued opinion puts
        // the contribution under review.
        ActivityDetailsActivity details = start(ActivityDetailsActivity.class, "resourceId", "88", "baseTypeId", 1, "auditingPos", 3);
        assertTrue(shown(details).contains("排队审核中"));

        // The withdraw control is found by its label across the whole window, then confirmed with
        // the dialog's ok button.
        clickable(details.getWindow().getDecorView(), "撤回投稿").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        // The repeal body must start with resId=88; on success the toast shows and the details
        // screen finishes.
        assertTrue(posted(V6 + "contribute/resources/repeal").startsWith("resId=88"));
        assertTrue(ShadowToast.showedToast("撤回成功"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRefusedRightToContributeShowsTheServerMessage() throws Exception {
        signIn(4302, "Ann");
        // A non-200 code with a msg: the screen must show the server's msg text itself.
        doc(V6 + "perw/rightInfo", "{\"code\":403,\"msg\":\"暂无投稿权限\"}");
        MyContributeActivity mine = start(MyContributeActivity.class);
        assertTrue(shown(mine), shown(mine).contains("暂无投稿权限"));
    }

    @Test
    public void aContributionUnderReviewKeepsOneFilledFormWhenTurned() throws Exception {
        signIn(4202, "Ann");
        doc(V6 + "contribute/getResourceV3/89.html", "{\"code\":200,\"result\":{\"resources\":{\"id\":89,\"verifyStatus\":1,\"submitCount\":2,"
                + "\"title\":\"Sea Castle\",\"verifyOpinion\":\"排队审核中\",\"description\":\"A castle in the sea\",\"mcType\":{\"id\":3,\"typeName\":\"生存\"}}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailsActivity.class)
                .putExtra("resourceId", "89").putExtra("baseTypeId", 1).putExtra("auditingPos", 3);
        ActivityController<ActivityDetailsActivity> details = Robolectric.buildActivity(ActivityDetailsActivity.class, intent).setup().visible();
        settle();
        // recreate runs the destroy and rebuild of a configuration change; container must then
        // hold exactly one child, so the filled form is not added twice.
        details.recreate().visible();
        settle();
        assertEquals(1, ((ViewGroup) details.get().findViewById(R.id.container)).getChildCount());
        assertTrue(shown(details.get()), shown(details.get()).contains("排队审核中"));
    }

    @Test
    public void myContributionStatesAreListed() throws Exception {
        signIn(4301, "Ann");
        // The progress list answers one item with verifyStatus 1, and its title must show on the
        // page.
        doc(V6 + "perw/progress/list-1-20.html", "{\"code\":200,\"result\":{\"items\":[{\"id\":1,\"resourceId\":88,\"baseTypeId\":1,\"title\":\"Sky Castle\",\"verifyStatus\":1}]}}");
        MyContributeActivity mine = start(MyContributeActivity.class);
        assertTrue(shown(mine).contains("Sky Castle"));
    }

    @Test
    public void myContributionStatesReloadedTwiceAtOnceAreListedOnce() throws Exception {
        signIn(4304, "Ann");
        doc(V6 + "perw/progress/list-1-20.html", "{code:200,result:{items:[{id:1,resourceId:88,baseTypeId:1,title:'Sky Castle',verifyStatus:1}]}}");
        ActivityController<MyContributeActivity> mine = Robolectric.buildActivity(MyContributeActivity.class).setup().visible();
        settle();
        // the user opens the state page and leaves and comes back before its list arrives
        ((android.support.v4.view.ViewPager) mine.get().findViewById(R.id.detail_viewpager)).setCurrentItem(1);
        mine.pause().resume();
        settle();
        android.widget.ListView rows = (android.widget.ListView) mine.get().findViewById(R.id.map_list);
        // Header and footer views are subtracted so only item rows count; the one registered item
        // must appear once.
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void theStudyPageDropsItsLoadingOnceLoaded() throws Exception {
        signIn(4303, "Ann");
        MyContributeActivity mine = start(MyContributeActivity.class);
        StudyFragment study = null;
        // The study page is found among the attached fragments by type; the test needs one to be
        // attached.
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyFragment) {
                study = (StudyFragment) f;
            }
        }
        // the page loads in full this time: the user taps refresh
        shadowOf((android.webkit.WebView) study.getView().findViewById(R.id.web)).performSuccessfulPageLoadClientCallbacks();
        study.getView().findViewById(R.id.reflash).performClick();
        settle();
        assertEquals(View.GONE, study.getView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aReviewedMapHidesOnlyItselfFromTheReviewList() throws Exception {
        signIn(4403, "Ann");
        // the verdict on map 11 given in its detail screen
        ReviewCache.getInstance().addReviewedId(11);
        doc(V6 + "contribute/assist/1/latestList-20-1.html", "{code:200,result:{dataItems:[{id:1,title:'First Hut'},{id:11,title:'Eleventh Hut'}]}}");
        ResourceReviewActivity reviews = start(ResourceReviewActivity.class);
        assertTrue(shown(reviews), shown(reviews).contains("First Hut"));
        // Id 1 shares its leading digit with 11; the list must keep id 1 while hiding id 11.
        assertFalse(shown(reviews).contains("Eleventh Hut"));
    }

    @Test
    public void aRefreshedEmptyReviewListDropsTheOldEntries() throws Exception {
        signIn(4404, "Ann");
        doc(V6 + "contribute/assist/1/latestList-20-1.html", "{code:200,result:{dataItems:[{id:93,title:'Old Hut'}]}}");
        ResourceReviewActivity reviews = start(ResourceReviewActivity.class);
        assertTrue(shown(reviews), shown(reviews).contains("Old Hut"));
        // The same path is registered again with an empty list, and the pull reloads it; the old
        // row must go even though the new page has no items.
        doc(V6 + "contribute/assist/1/latestList-20-1.html", "{code:200,result:{dataItems:[]}}");
        pull(shownList(reviews.getWindow().getDecorView()));
        settle();
        assertFalse(shown(reviews), shown(reviews).contains("Old Hut"));
    }
}
