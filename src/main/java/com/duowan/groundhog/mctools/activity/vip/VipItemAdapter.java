/*
 * Base RecyclerView adapter that keeps an activity, an item list and a layout id for subclasses,
 * and binds each row by passing the activity and the item at that position to the holder's bind
 * method; a null list counts as zero rows.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class VipItemAdapter<T>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Activity activity;
    protected List<T> items;
    protected int itemLayout;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder bound here must be a VipBaseViewHolder, or this cast throws
        // ClassCastException.
        VipBaseViewHolder myHolder = (VipBaseViewHolder) holder;
        myHolder.bind(activity, items.get(position));
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    protected VipItemAdapter(Activity activity, List<T> items, int itemLayout) {
        this.items = items;
        this.activity = activity;
        this.itemLayout = itemLayout;
    }
}
