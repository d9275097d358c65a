/*
 * List adapter for plug-in rows that builds on ResourceListAdapter and fills each row through a
 * ResourcePluginItem. The constructor stores the activity, wallet panel, sort id, publish-time
 * flag, opened-id list, DAO and handler in fields. getView then passes all of them, together with
 * the row's entity and position, to setupWithPosition.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceListAdapter;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.persistence.McResourcesDao;

import java.util.ArrayList;

/**
 * 插件列表（如拓展包详情里的插件），每行由 ResourcePluginItem 绑定。
 * inCategoryTab 和 override 不影响显示。
 */
public class PluginListAdapter extends ResourceListAdapter {

    private String sortId;
    private boolean showPublishTime;
    private ArrayList<String> openedIds;
    private McResourcesDao resourceDao;
    private Handler handler;

    public PluginListAdapter(Activity activity, BuyableHost walletPanel, String sortId, boolean showPublishTime, boolean inCategoryTab,
                             boolean override, ArrayList<String> openedIds, McResourcesDao resourceDao, Handler handler, boolean isRecommend) {
        // activity, walletPanel and selectable are inherited fields; setting them here is what
        // getView and the base class rely on.
        this.activity = activity;
        this.walletPanel = walletPanel;
        this.sortId = sortId;
        this.showPublishTime = showPublishTime;
        this.openedIds = openedIds;
        this.resourceDao = resourceDao;
        this.handler = handler;
        // isRecommend becomes the inherited selectable flag and is passed unchanged to every row.
        this.selectable = isRecommend;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResourcePluginItem item;
        // A new row binds its views once and caches the holder as the tag; a recycled row takes
        // that holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.plugin_download_item, null);
            item = new ResourcePluginItem();
            item.bindViews(convertView);
            // These three views are looked up here in addition to the ones bindViews sets up.
            item.statusIcon = (ImageView) convertView.findViewById(R.id.check_icon);
            item.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
            item.typeLabel = (TextView) convertView.findViewById(R.id.modtxt);
            convertView.setTag(item);
        } else {
            item = (ResourcePluginItem) convertView.getTag();
        }
        // Any exception while fetching or binding the entity is printed and swallowed, so the row
        // is still returned, keeping whatever it showed before.
        try {
            ResourceDetailEntity entity = getResource(position);
            item.setupWithPosition(activity, walletPanel, false, entity, sortId, showPublishTime, openedIds, resourceDao, handler, position, selectable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
