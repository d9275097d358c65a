/*
 * Drives the pay screen end to end under Robolectric against the local server. Canned channel-list
 * and order replies are written first, then the cashier activity is started with a product and an
 * order id and its pay button is clicked. The tests then read what the app POSTed and what the
 * result listener heard. One test follows the order to the web pay page and back out; the others
 * check how the amount and the product name are encoded in the order request.
 */
package com.belnevik.sdk.kpay;

import android.app.Activity;
import android.content.Intent;

import com.belnevik.sdk.kpay.activity.PayActivity;
import com.belnevik.sdk.kpay.activity.PayWebViewActivity;
import com.belnevik.sdk.kpay.entity.Product;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.activity.pay.PayTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KPayOrderTest extends AppTest {

    @Test
    public void cashierOrderReachesThePayPageAndTheListenerHearsUnpaid() throws Exception {
        // raw rather than doc, because these replies are served exactly as written, unencoded.
        raw("payChannel/list", "{\"code\":200,\"data\":[{\"id\":10,\"channelType\":1,\"title\":\"网页支付\",\"channelRate\":0,\"chId\":\"web\"}]}");
        raw("charge/order", "{\"code\":200,\"data\":{\"payUrl\":\"https://pay.example/o-42\",\"retryMs\":3000}}");
        // Records each listener callback in order, so the asserts check both which callbacks fired
        // and how many times.
        final List<String> heard = new ArrayList<String>();
        KPaySDK.getApi().setPayResultListener(new PayResultListener() {
            public void onSuccess(String id) { heard.add("paid " + id); }
            public void onError(String id, int code, String msg) { heard.add("error " + id); }
            public void onPending(String id) { heard.add("pending " + id); }
            public void onCancel(String id) { heard.add("cancel " + id); }
        });
        Product product = new Product();
        product.setName("100盒币");
        product.setAmount(1);

        Intent order = new Intent(app(), PayActivity.class).putExtra("product", product).putExtra("orderId", "o-42");
        ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class, order).setup().visible();
        PayActivity cashier = screen.get();
        // The channel title from the canned reply must be on screen before the pay button is
        // clicked.
        PayTestBase.settleUntil(() -> shown(cashier).contains("网页支付"));
        assertTrue(shown(cashier).contains("网页支付"));
        cashier.findViewById(R.id.pay_button).performClick();
        // The log file appears once the order POST reaches the server; the extra settle then lets
        // the app handle the reply and start the next screen.
        PayTestBase.settleUntil(() -> new File(data, "posted/charge/order.log").exists());
        settle();
        assertTrue(posted("charge/order").contains("businessOrderId=o-42"));
        Activity page = next(cashier);
        assertTrue(page instanceof PayWebViewActivity);

        // Backing out of the web pay page must report the order as pending exactly once, with no
        // paid callback.
        page.onBackPressed();
        assertEquals(Arrays.asList("pending o-42"), heard);
        screen.destroy(); // leaving the cashier reports the order as pending too, never paid
        assertEquals(Arrays.asList("pending o-42", "pending o-42"), heard);
    }

    @Test
    public void orderAmountIsSentWithAPointOnACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so 1.5 must still be sent as 1.50; the
        // old default is restored in finally so that later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(postedOrder("100盒币", 1.5).contains("amount=1.50"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void orderProductNameKeepsItsPlusSign() throws Exception {
        // An unescaped plus in a form body reads as a space, so the name must arrive as %2B.
        assertTrue(postedOrder("1+1盒币", 1).contains("productName=1%2B1"));
    }

    /**
     * Shared path of the encoding tests: the same replies and steps as the first test with order
     * id o-43, returning the raw POSTed order body.
     */
    private String postedOrder(String name, double amount) throws Exception {
        raw("payChannel/list", "{\"code\":200,\"data\":[{\"id\":10,\"channelType\":1,\"title\":\"网页支付\",\"channelRate\":0,\"chId\":\"web\"}]}");
        raw("charge/order", "{\"code\":200,\"data\":{\"payUrl\":\"https://pay.example/o-43\",\"retryMs\":3000}}");
        Product product = new Product();
        product.setName(name);
        product.setAmount(amount);
        Intent order = new Intent(app(), PayActivity.class).putExtra("product", product).putExtra("orderId", "o-43");
        PayActivity cashier = Robolectric.buildActivity(PayActivity.class, order).setup().visible().get();
        PayTestBase.settleUntil(() -> shown(cashier).contains("网页支付"));
        cashier.findViewById(R.id.pay_button).performClick();
        PayTestBase.settleUntil(() -> new File(data, "posted/charge/order.log").exists());
        return posted("charge/order");
    }
}
