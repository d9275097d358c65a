/*
 * Shows the videos of one group in a list and pages more of them in from the feedback service as
 * the user scrolls near the end. The caller seeds the first pages through the newInstance
 * arguments. onCreate turns those into the list contents and the next page number, and loadMore
 * appends each fetched page to the same items list that backs the adapter. The loading and
 * loadedAll flags keep at most one request in flight and stop requests after a short or empty
 * page. Item picks and the close button are forwarded to the host activity when it implements
 * GroupVideosListener.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.video.VideoGroupInfo;
import com.selbezo.model.entity.video.VideoGroupItemInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.result.VideoApiResultWrapper;

import java.util.ArrayList;

public class GroupVideosFragment extends BaseLoadingFragment {
	ListView listView;
	VideoGroupInfo groupInfo;
	long currentVideoId;
	ArrayList<VideoGroupItemInfo> items = new ArrayList<VideoGroupItemInfo>();
	int pageSize;
	/**
	 * Number of the next page to request; onCreate sets it and each loadMore call that sends a
	 * request advances it by one.
	 */
	int pageIndex = 1;
	/**
	 * Set only when the host activity implements the interface and cleared in onDetach; every use
	 * checks it for null first.
	 */
	GroupVideosListener listener;
	boolean loading = false;
	boolean loadedAll = false;
	TextView titleView;
	/**
	 * page is the last page already contained in items, or zero or less when nothing is preloaded.
	 */
	public static GroupVideosFragment newInstance(long currentVideoId,
			VideoGroupInfo groupInfo,
			ArrayList<VideoGroupItemInfo> items, int pageSize,int page) {
		GroupVideosFragment f = new GroupVideosFragment();
		Bundle args = new Bundle();
		args.putLong("EXTRA_CURRENT_VIDEO_ID", currentVideoId);
		args.putSerializable("EXTRA_VIDEO_GROUP_INFO", groupInfo);
		args.putSerializable("EXTRA_VIDEO_GROUP_ITEMS", items);
		args.putInt("EXTRA_PAGE_SIZE", pageSize);
		args.putInt("EXTRA_PAGE_INDEX", page);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		groupInfo =(VideoGroupInfo) args.getSerializable("EXTRA_VIDEO_GROUP_INFO");
		@SuppressWarnings("unchecked")
		ArrayList<VideoGroupItemInfo> _items =(ArrayList<VideoGroupItemInfo>)args.getSerializable("EXTRA_VIDEO_GROUP_ITEMS");
		// Falls back to a page size of 1 when the argument is missing.
		pageSize = args.getInt("EXTRA_PAGE_SIZE", 1);
		currentVideoId = args.getLong("EXTRA_CURRENT_VIDEO_ID", 0);
		pageIndex = args.getInt("EXTRA_PAGE_INDEX", -1);
		// Passed items are kept only when a positive page came with them. Page 2 gives pageIndex 3
		// and keeps the items, while page 0 starts fetching at page 1 and drops them.
		if(pageIndex >0){
			pageIndex = pageIndex + 1;
			if(_items!=null)
			items.addAll(_items);
		}else{
			pageIndex = 1;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof GroupVideosListener) {
			listener = (GroupVideosListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_more_group_videos, container, false);
		listView = (ListView) v.findViewById(R.id.list_group_videos);
		
		// The adapter holds the same items list, so positions from the click listener index
		// straight into items.
		listView.setAdapter(new VideoListAdapter(currentVideoId, items));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos,
					long id) {
				onArticleClick(GroupVideosFragment.this.items.get(pos).article);
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisible, int count, int total) {
				// Fires when the last visible row is within one of the end. With 20 items, first
				// visible 12 and 7 visible, 19 >= 19, so a load starts. An empty list gives -1 and
				// loads on any scroll event; loadMore itself filters repeated calls.
				if((firstVisible + count) >= (items.size()-1)){
					loadMore();
				}
			}
		});
		titleView = (TextView) v.findViewById(R.id.txt_title);
		// Shows a count of 0 when no group info was passed.
		titleView.setText(String.format(getString(R.string.label_gather_group_videos_format), groupInfo!=null?groupInfo.videoCounts:0));
		v.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onCloseGroup(GroupVideosFragment.this);
				}
			}
		});
		return v;
	}

	void onArticleClick(VideoSimpleInfo article) {
		if (listener != null) {
			listener.onGatherVideoPicked(article, groupInfo.id);
		}
	}

	void loadMore() {
		if(loadedAll){
			return;
		}
		if (loading)
			return;
		loading = true;
		// Captured so that the short-page check compares against the size that was actually
		// requested.
		final int oldPageSize = pageSize;
		// Sends the current page number and advances it before the response arrives.
		ServiceRegistry.getFeedbackService().getVideoGroupItems(groupInfo.id, pageIndex++, pageSize,0L, new ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>>() {

			@Override
			public boolean isCancelled() {
				// Reports the callback as cancelled once the fragment is no longer added.
				return !isAdded();
			}

			@Override
			public void onSuccess2(
					VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>> result) {
				loading = false;
				if (result.items != null) {
					if(result.items.isEmpty()){
						loadedAll = true;
						return;
					}
					// A page shorter than requested is treated as the last one, but it is still
					// appended below.
					if(result.items.size() < oldPageSize){
						loadedAll = true;
					}
					items.addAll(result.items);
					((VideoListAdapter) listView.getAdapter())
							.setVideoList(items);
				} else {
					loadedAll = true;
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// Clears only the in-flight flag, so the next qualifying scroll sends another
				// request.
				loading = false;
			}
		});
	}

	public static interface GroupVideosListener {
		void onGatherVideoPicked(VideoSimpleInfo info, long groupId);

		void onCloseGroup(GroupVideosFragment f);
	}
}
