/*
 * Non-member screen: it runs the shared setup, which skips the avatar for this class, adds the
 * three fragments with isPaid false, and makes join_vip open payment with the keep-VIP flag false.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.os.Bundle;
import android.view.View;

import com.duowan.groundhog.mctools.R;

public class VipStateNoPayActivity extends VipStateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_state_no_pay);

        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        initPrivilegeFragment();
        initPropFragment();
        initCoinFragment();

        findViewById(R.id.join_vip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the back button first; only join_vip is handled here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.join_vip:
                openVipPay(false);
                break;
        }
    }

    @Override
    protected boolean isPaid() {
        return false;
    }
}
