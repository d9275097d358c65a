/*
 * Shows a related-videos list that the host supplies through setVideos, and passes each tapped
 * video to the host activity when it implements OnVideoSelectedListener. The listener is held only
 * between attach and detach, so taps after detaching are ignored.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;

public class RelateVideosFragment extends BaseLoadingFragment {

	LinearLayout tagContainer;
	ListView recommendList;

	VideoListAdapter2 adapter;
	ArrayList<VideoSimpleInfo> videos;
	OnVideoSelectedListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof OnVideoSelectedListener) {
			listener = (OnVideoSelectedListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Ignored until the fragment is added, and it needs the views created in onCreateView. The
	 * list is sized to fit every row, 87dp each, so 4 videos give 348dp and null gives 0.
	 */
	public void setVideos(ArrayList<VideoSimpleInfo> videos) {
		if (!isAdded()){
			return;
		}

		this.videos = videos;
		
		int size = this.videos != null ? this.videos.size() : 0;
		int height = DisplayUtil.dip2px(getActivity(), 87)*size;
		ViewGroup.LayoutParams lp = recommendList.getLayoutParams();
		lp.height = height;
		recommendList.setLayoutParams(lp);
		
		adapter.setVideos(this.videos);
	}

	public void onVideoClicked(VideoSimpleInfo video) {
		if (!isAdded()){
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_video_recommend, container, false);

		tagContainer = (LinearLayout) root.findViewById(R.id.video_tag_container);
		recommendList = (ListView) root.findViewById(R.id.list_recommend_videos);

		adapter = new VideoListAdapter2();
		recommendList.setAdapter(adapter);
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StatisticsUtil.onEvent(getActivity(), "click_relate_videos_item", "");
				if (listener != null) {
					// Reads the tapped video by position from the list last passed to setVideos.
					listener.onVideoPicked(videos.get(position));
				}
			}
		});

		return root;
	}

	public interface OnVideoSelectedListener {
		void onVideoPicked(VideoSimpleInfo video);
	}
}
