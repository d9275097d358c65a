/*
 * Shows a community screen: a pull-to-refresh list that lays forums out two per row, a header with
 * a new-reply tip and a horizontal strip of forums, and a banner ad in the footer. onRefresh
 * resets paging and starts three requests: the forum page, the strip and the reply count.
 * onLoadMore fetches the next page only while hasMore is set. The reply count is stored in
 * messageStore per user under type 3, and a broadcast receiver registered between onStart and
 * onStop triggers a fresh count fetch. Every network callback returns early once the fragment is
 * detached, so late replies never touch released views.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.message.MessageCenterHelper;
import com.duowan.groundhog.mctools.activity.message.MessageCommentAllReplyActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.OnLoadMoreListener;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.MessageCenterSystemReplyResult;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.ForumList;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own pull-down refresh listener and load-more listener, so both list gestures are
 * handled by onRefresh and onLoadMore below.
 */
public class AddCommunityFragment extends LazyLoadFragment implements OnRefreshListener2, OnLoadMoreListener {

	private TextView replyTips;
	private RelativeLayout footerView;
	private MainActivity mainActivity;
	private PullToRefreshListView refreshListView;
	private com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.MyListView listView;
	/**
	 * Flat list of every loaded page; ForumPlateAdapter reads it two entries per row.
	 */
	private ArrayList<Forum> forums = new ArrayList<Forum>();
	private ArrayList<Forum> vfansForums =new ArrayList<Forum>();
	View vfansLayout;
	private View headerView;
	LayoutInflater inflater;
	/**
	 * Next page number to request; it starts at 1 and rises only when a page comes back non-empty.
	 */
	private int pageIndex = 1;
	/**
	 * True only when the last page had exactly 20 items, the page size used in loadForumPage.
	 */
	private boolean hasMore = false;
	private ForumPlateAdapter plateAdapter;
	private boolean smallScreen;
	private LinearLayout connectView;
	private TextView connectDesc;
	private VFansAdapter vfansAdapter;
	private RecyclerView vfansRecyclerView;
	private MessageUpdateTimeCountsDao messageStore;
	private long userId;
	private int replyCount;
	/**
	 * Set when a network forum fetch starts; loadData uses it for its five-minute throttle.
	 */
	private long lastRefreshTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_community_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Screens narrower than 720 pixels get the compact row layout in
		// ForumPlateAdapter.getView.
		smallScreen = getResources().getDisplayMetrics().widthPixels < 720;
		mainActivity = (MainActivity) getActivity();
		inflater = LayoutInflater.from(mainActivity);
		userId=((MyApplication) getActivity().getApplicationContext()).getSsoUserId();
		messageStore=new MessageUpdateTimeCountsDao(getActivity());
		// Type 3 is the key that every reply-count read and write in this class uses, so the
		// receiver, refreshReplyTips and the tip all share one stored value.
		replyCount=MessageCenterHelper.getCounts(messageStore,userId,3);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the stored count on every resume makes a reset made elsewhere, such as the
		// tip click, show up on return.
		refreshReplyCount();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("duowan_action_umeng_custom_message");
		// Registered here and unregistered in onStop, so the receiver is live only while the
		// fragment is started.
		getActivity().registerReceiver(messageReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
	}

	private BroadcastReceiver messageReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the custom-message action with an int extra "type" of 3 leads to a count fetch;
			// other types are ignored.
			if(intent.getAction().equals("duowan_action_umeng_custom_message")){
				int type=intent.getIntExtra("type", -1);
				if(type==3){
					refreshReplyTips();
				}
			}
		}
	};
	
	/**
	 * Asks the server for replies between the stored update time and now; on success it persists
	 * the count and the server timestamp and then redraws the tip. Failures are ignored, and
	 * nothing happens for a user id of zero or less.
	 */
	private void refreshReplyTips() {
		userId=((MyApplication) getActivity().getApplicationContext()).getSsoUserId();
		if(userId<=0)return;
		final long endtime=System.currentTimeMillis();
		long starttime=MessageCenterHelper.getUpdateTime(messageStore, userId, 3L);
		ServiceRegistry.getMessageBus().getMessageCenterSystemReply(starttime,endtime, 3, new ValueCallback2<MessageCenterSystemReplyResult>() {
			
			@Override
			public void onSuccess2(MessageCenterSystemReplyResult value) {
				if(!isAdded())return;
				if (value == null || value.index == null) {
					return;
				}
				replyCount=value.index.counts;
				MessageCenterHelper.setCounts(messageStore, userId,3, replyCount);
				// Saving the server timestamp makes the next request start where this one ended.
				MessageCenterHelper.setUpdateTime(messageStore, userId,3L, value.timestamp);
				refreshReplyCount();
			}
			
			@Override
			public void onFailure(int errorCode, String error) {
			}
			
			@Override
			public boolean isCancelled() {
				return !isAdded();
			}
		});
	}

	@Override
	public boolean loadData(final boolean forceRefresh) {
		if(!forceRefresh){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mainActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							refreshListView.setRefreshing();
						}
					});
				}
			}, 100);
		}else{
			if (forums.size() == 0) {
				refreshListView.setRefreshing();
			} else {
				// 5分钟自动刷新一次
				if(System.currentTimeMillis()>=lastRefreshTime+1000*60*5){
					refreshListView.setRefreshing();
				}else{
					refreshReplyTips();
				}
			}
		}
		return true;
	}

	private void initViews() {
		connectView = (LinearLayout) getView().findViewById(R.id.connet_view);
		connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
		// The retry button reloads the current pageIndex rather than resetting to page 1.
		getView().findViewById(R.id.reflash).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadForumPage();
			}
		});
		
		headerView=inflater.inflate(R.layout.inflate_add_communitiy_header_view, null);
		replyTips = (TextView) headerView.findViewById(R.id.reply_tips);
		replyTips.setVisibility(View.GONE);
		replyTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mainActivity,MessageCommentAllReplyActivity.class);
				startActivity(intent);
				// After 100 ms the count is set to 0 and stored, so the tip stays hidden when
				// onResume re-reads it on return.
				replyTips.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setReplyCount(0);
						MessageCenterHelper.setCounts(messageStore, MyApplication.getInstance().getSsoUserId(), 3, replyCount);

						StatisticsUtil.onEvent(mainActivity,"m_reply_tips_click",null);
					}
				}, 100);
			}
		});
		
		vfansLayout =  headerView.findViewById(R.id.vfans_layout);
		ImageView moreIv=(ImageView)headerView.findViewById(R.id.more_iv);
		vfansRecyclerView =(RecyclerView)headerView.findViewById(R.id.vfans_recyclerview);
		moreIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls the strip by nearly one screen; on a 1080-pixel screen at density 3 that
				// is 1080 − 84 = 996 pixels.
				vfansRecyclerView.smoothScrollBy(DisplayUtil.getScreenWidth(mainActivity)-DisplayUtil.dip2px(mainActivity, 28), 0);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		vfansRecyclerView.setLayoutManager(layoutManager);
		// Eight dp converted to pixels, used by ItemSpacingDecoration as the left gap before every
		// item except the first.
		int spanCount = DisplayUtil.dip2px(getActivity(), 8);
		vfansRecyclerView.addItemDecoration(new ItemSpacingDecoration(spanCount));
		vfansAdapter=new VFansAdapter();
		vfansRecyclerView.setAdapter(vfansAdapter);
		
		refreshListView = (PullToRefreshListView) getView().findViewById(R.id.ptr_listview);
		listView = refreshListView.getrefreshableView();
		// The header and the footer are both attached before the adapter is set.
		listView.addHeaderView(headerView);
		initFooter();
		plateAdapter = new ForumPlateAdapter();
		listView.setAdapter(plateAdapter);
		refreshListView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
	}

	private void initFooter() {
		footerView = new RelativeLayout(mainActivity);
		listView.addFooterView(footerView);
		AdLoader loader = new AdLoader();
		// footerMargin is already 85 here because field initializers run at construction, before
		// any lifecycle method.
		loader.showBannerAd(this, mainActivity, footerMargin, footerView, 67, 10, 0, 10,10, 10f);
	}
	
	private void refreshReplyCount() {
		int counts=MessageCenterHelper.getCounts(messageStore, userId, 3);
		setReplyCount(counts);
	}

	/**
	 * Any count above zero shows the tip, e.g. 3 gives "3条新回帖"; zero or less hides it.
	 */
	private void setReplyCount(int counts){
		replyCount=counts;
		if(replyCount>0){
			replyTips.setText(String.format("%d条新回帖", replyCount));
			replyTips.setVisibility(View.VISIBLE);
		}else{
			replyTips.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks for page 1 with 50 entries and the argument 2, and does nothing when offline. The list
	 * is cleared before the result is applied, so an empty or null result empties the strip and
	 * hides it and its title.
	 */
	private void loadVFans() {
		if(NetToolUtil.isNetworkAvailable(mainActivity)){
			ServiceRegistry.getCacheStore().getForumListPaged(1, 50, 2,new ValueCallback2<ForumList>() {

				@Override
				public void onSuccess2(ForumList value) {
					if(!isAdded())return;
					vfansForums.clear();
					if(value!=null&&value.items!=null&&value.items.size()>0){
						vfansForums.addAll(value.items);
						getView().findViewById(R.id.vfans_title).setVisibility(View.VISIBLE);
						vfansLayout.setVisibility(View.VISIBLE);
					}else{
						getView().findViewById(R.id.vfans_title).setVisibility(View.GONE);
						vfansLayout.setVisibility(View.GONE);
					}
					vfansAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int errorCode, String error) {
					if(!isAdded())return;
					vfansLayout.setVisibility(View.GONE);
					getView().findViewById(R.id.vfans_title).setVisibility(View.GONE);
				}

				@Override
				public boolean isCancelled() {
					return !isAdded();
				}
			});
		}
	}
	
	/**
	 * Offline, it shows the connection view with the retry button. Online, it stamps
	 * lastRefreshTime and requests 20 forums at pageIndex; the callback appends the page, or
	 * replaces the list on page 1, then stops both loading indicators.
	 */
	private void loadForumPage() {
		refreshReplyCount();
		if (!NetToolUtil.isNetworkAvailable(mainActivity)) {
			showNetError();
			connectView.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.reflash).setVisibility(View.VISIBLE);
			if (connectDesc != null) {
				connectDesc.setText(mainActivity.getResources().getString(R.string.no_wifi_map));
			}
		} else {
			connectView.setVisibility(View.GONE);
			lastRefreshTime=System.currentTimeMillis();
			ServiceRegistry.getCacheStore().getForumList(pageIndex, 20, new ValueCallback2<ForumList>() {

				@Override
				public void onSuccess2(ForumList value) {
					if(!isAdded())return;
					// A full page suggests more may follow; 19 items, or a null result, ends
					// paging.
					hasMore = value != null && value.items != null && value.items.size() == 20;
					if (pageIndex == 1) {
						// Clearing happens on arrival rather than at refresh start, so the old
						// rows stay visible while the request is in flight.
						forums.clear();
					}
					if (value != null && value.items != null && value.items.size() > 0) {
						// An empty page leaves pageIndex unchanged, so the same page is requested
						// again next time.
						pageIndex++;
						forums.addAll(value.items);
					}
					plateAdapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();
					listView.resetLoading();
				}

				@Override
				public void onFailure(int errorCode, String error) {
					if(!isAdded())return;
					refreshReplyCount();
					refreshListView.onRefreshComplete();
					listView.resetLoading();
				}

				@Override
				public boolean isCancelled() {
					return !isAdded();
				}
			});
		}
	}
	
	@Override
	public void onLoadMore() {
		if (!NetToolUtil.isNetworkAvailable(mainActivity)) {
			refreshListView.onRefreshComplete();
			listView.resetLoading();
			ToastUtil.showToast(mainActivity.getApplicationContext(), R.string.connect_net);
		} else {
			if (hasMore) {
				loadForumPage();
			} else {
				listView.resetLoading();
			}
			refreshReplyTips();
		}
	}

	@Override
	public void onRefresh() {
		if (!NetToolUtil.isNetworkAvailable(mainActivity)) {
			refreshListView.onRefreshComplete();
			ToastUtil.showToast(mainActivity.getApplicationContext(), R.string.connect_net);
		} else {
			// hasMore is forced true here and then recomputed from the response in loadForumPage.
			pageIndex=1;
			hasMore = true;
			loadForumPage();
			loadVFans();
			refreshReplyTips();
		}
	}

	private int footerMargin = 85;

	/**
	 * 两个板块
	 * 
	 *
	 */
	class ForumPlateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Two forums per row, rounded up: 5 forums give (5 + 1) / 2 = 3 rows, the last with
			// only a left item.
			return forums == null ? 0 : (forums.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			return getForumPair(position);
		}

		/**
		 * Returns the forums at position × 2 and the next index, leaving null any slot past the
		 * end; with 5 forums, position 2 gives indices 4 and 5, so the right slot is null.
		 */
		public Forum[] getForumPair(int position) {
			Forum[] pairs = new Forum[2];
			if (forums == null || forums.size() <= 0) {
				return pairs;
			}
			int index1 = position * 2, index2 = index1 + 1;
			if (index1 >= 0 && index1 < forums.size()) {
				pairs[0] = forums.get(index1);
			}
			if (index2 >= 0 && index2 < forums.size()) {
				pairs[1] = forums.get(index2);
			}
			return pairs;
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Holders are kept in the view tag; smallScreen is fixed once onActivityCreated runs,
			// so recycled rows always match the layout being inflated.
			PlateRowHolder holder;
			if (view == null) {
				holder = new PlateRowHolder();
				view = inflater.inflate(smallScreen ? R.layout.item_community_post_plate_sm : R.layout.item_community_post_plate,
						null);
				holder.left = new PlateItemHolder(view.findViewById(R.id.plate_item1));
				holder.right = new PlateItemHolder(view.findViewById(R.id.plate_item2));
				view.setTag(holder);
			} else {
				holder = (PlateRowHolder) view.getTag();
			}

			Forum[] pairs = getForumPair(position);
			holder.left.bindForum(pairs[0]);
			holder.right.bindForum(pairs[1]);
			return view;
		}

		class PlateRowHolder {
			PlateItemHolder left, right;
		}

		/**
		 * The click listener is set once in the constructor but reads the forum field, which
		 * bindForum replaces on every bind, so a recycled row opens the forum it currently shows.
		 */
		class PlateItemHolder {
			View itemView;
			ImageView plateIcon;
			TextView contentView, countView, postTotalView;
			Forum forum;

			PlateItemHolder(View view) {
				itemView = view;
				plateIcon = (ImageView) view.findViewById(R.id.plate_icon);
				contentView = (TextView) view.findViewById(R.id.plate_content);
				countView = (TextView) view.findViewById(R.id.number);
				postTotalView = (TextView) view.findViewById(R.id.post_total_count);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openForum(forum);
						// Hides the unread badge right away; bindForum recomputes it on the next
						// bind.
						countView.setVisibility(View.GONE);
					}
				});
			}

			private void bindForum(Forum forum) {
				this.forum = forum;
				if (forum == null) {
					// INVISIBLE rather than GONE keeps the empty slot's space in the row.
					itemView.setVisibility(View.INVISIBLE);
				} else {
					itemView.setVisibility(View.VISIBLE);

					contentView.setText(forum.name);
					// Icon paths that do not start with "http" are treated as relative and
					// prefixed with the image host.
					if (forum.iconUrl != null && forum.iconUrl.startsWith("http")) {
						ImageLoader.displayCircle(mainActivity, forum.iconUrl, plateIcon, DisplayUtil.dip2px(mainActivity, 45), DisplayUtil.dip2px(
								mainActivity, 45), DisplayUtil.dip2px(mainActivity, 5));
					} else {
						ImageLoader.displayCircle(mainActivity, "http://img.cdn.example" + forum.iconUrl, plateIcon,
								DisplayUtil.dip2px(mainActivity, 45), DisplayUtil.dip2px(mainActivity, 45), DisplayUtil.dip2px(mainActivity, 5));
					}

					postTotalView.setText(String.format("%d个帖子", forum.tieCounts));
					// The badge count comes from ForumRecordStore and shows as "99+" above 99,
					// e.g. 150 displays "99+"; a count of zero or less hides the badge.
					int count = ForumRecordStore.getInstance().getRemainingTieCount(forum.id, System.currentTimeMillis(),
							forum.dailyTieCounts);
					countView.setText(count > 99 ? 99 + "+" : count + "");
					countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	class VFansAdapter extends RecyclerView.Adapter{

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			bindVFansHolder((VFansViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createVFansHolder(parent, viewType);
		}
		
		public VFansViewHolder createVFansHolder(ViewGroup parent, int viewType) {
			View bn = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_v_fans, parent, false);
			return new VFansViewHolder(bn);
		}
		
		public void bindVFansHolder(VFansViewHolder holder, int position) {
			// Shows at most the first four characters of the name, e.g. a six-character name loses
			// its last two.
			Forum forum = vfansForums.get(position);
			if (forum != null) {
				if (forum.iconUrl != null && forum.iconUrl.startsWith("http")) {
					ImageLoader.displayCircle(mainActivity, forum.iconUrl, holder.icon, DisplayUtil.dip2px(mainActivity, 45), DisplayUtil.dip2px(
							mainActivity, 45), -1);
				} else {
					ImageLoader.displayCircle(mainActivity, "http://img.cdn.example" + forum.iconUrl, holder.icon,
							DisplayUtil.dip2px(mainActivity, 45), DisplayUtil.dip2px(mainActivity, 45), -1);
				}
				holder.name.setText(forum.name.length()>4?forum.name.substring(0, 4):forum.name);
			}
		}

		@Override
		public int getItemCount() {
			return vfansForums==null?0:vfansForums.size();
		}
		
	}
	
	class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

		private int spacing = 0;

		public ItemSpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
			// Only items after the first get a left offset, so the spacing falls between items and
			// not before the first.
			if (itemPosition != 0) {
				outRect.left = spacing;
			}
		}

	}
	
	private class VFansViewHolder extends RecyclerView.ViewHolder {

		ImageView icon;
		TextView name;

		public VFansViewHolder(View itemView) {
			super(itemView);
			if (itemView != null) {
				icon = (ImageView) itemView.findViewById(R.id.icon);
				name = (TextView) itemView.findViewById(R.id.name);
				itemView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position is read at click time, so it matches the forum currently
						// bound to this holder.
						int pos = getPosition();
						Forum forum=vfansForums.get(pos);
						Intent intent=new Intent(mainActivity,VFansActivity.class);
						intent.putExtra("groupId", forum.id);
						startActivity(intent);
						
						Map<String, String> params = new HashMap<String, String>();
						// The event parameter combines name and id, e.g. a forum "Mods" with id 12
						// gives "Mods(12)".
						params.put("forum", String.format("%s(%d)", forum.name,forum.id));
						StatisticsUtil.onEvent(getActivity(), "mshe_vfan_click", params);
					}
				});
			}
		}
	}
	
	/**
	 * Opens ForumActivity with the forum, then records its id, update time and daily count in
	 * ForumRecordStore, the same store bindForum reads for the badge, and logs an event named
	 * after the forum. It does nothing for a null forum, which an empty row slot can hold.
	 */
	private void openForum(Forum forum) {
		if (forum != null) {
			Intent intent = new Intent(mainActivity, ForumActivity.class);
			intent.putExtra("forum", forum);
			startActivity(intent);
			
			ForumRecordStore.getInstance().recordTieCount(forum.id, forum.updatedTime, forum.dailyTieCounts);
			
			StatisticsUtil.onEvent(mainActivity, "add_community/" + forum.name, "");
		}
	}
}
