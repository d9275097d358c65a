/*
 * Drives the wallet screens against canned server replies: topping up, paying to unlock a map, the
 * pending-order and consumption lists, and the weekly top-up ranking. Each case signs a user in,
 * registers the JSON a path answers with through doc, starts a screen and lets queued work run
 * with settle. It then checks the text shown, the toasts, the request bodies read back through
 * posted, and the next activity started. The two private helpers build paged list replies and a
 * shared load-more scenario, which the consume-history and pending-orders cases reuse with their
 * own row formats.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.sdk.kpay.activity.PayWebViewActivity;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.MapDetailActivity;
import com.duowan.groundhog.mctools.activity.pay.PayTestBase;
import com.duowan.groundhog.mctools.activity.wallet.ranking.ActivityRankingMain;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletJobsTest extends PayTestBase {
    /** The top-up products besides the pay servers. */
    private void payServer(int balance) throws Exception {
        // Passes o-600 as the order id, the value the top-up case later looks for in the posted
        // charge order; this overload only adds the product list.
        payServer(balance, "o-600");
        // A single product of 600 hebi: the charge screen lists it by name, and choosing it must
        // post genOrderId with hebi=600.
        doc(V6 + "pay/list/getPayPkgs.html", "{\"code\":200,\"result\":{\"items\":[{\"id\":3,\"name\":\"600盒币\",\"hebi\":600}]}}");
    }

    @Test
    public void topUpReachesThePayPageAndStaysUnpaid() throws Exception {
        signIn(4701, "Steve");
        payServer(30);
        MyWalletChargeActivity charge = start(MyWalletChargeActivity.class);
        // The product list fills in only after its reply is delivered, so reading the screen
        // before this wait would miss the product.
        settleUntil(() -> shown(charge).contains("600盒币"));
        String text = shown(charge);
        // The header joins the signed-in id 4701 with the balance 30 given to payServer.
        assertTrue(text, text.contains("ID：4701  余额：30盒币") && text.contains("600盒币"));

        payAndWait(charge, R.id.btn_pay);
        // The order takes two posts: genOrderId with the chosen 600 hebi, then the charge order
        // carrying the order id and the price.
        assertTrue(posted(V6 + "pay/order/genOrderId.html").contains("hebi=600"));
        String order = posted("charge/order");
        // 600 hebi is billed as 6.00, so 100 hebi cost one currency unit.
        assertTrue(order, order.contains("businessOrderId=o-600") && order.contains("amount=6.00"));
        Activity page = next(charge);
        assertTrue(page instanceof PayWebViewActivity);

        // the user leaves the pay page without paying: the order is checked and found unpaid
        page.onBackPressed();
        // Lets the order-result check that follows the back press run and post before the
        // assertions read it.
        settle();
        assertTrue(posted(V6 + "pay/order/orderResult.html").contains("businessOrderId=o-600"));
        assertNull(next(charge)); // no "charge done" screen
    }

    @Test
    public void topUpBelowTheMinimumIsRefused() throws Exception {
        signIn(4702, "Steve");
        payServer(30);
        MyWalletChargeActivity charge = start(MyWalletChargeActivity.class);
        ((EditText) charge.findViewById(R.id.edit_balance)).setText("50");
        // 50 is below the 100 minimum named in the toast, so the click has to stop before any
        // order is created.
        charge.findViewById(R.id.btn_pay).performClick();
        settle();
        assertEquals("至少需充值100盒币！", ShadowToast.getTextOfLatestToast());
        // An empty posted body means genOrderId was never requested.
        assertEquals("", posted(V6 + "pay/order/genOrderId.html"));
    }

    @Test
    public void lockedMapStaysLockedWhenTheBalanceIsShort() throws Exception {
        signIn(4801, "Steve");
        // Resource 48 costs 50 with no VIP price; together with the checkIds reply, the detail
        // screen offers to unlock it rather than to download it.
        doc(V6 + "resourcesV3/48.html", "{\"result\":{\"resources\":{\"id\":48,\"baseTypeId\":1,\"title\":\"Gold Vault\","
                + "\"encryptType\":2,\"payMoney\":50,\"vipPayMoney\":0,\"status\":1,\"objectSize\":2048}}}");
        doc(V6 + "pay/user/checkIds.html", "{\"code\":200,\"result\":{\"checked\":[48],\"ids\":[]}}");
        payServer(20, "o-48");
        // Code 305 makes the purchase fail, so the screen has to send the user to top up instead.
        doc(V6 + "pay/consume/consumeRes.html", "{\"code\":305,\"msg\":\"余额不足\"}");
        MapDetailActivity detail = start(MapDetailActivity.class, "resourceId", 48L);
        assertTrue(shown(detail).contains("解锁"));

        ((View) detail.findViewById(R.id.action).getTag(R.id.tag_buy_button)).performClick(); // "unlock" over "download"
        settle();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("充值解锁", ((TextView) buy.findViewById(R.id.btn_buy)).getText().toString()); // balance 20 < 50
        buy.findViewById(R.id.btn_buy).performClick();
        settle();

        // The buy button still tries the purchase first, posting the resource id as objectId.
        assertTrue(posted(V6 + "pay/consume/consumeRes.html").contains("objectId=48"));
        Intent charge = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyWalletChargeActivity.class.getName(), charge.getComponent().getClassName());
        // The charge screen receives the full price 50, not the shortfall of 30 left after the
        // balance of 20.
        assertEquals(50, charge.getIntExtra("EXTRA_INT_BI_TO_PAY", 0));
        // After the failed purchase the map is still locked.
        assertTrue(shown(detail).contains("解锁"));
    }

    @Test
    public void pendingOrdersListTheServersUnfinishedOrders() throws Exception {
        signIn(4901, "Steve");
        // The -0-1-20 suffix is page 1 with 20 rows per page; here the page holds one order of
        // amount 6.0.
        doc(V6 + "pay/list/notFinishOrder-0-1-20.html", "{\"code\":200,\"result\":{\"items\":{\"total\":1,\"list\":["
                + "{\"productName\":\"600盒币\",\"statusDesc\":\"待支付\",\"amount\":6.0,\"orderTime\":1500000000000,\"channelName\":\"网页支付\"}]}}}");
        MyWalletPendingOrdersActivity pending = start(MyWalletPendingOrdersActivity.class);
        assertTrue(shown(pending).contains("600盒币充值 （待支付）"));
        // The amount 6.0 appears as 600, a whole count of cents, at the end of its own line.
        assertTrue(shown(pending).contains("600\n"));
    }

    @Test
    public void pendingOrdersErrorShowsTheServersMessageAndTheEmptyState() throws Exception {
        signIn(4902, "Steve");
        doc(V6 + "pay/list/notFinishOrder-0-1-20.html", "{\"code\":500,\"msg\":\"订单服务繁忙\"}");
        MyWalletPendingOrdersActivity pending = start(MyWalletPendingOrdersActivity.class);
        // The msg of a code-500 reply becomes the toast, and with no rows loaded the empty bar
        // shows.
        assertEquals("订单服务繁忙", ShadowToast.getTextOfLatestToast());
        assertTrue(pending.findViewById(R.id.bar_empty).isShown());
    }

    @Test
    public void rankingShowsTopUpsAndTheUsersOwnRank() throws Exception {
        signIn(5001, "Steve");
        // The first page of the weekly ranking, holding one other user.
        doc(V6 + "pay/rank/week/list--1-20.html", "{\"code\":200,\"result\":{\"items\":[{\"userMini\":{\"userId\":77,\"nickName\":\"Rich Alex\"},"
                + "\"rank\":{\"curRank\":1,\"hebi\":90000,\"rankChange\":1}}]}}");
        // The signed-in user's own rank is fetched by the id given to signIn, 5001.
        doc(V6 + "pay/rank/week/get-5001.html", "{\"code\":200,\"result\":{\"item\":{\"rank\":{\"curRank\":3,\"curRankFormat\":\"3\","
                + "\"hebi\":6000,\"descn\":\"再充100盒币升一名\"}}}}");
        ActivityRankingMain ranking = start(ActivityRankingMain.class);
        String text = shown(ranking);
        assertTrue(text, text.contains("Rich Alex"));
        // The own-rank block is built from curRank, hebi and descn of the get reply.
        assertTrue(text.contains("排名  3  名") && text.contains("已充 6000 盒币") && text.contains("再充100盒币升一名"));
        // Since the user has a rank, the not-ranked label must be absent.
        assertFalse(text.contains("未上榜"));
    }

    /** A wallet list's page of rows from..to, each row the format filled with its number. */
    private static String page(int from, int to, String row) {
        StringBuilder list = new StringBuilder();
        // Rows are joined with commas, each the format with %d replaced by its index; page(21, 21,
        // row) yields a single row numbered 21.
        for (int i = from; i <= to; i++) {
            list.append(i > from ? "," : "").append(String.format(row, i));
        }
        // total is fixed at 21 whatever range is asked for, so a page of rows 1 to 20 tells the
        // list one more row remains to load.
        return "{\"code\":200,\"result\":{\"items\":{\"total\":21,\"list\":[" + list + "]}}}";
    }

    /** Page 1 holds 20 rows; the first load-more fails (no page 2 yet), the next one finds page 2: all 21 rows are listed. */
    private void loadMoreAfterAFailureGetsTheFailedPage(Class<? extends Activity> screen, String path, String row) throws Exception {
        signIn(4903, "Steve");
        doc(V6 + path + "-0-1-20.html", page(1, 20, row));
        Activity a = start(screen);
        PullToRefreshListView.MyListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getrefreshableView();
        // Page 2 has no reply yet, so this load-more fails.
        list.triggerLoadMore();
        settle();
        // Page 2 is registered only now; the next load-more must ask for page 2 again, not page 3,
        // for the count to reach 20 + 1 = 21.
        doc(V6 + path + "-0-2-20.html", page(21, 21, row));
        list.triggerLoadMore();
        settle();
        // The list adapter is wrapped with header and footer views, so rows are counted on the
        // wrapped adapter.
        assertEquals(21, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void consumeHistoryLoadMoreAfterAFailureGetsTheFailedPage() throws Exception {
        // Each consumed item gets a distinct mark through %d.
        loadMoreAfterAFailureGetsTheFailedPage(MyWalletConsumeHistoryActivity.class, "pay/list/consume",
                "{\"mark\":\"Unlock %d\",\"productName\":\"Map\",\"currency\":50,\"orderTime\":1500000000000}");
    }

    @Test
    public void pendingOrdersLoadMoreAfterAFailureGetsTheFailedPage() throws Exception {
        loadMoreAfterAFailureGetsTheFailedPage(MyWalletPendingOrdersActivity.class, "pay/list/notFinishOrder",
                "{\"productName\":\"%d00盒币\",\"statusDesc\":\"待支付\",\"amount\":6.0,\"orderTime\":1500000000000}");
    }

    @Test
    public void pendingOrderAmountShowsItsWholeCents() throws Exception {
        signIn(4904, "Steve");
        doc(V6 + "pay/list/notFinishOrder-0-1-20.html", "{\"code\":200,\"result\":{\"items\":{\"total\":1,\"list\":["
                + "{\"productName\":\"29盒币\",\"statusDesc\":\"待支付\",\"amount\":0.29,\"orderTime\":1500000000000}]}}}");
        // 0.29 times 100 in double arithmetic is 28.999999999999996, so truncating would show 28;
        // the expected line holds 29.
        assertTrue(shown(start(MyWalletPendingOrdersActivity.class)).contains("\n29\n"));
    }

    @Test
    public void consumeHistoryOfAnotherPeriodShowsNoneOfTheFirstPeriodsRows() throws Exception {
        signIn(4905, "Steve");
        // Only the first period's first page is registered, so whatever another period requests
        // gets no reply.
        doc(V6 + "pay/list/consume-0-1-20.html", page(1, 20, "{\"mark\":\"Unlock %d\",\"productName\":\"Map\",\"currency\":50}"));
        MyWalletConsumeHistoryActivity history = start(MyWalletConsumeHistoryActivity.class);
        history.showPopup();
        // popup is a private field of the superclass MyWalletHistoryActivity, so it is read by
        // reflection.
        Field popup = MyWalletHistoryActivity.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(history)).performItemClick(1); // a year, whose first page fails
        settle();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.list)).getrefreshableView();
        // The 20 rows of the first period must be gone, leaving an empty list.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void pendingOrdersLoadMoreAfterAFailedRefreshListsNoOrderTwice() throws Exception {
        signIn(4906, "Steve");
        String row = "{\"productName\":\"%d00盒币\",\"statusDesc\":\"待支付\",\"amount\":6.0,\"orderTime\":1500000000000}";
        doc(V6 + "pay/list/notFinishOrder-0-1-20.html", page(1, 20, row));
        // Pages 1 and 2 together hold 40 orders, loaded by the first load-more.
        doc(V6 + "pay/list/notFinishOrder-0-2-20.html", page(21, 40, row));
        Activity a = start(MyWalletPendingOrdersActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.list);
        pull.getrefreshableView().triggerLoadMore();
        settle();
        // Page 1 now answers with an error so that the refresh fails.
        doc(V6 + "pay/list/notFinishOrder-0-1-20.html", "{\"code\":500,\"msg\":\"订单服务繁忙\"}");
        pull.setRefreshing(); // the refresh fails; the 40 orders stay
        settle();
        doc(V6 + "pay/list/notFinishOrder-0-1-20.html", page(1, 20, row));
        // Page 1 answers normally again before this load-more.
        pull.getrefreshableView().triggerLoadMore();
        settle();
        // The count asserted is 20; neither 60 nor 40 would match, so none of page 1's orders may
        // be listed beside the 40 kept ones.
        assertEquals(20, ((HeaderViewListAdapter) pull.getrefreshableView().getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void rankingEntryWithoutAUserIsListedAndOpensNothing() throws Exception {
        // The first entry has no userMini: it must still be listed, and clicking it must start no
        // activity.
        doc(V6 + "pay/rank/week/list--1-20.html", "{\"code\":200,\"result\":{\"items\":[{\"rank\":{\"curRank\":1,\"hebi\":95000,\"rankChange\":0}},"
                + "{\"userMini\":{\"userId\":77,\"nickName\":\"Rich Alex\"},\"rank\":{\"curRank\":2,\"hebi\":90000,\"rankChange\":1}}]}}");
        // An empty second page lets the scroll to the end finish loading.
        doc(V6 + "pay/rank/week/list--2-20.html", "{\"code\":200,\"result\":{\"items\":[]}}");
        ActivityRankingMain ranking = start(ActivityRankingMain.class);
        ListView list = ((PullToRefreshListView) ranking.findViewById(R.id.list)).getrefreshableView();
        // getChildAt counts only visible children, so the header count minus the first visible
        // position turns the first data row into its child index.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick(); // the first row
        assertNull(shadowOf(ranking).getNextStartedActivity());
        list.setSelection(list.getCount() - 1); // scrolls to the list's end
        settle();
        // The entry that has a user is still listed after the load at the end.
        assertTrue(shown(ranking), shown(ranking).contains("Rich Alex"));
    }
}
