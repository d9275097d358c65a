/*
 * Shows a paged, pull-to-refresh ranking of workshops from the update-checker service, sorted by a
 * type picked in a dialog opened from the list header. Refresh, the retry button and a new sort
 * choice all reset page to 1 and hasMore to true before starting a load. Scrolling to the end
 * calls loadData without resetting anything. loadData requests the current page and sortType, and
 * each good response either replaces items (first page) or appends to it; the inner adapter then
 * draws those items with rank badges. requestSeq tags each request so that only the newest success
 * response is applied.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.VersionChooseDialog.VersionSelectListener;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.MyListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.OnLoadMoreListener;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.model.entity.workshop.WorkRoomListResult;
import com.selbezo.model.entity.workshop.WorkRoomSimpleItems;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HotWorkRoomRankFragment extends BaseLoadingFragment implements VersionSelectListener,OnRefreshListener2,OnLoadMoreListener {

	private PullToRefreshListView pullToRefreshList;
	private MyListView listView;
	private RankListAdapter rankAdapter;
	private View connectView;
	private VersionChooseDialog versionDialog;
	private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();
	/**
	 * Rows shown by RankListAdapter. A first-page response or a no-network first-page load clears
	 * it; later pages only append.
	 */
	private List<WorkRoomSimpleItems> items = new ArrayList<WorkRoomSimpleItems>();
	/**
	 * Next page to request. It starts at 1 and goes up after each success whose item list is
	 * non-null.
	 */
	private int page = 1;
	/**
	 * Goes false once a page comes back empty. loadData then refuses to request again until a
	 * reset sets it true.
	 */
	private boolean hasMore = true;
	private Context activity;
	/**
	 * Server sort code, 1, 2 or 3. onVersionSelected sets it from dialog position 0, 1 or 2; the
	 * default 1 matches the first entry being checked.
	 */
	private int sortType = 1;
	/**
	 * Raised by each loadData call that gets past the hasMore check. A success whose captured seq
	 * no longer matches is dropped: if request 3 is still running when a sort change starts
	 * request 4, the late result of 3 is ignored.
	 */
	private int requestSeq = 0;
	private Button checkRankButton;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_workroom_hotsort_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		initViews();
		// Starts the first load through the refresh path, so the page and hasMore defaults are
		// used.
		pullToRefreshList.setRefreshing();
	}

	private void initViews() {
		connectView = getView().findViewById(R.id.connect_view);
		// Retry button inside the no-network view. It restarts from page 1 the same way a
		// pull-down does.
		connectView.findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hasMore = true;
				page = 1;
				pullToRefreshList.setRefreshing();
			}
		});

		pullToRefreshList = (PullToRefreshListView) getView().findViewById(R.id.list);
		pullToRefreshList.setOnRefreshListener(this);
		listView = pullToRefreshList.getrefreshableView();
		pullToRefreshList.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		// The header goes on before setAdapter because older platform versions only accept header
		// views added before the adapter is set.
		initHeader();
		rankAdapter = new RankListAdapter();
		listView.setAdapter(rankAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Positions include the header row, so position 0 yields the header's data (null
				// here) rather than a workshop; the instanceof check skips it.
				Object item = listView.getItemAtPosition(position);
				if (item != null && item instanceof WorkRoomSimpleItems) {
					startActivity(new Intent(activity,
							WorkshopHomePageActivity.class).putExtra(
							"workshopId", ((WorkRoomSimpleItems) item).id));
				}
			}
		});

	}

	private void loadData() {
		// Once hasMore is false, a load-more only shows a toast and stops the footer spinner, so
		// no further request is sent.
		if (!hasMore) {
			showToast(R.string.no_more_data);
			listView.resetLoading();
			return;
		}
		// Hidden first, then shown again only on the no-network branch, so a retry that succeeds
		// leaves it hidden.
		connectView.setVisibility(View.GONE);
		final int seq = ++requestSeq;
		if (!NetToolUtil.isNetworkAvailable(activity)) {
			connectView.setVisibility(View.VISIBLE);
			// Only a first-page load clears the list, so a failed load-more keeps the rows already
			// shown.
			if (page == 1) {
				items.clear();
				rankAdapter.notifyDataSetChanged();
			}
			pullToRefreshList.onRefreshComplete();
			listView.resetLoading();
			showNetError();
		}else{
			ServiceRegistry.getUpdateChecker().getWorkRoomListFiltered(sortType, page, new ValueCallback2<WorkRoomListResult>() {
				@Override
				public boolean isCancelled() {
					return !isAdded();
				}
	
				@Override
				public void onSuccess2(WorkRoomListResult result) {
					// Drops the response if the fragment is detached or a newer request has
					// started since this one.
					if (!isAdded() || seq != requestSeq) {
						return;
					}
					listView.resetLoading();
					pullToRefreshList.onRefreshComplete();
					// A null result or null item list leaves page and hasMore unchanged; the
					// spinners are still stopped above.
					if (result != null && result.items!=null) {
						getView().findViewById(R.id.rank_layout).setVisibility(View.VISIBLE);
						// An empty page marks the end of the list, so the next load-more only
						// toasts.
						if (result.items.size() > 0) {
							hasMore = true;
						}else{
							hasMore = false;
						}
						
						// page is raised before the check below, so page == 2 means this response
						// was for page 1. For example, a refresh gets page 1, page becomes 2 and
						// the list is replaced; the next load-more gets page 2, page becomes 3 and
						// rows are appended.
						page ++;
						
						if (page == 2) {
							items.clear();
						}
						items.addAll(result.items);
						rankAdapter.notifyDataSetChanged();
					}
				}
	
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					// A failure does not change page or hasMore, so the next load asks for the
					// same page again.
					if (!isAdded()) {
						return;
					}
					ToastUtil.showToast(activity, errorMsg);
					pullToRefreshList.onRefreshComplete();
					listView.resetLoading();
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	@Override
	public void onRefresh() {
		// A pull-down always restarts from page 1 with hasMore reset.
		page = 1;
		hasMore = true;
		loadData();
	}

	private void showVersionDialog(ArrayList<VersionItem> items, int type) {
		// A new dialog is built on each open from the shared versionItems list, whose checked
		// flags show the current sort. Type 2 is passed through and comes back in
		// onVersionSelected.
		versionDialog = new VersionChooseDialog(activity, R.style.version_dialog, items, type);
		versionDialog.setListener(this);
		versionDialog.show();
	}
	
    private void initHeader(){
    	LayoutInflater from = LayoutInflater.from(getActivity());
		View headViewe = from.inflate(R.layout.inflate_workroom_header_view, null);
		// The header's version_layout is always hidden; only the check_rank button is used to open
		// the sort dialog.
		headViewe.findViewById(R.id.version_layout).setVisibility(View.GONE);
		checkRankButton = (Button) headViewe.findViewById(R.id.check_rank);
		checkRankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVersionDialog(versionItems, 2);
			}
		});
		initVersionItems();
		listView.addHeaderView(headViewe);	
    	
    }
    
    private void initVersionItems(){
    	// Clearing first keeps exactly three entries if this runs again. Only the first entry
    	// starts checked, matching sortType's default of 1.
    	versionItems.clear();
		VersionItem item = new VersionItem("总下载", true);
		VersionItem monthItem = new VersionItem("月下载", false);
		VersionItem weekItem = new VersionItem("周下载", false);
		versionItems.add(item);
		versionItems.add(monthItem);
		versionItems.add(weekItem);
    }
    
	@Override
	public void onVersionSelected(int type, int position, String version) {
		// Unchecks all entries, then checks the picked one, so the next dialog shows one choice.
		// position must index versionItems (0 to 2), or get throws.
		for (VersionItem item: versionItems) {
			item.checked = false;
		}
		versionItems.get(position).checked = true;
		switch (position) {
		case 0:
			sortType = 1;
			break;
		case 1:
			sortType = 2;
			break;
		case 2:
			sortType = 3;
			break;
		default:
			break;
		}
		// Resets paging so the new sort starts again from page 1.
		hasMore = true;
		page = 1;
		pullToRefreshList.setRefreshing();
		versionDialog.dismiss();
	}
	
	@SuppressWarnings("deprecation")
	private void setBackgroundCompat(TextView view, Drawable drawable) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
		// deprecated setBackgroundDrawable.
		if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		    view.setBackgroundDrawable(drawable);
		} else {
		    view.setBackground(drawable);
		}
	}
	
	/**
	 * Reads the fragment's items list directly. Adapter indices exclude the list header, so index
	 * 0 is the first workshop.
	 */
	class RankListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null? 0 : items.size();
		}

		@Override
		public Object getItem(int index) {
			return getRankItem(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}
		
		public WorkRoomSimpleItems getRankItem(int index){
			return items == null ? null :items.get(index);
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			// Row views are reused through a holder stored in the view's tag, so findViewById runs
			// only when a row is first inflated.
			RankItemViewHolder viewHolder;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_workroom_hotsort_list, null);
				viewHolder = new RankItemViewHolder();
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.number = (TextView) view.findViewById(R.id.number);
				viewHolder.fansCount = (TextView) view.findViewById(R.id.fans_num);
				viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
				viewHolder.hotCount = (TextView) view.findViewById(R.id.hot_num);
				viewHolder.brief = (TextView) view.findViewById(R.id.brief);
				view.setTag(viewHolder);
			}else {
				viewHolder = (RankItemViewHolder) view.getTag();
			}
			// Any exception while binding is printed, and the row is returned partly bound instead
			// of crashing the list.
			try {
				WorkRoomSimpleItems entity = getRankItem(index);
				if (entity != null) {
					if (!StringUtil.isEmpty(entity.iconUrl)) {
						// The stored icon URL is made absolute before loading, and loading happens
						// only when the URL is non-empty.
						ImageLoader.displayImageFlagged(activity, ImageLoader.toAbsoluteUrl(entity.iconUrl), viewHolder.icon,true);
					}
					viewHolder.title.setText(entity.name);
					viewHolder.fansCount.setText(entity.memberCounts + "");
					viewHolder.hotCount.setText(GameUtils.formatLongCount(Long.valueOf(entity.dlCounts), "%1$s"));
					// The rank shown is 1-based: index 0 is displayed as "1".
					viewHolder.number.setText((index+1) + "");
					viewHolder.brief.setText(entity.brief);
					
					// The first three ranks get their own badge drawables, and every other index
					// gets the normal one. The default branch also resets recycled rows that
					// earlier held a top-three badge.
					switch (index) {
					case 0:
						setBackgroundCompat(viewHolder.number, getResources().getDrawable(R.drawable.workroom_round1));
						break;
					case 1:
						setBackgroundCompat(viewHolder.number,getResources().getDrawable(R.drawable.workroom_round2));
						break;
					case 2:
						setBackgroundCompat(viewHolder.number, getResources().getDrawable(R.drawable.workroom_round3));
						break;
					default:
						setBackgroundCompat(viewHolder.number, getResources().getDrawable(R.drawable.workroom_roundnormal));
						break;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			return view;
		}

		class RankItemViewHolder {
			TextView number;
			TextView title;
			TextView fansCount;
			TextView hotCount;
			ImageView icon;
			TextView brief;
		}

	}

}
