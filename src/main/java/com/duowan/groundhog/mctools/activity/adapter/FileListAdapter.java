/*
 * Adapts a list of files to rows built in code, each with an icon, a name and a check box. The
 * entry equal to the current directory's parent becomes a ".." row, and directories and files get
 * different icons. Only files in a checkable list show a check box, whose state is read from
 * checkedPaths by position. The adapter never writes that map itself; callers fill it through
 * getCheckedPaths.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件浏览列表：目录、文件与返回上一级的条目；选中的文件按列表位置记在 checkedPaths 里。
 */
public class FileListAdapter extends BaseAdapter {

    private Context context;
    private List<File> files;
    private boolean checkable;
    private File currentDir;
    /**
     * Keys are list positions, so an entry refers to whatever file sits at that position in the
     * current list.
     */
    private Map<Integer, String> checkedPaths = new HashMap<Integer, String>();

    public FileListAdapter(Context context, List<File> files, boolean checkable) {
        this.context = context;
        this.files = files;
        this.checkable = checkable;
    }

    public void setFiles(List<File> files) {
        // Replaces the list without notifying, so the caller has to call notifyDataSetChanged.
        this.files = files;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setCurrentDir(File currentDir) {
        // Needed for the up row. While it is null, no row is treated as the parent link.
        this.currentDir = currentDir;
    }

    /**
     * Position to absolute path of every checked file.
     */
    public Map<Integer, String> getCheckedPaths() {
        // Returns the live map itself, so the changes callers make are what getView shows.
        return checkedPaths;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView assume a non-null list.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The entry equal to the parent of the current directory is the "up" link.
     */
    private boolean isParentLink(File file) {
        // For a current directory of /a/b, the entry /a is the up link. At a root the parent is
        // null and no entry matches.
        return currentDir != null && file.equals(currentDir.getParentFile());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.icon = new ImageView(context);
            row.addView(holder.icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
            holder.name = new TextView(context);
            holder.name.setTextColor(Color.BLACK);
            holder.name.setPadding(pad, 0, pad, 0);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.check = new CheckBox(context);
            // The box is neither focusable nor clickable, so taps go to the list row and the box
            // only shows the state taken from checkedPaths.
            holder.check.setFocusable(false);
            holder.check.setClickable(false);
            row.addView(holder.check);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = files.get(position);
        // A recycled row may have shown a check box before, so each branch sets its visibility
        // again.
        if (isParentLink(file)) {
            holder.name.setText("..");
            holder.icon.setImageResource(android.R.drawable.ic_menu_revert);
            holder.check.setVisibility(View.GONE);
        } else {
            holder.name.setText(file.getName());
            boolean dir = file.isDirectory();
            holder.icon.setImageResource(dir ? android.R.drawable.ic_menu_more : android.R.drawable.ic_menu_gallery);
            // Directories never show a box, even in a checkable list.
            holder.check.setVisibility(checkable && !dir ? View.VISIBLE : View.GONE);
            holder.check.setChecked(checkedPaths.containsKey(position));
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox check;
    }
}
