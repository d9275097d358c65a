/*
 * Lists one user's contributed resources in a pull-to-refresh list, fetching them a page at a time
 * through the download manager, with this fragment as the callback. Pages start at 1. Each success
 * appends its items, moves page on by one and sets hasMore from the page size; load-more at the
 * end of the list fetches the next page only while hasMore holds. The same area shows either the
 * list or a message panel: no network, or a failure while nothing has loaded, shows the network
 * message with a retry button, and an empty result shows the no-contributions message without it.
 * Tapping a row or its button opens that resource's detail screen.
 */
package com.duowan.groundhog.mctools.activity.user.contribute;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.MyListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.OnLoadMoreListener;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.UserContributeResult;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ContributeListFragment extends BaseLoadingFragment implements OnLoadMoreListener,
    ValueCallback2<UserContributeResult> {

    private PullToRefreshListView listView;
    private MyListView innerListView;
    private ContributeAdapter adapter;
    private List<ResourceDetailEntity> items = new ArrayList<ResourceDetailEntity>();
    /**
     * Set by each successful page and false once a page brings fewer than 20 items. It starts
     * false, so load-more before any success only shows the no-more-data toast.
     */
    private boolean hasMore;
    private Activity activity;
    /**
     * Next page to fetch. It advances only on success, so retry and load-more after a failure ask
     * for the same page again.
     */
    private int page = 1;
    private LinearLayout emptyLayout;
    private TextView netDescView;
    /**
     * Whose contributions are listed; it stays 0 when the no-argument constructor is used.
     */
    private long userId;

    public ContributeListFragment() {

    }

    public ContributeListFragment(long userId) {
        this.userId = userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_search_detail_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        listView = (PullToRefreshListView) getView().findViewById(R.id.map_list);
        innerListView = listView.getrefreshableView();
        emptyLayout = (LinearLayout) getView().findViewById(R.id.connect);
        adapter = new ContributeAdapter();
        innerListView.setAdapter(adapter);
        innerListView.setOnLoadMoreListener(this);
        netDescView = ((TextView) getView().findViewById(R.id.connnet_desc));
        // Retry button: shows a toast while still offline, otherwise fetches the current page
        // again.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetToolUtil.isNetworkAvailable(activity)) {
                    ToastUtil.showToast(activity.getApplicationContext(),
                            R.string.connect_net);
                } else {
                    loadData();
                }
            }
        });

        // Offline at start: nothing is fetched, and the list is hidden behind the network message
        // and the retry button.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            loadData();
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (null != netDescView) {
                netDescView.setText(activity.getResources().getString(R.string.no_wifi_map));
            }
        }

    }

    /**
     * Results come back through onSuccess2 or onFailure on this fragment.
     */
    private void loadData() {
        ServiceRegistry.getDownloadManager().fetchUserContributes(userId, page, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adapter over items; rows are recycled through a ResourceViewHolder stored as each row's tag.
     */
    class ContributeAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getEntity(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ResourceDetailEntity getEntity(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ResourceViewHolder resourceViewHolder;
            // Only a fresh row inflates the layout and finds its views; a recycled row reuses the
            // holder from its tag.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_download_item, null);
                resourceViewHolder = new ResourceViewHolder();
                resourceViewHolder.actionLayout = (RelativeLayout) view.findViewById(R.id.sprend_action);
                resourceViewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                resourceViewHolder.downloadButton = (Button) view.findViewById(R.id.download);
                resourceViewHolder.titleView = (TextView) view.findViewById(R.id.title);
                resourceViewHolder.typeLayout = (LinearLayout) view.findViewById(R.id.line_type);
                resourceViewHolder.typeView = (TextView) view.findViewById(R.id.type);
                resourceViewHolder.sizeView = (TextView) view.findViewById(R.id.size);
                resourceViewHolder.commendView = (TextView) view.findViewById(R.id.commend);
                resourceViewHolder.versionView = (TextView) view.findViewById(R.id.version);
                view.setTag(resourceViewHolder);
            } else {
                resourceViewHolder = (ResourceViewHolder) view.getTag();
            }
            // Any exception while binding is printed and stops binding that row, so one bad entity
            // does not break the list.
            try {
                final ResourceDetailEntity entity = getEntity(i);
                String address = entity.getAddress();
                // getAddress runs before the null check, so a null entity throws here and is
                // caught below. getAddress never returns null (no address gives the package
                // prefix), so every entity's row is bound.
                if (entity != null && address != null) {
                    // The count text is reset first so that a recycled row does not keep its old
                    // count when the entity has no download stats.
                    resourceViewHolder.sizeView.setText("");
                    resourceViewHolder.downloadButton.setText(R.string.btn_view);
                    resourceViewHolder.downloadButton.setBackgroundResource(R.drawable.blue_btn_radius_style);
                    resourceViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    resourceViewHolder.typeLayout.setVisibility(View.VISIBLE);
                    if (entity.getMcType() != null) {
                        resourceViewHolder.typeView.setText(entity.getMcType().getTypeName());
                    }
                    // Skins, and entities with no base type, are drawn whole inside the icon;
                    // other types are stretched to fill it.
                    if (entity.getBaseTypeId() == null
                        || (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) ) {
                      resourceViewHolder.icon.setScaleType(ScaleType.CENTER_INSIDE);
                    } else {
                      resourceViewHolder.icon.setScaleType(ScaleType.FIT_XY);
                    }
                    if (null != entity.getStatDl()) {
                        try {
                            // The total is passed through GameUtils.formatCount into the
                            // all-downloads string; a failure here loses only the count.
                            int num = entity.getStatDl().getTotalCount();
                            resourceViewHolder.sizeView.setText(String.format(activity.getResources().getString(R.string.all_download_count),
                                    GameUtils.formatCount(num, "%s")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    resourceViewHolder.titleView.setText(entity.getTitle());
                    resourceViewHolder.commendView.setText(entity.getBriefDesc());
                    // getCoverImage gives "" when the entity has no cover image.
                    if (!entity.getCoverImage().isEmpty()) {
                        ImageLoader.displayImage(activity, entity.getCoverImage(), resourceViewHolder.icon);
                    }
                    // 点击按钮跳转到资源详情页
                    resourceViewHolder.downloadButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openResourceDetail(entity);
                        }
                    });
                    // 点击整项跳转到资源详情页
                    resourceViewHolder.actionLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openResourceDetail(entity);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        class ResourceViewHolder {
            RelativeLayout actionLayout;
            ImageView icon;
            Button downloadButton;
            TextView titleView;
            LinearLayout typeLayout;
            TextView typeView;
            TextView sizeView;
            TextView commendView;
            TextView versionView;
        }

    }

    /**
     * Opens the detail screen with the entity's base type id and id.
     */
    private void openResourceDetail(ResourceDetailEntity entity) {
        ResourceDetailActivity.openDetail(activity, entity.getBaseTypeId(), entity.getId());
    }



    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            if (hasMore) {
                loadData();
            } else {
                innerListView.resetLoading();
                ToastUtil.showToast(activity.getApplicationContext(),
                        R.string.contribute_no_more_data);
            }
        } else {
            innerListView.resetLoading();
            ToastUtil.showToast(activity.getApplicationContext(),
                    R.string.connect_net);
        }
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(UserContributeResult result) {
        // Callbacks arriving after the fragment was removed are dropped, since the views touched
        // below may be gone.
        if (!isAdded()) {
            return;
        }

        innerListView.resetLoading();
        if (result != null && result.getDataItems() != null) {
            // Page 1 replaces the list, so a retry that fetches page 1 again does not duplicate
            // items.
            if (1 == page) {
                items.clear();
            }
            // 20 counts as a full page. Example: pages of 20 and then 7 give 27 items, hasMore
            // false and page 3.
            if (result.getDataItems().size() < 20) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            items.addAll(result.getDataItems());
            page++;
        }
        // A null result skips the update but still reaches this point; with no items, the
        // no-contributions message shows and the retry button is hidden.
        if (items.size() == 0) {
            getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            netDescView.setText(R.string.usercontribute_empty);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (!isAdded()) {
            return;
        }
        innerListView.resetLoading();
        // A first-page failure shows the network message with the retry button, as when offline.
        if (items.size() == 0) {
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            netDescView.setText(R.string.no_wifi_map);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }
}
