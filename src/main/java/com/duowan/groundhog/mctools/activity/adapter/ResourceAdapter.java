/*
 * Fills rows from the layout id given to the constructor, setting the title and icon only when the
 * layout has views with those ids. setItems replaces the list by copying, and the caller must
 * notify the adapter afterwards.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.ResourceDetailEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页的相关推荐列表：点击一项打开它的详情页，再通知调用方（通常是关闭当前详情页）。
 */
public class ResourceAdapter extends BaseAdapter {

    /**
     * Called once per tap, right after openDetail.
     */
    public interface ItemClickListener {
        void onItemClick();
    }

    private Context context;
    private int layoutId;
    /** Base type used for items that carry none, e.g. 4 on the skin page. */
    private int defaultType;
    private ItemClickListener listener;
    private List<ResourceDetailEntity> items = new ArrayList<ResourceDetailEntity>();

    public ResourceAdapter(Context context, int layoutId, int defaultType, ItemClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.defaultType = defaultType;
        this.listener = listener;
    }

    public void setItems(List<ResourceDetailEntity> list) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // are not seen, and a null list empties it. No notify is done here.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        final ResourceDetailEntity item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // Layouts without a title or icon view are allowed; the missing part is skipped.
        if (title != null) {
            title.setText(item.getTitle());
        }
        if (icon != null) {
            ImageLoader.displayImage(context, item.getCoverImage(), icon);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null, zero or negative base type falls back to defaultType, and a null id
                // becomes 0. For example, an item with type null and id 12 opens defaultType with
                // id 12.
                Integer type = item.getBaseTypeId();
                ResourceDetailActivity.openDetail(context, type != null && type > 0 ? type : defaultType,
                        item.getId() == null ? 0 : item.getId());
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });
        return convertView;
    }
}
