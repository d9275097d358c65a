/*
 * Supplies list rows for a list of video group items, inflating a video row layout once per row
 * and caching its child views in a ViewHolder kept as the row's tag. The count comes from the list
 * given to the constructor or to setVideoList. Each row shows the alias name or video title,
 * introduction, cover, view count and publish date, flags the row whose video id matches the
 * selected id, and switches text colors when the play history records the video as played.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.video.VideoGroupItemInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.util.DateFormatUtils;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

	/**
	 * Rows whose video id equals this value show the current-video flag.
	 */
	private long selectedVideoId = 0;
	private boolean markReadEnabled = true;
	private ArrayList<VideoGroupItemInfo> videoList;
	public VideoListAdapter() {
	}

	public VideoListAdapter(long videoId,ArrayList<VideoGroupItemInfo> videoList) {
		this.selectedVideoId = videoId;
		this.videoList = videoList;
	}
	/**
	 * Notifying here makes the list redraw with the new items; passing null empties it, since
	 * getCount then reports 0.
	 */
	public void setVideoList(ArrayList<VideoGroupItemInfo> videoList) {
		this.videoList = videoList;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return videoList != null ? videoList.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a fresh row needs inflating and holder setup; a recycled convertView already
		// carries its holder as tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_video_simple, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.coverImage = (ImageView) convertView.findViewById(R.id.img_video_cover);
			holder.titleView = (TextView) convertView.findViewById(R.id.txt_video_title);
			holder.introductionView = (TextView) convertView.findViewById(R.id.txt_video_introduction);
			holder.viewersView = (TextView) convertView.findViewById(R.id.txt_video_viewers);
			holder.publishTimeView = (TextView) convertView.findViewById(R.id.txt_video_publish_time);
			holder.currentFlagView = convertView.findViewById(R.id.img_current_video_flag);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		VideoGroupItemInfo groupItem = videoList.get(position);
		VideoSimpleInfo videoInfo = groupItem.article;
		if(videoInfo!=null){
			// A non-empty alias name wins over the article title.
			holder.titleView.setText(!TextUtils.isEmpty(groupItem.aliasName)?groupItem.aliasName:videoInfo.title);
			holder.introductionView.setText(videoInfo.introduction);
			if (!TextUtils.isEmpty(videoInfo.coverImage)) {
				ImageLoader.displayImageFlagged(parent.getContext(), videoInfo.coverImage, holder.coverImage, true);
			} else {
				// A transparent drawable clears any cover left from a recycled row.
				holder.coverImage.setImageDrawable(new ColorDrawable(0));
			}
			holder.viewersView.setText(GameUtils.formatCount(videoInfo.statPv.totalCount, "%s"));
			holder.publishTimeView.setText(DateFormatUtils.formatDateLabel(videoInfo.publishTime));
			// INVISIBLE rather than GONE keeps the flag's space, so the selected row's layout does
			// not shift.
			holder.currentFlagView.setVisibility(videoInfo.id==selectedVideoId?View.VISIBLE:View.INVISIBLE);
			// Every branch sets both colors, because a recycled row would otherwise keep the
			// colors of its previous item.
			if (markReadEnabled) {
				if (VideoPlayHistory.getInstance().isPlayed(videoInfo.id)) {
					holder.titleView.setTextColor(parent.getResources().getColor(R.color.headline_list_item_title_color_marked_read));
					holder.introductionView.setTextColor(parent.getResources().getColor(R.color.headline_list_item_introduction_color_marked_read));
				} else {
					holder.titleView.setTextColor(parent.getResources().getColor(R.color.headline_list_item_title_color));
					holder.introductionView.setTextColor(parent.getResources().getColor(R.color.headline_list_item_introduction_color));
				}
			} else {
				holder.titleView.setTextColor(parent.getResources().getColor(R.color.headline_list_item_title_color));
				holder.introductionView.setTextColor(parent.getResources().getColor(R.color.headline_list_item_introduction_color));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView coverImage;
		TextView titleView;
		TextView introductionView;
		TextView viewersView;
		TextView publishTimeView;
		View currentFlagView;
	}

}
