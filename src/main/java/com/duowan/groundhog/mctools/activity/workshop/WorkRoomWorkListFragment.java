/*
 * Shows a ranked, paged list of workshop works that supports pull-to-refresh and load-more. Each
 * row shows its 1-based rank, and the top three ranks get their own badge backgrounds. The paging
 * flow is the same as the workshop list: refresh resets pageIndex and hasMore, the success
 * callback advances the page, replaces the rows after the first page and appends them after later
 * ones, and an empty page stops further load-more. Tapping a row opens that work's resource detail
 * page through a click listener set on the row itself while it is bound.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;
import com.selbezo.model.entity.workshop.WorkRoomWorkListResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作坊作品查询列表
 * 
 */
public class WorkRoomWorkListFragment extends BaseLoadingFragment implements PullToRefreshBase.OnRefreshListener2,PullToRefreshListView.OnLoadMoreListener {
	private PullToRefreshListView refreshListView;
	private PullToRefreshListView.MyListView listView;
	private Context context;
	private WorkRoomWorkAdapter adapter;

	private View connectView;

	private List<PersonalWorksSummary> items = new ArrayList<PersonalWorksSummary>();
	/**
	 * Next page to request for getWorkRoomWorks. It goes up by one after each response that has an
	 * item list.
	 */
	private int pageIndex = 1;

	private boolean hasMore = true;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_workroom_work_hotsort_list,
				null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = this.getActivity();
		initViews();
		// initViews has to run first, because it assigns the views and listeners that loading
		// uses.
		refreshListView.setRefreshing();
	}

	private void initViews() {
		connectView = getView().findViewById(R.id.connect_view);
		connectView.findViewById(R.id.reflash).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hasMore = true;
						// Resets both flags so the retried load starts at page 1 and replaces the
						// list instead of appending to it.
						pageIndex=1;
						refreshListView.setRefreshing();
					}
				});

		refreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.list);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getrefreshableView();
		refreshListView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		adapter = new WorkRoomWorkAdapter();
		listView.setAdapter(adapter);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		hasMore = true;
		loadData();
	}

	private void loadData() {
		// Once a page has come back empty, load-more only shows a toast and stops the footer
		// spinner until the next refresh.
		if (!hasMore) {
			showToast(R.string.no_more_data);
			listView.resetLoading();
			return;
		}
		// Hidden before the network check so that a successful retry removes the reconnect view.
		connectView.setVisibility(View.GONE);
		if (!NetToolUtil.isNetworkAvailable(context)) {
			connectView.setVisibility(View.VISIBLE);
			items.clear();
			adapter.notifyDataSetChanged();
			refreshListView.onRefreshComplete();
			showNetError();
		} else {
			ServiceRegistry.getUpdateChecker().getWorkRoomWorks(pageIndex, new ValueCallback2<WorkRoomWorkListResult>() {
				@Override
				public boolean isCancelled() {
					return !isAdded();
				}

				@Override
				public void onSuccess2(WorkRoomWorkListResult result) {
					// A result that arrives after the fragment is detached is dropped, because
					// every step below touches its views.
					if (!isAdded()) {
						return;
					}
					listView.resetLoading();
					refreshListView.onRefreshComplete();
					// A null result or item list leaves the rows, pageIndex and hasMore as they
					// were, but the spinners above have already stopped.
					if (result != null && result.items != null) {
						if (result.items.size() > 0) {
							hasMore = true;
						} else {
							hasMore = false;
						}
						pageIndex++;
						// pageIndex is 2 only right after page 1 has loaded. The old rows are
						// cleared then, so a refresh replaces them while load-more appends.
						if (pageIndex == 2) {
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
	 * Binds rows straight from the fragment's items list, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	class WorkRoomWorkAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public PersonalWorksSummary getItemAt(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Declared final so the click listener set below opens the item bound at this moment.
			// A recycled row gets a new listener each time it is bound.
			final PersonalWorksSummary summary;
			WorkRoomWorkHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_workroom_work_hot_list, null);
				holder = new WorkRoomWorkHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.typeView = (TextView) convertView.findViewById(R.id.type);
				holder.numberView = (TextView) convertView.findViewById(R.id.number);
				holder.downloadView = (TextView) convertView.findViewById(R.id.download_number);
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.commendView = (TextView) convertView.findViewById(R.id.commend);
				convertView.setTag(holder);
			} else
				holder = (WorkRoomWorkHolder) convertView.getTag();
			try {
				summary = getItemAt(position);
				if (summary != null) {
					//处理皮肤图标显示样式
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
					if(summary.baseTypeId == McResourceBaseTypeEnums.Skin.getCode()){
						lp.width=DensityUtil.dip2px(getActivity(), 70.0F);
						lp.height=DensityUtil.dip2px(getActivity(), 70.0F);
					}else{
						lp.width=DensityUtil.dip2px(getActivity(), 110.0F);
						lp.height=DensityUtil.dip2px(getActivity(), 65.0F);
					}
					if (!StringUtil.isEmpty(summary.coverImage)) {
						// The cover image is loaded with its URL as given, and only when it is not
						// empty.
						ImageLoader.displayImageFlagged(context,summary.coverImage, holder.iconView, true);
					}
					holder.titleView.setText(summary.title);
					// The rank is position plus one, so position 0 shows "1" on the
					// workroom_round1 background, and position 3 and beyond share the normal
					// background.
					holder.numberView.setText(""+(position+1));
					// Every case sets a background, so a recycled row does not keep the badge of
					// its earlier rank.
					switch (position) {
						case 0:
							setBackgroundCompat(holder.numberView,getResources().getDrawable(R.drawable.workroom_round1));
							break;
						case 1:
							setBackgroundCompat(holder.numberView,getResources().getDrawable(R.drawable.workroom_round2));
							break;
						case 2:
							setBackgroundCompat(holder.numberView,getResources().getDrawable(R.drawable.workroom_round3));
							break;
						default:
							setBackgroundCompat(holder.numberView,getResources().getDrawable(R.drawable.workroom_roundnormal));
							break;
					}
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//到资源详情页
							ResourceDetailActivity.openDetailFromFragment(WorkRoomWorkListFragment.this,summary.baseTypeId,summary.id,summary.resourcesId);
						}
					});
					// The empty-string branches here and below clear text left over from a
					// recycled row when the field is null.
					if(summary.mcType!=null){
						holder.typeView.setText(summary.mcType.getTypeName());
					}else{
						holder.typeView.setText("");
					}
					// The download count comes from the total in statDl, formatted by GameUtils,
					// and is blank when statDl is null.
					holder.downloadView.setText(summary.statDl == null ? "" : GameUtils.formatDownloadCount(summary.statDl.getTotalCount()));
					holder.commendView.setText(summary.briefDesc);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the row position.
			return position;
		}

		class WorkRoomWorkHolder {
			TextView titleView;
			TextView numberView;
			TextView typeView;
			TextView downloadView;
			ImageView iconView;
			TextView commendView;
		}
	}

	//兼容低版本的background处理
	private void setBackgroundCompat(TextView backgroupView,Drawable drawable){
		// setBackground exists only from API level 16, so older devices use setBackgroundDrawable
		// instead.
		if(Build.VERSION.SDK_INT>=16){
			backgroupView.setBackground(drawable);
		}else{
			backgroupView.setBackgroundDrawable(drawable);
		}
	}
}
