/*
 * Shows one category of workshops as a paged list that supports pull-to-refresh and load-more, and
 * opens a workshop's home page when a row is tapped. Pulling to refresh resets paging and calls
 * loadData; load-more calls loadData for the current page. The success callback advances
 * pageIndex, replaces the rows after the first page and appends them after later pages. An empty
 * page clears hasMore, so the next load-more only shows a toast. The items list is shared by the
 * fetch callbacks and the adapter, and each change to it is followed by notifyDataSetChanged.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.workshop.WorkRoomListResult;
import com.selbezo.model.entity.workshop.WorkRoomSimpleItems;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作坊分类查询列表
 *
 */
public class WorkRoomListFragment extends BaseLoadingFragment implements PullToRefreshBase.OnRefreshListener2,PullToRefreshListView.OnLoadMoreListener {
	private PullToRefreshListView refreshListView;
	private PullToRefreshListView.MyListView listView;
	private Context context;
	private WorkRoomListAdapter adapter;

	private View connectView;

	private List<WorkRoomSimpleItems> items = new ArrayList<WorkRoomSimpleItems>();
	/**
	 * Next page to request. It starts at 1 and goes up by one after each response that has an item
	 * list.
	 */
	private int pageIndex=1;

	private boolean hasMore = true;
	/**
	 * Category code sent with every request; nothing in this class changes it from 1.
	 */
	private int category=1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_workroom_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The context and the views used by loading are assigned here and in initViews, so both
		// must run before the refresh indicator is started.
		context = this.getActivity();
		initViews();
		refreshListView.setRefreshing();
	}

	private void initViews() {
		connectView = getView().findViewById(R.id.connect_view);
		connectView.findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets hasMore so the load that follows is not stopped by the no-more-data
				// guard. pageIndex is left as it is.
				hasMore = true;
				refreshListView.setRefreshing();
			}
		});

		refreshListView = (PullToRefreshListView) getView().findViewById(R.id.list);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getrefreshableView();
		refreshListView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		adapter = new WorkRoomListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is looked up from the list view, not the adapter, and only
				// WorkRoomSimpleItems rows open a workshop page.
				Object obj=listView.getItemAtPosition(position);
				if(obj!=null&& obj instanceof WorkRoomSimpleItems){
					//到作坊主页
					startActivity(new Intent(context, WorkshopHomePageActivity.class).putExtra("workshopId",((WorkRoomSimpleItems)obj).id));
				}
			}
		});

	}
	@Override
	public void onLoadMore() {
		loadData();
	}
	@Override
	public void onRefresh() {
		pageIndex=1;
		hasMore=true;
		loadData();
	}

	/**
	 * Shared by pull-to-refresh and load-more. With no network it empties the backing list,
	 * notifies the adapter and shows the reconnect view.
	 */
	private void loadData() {
		// After an empty page, further load-more attempts end here and only stop the footer
		// spinner, until a refresh sets hasMore again.
		if (!hasMore) {
			showToast(R.string.no_more_data);
			listView.resetLoading();
			return;
		}
		// Hidden first so that a retry with the network back removes the reconnect view left by an
		// earlier failure.
		connectView.setVisibility(View.GONE);
		if (!NetToolUtil.isNetworkAvailable(context)) {
			connectView.setVisibility(View.VISIBLE);
			items.clear();
			adapter.notifyDataSetChanged();
			refreshListView.onRefreshComplete();
			showNetError();
		}else {
			ServiceRegistry.getUpdateChecker().getWorkRoomList(category, pageIndex, new ValueCallback2<WorkRoomListResult>() {
				@Override
				public boolean isCancelled() {
					// Reports the request as cancelled once the fragment is detached.
					return !isAdded();
				}

				@Override
				public void onSuccess2(WorkRoomListResult result) {
					// The views below belong to the fragment, so a late result is dropped if it is
					// no longer attached.
					if (!isAdded()) {
						return;
					}
					// Both indicators stop before the result is checked, so a null result still
					// ends the spinners.
					listView.resetLoading();
					refreshListView.onRefreshComplete();
					// A null result or item list leaves the rows, pageIndex and hasMore unchanged.
					if(result!=null&&result.items!=null){
						if(result.items.size()>0){
							hasMore=true;
						}else{
							hasMore=false;
						}
						pageIndex++;
						// A refresh sets pageIndex to 1 and this response raises it to 2, so the
						// old rows are cleared before the new ones are added. A later load-more
						// that starts at 2 reaches 3 here and appends instead.
						if(pageIndex==2){
							items.clear();
						}
						items.addAll(result.items);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(final int errorNo, final String strMsg) {
					if (!isAdded()) {
						return;
					}
					ToastUtil.showToast(context, strMsg);
					refreshListView.onRefreshComplete();
					listView.resetLoading();
				}
			});
		}
	}


	/**
	 * Reads the fragment's items list directly and holds no copy of its own.
	 */
	class WorkRoomListAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}
		public WorkRoomSimpleItems getItemAt(int position) {
			return items == null ? null : items.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WorkRoomListHolder holder = null;
			// New rows are inflated once and their child views are cached in a holder kept as the
			// view's tag. Recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_workroom_main_hot_list, null);
				holder = new WorkRoomListHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.numberView = (TextView) convertView.findViewById(R.id.number);
				holder.fansView = (TextView) convertView.findViewById(R.id.fans_num);
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.hotView=(TextView) convertView.findViewById(R.id.hot_num);
				holder.briefView = (TextView) convertView.findViewById(R.id.brief);
				convertView.setTag(holder);
			} else
				holder = (WorkRoomListHolder) convertView.getTag();
			// Any exception while binding is printed, and the row is still returned.
			try {
				WorkRoomSimpleItems item = getItemAt(position);
				if (item != null) {
					if (!StringUtil.isEmpty(item.iconUrl)) {
						// The icon URL is turned into an absolute URL before it is loaded, and it
						// is loaded only when it is not empty.
						ImageLoader.displayImageFlagged(context, ImageLoader.toAbsoluteUrl(item.iconUrl), holder.iconView, true);
					}
					holder.titleView.setText(item.name);
					holder.fansView.setText(""+item.memberCounts);
					// The hot count shown is dlCounts, formatted by GameUtils with a pattern whose
					// only content is the value.
					holder.hotView.setText(GameUtils.formatLongCount(item.dlCounts, "%1$s"));
					holder.briefView.setText(item.brief);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		class WorkRoomListHolder {
			TextView titleView;
			TextView numberView;
			TextView fansView;
			ImageView iconView;
			TextView hotView;
			TextView briefView;
		}

	}
}
