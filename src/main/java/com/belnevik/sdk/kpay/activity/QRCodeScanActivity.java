/*
 * Shows a QR code order's amount, id, time and channel, downloads the QR image, and checks the
 * order's status with an OrderStatusPoller. loadOrder runs first: when the order extra or its id
 * is missing, it reports error -10002 and finishes, and onCreate then skips the views. The poller
 * is started in onStart, has its listener unregistered in onStop, and is destroyed in onDestroy.
 * Pressing back reports the order as pending to the SDK's result listener.
 */
package com.belnevik.sdk.kpay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.entity.order.QRCodeOrder;
import com.belnevik.sdk.kpay.http.HttpRequest2;
import com.belnevik.sdk.kpay.http.TaskDispatcher;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.status.OrderStatusPoller;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 扫码支付时显示二维码的界面。
 */
public class QRCodeScanActivity extends BaseActivity {

    /**
     * Intent中传过来参数
     */
    public static String orderExtra = "order";
    /**
     * 轮询的时间间隔，毫秒
     */
    public static String retryMsExtra = "retryMs";

    private QRCodeOrder qrCodeOrder;

    /* 支付相关的UI */
    private TextView amountView;
    private TextView payHintsView;
    private TextView orderIdView;
    private TextView orderTimeView;
    private TextView orderTypeView;
    private TextView channelNameView;
    private long retryMs;
    ImageView qrCodeImageView;
    /**
     * 轮询使用的Handler
     */
    private Handler handler;
    /**
     * 轮询获取支付状态对象
     */
    private OrderStatusPoller orderPoller;


	/*方法*****************************************************************************************/

    /**
     * 初始化二维码订单对象
     */
    private void loadOrder() {
        Intent intent = getIntent();
        try {
            qrCodeOrder = (QRCodeOrder) intent.getSerializableExtra(orderExtra);
            // The interval defaults to 10000 ms when the extra is absent.
            retryMs = intent.getLongExtra(retryMsExtra, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A bad cast above leaves qrCodeOrder null and lands here too; the error callback gets no
        // order id because none is known.
        if (null == qrCodeOrder || TextUtils.isEmpty(qrCodeOrder.getOrderId())) {
            PayResultListener listener = KPaySDK.getApi().getPayResultListener();
            if (null != listener) {
                listener.onError("", -10002, "");
            }
            finish();
            return;
        }

        handler = new Handler();
        // Only constructed here; polling begins in onStart.
        orderPoller = new OrderStatusPoller(
                QRCodeScanActivity.this,
                handler, qrCodeOrder.getOrderId(), 600000,
                retryMs);

        //开始加载二维码图片
        HttpRequest2 request = new HttpRequest2(qrCodeOrder.getQrcodeUrl(),
                "GET",
                new QRCodeImageCallback(this));
        // The GET for the QR image URL is queued on the shared TaskDispatcher, and the result goes
        // to QRCodeImageCallback, which receives this activity.
        TaskDispatcher
                .getInstance()
                .enqueue(request);
    }

    /**
     * Assumes qrCodeOrder is non-null, which onCreate guarantees by returning when loadOrder
     * finished.
     */
    private void initViews() {
        setupBase();
        setTitle("");
        // A non-empty title from the SDK UI settings replaces the default title.
        String title = KPaySDK.getUi().getQRCodeScanActivityTitle();

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        amountView = (TextView) findViewById(R.id.amount_textview);
        payHintsView = (TextView) findViewById(R.id.pay_hints);
        orderIdView = (TextView) findViewById(R.id.orderId);
        orderTimeView = (TextView) findViewById(R.id.orderTime);
        orderTypeView = (TextView) findViewById(R.id.orderType);
        channelNameView = (TextView) findViewById(R.id.channel_name);

        qrCodeImageView = (ImageView) findViewById(R.id.qrcode_imageview);
        amountView.setText(String.format("", qrCodeOrder.getAmount()) + "");
        orderIdView.setText(qrCodeOrder.getOrderId());
        // SimpleDateFormat uses the device's default locale and time zone for the order time.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        orderTimeView.setText(df.format(qrCodeOrder.getOrderTime()));
        orderTypeView.setText(qrCodeOrder.getChannelName());

        String channelName = qrCodeOrder.getChannelName();
        // Channel ids 1, 11, 12 and 13 replace the name with fixed text; any other id keeps
        // getChannelName().
        switch (qrCodeOrder.getChannelId()) {
            case 1:
                channelName = "";
                break;
            case 11:
                channelName = "";
                break;
            case 12:
                channelName = "";
                break;
            case 13:
                channelName = "";
                break;
        }
        channelNameView.setText(channelName);
        channelNameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        payHintsView.setText("" + channelName + "");
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen reports the order as pending rather than cancelled, since payment
        // may still complete.
        PayResultListener listener = KPaySDK.getApi().getPayResultListener();
        if (null != listener) {
            listener.onPending(qrCodeOrder.getOrderId());
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpay_activity_qrcode);
        loadOrder();
        if (isFinishing()) {
            return;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (null != orderPoller) {
            orderPoller.destroy();
            orderPoller = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // orderPoller is non-null here: when loadOrder finishes the activity inside onCreate,
        // Android goes from onCreate to onDestroy without calling onStart.
        orderPoller.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the listener is detached while the screen is hidden; the poller object lives until
        // onDestroy, and onStart starts it again.
        orderPoller.unregisterListener();
    }
}
