/*
 * Binds a list of comment models to recycled list rows, each showing a letter badge tinted with
 * the user's profile colour, the author name, a relative post time, the comment text, and a delete
 * button. getView inflates a row once, caches its subviews in a CommentViewHolder stored as the
 * view's tag, and reuses that holder when the row is recycled. The adapter reads the caller's list
 * and the public deletableIds set directly, so changes to either show only when rows are next
 * bound.
 */
package com.norratia.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.media.util.MediaUtils;

import com.norratia.android.media.FontLoader;
import com.norratia.android.media.FontLoader.FontStyle;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.task.DeleteCommentTask;
import com.norratia.android.ui.task.DeleteCommentTask.CommentDeleteListener;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class CommentAdapter extends ArrayAdapter {

	private List<CommentModel> comments;
	private Context context;
	/**
	 * Comment ids in this set get a visible delete button; any other id hides it.
	 */
	public Set<String> deletableIds = new HashSet<String>();
	private CommentDeleteListener deleteListener;

	static final class CommentViewHolder {
		Button deleteButton;
		TextView authorView;
		TextView timeView;
		TextView textView;
		TextView letterView;
	}

	public CommentAdapter(Context context, List<CommentModel> comments, CommentDeleteListener deleteListener) {
		super(context, 0, comments);
		this.comments = comments;
		this.context = context;
		this.deleteListener = deleteListener;
	}

	/**
	 * Out-of-range positions return null instead of throwing, e.g. position 3 in a three-item
	 * list; getItem relies on this.
	 */
	public final CommentModel getComment(int position) {
		if (position >= 0 && position < comments.size()) {
			return comments.get(position);
		} else {
			return null;
		}
	}

	@Override
	public final int getCount() {
		return comments.size();
	}

	@Override
	public final Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public final long getItemId(int position) {
		// Unlike getItem this indexes the list directly, so an out-of-range position throws; the
		// id is the comment id string's hashCode.
		return comments.get(position).id.hashCode();
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final CommentViewHolder holder;
		// A fresh row is inflated and its subviews are looked up once; recycled rows reuse the
		// holder from the tag and skip the lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_feed_comment_item"), null);
			holder = new CommentViewHolder();
			holder.letterView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "userLetterBadge"));
			holder.authorView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "author"));
			holder.timeView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "postTime"));
			holder.textView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "commentText"));
            holder.deleteButton = (Button) convertView.findViewById(MediaUtils.getResourceId("id", "deleteComment"));
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		final CommentModel comment = comments.get(position);
		// A null entry leaves the row as it was inflated or last bound.
		if (comment != null) {
			// Grey is used when the comment has no user or the user's colour string can't be
			// parsed.
			int profileColor = Color.parseColor("#bbbbbb");
			if (comment.user != null) {
				// The badge shows the first character uppercased with English rules, e.g. "zed"
				// becomes "Z".
				holder.letterView.setText(comment.user.username.substring(0, 1).toUpperCase(Locale.ENGLISH));
				if (comment.user.profile_color != null) {
					try {
						profileColor = Color.parseColor(comment.user.profile_color);
					} catch (Exception e) {
						// swallow the error
					}
				}
				// mutate() gives this badge its own drawable state, so tinting it does not change
				// the badges of other rows that share the same background.
				holder.letterView.getBackground().mutate().setColorFilter(profileColor, PorterDuff.Mode.MULTIPLY);
				holder.letterView.setTypeface(FontLoader.loadTypeface(FontStyle.SEMIBOLD));
				holder.authorView.setText(comment.user.username);
				Typeface typeface = FontLoader.loadTypeface(FontStyle.REGULAR);
				// If the typeface can't be loaded the author keeps the default font and the
				// marquee selection is not turned on.
				if (typeface != null) {
					holder.authorView.setTypeface(typeface);
					//The following line ensures that we can marquee
					//If too much text is entered on the line, the text will scroll horizontally
					holder.authorView.setSelected(true);
				}
			} else {
				// Clearing badge and author stops a recycled row from showing the previous
				// comment's user.
				holder.letterView.setText("");
				holder.letterView.getBackground().mutate().setColorFilter(profileColor, PorterDuff.Mode.MULTIPLY);
				holder.authorView.setText("");
			}

			// A middle dot separates the time from the author name, e.g. " · " followed by the
			// formatted age.
			holder.timeView.setText(" \u00b7 " + DisplayFormatter.formatTimeAgo(comment.added_at));

			holder.textView.setText(comment.text);

            // The click listener is replaced on every bind so a recycled button always deletes the
            // comment of its current row.
            if (deletableIds.contains(comment.id)) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click starts a new DeleteCommentTask for the captured comment,
                        // reporting to the listener given to the constructor.
                        new DeleteCommentTask(deleteListener, comment).execute();
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
		}

		return convertView;
	}
}
