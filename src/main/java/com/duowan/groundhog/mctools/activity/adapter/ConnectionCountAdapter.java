/*
 * Lists the fixed choices 2 to 10 for a connection count and shows a check image only on the row
 * equal to the count passed in, with 5 labelled as the default.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;

public class ConnectionCountAdapter extends BaseAdapter {

	/**
	 * Position maps to count by index, e.g. position 0 is 2 and position 8 is 10.
	 */
	private int[] counts = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	private Context context;
	/**
	 * Overwritten on every getView call; its value only matters inside that call.
	 */
	private ConnectionCountHolder holder;
	private int selectedCount;

	@Override
	public Object getItem(int position) {
		return getCountAt(position);
	}

	public ConnectionCountAdapter(Context context, int selectedCount) {
		this.context = context;
		this.selectedCount = selectedCount;
	}

	@Override
	public int getCount() {
		return counts.length;
	}

	public Integer getCountAt(int position) {
		return counts[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.max_server_connection_item, null);
			holder = new ConnectionCountHolder();
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.checkbox = (ImageButton) convertView.findViewById(R.id.choice_checkbox);
			convertView.setTag(holder);

		} else {
			holder = (ConnectionCountHolder) convertView.getTag();
		}
		// Hidden first because a recycled row may still show the previous row's check.
		holder.checkbox.setVisibility(View.GONE);
		// The check image's tag holds the count as text, e.g. "7".
		holder.checkbox.setTag(String.valueOf(getCountAt(position)));
		if (getCountAt(position) == 5) {
			holder.count.setText(getCountAt(position) + "人(默认)");
		} else {
			holder.count.setText(getCountAt(position) + "人");
		}
		// The Integer from getCountAt is unboxed for the comparison, so only the exact selected
		// value shows the check.
		if (selectedCount == getCountAt(position)) {
			holder.checkbox.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ConnectionCountHolder {
		TextView count;
		ImageButton checkbox;
	}

}
