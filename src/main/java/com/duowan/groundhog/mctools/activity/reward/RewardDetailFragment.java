/*
 * Shows the user's earnings detail as an expandable, pull-to-refresh list whose groups are
 * requested with a page size of 20 and whose children (orders) are fetched lazily per group.
 * onActivityCreated wires the views and starts refreshData, which either shows the reconnect panel
 * when offline or calls requestDetails. A successful first-page response clears the shared items
 * list, fills the summary figures and feeds the list back to the adapter. Tapping a group header
 * goes through onMonthClick, which loads that group's orders only when its entry in items has none
 * yet. Pull-down refresh rechecks the network, and the load-more callback ends at once with a "no
 * more" toast.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.selbezo.model.entity.reward.RewardDetailMonthResult;
import com.selbezo.model.entity.reward.RewardDetailResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 收益明细
 */
public class RewardDetailFragment extends BaseLoadingFragment implements RewardDetailAdapter.OnMonthClickListener,
        PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * refreshList is the pull-to-refresh wrapper; expandableList is its inner list and receives
     * the adapter, the group click listener and the load-more listener.
     */
    private PullToRefreshExpandableListView refreshList;
    private PullToRefreshExpandableListView.MyExpandableListView expandableList;
    private RewardDetailAdapter adapter;
    /**
     * Backing list for the groups. It is refilled from page-one responses, passed to the adapter
     * with setItems, and indexed by group position in onMonthClick and loadMonthOrders, so its
     * positions must match the adapter's groups.
     */
    private List<RewardDetailResult.RewardDetailItem> items = new ArrayList<RewardDetailResult.RewardDetailItem>();
    private View noDataView;
    private LinearLayout connectLayout;
    private TextView connectDescTxt;

    /**
     * Sent as the page number with a page size of 20; no code in this class changes it from 1, so
     * each successful response also takes the clear-and-summary branch.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reward_detail_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshList = (PullToRefreshExpandableListView) getView().findViewById(R.id.item_list);
        adapter = new RewardDetailAdapter(getActivity(), this);
        noDataView = getView().findViewById(R.id.no_data);
        expandableList = refreshList.getrefreshableView();
        // Returning false leaves the list's default expand/collapse handling in place for group
        // taps.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        refreshList.setOnRefreshListener(this);
        expandableList.setOnLoadMoreListener(this);
        expandableList.setAdapter(adapter);
        connectDescTxt = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        // The reconnect button retries the whole refresh, including the network check.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        // The loading indicator shown here is hidden either by refreshData when offline or by
        // either request callback.
        showLoading();
        refreshData();
    }

    /**
     * Called after each adapter update so that new data shows with the first group open; it does
     * nothing when there are no groups.
     */
    public void expandFirstGroup() {
        int groupCount = adapter.getGroupCount();
        if (groupCount > 0) {
            expandableList.expandGroup(0);
        }
    }

    /**
     * The reconnect panel is hidden first and shown again only when the network check fails. In
     * that case the refresh spinner and loading indicator are also cleared, because no request
     * will run to clear them.
     */
    private void refreshData() {
        connectLayout.setVisibility(View.GONE);
        if (!NetToolUtil.isNetworkAvailable(getActivity())) {
            refreshList.onRefreshComplete();
            hideLoading();
            connectLayout.setVisibility(View.VISIBLE);
        } else {
            requestDetails();
        }
    }

    private void requestDetails() {
        ApiClient.getInstance().getOrderList(MyApplication.getInstance().getRequestHeaders(), MyApplication.getInstance().getSsoUserId(), currentPage, 20, new ResultCallback<ApiResponse<RewardDetailResult>>() {
            @Override
            public void onSuccess(ApiResponse<RewardDetailResult> response) {
                // isAdded guards every callback: once the fragment is detached, its views and
                // getActivity() can no longer be used, and isDone reports the same state to the
                // callback.
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                refreshList.onRefreshComplete();
                // A missing or empty result shows the no-data view and leaves items and the
                // adapter as they were.
                if (response == null || response.getResult() == null || response.getResult().items == null || response.getResult().items.size() <= 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    return;
                }
                noDataView.setVisibility(View.GONE);
                // Page one replaces the list and refreshes the summary; any later page would be
                // appended to the existing groups.
                if (currentPage == 1) {
                    items.clear();
                    showTipSummary(response.getResult());
                }
                items.addAll(response.getResult().items);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                expandFirstGroup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                refreshList.onRefreshComplete();
                ToastUtil.showToast(getActivity(), errorMsg);
            }

            @Override
            public boolean isDone() {
                return !isAdded();
            }
        });
        // These run right after getOrderList is called, on whatever the adapter holds at that
        // point, not on the response.
        adapter.notifyDataSetChanged();
        expandFirstGroup();
    }

    /**
     * The summary views are looked up from the root view, so they can sit outside this fragment's
     * own layout. balance is divided by 100 and printed with two decimals, e.g. 12345 becomes
     * "123.45"; the two tip values are shown as given. Nothing changes when tipInfo is missing.
     */
    private void showTipSummary(RewardDetailResult result) {
        View rootView = getView().getRootView();
        TextView totalMoneyTxt = (TextView) rootView.findViewById(R.id.total_money);
        TextView totalRecieveMoneyTxt = (TextView) rootView.findViewById(R.id.total_recieve_money);
        TextView recentRecieveMoneyTxt = (TextView) rootView.findViewById(R.id.recent_recieve_money);
        if (result != null && result.tipInfo != null) {
            DecimalFormat format = new DecimalFormat("0.00");
            totalMoneyTxt.setText(format.format(result.tipInfo.balance / 100.0));
            totalRecieveMoneyTxt.setText(result.tipInfo.totalTip);
            recentRecieveMoneyTxt.setText(result.tipInfo.yesterdayTip);
        }
    }

    /**
     * Fetches the orders for one group and stores them both on that group's entry in items and in
     * the adapter, so a later onMonthClick sees them and skips the request. An empty response or
     * an error leaves the group without children.
     */
    private void loadMonthOrders(final int groupPosition, int page, int pageSize) {
        ApiClient.getInstance().getOrderListByTime(MyApplication.getInstance().getRequestHeaders(), MyApplication.getInstance().getSsoUserId(), page, pageSize, new ResultCallback<ApiResponse<RewardDetailMonthResult>>() {
            @Override
            public void onSuccess(ApiResponse<RewardDetailMonthResult> response) {
                if (!isAdded()) {
                    return;
                }
                if (response == null || response.getResult() == null || response.getResult().items == null || response.getResult().items.size() <= 0) {
                    return;
                }
                items.get(groupPosition).orders = response.getResult().items;
                adapter.setOrders(groupPosition, response.getResult().items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
            }

            @Override
            public boolean isDone() {
                return !isAdded();
            }
        });
    }

    /**
     * Checks the network itself so that, when offline, the pull gesture ends with a toast instead
     * of the reconnect panel that refreshData would show.
     */
    @Override
    public void onRefresh() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {
            refreshData();
        } else {
            refreshList.onRefreshComplete();
            ToastUtil.showToast(getActivity(), R.string.connect_net);
        }
    }

    /**
     * Ends the load-more state right away; this screen never requests further pages.
     */
    @Override
    public void onLoadMore() {
        expandableList.onLoadMoreComplete();
        ToastUtil.showToast(getActivity(), "没有更多");
    }


    /**
     * An expanded group collapses. Otherwise the group is expanded at once and, when its entry has
     * no orders yet, loadMonthOrders fills it in when the response arrives; page and pageSize come
     * from the adapter and are passed through unchanged.
     */
    @Override
    public void onMonthClick(int groupPosition, int page, int pageSize) {
        if (expandableList.isGroupExpanded(groupPosition)) {
            expandableList.collapseGroup(groupPosition);
        } else {
            if (items == null || items.get(groupPosition).orders == null || items.get(groupPosition).orders.size() < 1) {
                loadMonthOrders(groupPosition, page, pageSize);
            }
            expandableList.expandGroup(groupPosition);
        }
    }
}
