/*
 * Backs a file-picker list: each entry in files becomes one row, drawn as a back-to-parent entry,
 * a folder, a selectable .zip archive or a plain file. getView rebinds recycled rows through
 * FileItemHolder, and each row's checkbox listener records selections in checkedPaths.
 * setCurrentFolder affects rows only when they are next bound, and getCheckedPaths hands the
 * caller the adapter's own map.
 */
package com.duowan.groundhog.mctools.activity.map.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.util.DateFormatUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSelectAdapter extends BaseAdapter{
	private boolean singleChoice;
	private Context context = null;
	private List<File> files = null;
    private File currentFolder;
	/**
	 * Keys are list positions and values are absolute paths, so a selection stays tied to a row
	 * index rather than to a File object.
	 */
	private Map<Integer,String> checkedPaths = new HashMap<Integer,String>();
	public FileSelectAdapter(Context context, List<File> files,boolean singleChoice){
		this.files = files;
		this.context = context;
		this.singleChoice = singleChoice;
	}

	public int getCount() {
		// A null list yields zero rows instead of failing.
		return files==null?0:files.size();
	}

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}
    public File getFile(int position){
        return files.get(position);
    }
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		FileItemHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_layout, parent, false);
			holder = new FileItemHolder();
			holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cbCheckBox);
			holder.icon = (ImageView) convertView.findViewById(R.id.itemImg);
			holder.dateText =(TextView)convertView.findViewById(R.id.dateTimeInfo);
            holder.backgroundLayout=convertView.findViewById(R.id.bg_layout);
			convertView.setTag(holder);
		}else{
			holder =(FileItemHolder)convertView.getTag();
		}
		final File file = files.get(position);
		try {

			holder.backgroundLayout.setBackgroundResource(R.drawable.orange_btn);

			// flag ends up true for a null entry, or for position 0 when currentFolder is set and
			// exists on disk; for example, with an existing currentFolder, row 0 is drawn as the
			// back row whatever file it holds.
			boolean flag = false;
			if (file != null) {
				flag = false;
			} else {
				flag = true;
			}
            if(flag||(position==0&&currentFolder!=null&&currentFolder.exists())){
                flag=true;
            }else{
                flag=false;
            }
            if (flag) {//返回上级目录
				holder.checkBox.setVisibility(View.GONE);
                holder.backgroundLayout.setBackgroundResource(R.drawable.orange_dark_btn);
                holder.title.setText(context.getResources().getString(R.string.contribute_choose_file_back));
				holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_back));
				holder.icon.setVisibility(ImageView.VISIBLE);
			} else if(file != null && (!file.isDirectory())){
				if(file.getName().endsWith(".zip")){
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.zipicon));
					holder.icon.setVisibility(ImageView.VISIBLE);	
				}else{
					holder.checkBox.setVisibility(View.GONE);
					holder.icon.setVisibility(ImageView.GONE);
				}
				
			}else{
				holder.checkBox.setVisibility(View.GONE);
				holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder));
				holder.icon.setVisibility(ImageView.VISIBLE);
			}
			// Back rows keep the localized back label and receive no fresh position tag; other
			// rows get their name, a tag holding the position as text, and the month-day form of
			// lastModified.
			if(file!=null&&!flag){
				holder.title.setText(file.getName());
				holder.checkBox.setTag(position+ "");
				holder.dateText.setText(DateFormatUtils.monthDayDash.format(file.lastModified()));
			}
		} catch (Exception e) {
		}
		// drop the recycled row's listener so restoring the checked state does not touch checkedPaths
		holder.checkBox.setOnCheckedChangeListener(null);
		// The checked state is restored from checkedPaths by position, because the recycled
		// checkbox may still show another row's state.
		if(checkedPaths.containsKey(position)){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		try{
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton checkBox, boolean isCheck) {
					if(checkBox.getTag()!=null){
						// The position is parsed back from the tag string, so a tag of "3" gives
						// 3.
						int position = Integer.valueOf(checkBox.getTag().toString());
						// In single-choice mode the map is emptied and the list redrawn before the
						// new entry is stored, so at most one path remains; unchecking leaves the
						// map empty.
						if(singleChoice){
							checkedPaths.clear();
							notifyDataSetChanged();
						}
						if(isCheck){
							// file is the entry captured when this row was bound.
							checkedPaths.put(position,file.getAbsolutePath());
						}else{
							checkedPaths.remove(position);
						}
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	public static class FileItemHolder{
		public TextView title = null;
		public CheckBox checkBox = null;
		public Object tag = null;
		ImageView icon;
		TextView dateText;
		View backgroundLayout;
	}
	public File getCurrentFolder() {
		return currentFolder;
	}

	public void setCurrentFolder(File currentFolder) {
		this.currentFolder = currentFolder;
	}

	/**
	 * Changes made through the returned map directly alter which rows getView shows as checked.
	 */
	public Map<Integer,String> getCheckedPaths(){
		return checkedPaths;
	}

}
