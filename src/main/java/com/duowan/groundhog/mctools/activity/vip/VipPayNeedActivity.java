/*
 * Screen that asks a user to join VIP: it lists the privileges fetched from VipApi and offers
 * buttons to start payment or open a details web page. onCreate attaches the adapter to an empty
 * backing list, requests privileges only when checkWifi() returns true, and registers as a VipApi
 * observer that onDestroy removes again. The request callback fills the shared vipItems list,
 * stores the details URL in the static field and refreshes the adapter, whose rows read that same
 * list through ItemHolder. A paid or state-changed event from VipApi closes the screen.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.pay.BasePayActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.vip.ApiVipInfo;
import com.selbezo.model.entity.vip.ApiVipItemInfo;
import com.selbezo.netapi.VipApi;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VipPayNeedActivity extends BasePayActivity implements View.OnClickListener, VipApi.VipApiObserver {

    private PrivilegeAdapter adapter;
    private List<ApiVipItemInfo> vipItems;
    /**
     * Static, so a details click opens whatever URL the most recent successful load stored; it
     * stays null until a privilege list arrives.
     */
    public static String detailsUrl;
    private TextView detailsView, titleView2;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vip_pay_need_activity);
        setTitleText(getString(R.string.vip_string_join_vip));


        context = this;
        // Created before the adapter so getCount always has a list to read; the ListView shows no
        // rows until the request succeeds.
        vipItems = new ArrayList<ApiVipItemInfo>();

        findViewById(R.id.join_vip).setOnClickListener(this);
        detailsView = (TextView) findViewById(R.id.click_details);
        titleView2 = (TextView) findViewById(R.id.content);

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new PrivilegeAdapter();
        listView.setAdapter(adapter);
        if (checkWifi()) {
            loadPrivileges();
        }

        VipApi.addObserver(this);
    }

    @Override
    protected void onDestroy() {
        VipApi.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onVipApiSuccess(VipApi.VipApiWhich which, VipApi.VipApiResult result) {
        // Both a completed payment and a VIP state change make this join prompt obsolete, so the
        // screen finishes; other events are ignored.
        switch (which) {
            case eVipApiVipPaid:
            case eVipApiVipStateChanged:
                finish();
                break;
        }
    }

    @Override
    public void onVipApiError(VipApi.VipApiWhich which, int status, String message) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_vip:
                openVipPay();
                break;
            case R.id.click_details:
                // click_details only gets this listener inside handlePrivilegeList, so this branch
                // is reachable only after data has loaded.
                openWebDetails(this, detailsUrl);
                break;
        }

    }

    public static void openWebDetails(Activity activity, String detailsUrl) {
        // When StringUtil.isEmpty reports the URL empty, no page is opened, so a details click
        // before a URL is known does nothing.
        if (StringUtil.isEmpty(detailsUrl)) {
            return;
        }
        Intent webIntent = new Intent(activity, WebNormalActivity.class);
        webIntent.putExtra("title", "会员特权");
        webIntent.putExtra("url", detailsUrl);
        activity.startActivity(webIntent);
    }

    private void openVipPay() {
        Intent intent = new Intent(this, VipPayActivity.class);
        // Sends false as the keep-VIP flag, while the paid and expired state screens send true;
        // the origin code from the launching intent is forwarded, defaulting to 0.
        intent.putExtra("EXTRA_BOOL_KEEP_VIP", false);
        intent.putExtra("EXTRA_INT_VIP_FROM", getIntent().getIntExtra("EXTRA_INT_VIP_FROM", 0));
        startActivity(intent);
    }

    protected void loadPrivileges() {
        VipApi.getVipPrivilegeListSituationTwo(getPayParams(), new VipApi.VipApiListener() {
            @Override
            public void onSuccess(VipApi.VipApiResult result, Object... state) {
                handlePrivilegeList((VipApi.GetVipPrivilegeListSituationTwoResult) result, state);
            }

            @Override
            public void onError(int status, String message, Object... state) {
                ToastUtil.showToast(context, message);
            }

            // The only cancellation condition for this request is the activity finishing.
            public boolean isCanceled() {
                if (isFinishing()) {
                    return true;
                }
                return false;
            }

            public void handlePrivilegeList(VipApi.GetVipPrivilegeListSituationTwoResult result, Object... state) {
                // A missing result or missing list leaves the title, details link and list
                // untouched.
                if (result == null || result.apiVipInfoList == null) return;
                //set vip title
                if (!StringUtil.isEmpty(result.vipSimpleTitle)) {
                    titleView2.setText(result.vipSimpleTitle);
                }
                // The URL comes from the first non-null entry with a non-empty permDescUrl:
                // entries with URLs "" and "x" give "x", because an empty value lets the next
                // entry overwrite it.
                String url = null;
                for (ApiVipInfo apiVipInfo : result.apiVipInfoList) {
                    if (apiVipInfo != null && StringUtil.isEmpty(url))
                        url = apiVipInfo.permDescUrl;
                    if (apiVipInfo == null || apiVipInfo.apiVipItemInfoList == null) continue;
                    for (ApiVipItemInfo temp : apiVipInfo.apiVipItemInfoList) {
                        // Only items whose isShow is exactly 1 are listed; null items and any
                        // other value are skipped.
                        if (temp == null || temp.isShow != 1) continue;
                        // Items are appended to whatever vipItems already holds; the list is not
                        // cleared first.
                        vipItems.add(temp);
                    }
                }
                // The link is shown even when no URL was found; clicking it then does nothing
                // because openWebDetails returns on an empty URL.
                detailsView.setVisibility(View.VISIBLE);
                detailsView.setOnClickListener(VipPayNeedActivity.this);
                VipPayNeedActivity.detailsUrl = url;
                adapter.notifyDataSetChanged();
            }
        });
    }

    class PrivilegeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vipItems.size();
        }

        @Override
        public Object getItem(int position) {
            return vipItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                // The row view is inflated once and its ItemHolder is kept in the tag, so recycled
                // rows skip the findViewById lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.inflate_vip_need_pay_list_item, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.bind(position);
            return convertView;
        }
    }

    class ItemHolder {
        private ImageView icon;
        private TextView desc;

        public ItemHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            desc = (TextView) view.findViewById(R.id.desc);
        }

        public void bind(int position) {
            ApiVipItemInfo item = vipItems.get(position);
            // A null entry returns early, so a recycled row keeps the icon and text it showed
            // before.
            if (item == null) return;
            ImageLoader.displayImageFlagged(context, item.icon, icon, true);
            desc.setText(item.desc);
        }
    }

}
