/*
 * Active-membership screen: it uses the same setup, fragments and right-hand renewal button as the
 * expired screen, then fills the top tip from the remaining days of the first entry in the app's
 * userVipInfoList.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.vip.ApiUserVipInfo;

import java.util.List;

public class VipStateHasPayActivity extends VipStateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_state_has_pay);
        // Runs after setContentView because setupViews looks up views in this layout.
        setupViews();

        TextView topTips = (TextView) findViewById(R.id.top_tips);
        List<ApiUserVipInfo> apiUserVipInfoList = MyApplication.getInstance().userVipInfoList;
        // The tip keeps its layout text when the list is null, empty or starts with null;
        // remainDays 3 gives "3天后到期", while 0 or less shows the fixed same-day message.
        if (apiUserVipInfoList!=null && !apiUserVipInfoList.isEmpty() && apiUserVipInfoList.get(0)!=null){
            if (apiUserVipInfoList.get(0).remainDays>0){
                topTips.setText(apiUserVipInfoList.get(0).remainDays+"天后到期");
            }else{
                topTips.setText("今天到期");
            }

        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        initPrivilegeFragment();
        initPropFragment();
        initCoinFragment();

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
