/*
 * Binds a list of VideoModel items to feed rows. getView inflates the row layout only when no
 * recycled view is offered and caches its child views in a ViewHolder stored as the view's tag. It
 * then fills each field from the video at that position. The showEditControls flag, fixed at
 * construction, switches rows between two modes. The public mode shows the author. The owner mode
 * shows a private label and an edit button that opens a VideoOptionsDropdown, passing it the two
 * listeners given to the constructor.
 */
package com.norratia.android.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.util.MediaUtils;
import com.norratia.android.media.FontLoader;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.popup.VideoOptionsDropdown;
import com.norratia.android.ui.task.UserLoadCallbacks;
import com.norratia.android.ui.task.VideoPrivacyTask;
import com.norratia.android.ui.views.LikeUnlikeButton;
import com.squareup.picasso.SharedPicasso;

import java.util.List;

/**
 * Extends the raw ArrayAdapter, but getCount, getItem and getItemId read this class's own videos
 * field.
 */
public final class VideoFeedAdapter extends ArrayAdapter {
	/**
	 * The same list object that is passed to the superclass; getCount and getView read it
	 * directly, so its size at call time decides how many rows exist.
	 */
	private List<VideoModel> videos;
	Context context;
	/**
	 * Set only by the constructor, so every row from one adapter uses the same mode; that is why
	 * the layout weights changed in owner mode are never set back.
	 */
	private boolean showEditControls = false;
	private VideoPrivacyTask.VideoPrivacyListener actionListener;
    private UserLoadCallbacks.UserLoadListener dropdownCallback;
	
	public VideoFeedAdapter(Context ctx, List<VideoModel> videos,
					 boolean showEditControls,
                     VideoPrivacyTask.VideoPrivacyListener actionListener,
                     UserLoadCallbacks.UserLoadListener dropdownCallback) {
		super(ctx, 0, videos);
		this.videos = videos;
		this.context = ctx;
		this.showEditControls = showEditControls;
		this.actionListener = actionListener;
        this.dropdownCallback = dropdownCallback;
	}

	/**
	 * Returns null for any index outside the list instead of throwing; getItem relies on this.
	 */
	public VideoModel getVideo(int position) {
		return (position >= 0 && position < videos.size() ? videos.get(position)
				: null);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	@Override
	public long getItemId(int position) {
		// Derived from the hash of the video_id string, so the id follows the video rather than
		// its position; unlike getItem, an out-of-range position throws here.
		return videos.get(position).video_id.hashCode();
	}
	
	/**
	 * Holds one row's child views, so they are looked up once when the row is inflated and reused
	 * on every later bind.
	 */
	static final class ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView uploadedView;
        TextView privateTextView;
        View voiceOverlayView;
        TextView durationView;
        TextView viewsView;
        LikeUnlikeButton likesButton;
        TextView commentsView;
        ImageView editVideoView;
        View editVideoTouchBox;
        ImageView thumbnailView;
        TextView featuredBadgeView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
			// The layout is resolved by name at runtime. Because it is inflated with a null
			// parent, the XML root's layout attributes are not applied.
			convertView = layoutInflater.inflate( MediaUtils.getResourceId("layout", "z_norratia_feed_video_item"), null);
							
			holder = new ViewHolder();
    		holder.titleView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "title"));
    		holder.authorView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "author"));
    		holder.uploadedView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "uploaded"));
            holder.privateTextView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "privateText"));
    		holder.voiceOverlayView = convertView.findViewById(MediaUtils.getResourceId("id", "voiceOverlay"));
    		holder.durationView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "duration"));
    		holder.viewsView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "views"));
    		holder.likesButton = (LikeUnlikeButton) convertView.findViewById(MediaUtils.getResourceId("id", "likes"));
    		holder.commentsView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "comments"));
    		holder.editVideoView = (ImageView) convertView.findViewById(MediaUtils.getResourceId("id", "editVideo"));
            holder.editVideoTouchBox = convertView.findViewById(MediaUtils.getResourceId("id", "editVideoTouchBox"));
    		holder.thumbnailView = (ImageView) convertView.findViewById(MediaUtils.getResourceId("id", "thumbnail"));
            holder.featuredBadgeView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "featuredBadge"));

    		convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that the inflate branch attached.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final VideoModel video = videos.get(position);

		TextView titleView = holder.titleView;
        titleView.setText(video.title);
        // The typeface is applied, and the title set selected, only when the font loads; otherwise
        // the layout's own typeface stays.
        Typeface typeface = FontLoader.loadTypeface(FontLoader.FontStyle.REGULAR);
        if (typeface != null) {
            titleView.setTypeface(typeface);
            titleView.setSelected(true);
        }

        TextView authorView = holder.authorView;
        // Owner mode never shows the author. A missing user or username also clears the text, so a
        // recycled row does not keep the previous author.
        if (video.user != null && video.user.username != null && !showEditControls) {
            authorView.setText(String.format(MediaUtils.getStringResource("norratiaAuthoredBy"), video.user.username));
        } else {
            authorView.setText(null);
        }

        TextView uploadedView = holder.uploadedView;
        uploadedView.setText(DisplayFormatter.formatTimeAgo(video.upload_time));

        TextView privateTextView = holder.privateTextView;
        // The private label appears only in owner mode for a private video; null clears it in
        // every other case.
        privateTextView.setText((showEditControls && video.user_private ? MediaUtils.getStringResource("norratiaPrivate") : null));

        // In owner mode the private label takes the free width (weight 1, width 0), and the author
        // view, which is empty here, stops claiming any of it.
        if (showEditControls) {
            LinearLayout.LayoutParams authorParams = (LinearLayout.LayoutParams) authorView.getLayoutParams();
            authorParams.weight = 0.0f;
            authorView.setLayoutParams(authorParams);

            LinearLayout.LayoutParams privateParams = (LinearLayout.LayoutParams) privateTextView.getLayoutParams();
            privateParams.weight = 1.0f;
            privateParams.width = 0;
            privateTextView.setLayoutParams(privateParams);
        }

        View voiceOverlayView = holder.voiceOverlayView;
        if (video.voice_overlay) {
            voiceOverlayView.setVisibility(View.VISIBLE);
        } else {
            voiceOverlayView.setVisibility(View.GONE);
        }

        View featuredBadgeView = holder.featuredBadgeView;
        if (video.featured) {
            featuredBadgeView.setVisibility(View.VISIBLE);
        } else {
            featuredBadgeView.setVisibility(View.GONE);
        }

        TextView durationView = holder.durationView;
        durationView.setText(DisplayFormatter.formatDuration(video.duration));

        TextView viewsView = holder.viewsView;
        // Two leading spaces are prepended to the formatted count, the same as for the comment
        // count below.
        viewsView.setText("  " + DisplayFormatter.formatCount(video.view_count));

        LikeUnlikeButton likesButton = holder.likesButton;
        // The like button is handed the whole video rather than a preformatted count.
        likesButton.setVideo(video);

        TextView commentsView = holder.commentsView;
        commentsView.setText("  " + DisplayFormatter.formatCount(video.comment_count));

        final View editVideoTouchBox = holder.editVideoTouchBox;
        final ImageView editVideo = holder.editVideoView;
        // The listener is set again on every bind, so the dropdown opens for the video now in this
        // row rather than the one a recycled view first showed.
        if (showEditControls) {
            editVideo.setVisibility(View.VISIBLE);
            editVideoTouchBox.setVisibility(View.VISIBLE);
            editVideoTouchBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VideoOptionsDropdown dropdown = new VideoOptionsDropdown(
                                    context,
                                    video,
                                    actionListener,
                                    dropdownCallback);
                            // The dropdown is anchored to the edit icon, not to the touch box that
                            // receives the tap.
                            dropdown.showAsDropDown(editVideo);
                        }
                    }
            );
        } else {
            // In public mode both views are hidden and no click listener is set on the touch box.
            editVideo.setVisibility(View.GONE);
            editVideoTouchBox.setVisibility(View.GONE);
        }

        ImageView thumbnailView = holder.thumbnailView;
        // The thumbnail request is tagged with the video id and shows the placeholder drawable
        // until the image arrives; video.thumbnails must be non-null here.
        SharedPicasso.with(context).
                load(video.thumbnails.regular).
                tag(video.video_id).
                placeholder(MediaUtils.getResourceId("drawable", "norratia_thumbnail_placeholder")).
                into(thumbnailView);

		return convertView;
	}
}
