/*
 * Base for payment tests: payServer serves every document a payment meets in order, from balance
 * and token through order id, one web channel and the charge order to an order check that always
 * reports status 1, so no payment ever completes. payAndWait taps a pay button, then waits until
 * the charge/order request has been logged under data. settleUntil caps the waiting at ten settles
 * so a stuck payment cannot hang a test.
 */
package com.duowan.groundhog.mctools.activity.pay;

import android.app.Activity;

import com.duowan.groundhog.mctools.AppTest;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.io.File;
import java.util.function.BooleanSupplier;


/** The pay servers as a payment meets them; every order stays unpaid (status 1). */
public abstract class PayTestBase extends AppTest {
    /**
     * Shared path prefix for the v6 API documents used here and in subclasses.
     */
    protected static final String V6 = "api/m/mc/v6/";

    /** Lets background work run until done holds; KPay's requests queue on one thread behind others. */
    public static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds and after 10 settles at most; it returns quietly if done
        // never holds, so callers must assert on their own afterwards.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /** Pays on the screen and lets the KPay order reach its pay page. */
    protected void payAndWait(Activity screen, int payButton) throws InterruptedException {
        screen.findViewById(payButton).performClick();
        // The log file for charge/order shows that request was posted; one more settle follows for
        // the work it starts.
        settleUntil(() -> new File(data, "posted/charge/order.log").exists());
        settle();
    }

    /** Balance, a token, an order id, one KPay web channel, the KPay order and an unpaid order check. */
    protected void payServer(int balance, String orderId) throws Exception {
        doc(V6 + "pay/user/getMyBalance.html", "{\"code\":200,\"result\":{\"balance\":" + balance + "}}");
        // The token is served XOR-encrypted with the key from XorTextUtil, so the app reads it as
        // "tk", the value RewardJobsTest finds in a posted body.
        doc(V6 + "common/genToken.html", "{\"code\":200,\"result\":{\"selbezoToken\":\""
                + XorCipher.encrypt("tk", XorTextUtil.getDecodedText()) + "\"}}");
        doc(V6 + "pay/order/genOrderId.html", "{\"code\":200,\"result\":{\"businessOrderId\":\"" + orderId + "\"}}");
        // Exactly one channel: id 10, channelType 1, channelRate 0, chId "web".
        raw("payChannel/list", "{\"code\":200,\"data\":[{\"id\":10,\"channelType\":1,\"title\":\"网页支付\",\"channelRate\":0,\"chId\":\"web\"}]}");
        raw("charge/order", "{\"code\":200,\"data\":{\"payUrl\":\"https://pay.example/" + orderId + "\",\"retryMs\":3000}}");
        // Status 1 for the given order id keeps every order unpaid.
        doc(V6 + "pay/order/orderResult.html", "{\"code\":200,\"result\":{\"item\":{\"status\":1,\"businessOrderId\":\"" + orderId + "\"}}}");
    }
}
