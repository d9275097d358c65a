/*
 * Shows the current user's withdrawal records as a list, with an optional scrolling banner above
 * them. onCreate shows the loading indicator and calls loadRecords, which fetches the first 20
 * records. The fetch replaces the shared records list and pickBannerText, which RecordAdapter and
 * showPickBanner then read. Each row's text, colour and link depend on the record's status.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.setting.HelperCenterActivity;
import com.duowan.groundhog.mctools.activity.web.ViewAnimationHelper;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.MarqueeTextView;
import com.selbezo.model.entity.reward.RewardExtractRecordResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.List;

/**
 * Holds the list, the banner views and the no-network and no-data layouts that loadRecords
 * switches between.
 */
public class RewardRecordActivity extends BaseActionBarActivity {
    private ListView listView;
    private View tipLayout;
    private MarqueeTextView tipText;
    private BaseAdapter adapter;
    private View noNetLayout;
    private View noDataLayout;
    /**
     * Replaced as a whole by each successful fetch and read by the adapter. It stays null until
     * the first result, and the adapter's count is 0 while it is null.
     */
    private List<RewardExtractRecordResult.RecordlItem> records;
    /**
     * Text for the banner. The banner is shown only when this is non-empty.
     */
    private String pickBannerText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_record_activity);
        setTitleText("提现记录");
        initViews();
        // The loading indicator stays up until loadRecords' callback or its no-network branch
        // hides it.
        showLoading();
        loadRecords();

    }

    private void initViews() {
        tipLayout=findViewById(R.id.tip_layout);
        noNetLayout=findViewById(R.id.no_net_layout);
        noDataLayout=findViewById(R.id.no_data);
        // The retry button on the no-network layout calls loadRecords again without showing the
        // loading indicator.
        findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecords();
            }
        });
        listView=(ListView)findViewById(R.id.listview);
        adapter=new RecordAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Always asks for page 1 with 20 records for the logged-in user id. The no-network layout is
     * hidden as soon as the request is sent and shown when there is no network.
     */
    private void loadRecords() {
        if(NetToolUtil.isNetworkAvailable(this)){
            ApiClient.getInstance().getPickRecords(MyApplication.getInstance().getRequestHeaders(), MyApplication.getInstance().getSsoUserId(), 1,20, new ResultCallback<ApiResponse<RewardExtractRecordResult>>() {
                @Override
                public void onSuccess(ApiResponse<RewardExtractRecordResult> result) {
                    if(isFinishing())return;
                    hideLoading();
                    // records and the banner change only when the response holds a result.
                    // Otherwise the previous records stay and the check below decides the no-data
                    // view.
                    if(result!=null && result.getResult()!=null){
                        records=result.getResult().items;
                        pickBannerText =result.getResult().pickBannerText;
                        showPickBanner();
                    }
                    // The no-data layout is only ever made visible here, never hidden again, so it
                    // stays up after a later load that does return records.
                    if(records!=null && records.size()>0){
                        adapter.notifyDataSetChanged();
                    }else{
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onError(int errorCode, String message) {
                    if(isFinishing())return;
                    hideLoading();
                     // On error only a toast is shown. Neither the no-data nor the no-network
                     // layout changes.
                     ToastUtil.showToast(getApplicationContext(),message);
                }
                @Override
                public boolean isDone() {
                    return isFinishing();
                }
            });
            noNetLayout.setVisibility(View.GONE);
        }else{
            hideLoading();
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Looks up the marquee view when a non-empty banner arrives, turns on scrolling and slides the
     * tip layout in.
     */
    private void showPickBanner(){
        if(!TextUtils.isEmpty(pickBannerText)){
            tipText = (MarqueeTextView) findViewById(R.id.tip_txt);
            if(tipText!=null){
                tipText.setText(pickBannerText);
            }
            tipText.setMarqueeEnable(true);
            if(tipLayout!=null)
                ViewAnimationHelper.slideIn(tipLayout,0);
        }
    }

    /**
     * Reads the records field directly, so notifyDataSetChanged after each fetch is enough to show
     * the new list.
     */
    class RecordAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public int getCount() {
            return records==null?0:records.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public RewardExtractRecordResult.RecordlItem getRecord(int position) {
            return records.get(position);
        }

        /**
         * Turns a millisecond string into a yyyy-MM-dd date, e.g. "0" gives 1970-01-01 in a UTC
         * zone.
         */
        private String formatTime(String time) {
            try {
                return DateFormatUtils.formatMillis("yyyy-MM-dd", Long.valueOf(time));
            } catch (NumberFormatException e) {
                return "";
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            if(convertView==null){
                convertView= LayoutInflater.from(RewardRecordActivity.this).inflate(R.layout.reward_record_item, null);
                holder= new RecordViewHolder();
                holder.orderNumber=(TextView)convertView.findViewById(R.id.order_number_txt);
                holder.orderState=(TextView)convertView.findViewById(R.id.order_state);
                holder.account=(TextView)convertView.findViewById(R.id.account);
                holder.applyTime=(TextView)convertView.findViewById(R.id.apply_time);
                holder.expectedTime=(TextView)convertView.findViewById(R.id.expected_time);
                holder.extractMoney=(TextView)convertView.findViewById(R.id.extract_money);
                holder.deductMoney=(TextView)convertView.findViewById(R.id.deduct_money);
                convertView.setTag(holder);
            }else{
                holder= (RecordViewHolder) convertView.getTag();
            }

            RewardExtractRecordResult.RecordlItem item=getRecord(position);
            if(item==null){
                return convertView;
            }
            // applyTime and accountTime are parsed with Long.valueOf; a null or non-numeric
            // value shows as an empty date.
            holder.applyTime.setText(String.format("发起时间: %s",formatTime(item.applyTime)));
            holder.expectedTime.setText(String.format("预计到账时间: %s",formatTime(item.accountTime)));
            if(!TextUtils.isEmpty(item.applyPickId)){
                holder.orderNumber.setText(String.format("订单号: %s",item.applyPickId));
            }
            if(!TextUtils.isEmpty(item.pickAccount)){
                holder.account.setText(item.pickAccount);
            }
            if(!TextUtils.isEmpty(item.pickAccount)){
                holder.account.setText(String.format("提现支付宝: %s",item.pickAccount));
            }
            // Clears any customer-service listener left on a recycled row. Only status 3 sets it
            // again.
            holder.deductMoney.setOnClickListener(null);
            // Status 0 means pending settlement, with no amounts. Statuses 1 and 2 show the
            // withdrawn amount and the fee. Status 3 shows the amount and a link to the help
            // centre instead of the fee.
            switch (item.status) {
                case 0:
                    holder.orderState.setTextColor(0xffddc4a3);
                    holder.orderState.setText("待结算");
                    holder.extractMoney.setText("待结算");
                    holder.deductMoney.setText("");
                    break;
                case 1:
                    holder.orderState.setTextColor(0xffddc4a3);
                    holder.orderState.setText("待到账");
                    // Both amounts are divided by 100 before formatting, e.g. pickMoney 5000 shows
                    // as ￥ with 50.
                    holder.extractMoney.setText(String.format("￥%s", McLauncherUtil.formatMoney(item.pickMoney / 100)));
                    holder.deductMoney.setText(String.format("已扣除手续费￥%s", McLauncherUtil.formatMoney(item.feeMoney / 100)));
                    break;
                case 2:
                    holder.orderState.setTextColor(0xff80c269);
                    holder.orderState.setText("已到账");
                    holder.extractMoney.setText(String.format("￥%s", McLauncherUtil.formatMoney(item.pickMoney / 100)));
                    holder.deductMoney.setText(String.format("已扣除手续费￥%s", McLauncherUtil.formatMoney(item.feeMoney / 100)));
                    break;
                case 3:
                    holder.orderState.setTextColor(0xffee2c0c);
                    holder.orderState.setText("未到账");
                    holder.extractMoney.setText(String.format("￥%s", McLauncherUtil.formatMoney(item.pickMoney / 100)));
                    // The fee line becomes an underlined red link, and the listener below opens
                    // the help centre.
                    holder.deductMoney.setText(Html.fromHtml("<u><font color=\"#ee2c0c\">联系客服处理</font></u>"));
                    holder.deductMoney.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RewardRecordActivity.this, HelperCenterActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
            }
            return convertView;
        }
        class RecordViewHolder{
            public TextView orderNumber;
            public TextView orderState;
            public TextView account;
            public TextView applyTime;
            public TextView expectedTime;
            public TextView extractMoney;
            public TextView deductMoney;
        }
    }
}
