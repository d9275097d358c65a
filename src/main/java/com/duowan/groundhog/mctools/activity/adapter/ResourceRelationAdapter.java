/*
 * Feeds an expandable list from relation entries: each entry is a group headed by its bag title,
 * and its resource list supplies the children. Group and child views are built in code and reused
 * when the recycled view has the expected type. Each child row opens the detail screen for that
 * resource.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourceRelationEntity;

import java.util.List;

/**
 * 资源详情里的关联资源：每组一个关联包，组内列出包里的资源，点击打开对应详情。
 */
public class ResourceRelationAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, not copied. A null list shows no groups.
     */
    private List<ResourceRelationEntity> relations;

    public ResourceRelationAdapter(Context context, List<ResourceRelationEntity> relations) {
        this.context = context;
        this.relations = relations;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getGroupCount() {
        return relations == null ? 0 : relations.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a resource list reports no children, so the list asks getChild only for
        // groups that have resources.
        List<ResourceDetailEntity> list = relations.get(groupPosition).getResources();
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return relations.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return relations.get(groupPosition).getResources().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(dp(10), dp(8), dp(10), dp(8));
        view.setTextColor(Color.DKGRAY);
        ResourceRelationEntity relation = relations.get(groupPosition);
        // A missing bag shows an empty heading instead of failing.
        view.setText(relation.getBagInfo() == null ? "" : relation.getBagInfo().getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A recycled LinearLayout is taken to be one of these rows, with the image at child 0 and
        // the title at child 1. The casts below depend on that order.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(10), dp(5), dp(10), dp(5));
            // Child 0 is a 48dp square image, and the title after it takes the remaining width by
            // weight 1.
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setPadding(dp(10), 0, 0, 0);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        final ResourceDetailEntity item = (ResourceDetailEntity) getChild(groupPosition, childPosition);
        ImageLoader.displayImage(context, item.getCoverImage(), (ImageView) row.getChildAt(0));
        ((TextView) row.getChildAt(1)).setText(item.getTitle());
        // The listener is replaced on every bind, so a reused row opens the resource it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resource missing its base type or its id does nothing when tapped.
                if (item.getBaseTypeId() != null && item.getId() != null) {
                    ResourceDetailActivity.openDetail(context, item.getBaseTypeId(), item.getId());
                }
            }
        });
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
