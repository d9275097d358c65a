/*
 * Lists the resources one user has downloaded for one resource type, fetched page by page from the
 * account service and shown in a pull-to-refresh list. When there is nothing to show, or no
 * network, a panel with a message appears instead. The user id and type travel in the fragment
 * arguments and are read back in onActivityCreated, which wires the views and starts the first
 * load. loadData sends the current page and the lastId cursor, and the reply comes back to
 * onSuccess2 or onFailure through this fragment as callback. onSuccess2 updates items, page,
 * lastId and hasMore, which onLoadMore then consults before asking for more.
 */
package com.duowan.groundhog.mctools.activity.user.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.UserDownloadItems;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.UserDownloadResult;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDownloadFragment extends BaseLoadingFragment implements PullToRefreshListView.OnLoadMoreListener,
        ValueCallback2<UserDownloadResult> {

    private Activity activity;

    private PullToRefreshListView refreshListView;

    private PullToRefreshListView.MyListView listView;

    private LinearLayout emptyLayout;

    private TextView descText; // 提示信息

    /**
     * Shared with DownloadListAdapter, which reads it directly, so every change must be followed
     * by notifyDataSetChanged.
     */
    private List<UserDownloadItems> items = new ArrayList<UserDownloadItems>();

    private DownloadListAdapter listAdapter;

    /**
     * Next page to request; it starts at 1 and only advances after a non-null reply, so a failed
     * call repeats the same page.
     */
    private int page = 1;
    /**
     * Stays false until the first successful reply sets it.
     */
    private boolean hasMore; // true 还有更多的数据，false 没有数据加载
    int skinWidth;
    int itemWidth;

    private long userId;
    /**
     * Cursor taken from the previous reply and sent with the next request; it is 0 before any
     * reply.
     */
    private long lastId;
    private int resourceType;//资源类型
    /**
     * Used when the system recreates the fragment; the user and type then come from the saved
     * arguments.
     */
    public UserDownloadFragment() {
    }

    /**
     * Stores the values only in the arguments; the fields are filled from them in
     * onActivityCreated.
     */
    public UserDownloadFragment(long userId, int resourceType) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putInt("resourceType", resourceType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_search_detail_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        activity = getActivity();
        // Bundle.getLong gives 0 if the key is absent.
        userId = getArguments().getLong("userId");
        resourceType = getArguments().getInt("resourceType");
        refreshListView = (PullToRefreshListView)getView().findViewById(R.id.map_list);
        listView = refreshListView.getrefreshableView();
        emptyLayout = (LinearLayout)getView().findViewById(R.id.connect);
        listAdapter = new DownloadListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnLoadMoreListener(this);
        descText = (TextView)getView().findViewById(R.id.connnet_desc);
        // The retry button checks the network again and then loads the current page, which is
        // still 1 after an offline start.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!NetToolUtil.isNetworkAvailable(activity)) {
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.connect_net);
                } else {
                    loadData();
                }
            }
        });

        // Without a network no request is sent, and the list is swapped for the panel showing the
        // retry button and the no-connection text.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            loadData();
        } else {
            refreshListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (descText != null) {
                descText.setText(activity.getResources().getString(R.string.no_wifi_map));
            }

        }

        // Cover widths in pixels for skin rows (66 dp) and other rows (110 dp); on a density of 2
        // these come to 132 and 220 px.
        skinWidth = DisplayUtil.dip2px(activity, 66);
        itemWidth = DisplayUtil.dip2px(activity, 110);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Opens the detail screen with this fragment's type, not the type stored on the entity.
     */
    public void openDetail(ResourceDetailEntity detail) {
        ResourceDetailActivity.openDetail(activity, resourceType, detail.getId().longValue());
    }

    /**
     * Every branch that does not load calls resetLoading so the list's loading footer stops
     * spinning.
     */
    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            if (hasMore) {
                loadData();
            } else {
                listView.resetLoading();
                ToastUtil.showToast(activity.getApplicationContext(), R.string.contribute_no_more_data);
            }
        } else {
            listView.resetLoading();
            ToastUtil.showToast(activity.getApplicationContext(), R.string.connect_net);
        }

    }

    /**
     * Asks only for downloads whose object type is "resource"; the answer arrives in onSuccess2 or
     * onFailure.
     */
    private void loadData() {
        ServiceRegistry.getAccountService().fetchDownloads(page, McResourceBaseObjectTypeEnums.resource.getCode(), userId,
                resourceType, lastId, this);
    }

    /**
     * Reports the request as cancelled once the fragment is no longer added to its activity.
     */
    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(UserDownloadResult result) {
        // The reply may arrive after the fragment has left its activity; returning early avoids
        // touching its views then.
        if (!isAdded())
            return;

        listView.resetLoading();
        if (result != null && result.getItems() != null) {
            lastId = result.getLastId();
            // Page 1 replaces the list, as after a retry; later pages are appended.
            if (page == 1) {
                items.clear();
            }

            // A full page of 20 means more may follow. For example, 20 items set hasMore true and
            // the next scroll requests the next page, while 7 items set it false and onLoadMore
            // only shows the "no more data" toast.
            if (result.getItems().size() < 20) hasMore = false;
            else
                hasMore = true;

            items.addAll(result.getItems());
            listAdapter.notifyDataSetChanged();
            page++;
        }

        // An empty result hides the retry button and shows the empty text followed by the type's
        // name in place of the list.
        if (items.size() == 0) {
            getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
            descText.setText(activity.getResources().getString(R.string.userdownload_empty)
                    + McResourceBaseTypeEnums.getName(resourceType));
            refreshListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (!isAdded())
            return;
        listView.resetLoading();

        // Failure handling mirrors onSuccess2: with no items the empty panel is shown, and items
        // already loaded stay visible.
        if (items.size() == 0) {
            getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
            descText.setText(activity.getResources().getString(R.string.userdownload_empty)
                    + McResourceBaseTypeEnums.getName(resourceType));
            refreshListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row shows one item's dlObject, and the item's userDl supplies the download time.
     */
    class DownloadListAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getDetail(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ResourceDetailEntity getDetail(int position) {
            return items.get(position).getDlObject();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows; the holder stored as the tag saves repeated findViewById
            // calls.
            View view = convertView;
            DownloadItemHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_download_item, null);
                holder = new DownloadItemHolder();
                holder.actionLayout = (RelativeLayout)view.findViewById(R.id.sprend_action);
                holder.coverView = (ImageView)view.findViewById(R.id.icon);
                holder.downloadButton = (Button)view.findViewById(R.id.download);
                holder.enterView = (TextView)view.findViewById(R.id.enter);
                holder.titleView = (TextView)view.findViewById(R.id.title);
                holder.typeLayout = (LinearLayout)view.findViewById(R.id.line_type);
                holder.typeView = (TextView)view.findViewById(R.id.type);
                holder.sizeView = (TextView)view.findViewById(R.id.size);
                holder.commendView = (TextView)view.findViewById(R.id.commend);
                view.setTag(holder);
            } else {
                holder = (DownloadItemHolder)view.getTag();
            }

            // Any exception while binding is printed, and the row is returned with whatever it
            // already showed.
            try {
                final ResourceDetailEntity entity = getDetail(position);
                String url = entity.getAddress();
                // Rows without a download address are returned without being bound.
                if (entity == null || url == null) {
                    return view;
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.coverView.getLayoutParams();
                // Skin covers use the narrower width, every other type the wider one.
                if (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
                    lp.width = skinWidth;
                } else {
                    lp.width = itemWidth;
                }
                holder.coverView.setLayoutParams(lp);

                // Rows never show size or a download button; each one only offers "enter", which
                // opens the detail screen.
                holder.sizeView.setText("");
                holder.downloadButton.setVisibility(View.GONE);
                holder.enterView.setVisibility(View.VISIBLE);
            holder.typeLayout.setVisibility(View.VISIBLE);
            if(entity.getMcType()!=null)
              holder.typeView.setText(entity.getMcType().getTypeName());
                holder.titleView.setText(entity.getTitle());
            // Shows the download time as a relative date followed by a "下载" suffix; the else
            // branch clears text that a recycled row may still hold.
            if(items.get(position).userDl!=null){
              holder.commendView.setText(String.format("%s下载", DateFormatUtils.formatRelativeDate(items.get(position).userDl.getCreateTime())));
            }else{
              holder.commendView.setText("");
            }

                // The cover image is requested only when its address is non-empty.
                if (!entity.getCoverImage().isEmpty()) {
                    ImageLoader.displayImage(activity, entity.getCoverImage(), holder.coverView);
                }
                // Captures this row's entity, so a tap opens the matching resource.
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        openDetail(entity);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        class DownloadItemHolder {
            ImageView coverView;
            /**下载按钮*/
            Button downloadButton;
            /**进入按钮*/
            TextView enterView;
            TextView titleView;
            LinearLayout typeLayout;
            TextView typeView;
            TextView sizeView;
            TextView commendView;
            RelativeLayout actionLayout;
        }
    }
}
