/*
 * Expired-membership screen: after setting its layout it runs the shared setup, adds the
 * privilege, card and coin fragments, sets a fixed top tip, and shows a right-hand button that
 * opens payment with the keep-VIP flag true.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;

public class VipStateHasExpiredActivity extends VipStateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setupViews, which looks up views in this layout.
        setContentView(R.layout.activity_vip_state_has_expired);

        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        initPrivilegeFragment();
        initPropFragment();
        initCoinFragment();

        TextView topTips = (TextView) findViewById(R.id.top_tips);
        topTips.setText("已过期");

        findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.right_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.right_tv:
                openVipPay(true);
                break;
        }
    }

    @Override
    protected boolean isPaid() {
        return true;
    }
}
