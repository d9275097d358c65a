/*
 * Lists online game rooms in a pull-to-refresh list and, when a row is tapped, opens a companion
 * app or offers to download it. loadData is the single entry point for first load, pull refresh,
 * load more and the retry button. It stops when hasMore is false, shows the offline empty view
 * when there is no network, and otherwise asks the app info provider for the game list with this
 * fragment as the callback. onSuccess2 replaces the whole list and sets hasMore to false, so later
 * load-more calls only toast until a refresh or retry resets the flag. ServerListAdapter draws
 * rows from servers and labels game modes from NetHallActivity.tagNames.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.online.net.launcher.OnlineAppLauncher;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.TextViewDrawable;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.McOnlineServerEntityRespone;
import com.selbezo.model.entity.McOnlineServerFriendEntity;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NetServerListFragment extends BaseLoadingFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2,PullToRefreshListView.OnLoadMoreListener,ValueCallback2<McOnlineServerEntityRespone> {

    private Activity activity;
    /**
     * Gate checked by loadData. Refresh and retry set it true, and every success response sets it
     * false.
     */
    private boolean hasMore = true;
    private PullToRefreshListView listView;
    private PullToRefreshListView.MyListView innerListView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ServerListAdapter adapter;
    /**
     * Backing list of ServerListAdapter. It is replaced whole on each successful fetch and kept
     * when a fetch fails or the network is off.
     */
    private List<McOnlineServerFriendEntity> servers = new ArrayList<McOnlineServerFriendEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.net_server_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        listView = (PullToRefreshListView) getView().findViewById(R.id.list);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.connect);
        emptyText = (TextView) getView().findViewById(R.id.connnet_desc);
        innerListView = listView.getrefreshableView();
        adapter = new ServerListAdapter();
        innerListView.setAdapter(adapter);
        innerListView.setOnLoadMoreListener(this);
        listView.setOnRefreshListener(this);
        innerListView.setOnItemClickListener(this);
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets hasMore so the retry really fetches instead of showing the no-more-data
                // toast.
                hasMore = true;
                loadData();
            }
        });
        // The loading view shown here is hidden on every path out of loadData and its callbacks.
        showLoading();
        loadData();
        // The guide overlay shows while the preference is true. Its button hides the overlay and
        // clears the preference, so it appears only until dismissed once.
        if (AppPreferences.isMcOnlineServerFriendGuide(activity)) {
            getView().findViewById(R.id.rl_guid).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_immediately).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getView().findViewById(R.id.rl_guid).setVisibility(View.GONE);
                    AppPreferences.setMcOnlineServerFriendGuide(activity, false);
                }
            });
        }
    }

    public void loadData() {
        // Once everything has been fetched, load more only toasts and resets the list footer.
        if (!hasMore) {
            hideLoading();
            showToast(R.string.no_more_data);
            innerListView.resetLoading();
            return;
        }
        // Offline: refresh and footer states end, and a network error shows. The empty layout with
        // its retry button replaces the list only when no rows are loaded; otherwise existing rows
        // stay visible.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            hideLoading();
            listView.onRefreshComplete();
            innerListView.resetLoading();
            showNetError();
            if (servers.size()==0) {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (emptyText != null) {
                    emptyText.setText(activity.getResources().getString(R.string.no_wifi_map));
                }
            }
        } else {
            // This fragment is the callback; isCancelled tells the provider to drop results once
            // the fragment is detached.
            ServiceRegistry.getAppInfoProvider().fetchGameList(this);
        }
    }

    @Override
    public boolean isCancelled() {
        // True once the fragment is no longer attached to an activity.
        return !isAdded();
    }

    @Override
    public void onSuccess2(McOnlineServerEntityRespone data) {
        // Views and resources may be gone once detached, so late results are ignored.
        if (!isAdded()) {
            return;
        }
        hideLoading();
        listView.onRefreshComplete();
        innerListView.hideFooter();
        innerListView.resetLoading();
        // The fetched games replace the list rather than being appended, so one response is the
        // full data set. hasMore becomes false whether or not data came back.
        if (data != null && data.games != null) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            hasMore=false;
            servers.clear();
            servers.addAll(data.games);
            adapter.notifyDataSetChanged();
        }else{
            hasMore = false;
        }
       
    }

    /**
     * Failure keeps any rows already shown; the empty layout and retry button appear only when
     * nothing is loaded.
     */
    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        listView.onRefreshComplete();
        innerListView.resetLoading();
        if (servers.size()==0) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Called by the inner list at its end, through the same hasMore gate as other loads.
     */
    @Override
    public void onLoadMore() {
        loadData();
    }

    /**
     * The tapped position is not used: every row opens the companion app with a null argument when
     * it is installed. Otherwise the tap logs an event and shows a download dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean installMcOnline = McInstallInfoUtil.isAppInstalled(activity,"com.duowan.selbezo.mconline");
        if(installMcOnline){
            OnlineAppLauncher.openServerDetail(activity, null);
        }else{
            StatisticsUtil.onEvent((Context) activity, "online_download", (String) null);
            DialogHelper.showDownloadDialog(activity, activity.getResources().getString(R.string.label_download_mconline),
                    new ArgsCallback() {

                        @Override
                        public void handle(Object... args) {
                            // args[0] equal to "0" opens the market dialog; any other value starts
                            // checkOrDownload(activity, true, false). Exceptions here, such as an
                            // empty args array, are only logged.
                            if (args != null) {
                                try {

                                    if (args[0].toString().equals("0")) {
                                        StatisticsUtil.onEvent(
                                                (Context) activity,
                                                "resource_mcboxonline_market_download", (String) null);
                                        DialogHelper.showMarketDialog(activity, "安装我的世界联机盒子",
                                                "com.duowan.selbezo.mconline", "我的世界联机盒子");
                                    } else {
                                        StatisticsUtil.onEvent((Context) activity, "resource_mcboxonline_download",
                                                (String) null);
                                        OnlineAppLauncher.checkOrDownload(activity, true, false);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Pull refresh resets hasMore so the fetch runs even after an earlier success.
     */
    @Override
    public void onRefresh() {
        hasMore = true;
        loadData();
    }

    /**
     * Reads the fragment's servers list directly, so notifyDataSetChanged must follow every change
     * to it.
     */
    class ServerListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return servers.size();
        }

        @Override
        public Object getItem(int position) {
            return getServer(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are not stable across list replacement.
            return position;
        }

        public McOnlineServerFriendEntity getServer(int position) {
            return servers.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            // Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
            // findViewById.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.online_friend_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                viewHolder.authorText = (TextView) view.findViewById(R.id.author);
                viewHolder.roomText = (TextView) view.findViewById(R.id.tv_room);
                viewHolder.titleText = (TextView) view.findViewById(R.id.title);
                viewHolder.mapVersionText = (TextView) view.findViewById(R.id.tv_map_ver);
                viewHolder.mapSizeText = (TextView) view.findViewById(R.id.tv_map_size);
                viewHolder.typeView = (TextViewDrawable) view.findViewById(R.id.tv_type);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            McOnlineServerFriendEntity server = getServer(position);
            if (server != null) {
                viewHolder.authorText.setText(server.creatorName);
                // Occupancy shown as current over max, for example 3 players of 10 shows "3/10".
                viewHolder.roomText.setText(server.curPlayers + "/" + server.maxPlayers);
                viewHolder.titleText.setText(server.name);
                viewHolder.mapVersionText.setText(server.gameVerNoV);
                viewHolder.mapSizeText.setText(server.mapSize);
                try {
                    // The type badge is hidden first because rows are recycled. It is shown only
                    // when tagNames is loaded, a drawable named "type_" plus gameMode exists, and
                    // tagNames has a name for that gameMode. For gameMode "2" it uses drawable
                    // "type_2" and label tagNames.get("2").
                    viewHolder.typeView.setVisibility(View.GONE);
                    if (NetHallActivity.tagNames == null || NetHallActivity.tagNames.size() <= 0) {
                    } else {
                        Drawable drawable = GameInstallUtil.getDrawableByName(activity, "type_"
                                + server.gameMode);
                        if (drawable != null && NetHallActivity.tagNames.get(server.gameMode) != null) {
                            viewHolder.typeView.setCompoundDrawableAt(0, drawable);
                            viewHolder.typeView.setText(NetHallActivity.tagNames.get(server.gameMode));
                            viewHolder.typeView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The creator icon is loaded only when its URL is non-empty.
                    if (!StringUtil.isEmpty(server.creatorIcon)) {
                        ImageLoader.displayImage(activity, server.creatorIcon, viewHolder.icon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return view;
        }

        /**
         * Caches a row's child views; it is created once per inflated row and stored as the row's
         * tag.
         */
        class ViewHolder {

            private ImageView icon;
            private TextView authorText;
            private TextView roomText;
            private TextView mapVersionText;
            private TextView mapSizeText;
            private TextView titleText;
            private TextViewDrawable typeView;
        }

    }

   

}
