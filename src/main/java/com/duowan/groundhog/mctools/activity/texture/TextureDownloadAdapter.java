/*
 * Fills a ListView with texture resources. Each row is inflated once and keeps a
 * TextureDetailPanel in its tag, and each getView hands the panel the entity at that position
 * along with the purchase host, id-to-name map, callback, handler, search text and flag. The
 * inherited selectable field chooses the row layout and controls divider placement.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceListAdapter;
import com.duowan.groundhog.mctools.activity.texture.handler.TextureDetailPanel;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.persistence.McResourcesDao;

import java.util.Map;

public class TextureDownloadAdapter extends ResourceListAdapter{
   
    private String searchContent;
    private boolean flag;
    private Map<Long, String> idNameMap;
    private TextureManager callback;
    private Handler handler;
    /**
     * Keeps only what getView later passes to the panel; activity and walletPanel are inherited
     * fields that the base adapter uses.
     */
    public TextureDownloadAdapter(Activity activity,BuyableHost w,String searchContent,boolean flag,boolean isInCategoryTab,boolean override,Map<Long, String> idNameMap,McResourcesDao resourceDao,Handler h,TextureManager callback) {
        this.activity = activity;
        this.walletPanel = w;
        this.searchContent = searchContent;
        this.flag = flag;
        this.idNameMap = idNameMap;
        this.handler = h;
        this.callback = callback;
    }
    /**
     * Same setup as the other constructor, plus the inherited selectable flag, which picks the
     * expanded row layout and drives the dividers.
     */
    public TextureDownloadAdapter(Activity activity,BuyableHost w,String searchContent,boolean flag,boolean isInCategoryTab,boolean override,Map<Long, String> idNameMap,McResourcesDao resourceDao,Handler h,TextureManager callback,boolean isRecommend) {
        this(activity, w, searchContent, flag, isInCategoryTab, override, idNameMap, resourceDao, h, callback);
        this.selectable = isRecommend;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TextureDetailPanel panel;
		// A new row is inflated and its panel wired up and stored as the tag; a recycled row
		// reuses the panel from its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate((selectable ? R.layout.texture_download_item_exp : R.layout.texture_download_item), null);
			panel = new TextureDetailPanel();
			panel.bindViews(convertView);
			// The label and check icon are looked up after bindViews, in addition to whatever
			// views bindViews itself binds.
			panel.definitionsView = (TextView) convertView.findViewById(R.id.label);
			panel.openIcon=(ImageView)convertView.findViewById(R.id.check_icon);
			convertView.setTag(panel);
		}else{
			panel = (TextureDetailPanel) convertView.getTag();
		}
		ResourceDetailEntity entity = getResource(position);

    	// A failure while binding is printed and the row is still returned, so one bad entry does
    	// not break the list.
    	try {
        	panel.bind(activity, walletPanel, false,entity,idNameMap,this.callback,handler,this.searchContent,flag);
        	
        	// Position and total count let the panel decide whether this row's divider shows, for
        	// example at the last index, count minus one.
        	panel.setDividerVisibility(selectable,position,getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
        return convertView;
    }
}
