/*
 * Hosts a video's detail page in a scroll view. The view holds three child fragments found by ID
 * in the layout (video info, grouped videos and related videos), plus an ad banner.
 * onActivityCreated tells the grouped-videos child which video is selected and starts the ad
 * request. showDetail later fills every child from one VideoDetail result, picks which gathered
 * group to show, and then re-lays out the scroll view so the reader keeps their scroll position.
 * The ad banner is made visible only when the ad service returns an entry with an image, and
 * tapping it opens the ad's link.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.video.GatherGroupedVideo;
import com.selbezo.model.entity.video.VideoDetail;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StringUtil;

import java.util.List;

public class VideoDetailFragment extends BaseLoadingFragment {
	ScrollView scrollView;
	View adContainer;
	ImageView adImage;
	/**
	 * Group chosen by the last showDetail call whose result had gathered groups; other results
	 * leave it as it was.
	 */
	GatherGroupedVideo selectedGroup;
	public static VideoDetailFragment newInstance(long videoId, long groupedVideoId) {
		VideoDetailFragment f = new VideoDetailFragment();
		Bundle args = new Bundle();
		args.putLong("EXTRA_VIDEO_ID", videoId);
		args.putLong("EXTRA_PREFERRED_GROUPED_VIDEOS_ID", groupedVideoId);
		f.setArguments(args);
		return f;
	}

	private long getVideoId() {
		return getArguments().getLong("EXTRA_VIDEO_ID", 0);
	}
	
	private long getPreferredGroupId(){
		// -1 means no preference, and showDetail then uses the first group.
		return getArguments().getLong("EXTRA_PREFERRED_GROUPED_VIDEOS_ID", -1);
	}

	private VideoInfoFragment getVideoInfoFragment() {
		// Each child lookup returns null when the layout lacks that fragment, so every caller
		// checks before use.
		return (VideoInfoFragment) getChildFragmentManager().findFragmentById(
				R.id.video_info_fragment);
	}

	private GroupedVideosFragment getGroupedVideosFragment() {
		return (GroupedVideosFragment) getChildFragmentManager()
				.findFragmentById(R.id.video_collection_fragment);
	}

	private RelateVideosFragment getRelateVideosFragment() {
		return (RelateVideosFragment) getChildFragmentManager()
				.findFragmentById(R.id.video_recommend_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scrollView = (ScrollView) inflater.inflate(
				R.layout.video_detail_container, container, false);
		adContainer = scrollView.findViewById(R.id.ad_container);
		adImage = (ImageView) scrollView.findViewById(R.id.ad_image);
		scrollView.findViewById(R.id.ad_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adContainer.setVisibility(View.GONE);
			}
		});
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GroupedVideosFragment collection = getGroupedVideosFragment();
		if (collection != null) {
			collection.setSelectedVideoId(getVideoId());
		}
		loadAd();
	}

	public void showVideoInfo(VideoSimpleInfo info) {
		VideoInfoFragment f = getVideoInfoFragment();
		if (f != null) {
			f.showVideoInfo(info);
		}
	}

	public void showDetail(VideoDetail result) {
		// Results can arrive after the fragment has left its activity; the views and child manager
		// are not touched then.
		if(!isAdded()){
			return;
		}
		// Taken before the children change their content, because new content can change the
		// scroll view's height.
		int oldScrollY = scrollView.getScrollY();
		VideoInfoFragment videoInfo = getVideoInfoFragment();
		if (videoInfo != null) {
			videoInfo.showVideoInfo(result.article);
			videoInfo.setSourceInfo(result.videoInfo);
			videoInfo.showUserInfo(result.userSimple);
		}
		GroupedVideosFragment collection = getGroupedVideosFragment();
		if (collection != null) {
			GatherGroupedVideo preferredGroup = null;
			// Choosing the group: with groups whose ids are [5, 9], preference 9 selects the
			// second, while preference -1 or 7 falls back to the first (id 5). With no groups,
			// null is passed on and selectedGroup stays unchanged.
			if(result.gatherGroupVideos!=null&&!result.gatherGroupVideos.isEmpty()){
				long preferredGroupId = getPreferredGroupId();
				if(preferredGroupId!=-1){
					for(GatherGroupedVideo video : result.gatherGroupVideos){
						if(video.group.id == preferredGroupId){
							preferredGroup = video;
							break;
						}
					}
				}
				if(preferredGroup==null){
					preferredGroup = result.gatherGroupVideos.get(0);
				}
				selectedGroup = preferredGroup;
			}
			collection.showGatherVideos(preferredGroup,  result.page);
			collection.showSelectedVideos(result.selectGroup, result.selectGroupVideos);
			collection.showIndexVideos(result.indexGroupVideos);
			
			// When the selected, index and gathered lists are all empty, the banner's top margin
			// is dropped to 0.
			if((result.selectGroupVideos==null||result.selectGroupVideos.isEmpty())&&(result.indexGroupVideos==null||result.indexGroupVideos.isEmpty())&&(preferredGroup == null || preferredGroup.items == null || preferredGroup.items.isEmpty())){
				ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) adContainer.getLayoutParams();
				lp.topMargin = 0;
				adContainer.setLayoutParams(lp);
			}
		}
		RelateVideosFragment recommend = getRelateVideosFragment();
		// Related videos are updated only while that child is attached.
		if (recommend != null && recommend.isAdded()) {
			recommend.onVideoClicked(result.article);
			recommend.setVideos(result.relaVideos);
		}
		
		
		int width = scrollView.getWidth();
		int height = scrollView.getHeight();
		
		// Re-measure and lay out at the current size so the old scroll position can be restored
		scrollView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
		        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		int left = scrollView.getLeft();
		int right = scrollView.getRight();
		int top = scrollView.getTop();
		int bottom = scrollView.getBottom();
		
		scrollView.layout(left, top, right, bottom);
		// Applied after the new layout, because ScrollView clamps the offset against the current
		// content height.
		scrollView.setScrollY(oldScrollY);
	}
	
	
	void loadAd(){	
		// Every callback checks isAdded, because the response can arrive after the fragment is
		// detached.
		ServiceRegistry.getAdApi().loadAdDetail(49, 1, new ApiCallback<AdResult>() {
			@Override
			public void onSuccess(ApiResponse<AdResult> response) {
				if(!isAdded()){
					return;
				}
				List<AdInfo> list = response.getResult().getData();
				final AdInfo ad;
				// ad is assigned inside the condition after the list checks, so it is read only
				// from a non-empty list. The banner is shown only when that first entry has an
				// image URL; any other response leaves the banner's visibility unchanged.
				if(list != null && !list.isEmpty() && (ad = list.get(0))!=null && !TextUtils.isEmpty(ad.getImgUrl())){
					adContainer.setVisibility(View.VISIBLE);
					ImageLoader.displayImageFlagged(getActivity(), ad.getImgUrl(),
							adImage, true);
					adImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							openAd(ad);
						}
					});
				}
			}
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				if(!isAdded()){
					return;
				}
			}
			@Override
			public boolean isCancelled() {
				return !isAdded();
			}
		});
	}
	
	void openAd(AdInfo ad){
		// Nothing happens for a null ad or one without a target URL. Otherwise a stat is sent
		// before the URL is handed to the launcher's scheme handler.
		if(ad!=null){
            if(!StringUtil.isEmpty(ad.getOrgUrl())){
            	GameUtils.sendResourceStat(getActivity(), 2, ad.getId(), 300, 1);

            	McLauncherUtil.handleUrlScheme((Context) getActivity(), ad.getOrgUrl());
            }
		}
	}
	
	
	
}
