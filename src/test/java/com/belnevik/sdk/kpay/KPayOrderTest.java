package com.belnevik.sdk.kpay;

import android.app.Activity;

import com.belnevik.sdk.kpay.activity.PayActivity;
import com.belnevik.sdk.kpay.activity.PayWebViewActivity;
import com.belnevik.sdk.kpay.entity.Product;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.activity.pay.PayTestBase;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KPayOrderTest extends AppTest {

    @Test
    public void cashierOrderReachesThePayPageAndTheListenerHearsUnpaid() throws Exception {
        // MyApplication points KPay at the local server when it is set at start-up
        KPaySDK.setCustomDomain(LocalServer.baseUrl(), LocalServer.baseUrl());
        raw("payChannel/list", "{\"code\":200,\"data\":[{\"id\":10,\"channelType\":1,\"title\":\"网页支付\",\"channelRate\":0,\"chId\":\"web\"}]}");
        raw("charge/order", "{\"code\":200,\"data\":{\"payUrl\":\"https://pay.example/o-42\",\"retryMs\":3000}}");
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

        PayActivity cashier = start(PayActivity.class, "product", product, "orderId", "o-42");
        PayTestBase.settleUntil(() -> shown(cashier).contains("网页支付"));
        assertTrue(shown(cashier).contains("网页支付"));
        cashier.findViewById(R.id.pay_button).performClick();
        PayTestBase.settleUntil(() -> new File(data, "posted/charge/order.log").exists());
        settle();
        assertTrue(posted("charge/order").contains("businessOrderId=o-42"));
        Activity page = next(cashier);
        assertTrue(page instanceof PayWebViewActivity);

        page.onBackPressed();
        assertEquals(Arrays.asList("pending o-42"), heard);
    }
}
