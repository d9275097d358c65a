/*
 * Adapter for the folder list that gives each FolderInfo a row with a thumbnail, a name and an
 * image count. A row whose first image path is null is drawn as the all-images row. That row uses
 * a fixed drawable, a string resource for its name, and the allCount passed to the constructor in
 * place of the folder's own count. Rows reuse inflated views through a ViewHolder stored in the
 * view's tag.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.imagechoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 文件夹列表适配器
 *
 */
public class FolderListAdapter extends BaseAdapter {
    private List<FolderInfo> folders;
    private Context context;
    /**
     * Total image count, shown only on the all-images row.
     */
    private int allCount;

    public FolderListAdapter(Context context, List<FolderInfo> folders, int allCount) {
        this.context = context;
        this.folders = folders;
        this.allCount = allCount;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int arg0) {
        return folders.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position also serves as the item id.
        return arg0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Child views are looked up and cached only for a new row; a recycled convertView already
        // carries its holder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.a_imgfileadapter, null);
            holder = new ViewHolder((ImageView)convertView.findViewById(R.id.filephoto_imgview),
                    (TextView)convertView.findViewById(R.id.filename_textview),
                    (TextView)convertView.findViewById(R.id.filecount_textview));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A folder with a first image shows it as the thumbnail, loaded at the requested 200 by
        // 200 size, together with the folder's name and its count in parentheses, e.g. "(12)".
        if (folders.get(pos).getFirstImagePath() != null) {
            holder.thumbView.setVisibility(View.VISIBLE);
            ImageLoader.displayFile(context, new File(folders.get(pos).getFirstImagePath()), holder.thumbView, 200, 200, null);
            holder.nameView.setText(folders.get(pos).getName());
            holder.countView.setText("(" + folders.get(pos).getCount() + ")");
        } else {
            ImageLoader.displayResource(context, R.drawable.home_myres_nor, holder.thumbView, 200, 200, null);
            holder.nameView.setText(context.getResources().getString(R.string.contribute_all_image));
            holder.countView.setText("(" + this.allCount + ")");
        }

        return convertView;
    }

    /**
     * Holds a row's three child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        protected ImageView thumbView;
        protected TextView nameView;
        protected TextView countView;

        public ViewHolder(ImageView thumbView, TextView nameView, TextView countView) {
            this.thumbView = thumbView;
            this.nameView = nameView;
            this.countView = countView;
        }
    }

}
