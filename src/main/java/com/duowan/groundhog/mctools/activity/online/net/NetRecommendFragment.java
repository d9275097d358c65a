/*
 * Shows a pull-to-refresh list of online servers with a load-more footer and an offline
 * placeholder. onActivityCreated wires the views and listeners, then calls loadServers, which does
 * one of three things: stops when hasMore is false, shows the offline state, or asks the service
 * registry for the server list with this fragment as the callback. onSuccess2 and onFailure close
 * either the refresh header or the footer, depending on page. On success, onSuccess2 also replaces
 * (page 1) or appends to the servers list that the inner adapter reads. A guide overlay is shown
 * while a preference flag is set, and dismissing it clears the flag.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.entity.McOnlineServerEntity;
import com.selbezo.model.entity.McOnlineServerEntityRespone;
import com.selbezo.util.NetToolUtil;

import java.util.ArrayList;
import java.util.List;

public class NetRecommendFragment extends BaseLoadingFragment implements PullToRefreshBase.OnRefreshListener2,PullToRefreshListView.OnLoadMoreListener,ValueCallback2<McOnlineServerEntityRespone> {
	private PullToRefreshListView refreshList;
	private PullToRefreshListView.MyListView listView;
	private NetRecommendAdapter adapter;
	private NetHallActivity hallActivity;
	private final String TAG ="NetRecommendFragment";
	/**
	 * Backing list read by NetRecommendAdapter; it is changed only in onSuccess2, and every change
	 * is followed by notifyDataSetChanged.
	 */
	private List<McOnlineServerEntity> servers = new ArrayList<McOnlineServerEntity>();
	/**
	 * Reset to true by pull-to-refresh and by the retry button, and set to false by every
	 * successful fetch.
	 */
	private boolean hasMore = true;
	/**
	 * Chooses which indicator a callback closes: 1 means the pull-to-refresh header and a replace
	 * of the list, any other value the load-more footer and an append.
	 */
	private int page = 1;
	private LinearLayout emptyLayout;
	private TextView descText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.net_recommend_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be NetHallActivity; any other host throws
		// ClassCastException here.
		hallActivity = (NetHallActivity)getActivity();
		refreshList = (PullToRefreshListView)getView().findViewById(R.id.list);
		listView = refreshList.getrefreshableView();
		emptyLayout=(LinearLayout)getView().findViewById(R.id.connect);
		descText = (TextView)getView().findViewById(R.id.connnet_desc);
		refreshList.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		adapter = new NetRecommendAdapter();
		listView.setAdapter(adapter);
		getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry from the offline placeholder turns loading back on before fetching again.
				hasMore = true;
				loadServers();
			}
		});
		// The indicator is shown before the first fetch; every exit of loadServers and both
		// callbacks call hideLoading.
		showLoading();
		loadServers();
		// The overlay appears only while the stored flag is true; the button hides it and stores
		// false, so it is not shown again.
		if(AppPreferences.isMcOnlineServerListGuide(hallActivity)){
			getView().findViewById(R.id.rl_guid).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_immediately).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getView().findViewById(R.id.rl_guid).setVisibility(View.GONE);
					AppPreferences.setMcOnlineServerListGuide(hallActivity, false);
				}
			});
		}
	}
	public void loadServers(){
		// With no more data, every pending indicator is closed and a toast replaces the request.
		if(!hasMore){
			hideLoading();
			showToast(R.string.no_more_data);
			listView.hideFooter();
			listView.resetLoading();
			return;
		}
		if(!NetToolUtil.isNetworkAvailable(hallActivity)){
			hideLoading();
			refreshList.onRefreshComplete();
			listView.resetLoading();
			showNetError();
			// The placeholder and its retry button replace the list only when nothing has been
			// loaded yet; a list that already has rows stays visible.
			if (servers.size() == 0) {
				refreshList.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
				if(descText!=null){
					descText.setText(hallActivity.getResources().getString(R.string.no_wifi_map));
				}
			}
		}else{
			// Asynchronous: the result comes back through onSuccess2 or onFailure on this
			// fragment.
			ServiceRegistry.getAppInfoProvider().fetchServerList(this);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	@Override
	public void onLoadMore() {
		loadServers();
	}
	class NetRecommendAdapter extends BaseAdapter{
		@Override
		public Object getItem(int position) {
			return getEntity(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getCount() {
			return servers.size();
		}
		public McOnlineServerEntity getEntity(int position){
			return servers.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NetServerViewHolder viewHolder = null;
			// View-holder reuse: a new row is inflated once and its child views are cached in the
			// tag; recycled rows read the holder back from the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(hallActivity).inflate(R.layout.online_list_item, null);
				viewHolder = new NetServerViewHolder();
				viewHolder.itemView = convertView.findViewById(R.id.sprend_action);
				viewHolder.iconView=(ImageView)convertView.findViewById(R.id.icon);
				viewHolder.playerCountText = (TextView)convertView.findViewById(R.id.count);
				viewHolder.nameText = (TextView)convertView.findViewById(R.id.title);
				viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.rate);
				viewHolder.tagContainer = (LinearLayout)convertView.findViewById(R.id.ll_type);
				viewHolder.versionText = (TextView)convertView.findViewById(R.id.version);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (NetServerViewHolder)convertView.getTag();
			}
			McOnlineServerEntity serverEntity = getEntity(position);
			// A null entry skips binding, so a recycled row keeps whatever it showed before.
			if(serverEntity != null){
				viewHolder.bind(hallActivity, serverEntity);
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down goes back to page 1 and re-enables loading, so the next success clears the
		// list and shows only the new rows.
		page = 1;
		hasMore = true;
		loadServers();
	}
	@Override
	public boolean isCancelled() {
		// Lets the fetch layer drop a result once the fragment is detached.
		return !isAdded();
	}
	@Override
	public void onSuccess2(McOnlineServerEntityRespone resouces) {
		try {
			if(!isAdded()) return;
			hideLoading();
			// Set on every success, so after one response a load-more only shows the no-more-data
			// toast.
			hasMore = false;
			if(page == 1)
				refreshList.onRefreshComplete();
			else {
				listView.hideFooter();
				listView.resetLoading();
			}
			// A null response or null server list leaves the rows and visibility as they were.
			// Example: a refresh returning 20 servers clears the old rows and shows exactly those
			// 20.
			if(resouces != null && resouces.servers != null){
				refreshList.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				if(page == 1){
					servers.clear();
				}
				servers.addAll(resouces.servers);
				adapter.notifyDataSetChanged();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onFailure(int errorCode, String message) {
		// Failure keeps the data and hasMore unchanged and only closes the indicator selected by
		// page.
		if(!isAdded()) return;
		hideLoading();
		if(page == 1)
			refreshList.onRefreshComplete();
		else {
			listView.hideFooter();
			listView.resetLoading();
		}
	}
}
