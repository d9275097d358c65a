/*
 * Lists the resources the user has paid for, loading them page by page through
 * PayApi.fetchResourceHistory into a pull-to-refresh list. A RequestState holds the base type, the
 * current page and whether the server reported no more data. Pull-to-refresh resets the page to 1,
 * and load-more increments it before calling loadPage. The shared resultListener handles each
 * response: page 1 replaces the rows and later pages append to them, then it refreshes the
 * adapter, stops the loading indicators and toggles the empty bar. Tapping a row calls
 * PayApi.markPaid and opens the resource's detail screen.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.netapi.PayApi;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourceHistoryFragment extends BaseLoadingFragment {

    /**
     * onCreate builds a fresh instance and the shown code never reads the fragment arguments. So
     * baseTypeId and title keep these defaults, and only pageIndex and noMoreData change as pages
     * load.
     */
    public static class RequestState {
        public int baseTypeId = -1;
        public int pageIndex = 1;
        public String title = "资源";
        public boolean noMoreData;
    }

    private RequestState query;
    private List<PayApi.PaidResource> resources;

    private BaseAdapter adapter;
    private PullToRefreshListView listView;
    private PayApi.PayApiListener<PayApi.GetResourceHistoryResult> resultListener;

    @Override
    public void onCreate(Bundle bd) {
        super.onCreate(bd);
        query = new RequestState();
        resources = new ArrayList<>();
        // The listener is declared raw and onSuccess casts the result to GetResourceHistoryResult.
        // It must therefore only be passed to fetchResourceHistory.
        resultListener = new PayApi.PayApiListener() {
            @Override
            public void onSuccess(PayApi.PayApiResult pbr, Object[] objs) {
                onHistoryLoaded((PayApi.GetResourceHistoryResult) pbr, objs);
            }

            @Override
            public boolean isCanceled() {
                return getActivity() == null;
            }

            public void onHistoryLoaded(PayApi.GetResourceHistoryResult pbr, Object... objs) {
                if (getActivity() == null) {
                    return;
                }

                if (ResourceHistoryFragment.this.query.baseTypeId != pbr.baseTypeId
                        && ResourceHistoryFragment.this.query.pageIndex != pbr.pageIndex) {
                    Log.e("MyWallet", "MyWalletResourceHistoryFragment onSuccess with an invalid request!");
                    return; // invalid response.
                }

                // A null item list leaves the rows as they are but still updates noMoreData and
                // ends loading. Example: with 20 rows shown, a 20-item page 2 gives 40 rows, while
                // a page-1 response clears the list first.
                if (pbr.items != null) {
                    if (ResourceHistoryFragment.this.query.pageIndex == 1) {
                        ResourceHistoryFragment.this.resources.clear();
                    }
                    ResourceHistoryFragment.this.resources.addAll(pbr.items);
                    ResourceHistoryFragment.this.adapter.notifyDataSetChanged();
                }

                // Stored so the next load-more can stop without sending a request.
                ResourceHistoryFragment.this.query.noMoreData = pbr.noMoreData();
                // Both indicators are reset because the response may answer either a
                // pull-to-refresh or a load-more.
                listView.getrefreshableView().resetLoading();
                listView.onRefreshComplete();
                ResourceHistoryFragment.this.updateEmptyView();
            }

            @Override
            public void onError(int errCode, String errMsg, Object[] objs) {
                if (getActivity() == null) {
                    return;
                }

                // On error, rows already shown stay. Only the indicators end and the empty bar is
                // checked again.
                ToastUtil.showToast(getActivity(), errMsg);
                listView.getrefreshableView().resetLoading();
                listView.onRefreshComplete();
                ResourceHistoryFragment.this.updateEmptyView();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_wallet_fragment_resource_history, null);
        initList(v);
        listView.setRefreshing();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initList(View v) {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return resources == null ? 0 : resources.size();
            }

            @Override
            public Object getItem(int idx) {
                // The click handler reads resources by position directly, so getItem and getItemId
                // are not needed here.
                return null;
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                // A row is inflated with a fixed 80dp height and a new ViewHolder only when no
                // view is passed in. Recycled views reuse the holder stored in their tag.
                if (view == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.my_wallet_list_item_resource, null);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getActivity(), 80));
                    view.setLayoutParams(params);

                    ViewHolder holder = new ViewHolder();
                    holder.coverImage = (ImageView) view.findViewById(R.id.image_cover);
                    holder.versionText = (TextView) view.findViewById(R.id.text_version);
                    holder.topText = (TextView) view.findViewById(R.id.text_top);
                    holder.centerText = (TextView) view.findViewById(R.id.text_center);
                    holder.bottomText = (TextView) view.findViewById(R.id.text_bottom);
                    view.setTag(holder);
                }

                PayApi.PaidResource entity = resources.get(pos);

                // Covers are requested at 120x70 dp. For skins the width is set to the height,
                // giving a 70x70 dp square.
                int coverWidth = DensityUtil.dip2px(getActivity(), 120f);
                int coverHeight = DensityUtil.dip2px(getActivity(), 70f);
                if (entity.paidObject.getBaseTypeId() == McResourceBaseTypeEnums.Skin.getCode()) {
                    coverWidth = coverHeight;
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                ImageLoader.displayResizedFlagged(getActivity(), entity.paidObject.getCoverImage(), holder.coverImage, coverWidth, coverHeight, true);

                ResourceDetailEntity rd = entity.paidObject;
                ToolUtils.bindServerVersions(rd.getVersions(), rd.getBaseTypeId(), holder.versionText);
                holder.topText.setText(rd.getTitle());
                holder.bottomText.setText(rd.getBriefDesc());
                // The type name starts the text, or an empty string if there is no type. Expand
                // packages also get refCount appended, e.g. the type name then "  3个资源" when
                // refCount is 3.
                String centerText = "";
                if (rd.getMcType() != null) {
                    centerText = rd.getMcType().getTypeName();
                }
                if (rd.isExpandPackage()) {
                    centerText += String.format("  %d个资源", rd.refCount);
                }
                holder.centerText.setText(centerText);
                return view;
            }

            class ViewHolder {
                public ImageView coverImage;
                public TextView versionText;
                public TextView topText;
                public TextView centerText;
                public TextView bottomText;
            }
        };

        listView = (PullToRefreshListView) v.findViewById(R.id.list);
        listView.getrefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onRefresh() {
                // Page 1 makes the response handler clear the list before adding items.
                query.pageIndex = 1;
                loadPage();
            }
        });

        listView.getrefreshableView().setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the last response reported no more data, only the spinner is reset.
                if (query.noMoreData) {
                    // no more pages to load
                    listView.getrefreshableView().resetLoading();
                } else {
                    // The page is advanced before the request, so the next response is stored as
                    // that page.
                    query.pageIndex++;
                    loadPage();
                }
            }
        });

        listView.getrefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into resources, so rows and list positions
                // must line up.
                PayApi.PaidResource res = resources.get(position);
                PayApi.markPaid(MyApplication.getInstance().getSsoUserId(), res.paidObject.getId(), 100);
                ResourceDetailActivity.openDetail(getActivity(), res.paidObject.getBaseTypeId(), res.paidObject.getId());
                StatisticsUtil.onEvent(getActivity(), "mywallet_menu_resource_detail/@baseTypeId:"+res.paidObject.getBaseTypeId(), "");
            }
        });

        ((TextView) v.findViewById(R.id.text_empty)).setText(String.format("暂无已解锁%s", query.title));
    }

    private void loadPage() {
        PayApi.fetchResourceHistory(MyApplication.getInstance().getRequestHeaders(),
                                    query.baseTypeId, query.pageIndex, resultListener);
    }

    /**
     * getView must be non-null here; both response paths return early when the fragment has no
     * activity. A non-empty list uses INVISIBLE, so the bar keeps its layout space.
     */
    private void updateEmptyView() {
        if (resources.size() == 0) {
            getView().findViewById(R.id.bar_empty).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.bar_empty).setVisibility(View.INVISIBLE);
        }
    }
}
