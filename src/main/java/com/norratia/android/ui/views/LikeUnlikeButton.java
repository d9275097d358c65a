package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.adapter.ShadeOnTouchListener;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.task.LikeTask;

/**
 * Toggle button that flips the bound video's like state on each click and starts a like or unlike
 * request.
 */
public class LikeUnlikeButton extends ToggleButton {

	private VideoModel video;
	private LikeTask likeTask;
	private LikeTask.LikeListener likeTaskListener;
	private View.OnClickListener userClickListener;

	/**
	 * Instantiates a new like unlike button.
	 * 
	 * @param context
	 *            the context
	 */
	public LikeUnlikeButton(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Instantiates a new like unlike button.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public LikeUnlikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * Instantiates a new like unlike button
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public LikeUnlikeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		final LikeUnlikeButton owner = this;
		// The internal listener is installed through super; the public setOnClickListener only
		// stores the caller's listener, which runs first on each click.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (owner.userClickListener != null) {
					owner.userClickListener.onClick(v);
				}

				if (owner.video != null) {
					// A pending request is cancelled so that fast repeated taps leave only the
					// last state's request running.
					if (owner.likeTask != null) {
						owner.likeTask.cancel(true);
					}

					// Toggle the video model and update the text
					owner.video.is_user_liking = !owner.video.is_user_liking;
					owner.setChecked(owner.video.is_user_liking);

					// Update model and do tasks
					if (owner.isChecked()) {
						owner.video.like_count++;
						owner.likeTask = new LikeTask(owner.likeTaskListener,
								LikeTask.LikeAction.LIKE);
					} else {
						owner.video.like_count--;
						owner.likeTask = new LikeTask(owner.likeTaskListener,
								LikeTask.LikeAction.UNLIKE);
					}
					owner.likeTask.execute(owner.video.video_id);
				}
			}
		});
		super.setOnTouchListener(new ShadeOnTouchListener());
		// Hidden until setVideo receives a non-null video.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the like unlike task listener.
	 * 
	 * @param listener
	 *            the new like unlike task listener
	 */
	public void setLikeUnlikeTaskListener(LikeTask.LikeListener listener) {
		this.likeTaskListener = listener;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.userClickListener = listener;
	}

	/**
	 * Set the video model that this button will be associated with
	 * 
	 * @param video
	 *            the new video
	 */
	public void setVideo(VideoModel video) {
		// Cleared first so clicks do nothing while the texts are rebuilt, and stay inert if
		// anything below throws.
		this.video = null;
		if (null != video) {
			// Both labels are built from the current count. For example, a liked video with 10
			// likes shows 10 when on and 9 when off; an unliked one with 10 shows 11 when on.
			if (video.is_user_liking) {
				setTextOn("  " + DisplayFormatter.formatCount(video.like_count));
				setTextOff("  "
						+ DisplayFormatter.formatCount(video.like_count - 1));
				setChecked(true);
			} else {
				setTextOn("  "
						+ DisplayFormatter.formatCount(video.like_count + 1));
				setTextOff("  " + DisplayFormatter.formatCount(video.like_count));
				setChecked(false);
			}
			// if any errors were thrown above this.video will still be null
			this.video = video;
			setVisibility(View.VISIBLE);
		}
	}

}
