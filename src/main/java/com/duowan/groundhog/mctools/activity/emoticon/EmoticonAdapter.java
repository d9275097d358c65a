/*
 * Feeds one page of an emoticon pack into a grid view. The constructor copies the chosen page's
 * cells from the pack's page list, so the count, item lookup and cell views all work on that copy.
 * getView picks a cell layout by the pack's grid shape, keeps the cell's ImageView in a ViewHolder
 * tag so recycled views skip the lookup, and shows the emoticon's drawable.
 */
package com.duowan.groundhog.mctools.activity.emoticon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.R;

import java.util.ArrayList;
import java.util.List;

public class EmoticonAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private EmoticonGroup pack;
	private List<Emoticon> items = new ArrayList<Emoticon>();
	private int pageIndex;

	@Override
	public Object getItem(int position) {
		return getEmoticon(position);
	}

	public EmoticonAdapter(Context context, EmoticonGroup pack, int pageIndex) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.pack = pack;
		// A page index past the last page leaves items empty, so getCount returns 0 and the grid
		// shows no cells.
		if (pageIndex < pack.pages.size())
			items.addAll(pack.pages.get(pageIndex));
		this.pageIndex = pageIndex;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Emoticon getEmoticon(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(); 
			// the 4x2 grid uses larger cells
			if (pack.columns == 4 && pack.rows == 2)
				convertView = inflater.inflate(R.layout.item_emoticon_4_2, null);
			else
				convertView = inflater.inflate(R.layout.item_emoticon, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.emoticon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Emoticon item = getEmoticon(position);
		// Cells whose resId is not positive get no setImageResource call.
		if (item != null && item.resId > 0)
			holder.icon.setImageResource(item.resId);
		return convertView;
	}

	class ViewHolder {
		public ImageView icon;
	}
}
