/*
 * Shows the result of a finished coin charge, using the order id, coin amount, deal time and
 * channel name passed as intent extras by the charge screen. The order id is required; without it
 * the screen shows an error toast and closes. The back arrow is hidden, so the only way out is the
 * link button, which finishes the screen.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.pay.BasePayActivity;
import com.selbezo.util.DateFormatUtils;

public class MyWalletChargeDoneActivity extends BasePayActivity {

    private int chargedAmount;
    private String orderId;
    private long dealTime;
    private String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity_charge_done);
        orderId = getIntent().getStringExtra("EXTRA_STRING_ORDER_ID");
        if (orderId == null) {
            Toast.makeText(this, "订单参数错误！", Toast.LENGTH_LONG).show();
            finish();
            // The return stops initViews from running on a screen that is already finishing.
            return;
        }
        // Missing extras default to 0 coins and time 0; the channel name can stay null.
        chargedAmount = getIntent().getIntExtra("EXTRA_INT_BI_CHARGED", 0);
        dealTime = getIntent().getLongExtra("EXTRA_LONG_DEAL_TIME", 0);
        channelName = getIntent().getStringExtra("EXTRA_STRING_CHANNEL_NAME");
        initViews();
    }

    private void initViews() {
        // Hiding the back arrow leaves the link button labelled as completion as the intended
        // exit.
        getSupportActionBar().getCustomView().findViewById(R.id.back).setVisibility(View.INVISIBLE);
        setLinkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "  完成  ");
        ((TextView) findViewById(R.id.text_bi)).setText(String.format("%d盒币已到账", chargedAmount));
        ((TextView) findViewById(R.id.text_order)).setText(String.format("交易订单：%s", orderId));
        ((TextView) findViewById(R.id.text_time)).setText(String.format("交易时间：%s",
                DateFormatUtils.formatWith(dealTime, DateFormatUtils.dateTimeDash)));
        ((TextView) findViewById(R.id.text_channel)).setText(String.format("交易方式：%s", channelName));
    }
}
