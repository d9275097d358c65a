/*
 * Binds a list of simple video records to rows showing cover, title, introduction, view count and
 * publish time. The row whose id equals the selected id gets the current-video flag, and when read
 * marking is on, videos found in the play history get the read colours. The list is replaced
 * through setVideos, which refreshes the view, and getView reuses rows through a ViewHolder stored
 * in each row's tag.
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
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.util.DateFormatUtils;

import java.util.ArrayList;

public class VideoListAdapter2 extends BaseAdapter {
	/**
	 * Id of the row that shows the current-video flag. It is 0 unless the two-argument constructor
	 * sets it, so by default a row is flagged only if its video id is 0.
	 */
	private long selectedVideoId = 0;
	/**
	 * When false, getView skips the play-history lookup and always uses the unread colours.
	 */
	private boolean readMarkEnabled = true;

	private ArrayList<VideoSimpleInfo> videos;

	public VideoListAdapter2() {
		super();
	}

	public VideoListAdapter2(long selectedVideoId, ArrayList<VideoSimpleInfo> videos) {
		super();
		this.selectedVideoId = selectedVideoId;
		this.videos = videos;
	}

	public void setReadMarkEnabled(boolean readMarkEnabled) {
		this.readMarkEnabled = readMarkEnabled;
	}

	public void setVideos(ArrayList<VideoSimpleInfo> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is asked for rows only while videos is non-null.
		return videos != null ? videos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_video_simple, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.img_video_cover);
			holder.title = (TextView) convertView.findViewById(R.id.txt_video_title);
			holder.introduction = (TextView) convertView.findViewById(R.id.txt_video_introduction);
			holder.viewers = (TextView) convertView.findViewById(R.id.txt_video_viewers);
			holder.publishTime = (TextView) convertView.findViewById(R.id.txt_video_publish_time);
			holder.currentFlag = convertView.findViewById(R.id.img_current_video_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cover, flag and text colours are set on every bind, in every branch, because a recycled
		// row still carries the values of the video it showed before.
		VideoSimpleInfo video = videos.get(position);
		holder.title.setText(video.title);
		holder.introduction.setText(video.introduction);
		if (!TextUtils.isEmpty(video.coverImage)) {
			ImageLoader.displayImageFlagged(parent.getContext(), video.coverImage, holder.cover, true);
		} else {
			// Clears any cover left from a recycled row when this video has none.
			holder.cover.setImageDrawable(new ColorDrawable(0)); // transparent background
		}
		// Reads statPv directly, so each video must carry non-null view statistics.
		holder.viewers.setText(GameUtils.formatCount(video.statPv.totalCount, ""));
		holder.publishTime.setText(DateFormatUtils.formatDateLabel(video.publishTime));
		// INVISIBLE rather than GONE keeps the row layout the same whether or not the flag shows.
		holder.currentFlag.setVisibility(video.id == selectedVideoId ? View.VISIBLE : View.INVISIBLE);
		if (readMarkEnabled) {
			boolean read = VideoPlayHistory.getInstance().isPlayed(video.id);
			if (read) {
				holder.title.setTextColor(parent.getResources().getColor(R.color.headline_list_item_title_color_marked_read));
				holder.introduction.setTextColor(parent.getResources().getColor(R.color.headline_list_item_introduction_color_marked_read));
			} else {
				holder.title.setTextColor(parent.getResources().getColor(R.color.headline_list_item_title_color));
				holder.introduction.setTextColor(parent.getResources().getColor(R.color.headline_list_item_introduction_color));
			}
		} else {
			holder.title.setTextColor(parent.getResources().getColor(R.color.headline_list_item_title_color));
			holder.introduction.setTextColor(parent.getResources().getColor(R.color.headline_list_item_introduction_color));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView introduction;
		TextView viewers;
		TextView publishTime;
		View currentFlag;
	}
}
