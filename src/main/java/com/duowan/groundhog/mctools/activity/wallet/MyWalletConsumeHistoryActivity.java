/*
 * Lists the wallet's consumption records for the period picked in the base class, paging through a
 * pull-to-refresh list. A pull-down resets the current period to page 1 and a load-more advances
 * it; requestPage sends both through a single shared listener. A reply counts only if its
 * queryType and pageIndex match the current period. It then replaces (page 1) or extends the
 * records, updates the end-of-data flag, and clears the indicators and the empty bar. Changing the
 * period empties the list before new rows arrive.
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
import com.selbezo.netapi.PayApi.ConsumeRecord;
import com.selbezo.netapi.PayApi.GetConsumeHistoryResult;
import com.selbezo.netapi.PayApi.PayApiResult;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包-消费记录
 */
public class MyWalletConsumeHistoryActivity extends MyWalletHistoryActivity {
    private Adapter adapter;
    /**
     * Shared by every request. Replies are matched to the current period only by the queryType and
     * pageIndex they carry.
     */
    private PayApi.PayApiListener<GetConsumeHistoryResult> listener;
    /**
     * Rows shown by the adapter. Page 1 replaces them and later pages append.
     */
    private List<ConsumeRecord> records;
    private PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate builds the periods first, so getCurrentPeriod is non-null from here
        // on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity_consume_history);
        records = new ArrayList<>();
        listener = new PayApi.PayApiListener() {
            public void onSuccess(PayApiResult result, Object... tag) {
                handleResult((GetConsumeHistoryResult) result, tag);
            }

            @Override
            public boolean isCanceled() {
                // A request counts as canceled once this activity is finishing.
                return MyWalletConsumeHistoryActivity.this.isFinishing();
            }

            public void handleResult(GetConsumeHistoryResult result, Object... tag) {
                HistoryPeriod query = getCurrentPeriod();
                // A reply for a period or page no longer current is ignored. For example, a page-3
                // reply that arrives after a pull-down has set the page back to 1 fails the
                // pageIndex test.
                if (query.queryType == result.queryType && query.pageIndex == result.pageIndex) {
                    if (result.items != null && result.items.list != null) {
                        if (result.pageIndex == 1) {
                            records.clear();
                        }
                        records.addAll(result.items.list);
                        adapter.notifyDataSetChanged();
                    }
                    // Taken even when the reply has no items, so an empty final page still stops
                    // further load-more requests.
                    query.noMoreData = result.noMoreData();
                    // Clears whichever indicator started the request: the load-more footer or the
                    // pull-down header.
                    listView.getrefreshableView().resetLoading();
                    listView.onRefreshComplete();
                    updateEmptyView();

                } else {
                    Log.e("MyWallet", "MyWalletConsumeHistoryActivity onSuccess with an invalid request!");
                }
            }

            @Override
            public void onError(int errorCode, String message, Object... tag) {
                // On failure, the rows stay unchanged and the failed request takes back its page
                // index (a failed first page to 0), so the next load-more asks for that page again
                // and a first page then replaces the rows. Otherwise only the message, the
                // indicators and the empty bar are updated.
                HistoryPeriod query = getCurrentPeriod();
                if (query.queryType == (Integer) tag[1] && query.pageIndex == (Integer) tag[2] && query.pageIndex > 0) {
                    query.pageIndex--;
                }
                ToastUtil.showToast(MyWalletConsumeHistoryActivity.this, message);
                listView.getrefreshableView().resetLoading();
                listView.onRefreshComplete();
                updateEmptyView();
            }
        };
        // Order matters here: the listener must exist before any request, and setupList assigns
        // listView and adapter before onPeriodSelected uses them.
        setupList();
        onPeriodSelected(getCurrentPeriod());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPeriodSelected(HistoryPeriod period) {
        // The title joins the period's label with the fixed suffix.
        setTitleText(String.format("%s消费记录", period.label));
        // The rows of the period shown before go at once, so they never stand under this title.
        records.clear();
        adapter.notifyDataSetChanged();
        listView.setRefreshing();
    }

    private void setupList() {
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
                // Setting page 1 makes the matching reply clear records instead of appending.
                period.pageIndex = 1;
                requestPage(period);
            }
        });
        listView.getrefreshableView().setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                HistoryPeriod period = getCurrentPeriod();
                // With nothing more to load, only the footer's loading state is reset and the page
                // index is left as it is.
                if (period.noMoreData) {
                    listView.getrefreshableView().resetLoading();
                    return;
                }
                // Incremented before the request, since the reply is accepted only if its
                // pageIndex equals the current one.
                period.pageIndex++;
                requestPage(period);
            }
        });
    }

    private void requestPage(HistoryPeriod period) {
        PayApi.fetchConsumeHistory(
                MyApplication.getInstance().getRequestHeaders(), period.queryType, period.pageIndex, listener);
    }

    private void updateEmptyView() {
        // Shows the empty bar when there are no rows, otherwise hides it with INVISIBLE so the
        // layout keeps its space.
        if (records.size() == 0) {
            findViewById(R.id.bar_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bar_empty).setVisibility(View.INVISIBLE);
        }
    }

    private class Adapter extends BaseAdapter {
        private class ConsumeHolder {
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
                // Inflated without a parent, so the row's full-width, 60 dp layout params are set
                // here. The holder kept in the tag lets reused views skip findViewById.
                view = getLayoutInflater().inflate(R.layout.my_wallet_list_item_history, null);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(MyWalletConsumeHistoryActivity.this, 60)));
                ConsumeHolder holder = new ConsumeHolder();
                holder.titleView = (TextView) view.findViewById(R.id.text_title);
                holder.summaryView = (TextView) view.findViewById(R.id.text_summary);
                holder.balanceView = (TextView) view.findViewById(R.id.text_balance);
                view.setTag(holder);
            }
            ConsumeRecord record = records.get(position);
            ConsumeHolder holder = (ConsumeHolder) view.getTag();
            // The title comes straight from the record's mark field. The summary joins the order
            // time, formatted with the dash date-time pattern, and the product name.
            holder.titleView.setText(record.mark);
            holder.summaryView.setText(String.format("%s %s", DateFormatUtils.formatWith(record.orderTime,
                    DateFormatUtils.dateTimeDash), record.productName));
            // %d needs an integral value, so currency is shown as a bare whole number.
            holder.balanceView.setText(String.format("%d", record.currency));
            return view;
        }
    }
}
