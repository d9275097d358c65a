/*
 * Shows one list row per AppInfo with the app's name and its icon drawable set as the icon view's
 * background. Rows are recycled through a holder kept in the view tag, and a null list is treated
 * as empty everywhere.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.AppInfo;

import java.util.List;

public class AppInfoAdapter extends BaseAdapter {

	private List<AppInfo> apps;
	private Activity activity;

	@Override
	public Object getItem(int position) {
		return getApp(position);
	}
	
	public AppInfoAdapter(Activity activity, List<AppInfo> apps) {
		this.apps = apps;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position in that case.
		return apps == null ? 0 : apps.size();
	}

	public AppInfo getApp(int position) {
		// Returns null when the list is null, which getView treats as "leave the row unbound".
		return apps == null ? null : apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppInfoHolder holder;
		if (convertView == null) {
			holder = new AppInfoHolder();
			// Inflated without a parent, so the row's root layout params come from the ListView
			// rather than the XML.
			convertView = LayoutInflater.from(activity).inflate(R.layout.app_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);

		} else {
			// A recycled row carries the holder created when it was first inflated, so no view
			// lookups are repeated.
			holder = (AppInfoHolder) convertView.getTag();
		}
		AppInfo info = getApp(position);

		if (info != null) {
			// Any failure while binding is only printed; the row is still returned, possibly
			// showing the previous item's name or icon.
			try {
				holder.name.setText(info.getAppName());
				// setBackground exists from JELLY_BEAN on; older releases only have
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.icon.setBackground(info.getAppIcon());
				} else {
					holder.icon.setBackgroundDrawable(info.getAppIcon());
				}
				} catch (Exception e) {
					e.printStackTrace();
				
			}
		}

		return convertView;
	}

	private class AppInfoHolder {
		private ImageView icon;
		private TextView name;
	}
}
