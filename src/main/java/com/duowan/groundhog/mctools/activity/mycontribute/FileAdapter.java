/*
 * Adapter that lists files for a pick-a-file screen. Each row shows the file name, an icon chosen
 * by kind, the last-modified time and a checkbox. Row 0 changes role when a back directory has
 * been set through setBackDir and exists: it then becomes a "go back" entry with no checkbox.
 * Checked rows live in a position-keyed map that the caller fills through getCheckedPositions;
 * getView only reads it, so the caller must call notifyDataSetChanged after changing it.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileAdapter extends BaseAdapter {
    private Context context = null;
    private List<File> files = null;
    /**
     * Keys are list positions, and getView checks only whether a key is present, so the String
     * values play no part here. getCheckedPositions hands out this same map, not a copy.
     */
    private Map<Integer, String> checkedPositions = new HashMap<Integer, String>();
    /**
     * Shared by all instances and used only from getView on the UI thread. It turns lastModified
     * milliseconds into year-month-day hour:minute:second text.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stays null until setBackDir is called. When it is non-null and exists on disk, row 0 is
     * drawn as the back entry instead of a plain file.
     */
    private File backDir;
    /**
     * Stored by the constructor but never read in this adapter.
     */
    private int mode;

    public static class ViewHolder {
        public TextView titleText = null;
        public CheckBox checkBox = null;
        public Object tag = null;
        View background;
        ImageView icon;
        TextView dateText;
    }

    public Object getItem(int pos) {
        return getFile(pos);
    }

    public FileAdapter(Context context, List<File> files, int mode) {
        this.files = files;
        this.context = context;
        this.mode = mode;
    }

    public int getCount() {
        // A null list gives 0 rows, but getFile and getView still index the list directly.
        return files == null ? 0 : files.size();
    }

    public File getFile(int pos) {
        return files.get(pos);
    }

    public long getItemId(int pos) {
        // Every row reports id 0, so callers must use the position to identify a row.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows keep their old checkbox visibility, background and icon state. Every
        // branch below must therefore set these again rather than rely on the layout defaults.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_layout, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
            holder.icon = (ImageView) convertView.findViewById(R.id.itemImg);
            holder.dateText = (TextView) convertView.findViewById(R.id.dateTimeInfo);
            holder.background = convertView.findViewById(R.id.bg_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        File file = files.get(position);
        boolean isBackDir = false;
        try {
            // Only row 0 can be the back entry. Every other row, and row 0 when no back directory
            // exists, is treated as a normal file.
            if (file != null && position == 0) {
                if (backDir == null || !backDir.exists()) {
                    holder.titleText.setText(file.getName());
                    holder.background.setBackgroundResource(R.drawable.orange_btn);
                } else {
                    isBackDir = true;
                    holder.titleText.setText(context.getResources().getString(R.string.contribute_choose_file_back));
                    // The back row cannot be checked, but its position can still be a key in
                    // checkedPositions. The checked state set further down then applies to a
                    // hidden box.
                    holder.checkBox.setVisibility(View.GONE);
                    holder.background.setBackgroundResource(R.drawable.orange_dark_btn);
                }
            } else {
                holder.background.setBackgroundResource(R.drawable.orange_btn);
                // Directories get no checkbox, so only plain files can be ticked. A directory row
                // is meant to be tapped to browse instead.
                if (file.isDirectory()) {
                    holder.checkBox.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                holder.titleText.setText(file.getName());
                // The position is stored as a String tag on the checkbox, for example "3" for row
                // 3.
                holder.checkBox.setTag("" + position);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            if (isBackDir) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_back));
                holder.icon.setVisibility(View.VISIBLE);
            } else if (file == null || file.isDirectory()) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // Only names ending in ".zip" get an icon. Any other plain file hides the icon
                // completely.
                if (file.getName().endsWith(".zip")) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.zipicon));
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            }
            if (file != null) {
                holder.dateText.setText(DATE_FORMAT.format(file.lastModified()));
            }
        } catch (Exception e) {
        }
        // The checked state is set again on every bind because recycled views would otherwise show
        // a previous row's tick.
        if (checkedPositions.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The checkbox ignores taps, so clicks reach the list item. Ticking is done by the caller
        // changing checkedPositions and refreshing the list.
        holder.checkBox.setClickable(false);

        return convertView;
    }

    public void setBackDir(File dir) {
        backDir = dir;
    }

    public Map<Integer, String> getCheckedPositions() {
        return checkedPositions;
    }
}
