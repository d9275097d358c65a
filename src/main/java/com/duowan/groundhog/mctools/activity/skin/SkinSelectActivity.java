/*
 * Lets the user pick local skins to export. loadSkins merges skins with encrypt type below 2 from
 * the resource table and the local skin table, newest first, into the resources list read by the
 * adapter. Taps toggle entries in the adapter's position-keyed selection map. Confirm sends that
 * map to SkinImportActivity along with this activity's own extras. The list is loaded only in
 * onCreate; onResume just redraws it.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.model.persistence.LocalSkin;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.LocalSkinDao;
import com.selbezo.persistence.McResourcesDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinSelectActivity extends BaseActionBarActivity{
    private ListView listView;
    private Context context;
    /**
     * Holds the selection state as well as the rows.
     */
    SkinSelectAdapter adapter;
    private Button exportButton;

    private TextView descView;
    McResourcesDao resourceDao;
    LocalSkinDao localSkinDao;
    /**
     * The list starts empty and is only replaced by loadSkins, so it is never null here.
     */
    List<McResources> resources = new ArrayList<McResources>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The texts of this layout's button, description and title are replaced below for skin
        // export.
        setContentView(R.layout.world_map_select);
        context = this;
        exportButton = (Button)findViewById(R.id.oper_map_button);
        descView = (TextView)findViewById(R.id.oper_map_descn);
        setTitleText(getResources().getString(R.string.export_skin));
        descView.setText( getResources().getString(R.string.select_skin_to_output));
        exportButton.setText(getResources().getString(R.string.confirm));
        exportButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            exportSelected();
          }
        });
        listView = (ListView)getWindow().findViewById(R.id.worlds_list);
        adapter = new SkinSelectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is keyed by list position, so it stays valid only while resources
                // keeps the same order.
                if(adapter.getSelectedItems().containsKey(position)) {
                    adapter.getSelectedItems().remove(position);
                } else {
                	// Guards against a tap on a position the list no longer holds.
                	if(resources  != null && resources.size() > position){
                		adapter.getSelectedItems().put(position, resources.get(position));
                	}
                    
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Both DAOs must exist before loadSkins runs.
        resourceDao = new McResourcesDao(context);
        localSkinDao = new LocalSkinDao(context);
        loadSkins();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    private void exportSelected() {
        // With nothing selected, the prompt is shown again and the screen stays open.
        if(adapter.getSelectedItems().size() == 0) {
            Toast.makeText(context, getResources().getString(R.string.select_skin_to_output), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The import screen receives the map from position to resource.
            Intent intent = new Intent(SkinSelectActivity.this, SkinImportActivity.class);
            // The HashMap is passed as Serializable, so every McResources value must be
            // serializable or the extra fails.
            intent.putExtra("skinItem", (Serializable) adapter.getSelectedItems());
            startWithExtras(intent);
        }
    }

    private void startWithExtras(Intent intent) {
        // Forwards this activity's own extras to the import screen as well.
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    /**
     * 获取本地皮肤列表
     */
    public void loadSkins (){
    	// Collects both sources before the shown list is touched.
    	List<McResources> arrayList = new ArrayList<McResources>();
    	List<McResources> tmp = resourceDao.findByBaseType(2);
    	if(tmp != null){
    		for(McResources res : tmp){
    			// Only encrypt types below 2 are offered for export, in both the resource table
    			// and the local skins.
    			if(res.getEncryptType().intValue() < 2){
    				arrayList.add(res);
    			}
    		}
    	}
    	List<LocalSkin> localSkins = localSkinDao.listAll();
    	if(localSkins != null){
    		for(LocalSkin skin : localSkins){
    			if(skin.getEncryptType().intValue() < 2){
    				// Local skins are converted so both sources share one McResources list.
    				arrayList.add(skin.toMCResources());
    			}
    		}
    	}
    	// Newest first by database time; a null time on either item throws here.
    	Collections.sort(arrayList,new Comparator<McResources>() {
			  @Override
				public int compare(McResources arg0, McResources arg1) {
					return compareByDatabaseTime(arg0,arg1);
				}
				
				public int compareByDatabaseTime (McResources p1 ,McResources p2){
					// The arguments are compared in reverse (p2 against p1), which gives
					// descending time order.
					return p2.getDatabaseTime().compareTo(p1.getDatabaseTime());
				}
			});
    	// An empty result leaves the old list shown rather than clearing it.
    	if(arrayList.size() > 0){
    		// Clearing and refilling keeps the same list object that the adapter reads.
    		resources.clear();
    		resources.addAll(arrayList);
    	}
    	adapter.notifyDataSetChanged();
    }

    class SkinSelectAdapter extends BaseAdapter {
        /**
         * Maps a list position to the resource at that position when it was selected.
         */
        Map<Integer,McResources> selectedItems = new HashMap<Integer, McResources>();
        public SkinSelectAdapter() {

        }

        @Override
        public Object getItem(int position) {
        	return getResourceAt(position);
        }

        @Override
        public int getCount() {
    		// resources starts as an empty list and is never reassigned in the shown code, so this
    		// branch does not occur here.
    		if(resources == null){
    			return 0;
    		}
    		return resources.size();
        }
        
        public McResources getResourceAt(int positon){
        	if(resources == null){
        		return null;
        	}
        	// Throws on an index outside the list; callers pass adapter positions only.
        	return resources.get(positon);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions.
            return position;
        }

        public class ViewHolder {
            public TextView titleView = null;
            public CheckBox checkBox = null;
            public Object tag = null;
            TextView dateView = null;
            TextView sizeView;
            ImageView thumbView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated without a parent; the row is set up once and then reused through its
                // tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_layout, null, false);
                viewHolder = new ViewHolder();
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.dateTimeInfo);
                viewHolder.sizeView= (TextView) convertView.findViewById(R.id.softSize);
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.thumbView = (ImageView)convertView.findViewById(R.id.itemImg);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
                // The checkbox only shows state; taps are handled by the list item click.
                viewHolder.checkBox.setClickable(false);

                // No thumbnail is shown in this list, but the date view is.
                viewHolder.thumbView.setVisibility(View.GONE);
                viewHolder.dateView.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);

            } else {
                viewHolder  = (ViewHolder) convertView.getTag();
            }

            final McResources skin = getResourceAt(position);
            viewHolder.titleView.setText(skin.getTitle());
            // Tags the checkbox with its position as a string.
            viewHolder.checkBox.setTag("" + position);
            // Rows are recycled, so the checked state is set on every bind, both on and off.
            if(selectedItems != null && selectedItems.containsKey(position)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            return convertView;
        }

        /**
         * Returns the live map; onItemClick adds and removes entries on it directly.
         */
        public Map<Integer,McResources> getSelectedItems() {
            return selectedItems;
        }
    }
}
