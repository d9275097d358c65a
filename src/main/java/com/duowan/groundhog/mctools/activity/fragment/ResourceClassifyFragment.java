/*
 * Shows the categories of one resource base type as a list and opens a matching list screen when a
 * row is tapped. loadData checks the network and then asks the stats reporter for attributes
 * (script type) or for the classify list (all other types), with this fragment as the callback.
 * onSuccess2 fills one of two lists, and ClassifyAdapter reads classify types first and falls back
 * to attributes. baseTypeId comes from the constructor or is restored from saved state under
 * "baseTypeId", and touchListener is told of touches on the list.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.AddonClassfyListActivity;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.map.MapResourceDownloadActivity;
import com.duowan.groundhog.mctools.activity.online.net.NetSearchListActivity;
import com.duowan.groundhog.mctools.activity.plug.SearchPluginListActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.skin.SkinSearchListActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureSearchListActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McResourceAttrsEntity;
import com.selbezo.model.entity.McResourceClassifyEntity;
import com.selbezo.model.entity.McResourceClassifyList;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceClassifyFragment extends LazyLoadFragment implements AdapterView.OnItemClickListener,ResourceTabListener,ValueCallback2<McResourceClassifyList> {

    /**
     * Set in onActivityCreated and used by loadData for the network check and the view lookups, so
     * loadData must not run before that callback.
     */
    private Activity activity;
    /**
     * Saved in onCreateView because the adapter's getView inflates rows with it.
     */
    private LayoutInflater inflater;
    private ListView listView;
    private ClassifyAdapter adapter;
    /**
     * Filled with result types by onSuccess2. While it holds any entry the adapter shows it and
     * ignores attrsList.
     */
    private List<McResourceClassifyEntity> classifyList2 = new ArrayList<>();
    /**
     * Shown only while classifyList2 is empty.
     */
    private List<McResourceAttrsEntity> attrsList = new ArrayList<>();
    /**
     * Sent with the attribute request for script types. This class never assigns it after
     * initialization.
     */
    private String keyword = "";
    /**
     * Picks both the request made in loadData and the activity opened on a tap. A value of 0 means
     * unset and allows a restore from saved state.
     */
    private int baseTypeId;
    private TouchCallback touchListener;

    /**
     * Leaves baseTypeId at 0 and touchListener null. onActivityCreated and setArgs fill them in
     * later.
     */
    public ResourceClassifyFragment(){}
    public ResourceClassifyFragment(int baseTypeId,TouchCallback touchListener){
        this.baseTypeId = baseTypeId;
        this.touchListener = touchListener;
    }

    @Override
    public void setArgs(Object... args) {
        // A null array throws. An empty array or a first argument of the wrong type throws inside
        // the try, is only printed, and leaves the listener unchanged.
        if (args == null)
            throw new RuntimeException("Invalid arguments!");

        try {
            touchListener = (TouchCallback)args[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The null root means the layout's root params are not resolved against the container.
        View v = inflater.inflate(R.layout.resource_classfy_fagment, null);
        this.inflater = inflater;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new ClassifyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Restores only while the id is still 0, so an id passed to the constructor wins over the
        // saved one.
        if(baseTypeId == 0 && savedInstanceState!=null){
            baseTypeId = savedInstanceState.getInt("baseTypeId");
        }
        // Lets the user retry the request, for example after the network error view was shown.
        getView().findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Returns false so the list still scrolls and delivers item clicks. The listener is only
        // notified.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(touchListener!=null) {
                    if (touchListener != null) {
                        touchListener.onTouched();

                    }
                }
                return false;
            }
        });
    }

    /**
     * Both branches return true.
     */
    @Override
    public boolean loadData(boolean done) {
        if (done) {
            // already loaded, nothing to do
        } else {
            // show the loading view and request the data
            showLoading();
            loadData();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only positive ids are saved. Otherwise getInt later yields its default of 0, which reads
        // as unset.
        if (baseTypeId > 0)
            outState.putInt("baseTypeId", baseTypeId);
        super.onSaveInstanceState(outState);
    }

    public void loadData() {
        // Both the offline and online branches look up connet_view on the host activity, not on
        // this fragment's view. Results arrive later in onSuccess2 or onFailure.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            showNetError();
            activity.findViewById(R.id.connet_view).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.connet_view).setVisibility(View.GONE);
            // For example, the script base type requests attributes with keyword. A map type
            // requests the classify list.
            if(baseTypeId==McResourceBaseTypeEnums.Script.getCode()) {
                ServiceRegistry.getStatsReporter().getResourceAttributes(baseTypeId,keyword,this);
            }else{
                ServiceRegistry.getStatsReporter().getResourceClassifyList(baseTypeId,this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes whichever list the adapter is currently showing.
        Serializable ela = adapter.getItemAt(position);
        McResourceClassifyEntity resourceClassify = null;
        McResourceAttrsEntity resourceAttrs = null;
        if (ela != null) {
            if(ela instanceof McResourceClassifyEntity) {
                resourceClassify = (McResourceClassifyEntity) ela;
            }else if(ela instanceof McResourceAttrsEntity){
                resourceAttrs = (McResourceAttrsEntity)ela;
            }
            Intent intent = null;
            // A baseTypeId that matches no branch leaves intent null, and the tap does nothing.
            if(baseTypeId== McResourceBaseTypeEnums.Map.getCode()){
                intent = new Intent(activity, MapResourceDownloadActivity.class);
            }else if(baseTypeId==McResourceBaseTypeEnums.Skin.getCode()){
                intent = new Intent(activity, SkinSearchListActivity.class);
            }else if(baseTypeId==McResourceBaseTypeEnums.Script.getCode()){
                intent = new Intent(activity, SearchPluginListActivity.class);
            }else if(baseTypeId == McResourceBaseTypeEnums.Server.getCode()){
                intent = new Intent(activity,NetSearchListActivity.class);
            }else if(baseTypeId == McResourceBaseTypeEnums.Texture.getCode()){
                intent = new Intent(activity,TextureSearchListActivity.class);
            }else if(baseTypeId == McResourceBaseTypeEnums.Addon.getCode()){
                intent = new Intent(activity,AddonClassfyListActivity.class);
            }
            if(intent!=null) {
                if (resourceClassify!=null) {
                    // The id travels as a string, so an id of 12 is sent as "12". Attribute rows
                    // send attributeId under a different key.
                    intent.putExtra("searchContent", "" + resourceClassify.getId());
                    intent.putExtra("title", resourceClassify.getTypeName());
                }else if(resourceAttrs!=null){
                    intent.putExtra("title", resourceAttrs.attributeName);
                    intent.putExtra("attributeId", "" + resourceAttrs.attributeId);
                }
                // Every tap from this fragment sends type 1, while the subject fragment's grid
                // sends 2.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }
    }

    class ClassifyAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            // The count follows the same choice as getItemAt, so a position can only index the
            // list being shown.
            List<? extends Serializable> tmpList = classifyList2.size()==0?attrsList:classifyList2;
            return tmpList.size();
        }

        // shows the attribute list only when there are no classify types
        public Serializable getItemAt(int position) {
            List<? extends Serializable> tmpList = classifyList2.size()==0?attrsList:classifyList2;
            return tmpList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.map_classfy_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Serializable serializable = getItemAt(position);
            // The row is filled by entity kind because either list can back the adapter.
            if (serializable != null) {
                if(serializable instanceof McResourceClassifyEntity){
                    McResourceClassifyEntity entity = (McResourceClassifyEntity)serializable;
                    if(!StringUtil.isEmpty(entity.getTypeIcon())){
                        ImageLoader.displayImage(activity,entity.getTypeIcon(),holder.icon);
                    }
                    holder.title.setText(entity.getTypeName());
                    // The total is shown in parentheses, so 34 is shown as "(34)".
                    holder.count.setText("("+entity.getTotalCount()+")");
                }else if(serializable instanceof McResourceAttrsEntity){
                    McResourceAttrsEntity entity = (McResourceAttrsEntity)serializable;
                    if(!StringUtil.isEmpty(entity.attributeIcon)){
                        ImageLoader.displayImage(activity,entity.attributeIcon,holder.icon);
                    }
                    holder.title.setText(entity.attributeName);
                    holder.count.setText("("+entity.totalCount+")");
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
            TextView count;
        }

    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(McResourceClassifyList result) {
        // A response that arrives after detach returns before touching views or the adapter.
        if (!isAdded()) return;
        hideLoading();
        try {
            // Types take precedence, so items in the same result are ignored when types are
            // present. Entries are added to what the lists already hold.
            if(result!=null&&result.getTypes()!=null&&result.getTypes().size()>0){
                classifyList2.addAll(result.getTypes());
                adapter.notifyDataSetChanged();
            }else if(result!=null&&result.getItems()!=null&&result.getItems().size()>0){
                attrsList.addAll(result.getItems());
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // Leaves both lists as they were.
        hideLoading();
    }
}
