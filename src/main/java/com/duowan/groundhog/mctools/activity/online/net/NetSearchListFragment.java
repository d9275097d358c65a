/*
 * Shows online game servers narrowed by an optional keyword and tag, in a list that loads more on
 * scroll. onActivityCreated wires the views and calls loadServers, which either reports a network
 * error or requests the full server list with this fragment as the callback. onSuccess2 appends
 * the matching servers to the shared servers list that the adapter reads, then sets hasMore to
 * false. After that, load-more calls only show a toast and stop the spinner, until the retry
 * button sets hasMore back to true.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.app.Activity;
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
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McOnlineServerEntity;
import com.selbezo.model.entity.McOnlineServerEntityRespone;
import com.selbezo.util.NetToolUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetSearchListFragment extends BaseLoadingFragment implements LoadMoreListview.OnLoadMoreListener,ValueCallback2<McOnlineServerEntityRespone> {
	private LoadMoreListview listView;
	private NetSearchAdapter adapter;
	private Activity activity;
	private List<McOnlineServerEntity> servers = new ArrayList<McOnlineServerEntity>();
	private int page = 1;
	/**
	 * Set to false after any response, with or without servers; while it is false, loadServers
	 * makes no request.
	 */
	private boolean hasMore = true;
	private String keyword;
	private String searchType;
	private LinearLayout emptyLayout;
	private TextView descText;
	public NetSearchListFragment() {
		
	}
	/**
	 * A null keyword or searchType turns that filter off in onSuccess2.
	 */
	public NetSearchListFragment(String keyword,String searchType) {
		this.keyword = keyword;
		this.searchType = searchType;
		this.page = 1;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.net_search_list_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		listView = (LoadMoreListview)getView().findViewById(R.id.list);
		emptyLayout=(LinearLayout)getView().findViewById(R.id.connect);
		descText = (TextView)getView().findViewById(R.id.connnet_desc);
		adapter = new NetSearchAdapter();;
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without this reset, a retry after an earlier response would only show the
				// no-more-data toast.
				hasMore = true;
				loadServers();
			}
		});
		loadServers();
	}
	class NetSearchAdapter extends BaseAdapter{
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
			// Each inflated row gets one holder, stored as its tag so recycled rows skip the
			// findViewById lookups.
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.online_list_item, null);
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
			// A null entity leaves the recycled row showing its previous content.
			if(serverEntity != null){
				viewHolder.bind(activity, serverEntity);
			}
			return convertView;
		}
	}
	public void loadServers(){
		if(!hasMore){
			showToast(R.string.no_more_data);
			listView.finishLoading();
			return;
		}
		if(!NetToolUtil.isNetworkAvailable(activity)){
			showNetError();
			// The empty panel with the retry button replaces the list only when nothing has loaded
			// yet, so a list that is already filled stays visible while offline.
			if (servers.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
				if(descText!=null){
					descText.setText(activity.getResources().getString(R.string.no_wifi_map));
				}
			}
		}else{
			ServiceRegistry.getAppInfoProvider().fetchServerList(this);
		}
	}
	@Override
	public void onLoadMore() {
		loadServers();
	}

	@Override
	public boolean isCancelled() {
		// Reports the callback as cancelled once the fragment is detached from its activity.
		return !isAdded();
	}
	@Override
	public void onSuccess2(McOnlineServerEntityRespone resouces) {
		// The views may be gone after detaching, so a late response is ignored.
		if(!isAdded()) return;
		listView.finishLoading();
		if(resouces != null && resouces.servers != null){
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			hasMore = false;
			// The list request takes no keyword or type, so the servers that match them are picked here.
			for (McOnlineServerEntity server : resouces.servers) {
				// Both tests are case-sensitive. With keyword "sky" and searchType "3", a server
				// named "Skyblock" is dropped, while "skyland" with tagIds ["1","3"] is kept.
				if ((keyword == null || (server.name != null && server.name.contains(keyword)))
						&& (searchType == null || (server.tagIds != null && Arrays.asList(server.tagIds).contains(searchType)))) {
					servers.add(server);
				}
			}
			adapter.notifyDataSetChanged();
		}else{
			// A null response or server list stops further paging and leaves the visible list
			// unchanged.
			hasMore = false;
		}
	}
	@Override
	public void onFailure(int errorCode, String message) {
		if(!isAdded()) return;
		// hasMore stays unchanged on failure, so if it is still true the next load-more retries
		// the request.
		listView.finishLoading();
	}
}
