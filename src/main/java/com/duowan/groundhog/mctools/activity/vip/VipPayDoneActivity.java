/*
 * Shows the membership purchase result page from intent extras: whether it was a renewal, the
 * membership duration text and the expiry time. The duration is required, and without it the page
 * shows an error toast and closes before any layout is set. The expiry time is formatted as a
 * Chinese date and shown with the duration in either the renewal section or the new-member
 * section, each with its own image. The confirm button just closes the page.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.pay.BasePayActivity;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.ToastUtil;

/**
 * 支付成功页面
 */

public class VipPayDoneActivity extends BasePayActivity {
    /**
     * 是否为续费，新用户还是续费成功页面内容不一样
     */
    private boolean keepVip;
    /**
     * 会员时长
     */
    private String duration;
    /**
     * 会员到期时间
     */
    private long expireTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepVip = getIntent().getBooleanExtra("EXTRA_BOOL_KEEP_VIP", false);
        duration = getIntent().getStringExtra("EXTRA_STRING_VIP_DURATION");
        // A missing expiry extra defaults to 0 and is still formatted and shown, since only the
        // duration is checked.
        expireTime = getIntent().getLongExtra("EXTRA_LONG_VIP_EXPIRE", 0);
        if (duration == null) {
            ToastUtil.showToast(MyApplication.getInstance(), "参数错误");
            finish();
            return;
        }

        setContentView(R.layout.vip_pay_done_activity);
        initDoneView();
    }

    private void initDoneView() {
        setTitleText("盒子会员");

        getSupportActionBar().getCustomView().setBackgroundColor(getResources().getColor(R.color.vip_blue_background));

        String duration = this.duration;
        String expire = DateFormatUtils.formatWith(expireTime, DateFormatUtils.dateChinese);
        // Renewal shows the duration and expiry as bare values. New members get labeled text in a
        // separate section, plus the new-member banner.
        if (keepVip) {
            ((ImageView) findViewById(R.id.image_done)).setImageResource(R.drawable.vip_keep_done);
            View bar = findViewById(R.id.bar_keep_vip);
            bar.setVisibility(View.VISIBLE);
            ((TextView) bar.findViewById(R.id.text_months)).setText(duration);
            ((TextView) bar.findViewById(R.id.text_expire)).setText(expire);
        } else {
            ((ImageView) findViewById(R.id.image_done)).setImageResource(R.drawable.vip_new_done);
            findViewById(R.id.bar_new_vip).setVisibility(View.VISIBLE);

            View bar = findViewById(R.id.bar_days);
            bar.setVisibility(View.VISIBLE);
            ((TextView) bar.findViewById(R.id.text_months)).setText("会员有效期：" + duration);
            ((TextView) bar.findViewById(R.id.text_expire)).setText("会员到期时间：" + expire);
        }
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
