/*
 * Base adapter for lists of ResourceDetailEntity that holds the list, the selectable flag, the
 * wallet host and the activity for subclasses, which supply getView. A null list counts as empty
 * and getResource then returns null; setResources only swaps the list, so a refresh needs a
 * separate notifyDataSetChanged call.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.model.entity.ResourceDetailEntity;

import java.util.List;

public abstract class ResourceListAdapter extends BaseAdapter {
    protected List<ResourceDetailEntity> resources;
    protected boolean selectable = false;
    protected BuyableHost walletPanel;
    protected Activity activity;

    @Override
    public Object getItem(int position) {
        return getResource(position);
    }

    public void setResources(List<ResourceDetailEntity> resources) {
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources == null ? 0 : resources.size();
    }

    public ResourceDetailEntity getResource(int position) {
        return resources == null ? null : resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced or reordered.
        return position;
    }
}
