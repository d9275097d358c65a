/*
 * Fills one server row's views from a server entity and makes a tap on the row open that server's
 * detail screen. bind expects all seven view fields to be assigned before it runs. Every step sits
 * in one try block, so any exception stops binding at that point and is only printed.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.McOnlineServerEntity;

public class NetServerViewHolder {

	View itemView;
	TextView nameText;
	LinearLayout tagContainer;
	TextView versionText;
	TextView playerCountText;
	RatingBar ratingBar;
	ImageView iconView;

	public void bind(final Context context, final McOnlineServerEntity server) {
		try {
			nameText.setText(server.name);
			// Each comma in the version list becomes a separator, e.g. "1.0,1.1" shows as "1.0 |
			// 1.1".
			versionText.setText(server.gameVer.replaceAll(",", " | "));
			playerCountText.setText(server.curPlayerCnt + "/" + server.maxPlayerCnt);
			// The score is a string parsed as a float; a non-numeric score throws here, which
			// skips the image, tags and click listener.
			if (server.score != null) {
				ratingBar.setRating(Float.valueOf(server.score));
			}
			// Only the first snapshot is shown, scaled to 110 by 65 dp converted to pixels for
			// this device.
			if (server.snapshots != null && server.snapshots.length > 0)
				ImageLoader.displayResized(context, server.snapshots[0], iconView, DensityUtil.dip2px(context, 110f),
						DensityUtil.dip2px(context, 65f));
			// Cleared first because the holder can be bound again, and tags from an earlier server
			// would otherwise stay.
			tagContainer.removeAllViews();
			// One params object is shared by every tag after the first; the first tag keeps
			// default params, so it has no left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (NetHallActivity.tagNames != null) {
				int i = 0;
				// i counts tags actually shown, not ids read, so unknown ids are skipped without
				// using a slot, e.g. ids a,b,c,d with b unknown shows a, c and d, then stops at
				// three.
				for (String tagId : server.tagIds) {
					String name = NetHallActivity.tagNames.get(tagId);
					if (name == null) {
						continue;
					}
					TextView textview = new TextView(context);
					textview.setBackgroundResource(R.drawable.orange_radius_small_);
					textview.setTextColor(context.getResources().getColor(R.color.dark_orange));
					textview.setTextSize(8);
					textview.setText(name);
					textview.setPadding(5, 0, 5, 0);
					textview.setGravity(Gravity.CENTER);
					if (i != 0) {
						// The margin is 8 raw pixels, not converted from dp.
						params.leftMargin = 8;
						textview.setLayoutParams(params);
					}
					tagContainer.addView(textview);
					i++;
					if (i >= 3) {
						break;
					}
				}
			}
			// The detail screen receives the server id as "detailId" and its name as "title".
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(context, NetServerDetailActivity.class);
					intent.putExtra("detailId", server.id);
					intent.putExtra("title", server.name);
					context.startActivity(intent);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
