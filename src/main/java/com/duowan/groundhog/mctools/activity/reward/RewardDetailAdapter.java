/*
 * Feeds an ExpandableListView with reward details grouped by month. Each group is a
 * RewardDetailItem showing its period and monthly total, and its children are the OrderItem
 * entries in that item's orders list. setItems supplies the groups, while each group's orders are
 * attached separately through setOrders by group position. Until setOrders fills a group, its
 * orders stay null and the group shows no children. Neither setter notifies the list view, so
 * callers must refresh it themselves. Both row types reuse inflated views through holders stored
 * in the view tag.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.reward.RewardDetailResult.OrderItem;
import com.selbezo.model.entity.reward.RewardDetailResult.RewardDetailItem;

import java.util.List;

/** ExpandableListView 适配器 . */
public class RewardDetailAdapter extends BaseExpandableListAdapter {

    /**
     * Raised when a group row is tapped. It passes the group position together with that item's
     * year and month, so the receiver knows which month was chosen without looking the item up
     * again.
     */
    public interface OnMonthClickListener {
        void onMonthClick(int groupPosition, int year, int month);
    }

    /**
     * Month groups in display order. The list stays null until setItems is called, and
     * getGroupCount reports zero groups in that case.
     */
    private List<RewardDetailItem> items;
    private Activity              activity;
    /**
     * May be null, in which case taps on group rows do nothing.
     */
    private OnMonthClickListener  listener;

    public RewardDetailAdapter(Activity activity, OnMonthClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference as is and does not notify the list view.
     */
    public void setItems(List<RewardDetailItem> items) {
        this.items = items;
    }

    /**
     * Writes into the orders field of the item at groupPosition, so getChildrenCount and
     * getChildView see the new orders on the next refresh. groupPosition must be a valid index
     * into the list given to setItems.
     */
    public void setOrders(int groupPosition, List<OrderItem> orders) {
        RewardDetailItem detailResource = items.get(groupPosition);
        detailResource.orders = orders;
    }

    /**
     * 组列表的个数
     */
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 某个组的包含的子条目的个数
     */
    public int getChildrenCount(int groupPosition) {

        // Any exception here, such as an out-of-range group position, is printed and reported as
        // zero children instead of being thrown.
        try {
            if (getGroupItem(groupPosition) != null) {
                return getGroupItem(groupPosition).orders == null ? 0 : getGroupItem(groupPosition).orders.size();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 根据组位置获取组对象
     */
    public RewardDetailItem getGroupItem(int groupId) {
        return items == null ? null : items.get(groupId);
    }

    /**
     * 根据组位置和子项位置获取子项对象
     */
    public OrderItem getChildItem(int groupId, int childId) {
        // Unlike getChildrenCount, this does not guard against a null item list or null orders. It
        // relies on childId being below the count that getChildrenCount reported for the group.
        return items.get(groupId).orders.get(childId);
    }

    /**
     * 获取组ID
     */
    public long getGroupId(int groupPosition) {
        // Positions double as IDs. Because hasStableIds returns false, the list does not expect
        // these IDs to survive data changes.
        return groupPosition;
    }

    /**
     * 获取子项的ID
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 得到父列的view
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // Inflates the row and looks up its three views only for a new row. A recycled row gets
        // its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.reward_detail_group_item, null);
            holder = new GroupViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.monthTotalView = (TextView) convertView.findViewById(R.id.month_total_money);
            holder.spreadCheckBox = (CheckBox) convertView.findViewById(R.id.spread_group);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final RewardDetailItem item = getGroupItem(groupPosition);
        if (item != null) {
            // Only the text fields are bound when the item is null. The checkbox and click
            // listener below are still set either way.
            holder.dateView.setText(item.periods);
            // An empty totalMoney clears the text, so a recycled row never keeps another month's
            // amount.
            if (!TextUtils.isEmpty(item.totalMoney)) {
                holder.monthTotalView.setText(item.totalMoney);
            } else {
                holder.monthTotalView.setText("");
            }
        }
        // The checkbox state is set on every bind to match the expansion state, so a recycled row
        // never keeps another group's checked state.
        if (isExpanded) {
            holder.spreadCheckBox.setChecked(true);
        } else {
            holder.spreadCheckBox.setChecked(false);
        }

        // A new listener is attached on every bind, capturing this row's current position and
        // item. A recycled row therefore reports the month it is showing now.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onMonthClick(groupPosition, item.year, item.month);
                }
            }
        });
        return convertView;
    }

    class GroupViewHolder extends Object {

        TextView dateView;

        TextView monthTotalView;

        CheckBox spreadCheckBox;

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    /**
     * 得到子列的view
     */
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // rowView is either a freshly inflated layout or the recycled convertView. Either way it
        // is the view returned at the end.
        ChildViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ChildViewHolder();
            rowView = LayoutInflater.from(activity).inflate(R.layout.reward_detail_child_item, null);
            holder.profileView = (ImageView) rowView.findViewById(R.id.profile);
            holder.nameView = (TextView) rowView.findViewById(R.id.name);
            holder.fromView = (TextView) rowView.findViewById(R.id.from);
            holder.payMoneyView = (TextView) rowView.findViewById(R.id.pay_money);
            holder.dateView = (TextView) rowView.findViewById(R.id.date);
            holder.separator = rowView.findViewById(R.id.sep_line);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ChildViewHolder) convertView.getTag();
        }

        final OrderItem order = getChildItem(groupPosition, childPosition);
        // The separator is hidden under the last order of a group. It is switched back to visible
        // otherwise, because rows are reused across positions.
        if (isLastChild) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
        if (order != null) {
            // Each field is cleared when empty, so a recycled row never keeps the text or image of
            // the order shown there before.
            if (!TextUtils.isEmpty(order.avatarUrl)) {
                ImageLoader.displayImage(activity, order.avatarUrl, holder.profileView);
            } else {
                // With no avatar URL, the placeholder image replaces whatever a recycled row
                // showed before.
                holder.profileView.setImageResource(R.drawable.placeholder_image);
            }
            if (!TextUtils.isEmpty(order.nickName)) {
                holder.nameView.setText((order.nickName));
            } else {
                holder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(order.dealTime)) {
                holder.dateView.setText(order.dealTime);
            } else {
                holder.dateView.setText("");
            }
            if (!TextUtils.isEmpty(order.entranceDescn)) {
                holder.fromView.setText(order.entranceDescn);
            } else {
                holder.fromView.setText("");
            }
            if (!TextUtils.isEmpty(order.payMoney)) {
                holder.payMoneyView.setText(order.payMoney);
            } else {
                holder.payMoneyView.setText("");
            }

        }
        // Tapping the source text passes the order's entranceLink to the app's URL-scheme handler.
        // Nothing happens when the link is null.
        holder.fromView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (order.entranceLink != null) {
                    McLauncherUtil.handleUrlScheme((Context) activity, order.entranceLink);
                }

            }

        });
        // Tapping the avatar opens UserHomePageActivity with the order's userId in the "userId"
        // extra.
        holder.profileView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, UserHomePageActivity.class).putExtra("userId", order.userId));
            }

        });

        return rowView;
    }

    class ChildViewHolder extends Object {

        ImageView profileView;

        TextView  nameView;

        TextView  fromView;

        TextView  payMoneyView;

        TextView  dateView;

        View      separator;
    }

    /**
     * 子节点是否可选中
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * The framework's untyped accessors delegate to the typed getters above.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }
}
