/*
 * Binds notification models to recycled list rows: a background shaded by read state, a tinted
 * letter badge, text with bolded ranges, a fixed-width short age, and a thumbnail for
 * notifications that open a video. The constructor measures the timestamp width once and getView
 * applies it to every row. markSeen records ids in the adapter only, so a row can render as read
 * without changing its model.
 */
package com.norratia.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.util.MediaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.media.FontLoader;
import com.norratia.android.media.FontLoader.FontStyle;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.helpers.TypefaceSpan;
import com.squareup.picasso.SharedPicasso;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class NotificationAdapter extends ArrayAdapter {

	private List<NotificationModel> notifications;
	private Context context;
	/**
	 * Pixel width shared by all timestamp views, measured once in the constructor.
	 */
	private int timestampWidth;
    
    private HashSet<String> seenIds = new HashSet<String>();
    
    /**
     * The id takes effect only the next time its row is bound.
     */
    public void markSeen (String id) {
    	seenIds.add(id); 
    }

	static final class NotificationViewHolder {
		TextView textView;
		ImageView thumbnailView;
		TextView letterView;
		TextView timestampView;
	}

	public NotificationAdapter(Context context, List<NotificationModel> notifications) {
		super(context, 0, notifications);
		this.notifications = notifications;
		this.context = context;

		// Measures the months-short age string formatted with 10, in the regular typeface at 14dp,
		// so every timestamp column gets the same width.
		Paint p = new Paint();
		p.setTypeface(FontLoader.loadTypeface(FontStyle.REGULAR));
		p.setTextSize(MediaUtils.dpToPx(14, context));
		this.timestampWidth = (int) p.measureText(String.format(MediaUtils.getStringResource("norratiaAgeMonthsShort"), 10));
	}

	@Override
	public final int getCount() {
		return notifications.size();
	}

	@Override
	public final Object getItem(int position) {
		// No range check here, so an out-of-range position throws.
		return notifications.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return notifications.get(position).id.hashCode();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final NotificationViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_feed_notif_item"), null);
			holder = new NotificationViewHolder();
			holder.letterView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "profileLetter"));
			holder.timestampView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "notifTimestamp"));
			holder.textView = (TextView) convertView.findViewById(MediaUtils.getResourceId("id", "notifText"));
			holder.thumbnailView = (ImageView) convertView.findViewById(MediaUtils.getResourceId("id", "notifThumbnail"));
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}
		final NotificationModel notif = notifications.get(position);
        
        // A notification counts as read if the model says so or it was marked seen locally; read
        // rows get #dddddd, unread rows #f3f3f3.
        final boolean read = notif.read || seenIds.contains(notif.id);
        convertView.setBackgroundColor(Color.parseColor(read ? "#dddddd" : "#f3f3f3"));

		// Setup letter views
		TextView letterView = holder.letterView;
		// The badge is set only for a non-empty username; otherwise it keeps whatever it showed at
		// its last binding.
		if (notif.icon_user != null && notif.icon_user.username != null && !notif.icon_user.username.isEmpty()) {
			letterView.setText(notif.icon_user.username.substring(0, 1).toUpperCase(Locale.ENGLISH));
			int profileColor = Color.parseColor("#bbbbbb");
			try {
				// An unparseable colour is logged and the badge keeps the default grey.
				profileColor = Color.parseColor(notif.icon_user.profile_color);
			} catch (Exception e) {
				Norratia.NorratiaLog.warn("Couldn't parse profile color " + notif.icon_user.profile_color + ", using the default profile color.");
			}
			letterView.getBackground().mutate().setColorFilter(profileColor, PorterDuff.Mode.MULTIPLY);
		}

		// Setup text views
		Typeface typeface = FontLoader.loadTypeface(FontStyle.SEMIBOLD);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(notif.text);
		// Each range bolds characters from start up to start + count, e.g. start 0 and count 5
		// bolds the first five; a range that setSpan rejects is logged and skipped, leaving the
		// rest of the text intact.
		for (final NotificationModel.TextRange range : notif.bolding_text_indexes) {
			try {
				spannableString.setSpan(new TypefaceSpan(typeface), range.start, range.start + range.count, 33);
			} catch (Exception e) {
				Norratia.NorratiaLog.warn("Couldn't bold range " + range.start + ", " + range.count + ", skipping.");
			}
		}
		TextView textView = holder.textView;
		textView.setText(spannableString);
        
        // Fix timestamp width
		TextView timestampView = holder.timestampView;
		timestampView.setText(DisplayFormatter.formatShortAge(notif.timestamp));
		// Fix the timestamp view's width to the width of its longest possible string.
		timestampView.setWidth(this.timestampWidth);

		// Show a thumbnail if this notification links to a video
		ImageView thumbnailView = holder.thumbnailView;
		// A thumbnail needs a URL plus a video action carrying a video id; otherwise the view is
		// hidden so a recycled row does not keep an old image.
		if (notif.thumbnail_url != null && notif.action != null && notif.action.action_type == NotificationModel.Action.Type.VIDEO
				&& notif.action.video_id != null) {
			thumbnailView.setVisibility(View.VISIBLE);
			// The image load is tagged with the video id and shows the placeholder drawable until
			// the thumbnail arrives.
			SharedPicasso.with(this.context).load(notif.thumbnail_url).tag(notif.action.video_id)
					.placeholder(MediaUtils.getResourceId("drawable", "norratia_thumbnail_placeholder")).into(thumbnailView);
		} else {
			thumbnailView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
