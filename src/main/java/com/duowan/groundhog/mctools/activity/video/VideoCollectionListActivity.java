/*
 * Shows video collections in a two-column grid, loading 12 per page as the last item scrolls into
 * view, and opens a collection's lead video on tap. The loading and finished flags are shared by
 * the scroll listener and the request callbacks. They prevent overlapping requests and stop
 * loading after an empty or short page. Holders read their data from groups by adapter position.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.headlines.HeadlineNavigator;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.video.VideoGroupInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.result.VideoApiResultWrapper;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;

public class VideoCollectionListActivity extends BaseActionBarActivity {
	RecyclerView recyclerView;
	GroupAdapter adapter;

	final ArrayList<VideoGroupInfo> groups = new ArrayList<>();
	/**
	 * Cleared in onDestroy so late callbacks return without touching state.
	 */
	Context activityContext;
	boolean loading = false;
	boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_collection_list);
		activityContext = this;

		setTitleText("合辑");

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		adapter = new GroupAdapter();
		recyclerView.setAdapter(adapter);
		final int margin = DisplayUtil.dip2px(this, 10);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int pos = parent.getChildAdapterPosition(view);
				// Even positions are the left column and odd the right. Each cell gets half the
				// margin on its inner side, so two halves meet to form one full margin between the
				// columns, with none at the outer edges.
				if (pos % 2 == 0) {
					outRect.set(0, margin / 2, margin / 2, margin / 2);
				} else {
					outRect.set(margin / 2, margin / 2, 0, margin / 2);
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				final GridLayoutManager layoutManager = (GridLayoutManager) VideoCollectionListActivity.this.recyclerView.getLayoutManager();
				int position = layoutManager.findLastVisibleItemPosition();
				// Fires whenever the last group is on screen; the flags in loadGroups keep this
				// from repeating requests.
				if (position == groups.size() - 1) {
					loadGroups();
				}
			}
		});

		loadGroups();
	}

	void loadGroups() {
		if (loading || finished)
			return;

		loading = true;
		final int perPageSize = 12;
		// For example, 24 groups already loaded / 12 + 1 = page 3.
		int page = groups.size() / perPageSize + 1;
		ServiceRegistry.getFeedbackService().getVideoGroups(page , perPageSize, 0, new
				ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>>() {
					@Override
					public boolean isCancelled() {
						return isFinishing();
					}

					@Override
					public void onSuccess2(VideoApiResultWrapper<ArrayList<VideoGroupInfo>> data) {
						if (activityContext == null)
							return;
						loading = false;
						if (data.items == null || data.items.isEmpty()) {
							finished = true;
							return;
						}

						// The old size is captured before appending so the insert notice starts at
						// the first new row, for example 12 existing plus 12 new inserts 12 rows
						// at position 12.
						int offset = groups.size();
						groups.addAll(data.items);

						adapter.notifyItemRangeInserted(offset, data.items.size());

						if (data.items.size() < perPageSize) {
							finished = true;
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						if (activityContext == null)
							return;
						loading = false;
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityContext = null;
	}

	class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder>{
		@Override
		public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(GroupViewHolder holder, int position) {
			bindHolder(holder, position);
		}

		public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(VideoCollectionListActivity.this);
			final View root = inflater.inflate(R.layout.item_grid_video_headline, parent, false);
			return new GroupViewHolder(root);
		}

		public void bindHolder(GroupViewHolder holder, int position) {
			// Holders are reused, so bind must set every view on each call.
			holder.bind(groups.get(position));
		}

		@Override
		public int getItemCount() {
			return groups.size();
		}
	}

	class GroupViewHolder extends RecyclerView.ViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView viewersView;
		TextView commentsView;
		TextView tagView;

		public GroupViewHolder(View itemView) {
			super(itemView);

			coverView = (ImageView) itemView.findViewById(R.id.img_video_cover);
			titleView = (TextView) itemView.findViewById(R.id.txt_video_title);
			viewersView = (TextView) itemView.findViewById(R.id.txt_video_viewers);
			commentsView = (TextView) itemView.findViewById(R.id.txt_video_comments);
			tagView = (TextView) itemView.findViewById(R.id.txt_video_tag);
			// The tag is always shown with the collection background; bind fills it with the
			// episode count.
			tagView.setVisibility(View.VISIBLE);
			tagView.setBackgroundResource(R.drawable.video_collection_tag_bg);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time so it matches the current list; a
					// collection without a lead article does nothing.
					VideoGroupInfo group = groups.get(getAdapterPosition());
					VideoSimpleInfo video = group.article;
					if (video != null) {
						StatisticsUtil.onEvent(VideoCollectionListActivity.this, "click_video_collections_item|" + groups.get(getAdapterPosition()).id, "");
						// A non-zero videoFlag opens the detail screen with the collection id;
						// zero opens the article through HeadlineNavigator.
						if(video.videoFlag != 0){
							VideoDetailActivity.startWithGroup(VideoCollectionListActivity.this, video.id, group.id);
						}else{
							HeadlineNavigator.getInstance().openWebDirections(VideoCollectionListActivity.this, (int)video.id,
									video.title, video.coverImage, video.typeId);
						}
					}
				}
			});
		}

		public void bind(VideoGroupInfo data) {
			if (!TextUtils.isEmpty(data.coverImage)) {
				ImageLoader.displayImageFlagged(VideoCollectionListActivity.this, data.coverImage, coverView, true);
			} else {
				// A transparent drawable replaces any cover left from the recycled holder's
				// previous item.
				coverView.setImageDrawable(new ColorDrawable(0));
			}

			titleView.setText(data.name);
			viewersView.setText(GameUtils.formatCount(data.pvCounts, "%s"));
			commentsView.setText(GameUtils.formatCount(data.commentCounts, "%s"));
			tagView.setText(String.format("共%d集", data.videoCounts));

			// The colour is set in both branches because a recycled holder may still show the
			// marked-read colour.
			if (VideoPlayHistory.getInstance().isPlayed(data.id)) {
				titleView.setTextColor(getResources().getColor(R.color.headline_list_item_title_color_marked_read));
			}else{
				titleView.setTextColor(getResources().getColor(R.color.headline_list_item_title_color));
			}
		}
	}
}
