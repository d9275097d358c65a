/*
 * Shows the wallet's charge records for the period chosen in the base class, a page at a time, in
 * a pull-to-refresh list. A pull-down sets the current period back to page 1 and a load-more moves
 * it forward; both send requestPage through the one shared listener. A reply for the period and
 * page still current either replaces records (page 1) or adds to them, then refreshes the adapter,
 * the loading indicators and the empty bar. The base class owns the period object, and this class
 * changes its page index and end-of-data flag in place.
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
import com.duowan.groundhog.mctools.activity.ResourceSwitcher.OnToggleListener;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.PayApi.ChargeRecord;
import com.selbezo.netapi.PayApi.GetChargeHistoryResult;
import com.selbezo.netapi.PayApi.PayApiResult;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包-充值记录
 */
public class MyWalletChargeHistoryActivity extends MyWalletHistoryActivity {
    private Adapter adapter;
    /**
     * One listener serves every page request, so it can tell replies apart only by the queryType
     * and pageIndex carried back in the result.
     */
    private PayApi.PayApiListener<GetChargeHistoryResult> listener;
    /**
     * Rows drawn by the adapter, in the order pages arrive.
     */
    private List<ChargeRecord> records;
    private PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it builds the periods that getCurrentPeriod
        // returns below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity_charge_history);
        records = new ArrayList<ChargeRecord>();
        listener = new PayApi.PayApiListener() {
            @Override
            public void onSuccess(PayApiResult result, Object... tag) {
                handleResult((GetChargeHistoryResult) result, tag);
            }

            @Override
            public boolean isCanceled() {
                // Reports the request as canceled once the activity is finishing.
                return MyWalletChargeHistoryActivity.this.isFinishing();
            }

            public void handleResult(GetChargeHistoryResult result, Object... tag) {
                HistoryPeriod query = getCurrentPeriod();
                // Late replies are dropped. For example, if page 2 of the period with queryType 0
                // was requested and the user then picks a year, the reply still has queryType 0,
                // no longer matches, and is only logged.
                if (query.queryType == result.queryType && query.pageIndex == result.pageIndex) {
                    if (result.items != null && result.items.list != null) {
                        if (result.pageIndex == 1) {
                            records.clear();
                        }
                        records.addAll(result.items.list);
                        adapter.notifyDataSetChanged();
                    }
                    // Every matching reply sets the end-of-data flag, even one without items, and
                    // onLoadMore checks this flag before asking for another page.
                    query.noMoreData = result.noMoreData();
                    // The load-more footer and the pull-down header are both cleared, since either
                    // one may have started the request.
                    listView.getrefreshableView().resetLoading();
                    listView.onRefreshComplete();
                    updateEmptyView();
                } else {
                    Log.e("MyWallet", "MyWalletChargeHistoryActivity onSuccess with an invalid request!");
                }
            }

            @Override
            public void onError(int errorCode, String message, Object... tag) {
                ToastUtil.showToast(MyWalletChargeHistoryActivity.this, message);
                listView.getrefreshableView().resetLoading();
                listView.onRefreshComplete();
                updateEmptyView();
            }
        };
        // setupList assigns listView and adapter, so it must run before onPeriodSelected calls
        // listView.setRefreshing and before any reply reaches handleResult.
        setupList();
        onPeriodSelected(getCurrentPeriod());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPeriodSelected(HistoryPeriod period) {
        setTitleText(String.format("%s充值记录", period.label));
        listView.setRefreshing();
    }

    private void setupList() {
        // The title arrow opens the base class's period popup when it expands and closes it when
        // it collapses.
        setArrowListener(new OnToggleListener() {
            @Override
            public void onCollapse() {
                dismissPopup();
            }

            @Override
            public void onExpand() {
                showPopup();
            }
        });
        adapter = new Adapter();
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.getrefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onRefresh() {
                HistoryPeriod period = getCurrentPeriod();
                // With the page back at 1, the matching reply clears records before adding its
                // rows.
                period.pageIndex = 1;
                requestPage(period);
            }
        });
        listView.getrefreshableView().setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                HistoryPeriod period = getCurrentPeriod();
                // When no data is left, only the footer is reset and no request is sent, so the
                // page index stays on the last page loaded.
                if (period.noMoreData) {
                    listView.getrefreshableView().resetLoading();
                    return;
                }
                // The page index moves forward before the request is sent, because handleResult
                // accepts only a reply whose pageIndex equals it.
                period.pageIndex++;
                requestPage(period);
            }
        });
    }

    private void requestPage(HistoryPeriod period) {
        PayApi.fetchChargeHistory(MyApplication.getInstance().getRequestHeaders(), period.queryType, period.pageIndex, listener);
    }

    private void updateEmptyView() {
        // The empty bar shows only when no rows are held. When hidden it uses INVISIBLE, so it
        // keeps its space in the layout.
        if (records.size() == 0) {
            findViewById(R.id.bar_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bar_empty).setVisibility(View.INVISIBLE);
        }
    }

    private class Adapter extends BaseAdapter {
        private class ChargeHolder {
            public TextView titleView;
            public TextView summaryView;
            public TextView balanceView;
        }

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
                // Rows are inflated without a parent, so their layout params are set by hand to
                // full width and 60 dp high. A reused view keeps its ChargeHolder in the tag, so
                // findViewById runs only once per row view.
                view = getLayoutInflater().inflate(R.layout.my_wallet_list_item_history, null);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(MyWalletChargeHistoryActivity.this, 60)));
                ChargeHolder holder = new ChargeHolder();
                holder.titleView = (TextView) view.findViewById(R.id.text_title);
                holder.summaryView = (TextView) view.findViewById(R.id.text_summary);
                holder.balanceView = (TextView) view.findViewById(R.id.text_balance);
                view.setTag(holder);
            }
            ChargeRecord record = records.get(position);
            ChargeHolder holder = (ChargeHolder) view.getTag();
            holder.titleView.setText(String.format("%s充值", record.productName));
            holder.summaryView.setText(String.format("%s %s", DateFormatUtils.formatWith(record.orderTime,
                    DateFormatUtils.dateTimeDash), record.channelName));
            // %d accepts only integral values, so currency prints as a plain whole number with no
            // unit.
            holder.balanceView.setText(String.format("%d", record.currency));
            return view;
        }
    }
}
