/*
 * Tests of the VIP purchase and VIP centre screens, built on PayTestBase, which supplies
 * payServer, payAndWait, posted, next and the V6 prefix. Each test signs in with its own user id
 * and registers the server's JSON answers before it starts the activity. Loading happens
 * asynchronously, so the tests wait with settleUntil for text to appear and only then read the
 * screen. They cover a refused balance payment, reaching the web pay page with an order check
 * afterwards and no VIP status, the "mine" entry for a VIP, and the prop cards of the centre.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.belnevik.sdk.kpay.activity.PayWebViewActivity;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.pay.PayTestBase;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VipJobsTest extends PayTestBase {

    @Test
    public void joiningVipReachesThePayPageAndTheUserStaysNonVip() throws Exception {
        signIn(5101, "Steve");
        // The user's balance is 100 and the pay server hands out order id o-vip.
        payServer(100, "o-vip");
        // An empty VIP info list keeps the user non-VIP before and after the purchase.
        doc(V6 + "vip/getUserVipInfo", "{\"code\":200,\"result\":{\"apiUserVipInfoList\":[]}}");
        doc(V6 + "vip/getVipProps-1.html", "{\"code\":200,\"result\":{\"apiVipPropsInfoList\":[{\"id\":9,\"title\":\"月度会员\",\"hebi\":300}]}}");
        VipPayActivity vip = start(VipPayActivity.class);
        // The product list arrives asynchronously, so the test waits until its title is shown
        // before reading the text.
        settleUntil(() -> shown(vip).contains("月度会员"));
        String text = shown(vip);
        assertTrue(text, text.contains("加入会员") && text.contains("月度会员") && text.contains("300盒币"));

        // paying from a balance of 100 is refused
        vip.findViewById(R.id.hebi_channel_bar).performClick();
        // The balance of 100 is below the 300-hebi price, so the screen shows the refusal message.
        assertTrue(shown(vip).contains("余额不足，请选择其他方式"));
        // After the refusal the pay button stays disabled until another channel is chosen.
        assertFalse(vip.findViewById(R.id.btn_pay).isEnabled());

        GridView channels = vip.findViewById(R.id.list_channels);
        // Selects the first pay channel in the grid, which the following payment then uses.
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        payAndWait(vip, R.id.btn_pay);
        // The order request carries the product's price of 300.
        assertTrue(posted(V6 + "pay/order/genOrderId.html").contains("hebi=300"));
        Activity page = next(vip);
        assertTrue(page instanceof PayWebViewActivity);
        // Leaving the pay page without paying.
        page.onBackPressed();
        settle();

        // The order is checked with the id the pay server returned.
        assertTrue(posted(V6 + "pay/order/orderResult.html").contains("businessOrderId=o-vip"));
        // The order-result answer never marks the order paid, so the app still reports a non-VIP
        // user.
        assertFalse(app().isVip());
        assertNull(next(vip)); // no "VIP done" screen
    }

    @Test
    public void vipEntryInMineOpensTheCentreOfAVip() throws Exception {
        signIn(5103, "Kai");
        // A non-empty VIP info list with 30 remaining days makes the user a VIP.
        doc(V6 + "vip/getUserVipInfo", "{\"code\":200,\"result\":{\"apiUserVipInfoList\":[{\"remainDays\":30}]}}");
        // Forces a refresh of the VIP state, which finishes asynchronously, hence the wait for
        // isVip below.
        VipStateActivity.refreshVipInfoForced(true);
        settleUntil(() -> app().isVip());
        MainActivity home = start(MainActivity.class);
        ((ViewPager) home.findViewById(R.id.main_pager)).setCurrentItem(4);
        settle();
        home.findViewById(R.id.mine_vip_layout).performClick();
        // Because the user is already a VIP, the entry opens VipStateHasPayActivity.
        assertTrue(next(home) instanceof VipStateHasPayActivity);
    }

    @Test
    public void vipCentreShowsTheUsersPropCards() throws Exception {
        signIn(5102, "Alex");
        // One prop card with counts 2 is returned, and the screen shows that count as "X2".
        doc(V6 + "pay/ticket/propList-100-0-0--.html", "{\"code\":200,\"result\":{\"items\":[{\"typeId\":1,\"name\":\"会员体验卡\",\"counts\":2}]}}");
        VipStateNoPayActivity centre = start(VipStateNoPayActivity.class);
        settleUntil(() -> shown(centre).contains("X2"));
        String text = shown(centre);
        assertTrue(text, text.contains("我的道具卡") && text.contains("我的盒币抵扣券"));
    }
}
