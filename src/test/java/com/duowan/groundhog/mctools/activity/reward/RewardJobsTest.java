/*
 * Covers an author's income pages on PayTestBase. It checks withdrawing to the bound account, the
 * closed and refused cases, the button while a request runs, a record with no arrival time, the
 * tip dialog on a user's home page, a failed income list and the rank screen without a signed-in
 * user. withdrawPage registers the pick info of user 5201 with the given canPick flag, opens the
 * manager and moves its pager to the withdraw page. Tests using it sign in as 5201 first.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.pay.PayTestBase;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RewardJobsTest extends PayTestBase {

    private RewardManagerActivity withdrawPage(int canPick) throws Exception {
        doc(V6 + "tip/pick/pickInfo-5201.html", "{\"code\":200,\"result\":{\"item\":{\"canPick\":" + canPick
                + ",\"currentPeriods\":\"7月1日-7月15日\",\"pickText\":\"手续费2%\"},\"tipUser\":{\"accountInfo\":\"支付宝 a***@mail.example\"}}}");
        RewardManagerActivity manager = start(RewardManagerActivity.class);
        ((ViewPager) manager.findViewById(R.id.reward_viewpager)).setCurrentItem(1);
        settle();
        return manager;
    }

    @Test
    public void incomeIsWithdrawnToTheBoundAccount() throws Exception {
        signIn(5201, "Author");
        payServer(0, "unused");
        doc(V6 + "tip/pick/applyPick.html", "{\"code\":200,\"result\":{\"items\":[{\"name\":\"提现申请已提交\",\"tipText\":\"3个工作日内到账\"}]}}");
        RewardManagerActivity manager = withdrawPage(1);
        String text = shown(manager);
        // The withdraw page must show the bound account, the current period and the modify link.
        assertTrue(text, text.contains("支付宝 a***@mail.example") && text.contains("本次提现周期: 7月1日-7月15日") && text.contains("修改"));

        manager.findViewById(R.id.extract_request_btn).performClick();
        settle();
        // The request body must carry token=tk; on success the next screen shows the item name
        // from the answer.
        assertTrue(posted(V6 + "tip/pick/applyPick.html").contains("token=tk"));
        ExtractSuccessActivity done = (ExtractSuccessActivity) next(manager);
        assertTrue(shown(done).contains("提现申请已提交"));
    }

    @Test
    public void withdrawalIsClosedOrRefusedByTheServer() throws Exception {
        signIn(5201, "Author");
        payServer(0, "unused");
        // canPick 0 leaves the withdraw button disabled.
        assertFalse(withdrawPage(0).findViewById(R.id.extract_request_btn).isEnabled());

        doc(V6 + "tip/pick/applyPick.html", "{\"code\":403,\"msg\":\"本周期已提现\"}");
        RewardManagerActivity manager = withdrawPage(1);
        manager.findViewById(R.id.extract_request_btn).performClick();
        settle();
        assertEquals("本周期已提现", ShadowToast.getTextOfLatestToast());
        // A refused request shows the server's msg as a toast and opens no further screen.
        assertNull(next(manager));
    }

    @Test
    public void withdrawalRecordWithoutAnArrivalTimeIsListed() throws Exception {
        signIn(5201, "Author");
        // applyTime is a millisecond string and there is no arrival time in the answer.
        doc(V6 + "tip/pick/list-5201-1-20.html", "{\"code\":200,\"result\":{\"items\":[{\"applyTime\":\"1720000000000\",\"applyPickId\":\"P77\"}]}}");
        String text = shown(start(RewardRecordActivity.class));
        // The arrival label still shows and is followed straight by a line break.
        assertTrue(text, text.contains("订单号: P77") && text.contains("预计到账时间: \n"));
    }

    @Test
    public void tipDialogListsTheLevelsAndTheTagsOfOne() throws Exception {
        signIn(5202, "Fan");
        doc(V6 + "user/info/88", "{code:200,result:{userSimple:{userId:88,nickName:'Builder Bob'}}}");
        doc(V6 + "tip/user/userTip-88.html", "{code:200,result:{item:{tipUser:{userId:88}}}}");
        // Two tip levels, and only the first has tags; choosing level 1 puts its tag into the
        // first label row.
        doc(V6 + "tip/order/tipTags_cache.html", "{code:200,result:{items:[{tipText:'2元',tipMoney:2,tags:[{name:'好作品'}]},{tipText:'5元',tipMoney:5}]}}");
        UserHomePageActivity home = start(UserHomePageActivity.class, "userId", 88L);
        home.findViewById(R.id.user_home_reward_btn).performClick();
        settle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("2元", ((TextView) tip.findViewById(R.id.reward_money_txt1)).getText().toString());
        assertEquals("5元", ((TextView) tip.findViewById(R.id.reward_money_txt2)).getText().toString());
        tip.findViewById(R.id.reward_money_layout_1).performClick();
        assertEquals("好作品", ((TextView) ((ViewGroup) tip.findViewById(R.id.label_choose_line1)).getChildAt(0)).getText().toString());
    }

    @Test
    public void failedIncomeDetailStopsLoading() throws Exception {
        signIn(5201, "Author");
        doc(V6 + "tip/order/list-5201-1-20.html", "{\"code\":500,\"msg\":\"服务器忙\"}");
        RewardManagerActivity manager = start(RewardManagerActivity.class);
        // The loop returns at the first detail fragment; reaching its end means none was attached.
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f instanceof RewardDetailFragment) {
                // A failed list answer must still hide the loading view.
                assertEquals(View.GONE, f.getView().findViewById(R.id.loading).getVisibility());
                return;
            }
        }
        throw new AssertionError("no detail page");
    }

    @Test
    public void withdrawButtonWaitsForTheRequest() throws Exception {
        signIn(5201, "Author");
        payServer(0, "unused");
        doc(V6 + "tip/pick/applyPick.html", "{\"code\":403,\"msg\":\"本周期已提现\"}");
        RewardManagerActivity manager = withdrawPage(1);
        manager.findViewById(R.id.extract_request_btn).performClick();
        // The button is disabled while the request runs and enabled again once the refused answer
        // is handled.
        assertFalse(manager.findViewById(R.id.extract_request_btn).isEnabled());
        settle();
        assertTrue(manager.findViewById(R.id.extract_request_btn).isEnabled());
    }

    @Test
    public void rankWithoutAUserCloses() throws Exception {
        // No user is signed in, so the rank screen finishes as soon as it starts.
        assertTrue(start(RewardRankActivity.class).isFinishing());
    }
}
