/*
 * Lists world saves for MapSelectActivity, showing each WorldItem's name, last-modified time and
 * folder size. Selection lives in checkedWorlds, keyed by list position. This adapter only reads
 * that map, colouring checked rows orange and ticking their box. getCheckedItems and
 * getCheckedWorlds both return the same live map, so changes made through either show on the next
 * redraw.
 */
package com.duowan.groundhog.mctools.activity.map.local;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.FileUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorldListAdapter extends BaseAdapter{

	/**
	 * A single static formatter, used here only from getView on the UI thread.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private MapSelectActivity activity = null;
	private List<WorldItem> worlds = null;
	/**
	 * Package-visible, so other code in this package can change the selection directly as well as
	 * through the getters.
	 */
	Map<Integer, WorldItem> checkedWorlds = new HashMap<Integer, WorldItem>();
	public WorldListAdapter(MapSelectActivity activity,List<WorldItem> worlds){
		this.worlds = worlds;
		this.activity = activity;
	}
	/** Checked rows, keyed by list position. */
	public Map<Integer, WorldItem> getCheckedItems() {
		return checkedWorlds;
	}

	public List<WorldItem> getItems() {
		return worlds;
	}

	@Override
	public int getCount() {
		return worlds==null?0:worlds.size();
	}

	@Override
	public Object getItem(int position) {
		return worlds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WorldItemHolder holder = null;
		if(convertView==null){
			// Inflated with no parent, so the root's layout_ attributes from XML are not resolved
			// against the list.
			convertView = LayoutInflater.from(activity).inflate(R.layout.listview_item_layout, null,false);
			holder = new WorldItemHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.dateTimeInfo);
			holder.sizeText = (TextView) convertView.findViewById(R.id.softSize);
			holder.sizeText.setVisibility(View.VISIBLE);
			holder.icon = (ImageView) convertView.findViewById(R.id.itemImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cbCheckBox);
			// Not clickable, so the box cannot be toggled on its own and only mirrors
			// checkedWorlds.
			holder.checkBox.setClickable(false);
			holder.icon.setVisibility(ImageView.GONE);
			holder.dateText.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}else{
			holder =(WorldItemHolder)convertView.getTag();
		}
		WorldItem item = worlds.get(position);
		holder.dateText.setText(dateFormat.format(item.folder.lastModified()));
		// Folder size is recomputed on every bind, turned into a string and passed to the size
		// formatter.
		holder.sizeText.setText(FileSizeFormatUtil.formatFileSizeString(activity, FileUtils.getFolderSize(item.getFolder())+""));
		holder.nameText.setText(item.getShowName());
		holder.checkBox.setTag(position+"");
		
		// Both branches set all three text colours and the tick, so a recycled row never keeps the
		// previous position's look.
		if(checkedWorlds.containsKey(position)){
			holder.sizeText.setTextColor(activity.getResources().getColor(R.color.much_dark_orange));
			holder.nameText.setTextColor(activity.getResources().getColor(R.color.much_dark_orange));
			holder.dateText.setTextColor(activity.getResources().getColor(R.color.much_dark_orange));
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
			holder.sizeText.setTextColor(activity.getResources().getColor(R.color.commend_text));
			holder.nameText.setTextColor(activity.getResources().getColor(R.color.commend_text));
			holder.dateText.setTextColor(activity.getResources().getColor(R.color.commend_text));
		}
		
		return convertView;
	}
	

	public static class WorldItemHolder{
		TextView sizeText;
		ImageView icon;
		public TextView nameText = null;
		public CheckBox checkBox = null;
		public Object tag = null;
		TextView dateText = null;
	}

	public List<WorldItem> getWorlds(){
		return worlds;
	}
	
	public  Map<Integer, WorldItem> getCheckedWorlds(){
		return checkedWorlds;
	}
	

}
