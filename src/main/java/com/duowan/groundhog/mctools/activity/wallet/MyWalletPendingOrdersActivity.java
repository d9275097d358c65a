/*
 * Shows the user's unfinished charge orders in one pull-to-refresh list, with no period menu. A
 * HistoryPeriod created here serves only as paging state: a pull-down resets its page to 1, a
 * load-more advances it, and requestPage sends each page through one shared listener. Matching
 * replies replace or extend records and set the end-of-data flag. Failures roll the page back, and
 * both outcomes clear the loading indicators and refresh the empty bar. Loading starts with
 * setRefreshing at the end of onCreate.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletHistoryActivity.HistoryPeriod;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.PayApi.ChargeRecord;
import com.selbezo.netapi.PayApi.GetPendingOrdersResult;
import com.selbezo.netapi.PayApi.PayApiResult;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包-未完成充值订单
 */
public class MyWalletPendingOrdersActivity extends BaseActionBarActivity {
    private BaseAdapter adapter;
    private PayApi.PayApiListener<GetPendingOrdersResult> listener;
    private List<ChargeRecord> records;
    private PullToRefreshListView listView;
    /**
     * Private paging state, separate from any base-class period. Its queryType keeps the default
     * 0, because nothing here assigns it.
     */
    private HistoryPeriod query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity_pending_orders);
        // Created before the listeners and setupList, since every request and reply reads it.
        query = new HistoryPeriod();
        records = new ArrayList<>();
        listener = new PayApi.PayApiListener() {
            public void onSuccess(PayApiResult result, Object... tag) {
                handleResult((GetPendingOrdersResult) result, tag);
            }

            @Override
            public boolean isCanceled() {
                // Requests count as canceled once this activity is finishing.
                return MyWalletPendingOrdersActivity.this.isFinishing();
            }

            public void handleResult(GetPendingOrdersResult result, Object... tag) {
                HistoryPeriod q = query;
                // Replies for a page no longer current are ignored. For example, a page-2 reply
                // that arrives after a pull-down has reset pageIndex to 1 is only logged.
                if (q.queryType == result.queryType && q.pageIndex == result.pageIndex) {
                    if (result.items != null && result.items.list != null) {
                        if (result.pageIndex == 1) {
                            records.clear();
                        }
                        records.addAll(result.items.list);
                        adapter.notifyDataSetChanged();
                    }
                    // Set from every matching reply, even one with no items. onLoadMore checks it
                    // before asking for another page.
                    q.noMoreData = result.noMoreData();
                    // Ends both the load-more footer and the pull-down header, since either may
                    // have sent the request.
                    listView.getrefreshableView().resetLoading();
                    listView.onRefreshComplete();
                    updateEmptyView();

                } else {
                    Log.e("MyWallet", "MyWalletPendingOrdersActivity onSuccess with an invalid request!");
                }
            }

            @Override
            public void onError(int errorCode, String message, Object... tag) {
                // On failure, the rows stay unchanged and the failed request takes back its page
                // index (a failed first page to 0), so the next load-more asks for that page again
                // and a first page then replaces the rows. Otherwise only the message, the
                // indicators and the empty bar are updated.
                if (query.queryType == (Integer) tag[1] && query.pageIndex == (Integer) tag[2] && query.pageIndex > 0) {
                    query.pageIndex--;
                }
                ToastUtil.showToast(MyWalletPendingOrdersActivity.this, message);
                listView.getrefreshableView().resetLoading();
                listView.onRefreshComplete();
                updateEmptyView();
            }
        };
        // setupList assigns listView and adapter, so it must run before setRefreshing and before
        // any reply reaches handleResult.
        setupList();
        listView.setRefreshing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupList() {
        // This screen has a fixed title, unlike the history screens, which title by period.
        setTitleText("未完成订单");
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return records.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    // Inflated with no parent, so the 60 dp, full-width layout params are set
                    // here. The PendingHolder in the tag lets reused rows skip findViewById.
                    view = getLayoutInflater().inflate(R.layout.my_wallet_list_item_history, null);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dip2px(MyWalletPendingOrdersActivity.this, 60)));
                    PendingHolder holder = new PendingHolder();
                    holder.titleView = (TextView) view.findViewById(R.id.text_title);
                    holder.summaryView = (TextView) view.findViewById(R.id.text_summary);
                    holder.balanceView = (TextView) view.findViewById(R.id.text_balance);
                    view.setTag(holder);
                }
                ChargeRecord record = records.get(position);
                PendingHolder holder = (PendingHolder) view.getTag();
                // The title shows the product name, then the order's status description in
                // full-width parentheses.
                holder.titleView.setText(String.format("%s充值 （%s）", record.productName, record.statusDesc));
                holder.summaryView.setText(String.format("%s %s", DateFormatUtils.formatWith(record.orderTime,
                        DateFormatUtils.dateTimeDash), record.channelName));
                // The amount is multiplied by 100 and rounded. For example, 1.5 shows as 150, and
                // 0.29 as 29 although the double holds a little less.
                holder.balanceView.setText(String.format("%d", Math.round(record.amount * 100.0)));
                return view;
            }

            private class PendingHolder {
                public TextView titleView;
                public TextView summaryView;
                public TextView balanceView;
            }
        };
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.getrefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onRefresh() {
                // Back to page 1, so the matching reply clears the old rows before adding new
                // ones.
                query.pageIndex = 1;
                requestPage(query);
            }
        });
        listView.getrefreshableView().setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When no data is left, only the footer is reset and no request goes out.
                if (query.noMoreData) {
                    listView.getrefreshableView().resetLoading();
                    return;
                }
                // Advanced before sending, because handleResult accepts only a reply whose
                // pageIndex equals the current one.
                query.pageIndex++;
                requestPage(query);
            }
        });
    };

    private void requestPage(HistoryPeriod period) {
        PayApi.fetchPendingOrders(
                MyApplication.getInstance().getRequestHeaders(), period.queryType, period.pageIndex, listener);
    }

    private void updateEmptyView() {
        // The empty bar is visible only with no rows. When hidden it uses INVISIBLE, so it still
        // takes up its space.
        if (records.size() == 0) {
            findViewById(R.id.bar_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bar_empty).setVisibility(View.INVISIBLE);
        }
    }
}
