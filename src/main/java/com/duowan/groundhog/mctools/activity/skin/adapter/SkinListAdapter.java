/*
 * Fills the skin rows of a resource list. Each row view is inflated once from the skin download
 * layout and keeps a SkinItemHolder as its tag. On every getView the holder is rebound to the
 * resource at that position. The manager, refresh handler, titles map, source tag and publish-time
 * flag given to the constructor go unchanged into every bind, so all rows share them.
 */
package com.duowan.groundhog.mctools.activity.skin.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceListAdapter;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.model.entity.ResourceDetailEntity;

import java.util.Map;

/**
 * 皮肤列表（如拓展包详情里的皮肤），每行由 SkinItemHolder 绑定。
 */
public class SkinListAdapter extends ResourceListAdapter {

    private SkinManager skinManager;
    private Handler refreshHandler;
    private Map<Long, String> titles;
    private String source;
    private boolean showPublishTime;

    public SkinListAdapter(Activity activity, BuyableHost walletPanel, SkinManager skinManager, Handler refreshHandler,
                           Map<Long, String> titles, String source, boolean isRecommend, boolean showPublishTime) {
        this.activity = activity;
        this.walletPanel = walletPanel;
        this.skinManager = skinManager;
        this.refreshHandler = refreshHandler;
        this.titles = titles;
        this.source = source;
        // isRecommend is stored as the inherited selectable flag, which every bind receives as its
        // last argument.
        this.selectable = isRecommend;
        this.showPublishTime = showPublishTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkinItemHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout parameters are not taken from
            // the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.skin_download_item, null);
            holder = new SkinItemHolder();
            // check_icon is set only when the row is first created; recycled rows get the same
            // holder back from the tag.
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_icon);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SkinItemHolder) convertView.getTag();
        }
        // A failure while fetching or binding one row is printed and swallowed, so the list keeps
        // drawing and the row still comes back.
        try {
            ResourceDetailEntity entity = getResource(position);
            holder.bindWithPosition(activity, walletPanel, false, entity, skinManager, refreshHandler, titles, source,
                    showPublishTime, position, selectable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
