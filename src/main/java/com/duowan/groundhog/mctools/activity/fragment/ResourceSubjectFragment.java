/*
 * Shows featured project groups for one resource base type in a pull-to-refresh expandable list.
 * Each group has a title header and a single child, a grid of its projects. loadData checks the
 * network and requests the project list for baseTypeId and groupTypeId with this fragment as the
 * callback. onSuccess2 replaces the groups, refreshes the adapter and expands every group. Tapping
 * a grid cell opens a search list chosen by baseTypeId, passing the project's id and title with
 * type 2. Both ids come from the constructor or are restored from saved state.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.map.MapResourceDownloadActivity;
import com.duowan.groundhog.mctools.activity.plug.SearchPluginListActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.skin.SkinSearchListActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureSearchListActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McResourceProjectEntity;
import com.selbezo.model.entity.McResourceProjectListEntity;
import com.selbezo.model.entity.McResourceProjectListGroup;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourceSubjectFragment extends LazyLoadFragment
        implements ResourceTabListener, PullToRefreshExpandableListView.OnRefreshListener,ValueCallback2<McResourceProjectListGroup>{
    private Activity activity;
    private LayoutInflater inflater;
    private PullToRefreshExpandableListView refreshView;
    private ProjectGroupAdapter groupAdapter;
    /**
     * Replaced as a whole on each successful load and read by both adapters. Each entry's
     * getGroups list backs one grid.
     */
    private List<McResourceProjectListEntity> groups = new ArrayList<>();
    private int baseTypeId;
    /**
     * Sent with the project list request next to baseTypeId. A value of 0 means unset.
     */
    private int groupTypeId;
    /**
     * Notified on touches of the root view and the list, and after every grid cell tap.
     */
    TouchCallback touchListener;
    /**
     * Leaves both ids at 0 and the listener null. onActivityCreated restores the ids and setArgs
     * supplies the listener.
     */
    public ResourceSubjectFragment(){}
    public ResourceSubjectFragment(int baseTypeId,int groupTypeId,TouchCallback touchListener){
        this.baseTypeId = baseTypeId;
        this.groupTypeId = groupTypeId;
        this.touchListener = touchListener;
    }

    @Override
    public void setArgs(Object... args) {
        // A null array throws. An empty array or a wrong type is caught, printed, and leaves the
        // listener unchanged.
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
        View v = inflater.inflate(R.layout.resource_subject_fragment, null);
        // Returns false so the touch is not consumed. The listener is only notified.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(touchListener!=null) {
                    touchListener.onTouched();
                }
                return false;
            }
        });
        this.inflater = inflater;

        return v;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only positive ids are saved, so an unset id comes back as getInt's default of 0.
        if (baseTypeId > 0)
            outState.putInt("baseTypeId", baseTypeId);
        if (groupTypeId > 0)
            outState.putInt("groupTypeId", groupTypeId);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        groupAdapter = new ProjectGroupAdapter();
        refreshView = (PullToRefreshExpandableListView)getView().findViewById(R.id.introduce_listview);
        // The adapter goes on the inner ExpandableListView returned by getrefreshableView, not on
        // the pull-to-refresh wrapper.
        refreshView.getrefreshableView().setAdapter(groupAdapter);
        refreshView.setOnRefreshListener(this);
        // Returning true consumes header clicks, so a group cannot be collapsed by tapping its
        // title. Together with the expandGroup loop in onSuccess2, this keeps every grid visible.
        refreshView.getrefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Gives the user a retry after the offline view was shown.
        getView().findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        refreshView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(touchListener!=null) {
                    touchListener.onTouched();
                }
                return false;
            }
        });

        // Each id is restored only while still 0, so constructor values win over saved ones.
        if(baseTypeId == 0 && savedInstanceState!=null){
            baseTypeId = savedInstanceState.getInt("baseTypeId");
        }
        if(groupTypeId == 0 && savedInstanceState!=null){
            groupTypeId = savedInstanceState.getInt("groupTypeId");
        }
    }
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
    //网络请求逻辑
    public void loadData() {
        // Offline, the list is hidden and the connect view from this fragment's layout is shown
        // instead.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            refreshView.setVisibility(View.GONE);
            getView().findViewById(R.id.connet_view).setVisibility(View.VISIBLE);
            showNetError();
        } else {
            refreshView.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.connet_view).setVisibility(View.GONE);
            // The response comes back in onSuccess2 or onFailure, and both end the pull-to-refresh
            // gesture.
            ServiceRegistry.getStatsReporter().getResourceProjectList(baseTypeId,groupTypeId,this);
        }
    }

    class ProjectGroupAdapter extends BaseExpandableListAdapter{

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildProject(groupPosition,childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupTitle(groupPosition);
        }
        @Override
        public int getGroupCount() {
            return groups.size();
        }
        /**
         * Returns the group's groupType string, which the header view displays.
         */
        public String getGroupTitle(int groupPosition){
            return groups.get(groupPosition).getGroupType();
        }

        /**
         * Indexes the group's project list. This is not the single child slot, whose position is
         * always 0.
         */
        public McResourceProjectEntity getChildProject(int groupPosition,int childPosition){
            return groups.get(groupPosition).getGroups().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, and hasStableIds reports false.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView titleView ;
            if (convertView == null) {
                // Header rows inflate from the activity instead of the saved inflater. The
                // TextView is kept as the tag for reuse.
                convertView = LayoutInflater.from(activity).inflate(R.layout.map_classfy_title, null);
                titleView = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(titleView);
            }else{
                titleView = (TextView)convertView.getTag();
            }
            String title = getGroupTitle(groupPosition);
            if(title!=null){
                titleView.setText(title);
            }
            return convertView;
        }

        // each group has a single child: a grid holding all of the group's projects
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GridView gridView ;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.gridview_layout, null);
                gridView = (GridView)convertView.findViewById(R.id.gridview);
                convertView.setTag(gridView);
            }else{
                gridView = (GridView)convertView.getTag();
            }
            if(groups!=null){
                // Each bind creates a new ProjectGridAdapter for this group's projects, so a
                // recycled child view shows the right group.
                gridView.setAdapter(new ProjectGridAdapter(groups.get(groupPosition).getGroups()));
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Exactly one child per group, so childPosition is always 0 and getChildView ignores
            // it.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Wraps one group's project list, and a null list counts as 0 cells.
     */
    class ProjectGridAdapter extends BaseAdapter {

        List<McResourceProjectEntity> projects ;
        public ProjectGridAdapter(List<McResourceProjectEntity> projects){
            this.projects = projects;
        }
        @Override
        public Object getItem(int position) {
            return getProjectAt(position);
        }

        @Override
        public int getCount() {
            return projects==null?0:projects.size();
        }
        public McResourceProjectEntity getProjectAt(int position){
            // Indexes the list directly and is only reached for positions below getCount.
            return projects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = inflater.inflate(R.layout.map_introduce_item, null);
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.desc =  (TextView)convertView.findViewById(R.id.desc);
                holder.line = (TextView)convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            }else{
                holder = (GridViewHolder)convertView.getTag();
            }
            final McResourceProjectEntity project = getProjectAt(position);
            if(project!=null){
                if(!StringUtil.isEmpty(project.getGroupIcon())){
                    ImageLoader.displayImage(ResourceSubjectFragment.this.activity,project.getGroupIcon(),holder.icon);
                }
                holder.title.setText(project.getTitle());
                holder.desc.setText(project.getIntroduction());
                // Even positions (0, 2, 4) show the line view and odd positions (1, 3, 5) hide it.
                if(position%2!=0){
                    holder.line.setVisibility(View.GONE);
                }else{
                    holder.line.setVisibility(View.VISIBLE);
                }
            }
            // The listener is set again on each bind and captures this position's project, so a
            // recycled cell opens the project it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // The Server branch and any other type, such as Addon, leave intent null, so
                    // no screen opens.
                    if(baseTypeId == McResourceBaseTypeEnums.Map.getCode()){
                        intent = new Intent(ResourceSubjectFragment.this.activity, MapResourceDownloadActivity.class);
                    }else if(baseTypeId==McResourceBaseTypeEnums.Skin.getCode()){
                        intent = new Intent(ResourceSubjectFragment.this.activity, SkinSearchListActivity.class);
                    }else if(baseTypeId==McResourceBaseTypeEnums.Script.getCode()){
                        intent = new Intent(ResourceSubjectFragment.this.activity, SearchPluginListActivity.class);
                    }else if(baseTypeId == McResourceBaseTypeEnums.Server.getCode()){
                        // servers open no list from here
                    }else if(baseTypeId == McResourceBaseTypeEnums.Texture.getCode()){
                        intent = new Intent(ResourceSubjectFragment.this.activity,TextureSearchListActivity.class);
                    }

                    if(intent!=null) {
                        // The same project id goes as a string under both searchContent and
                        // groupId. An id of 7 is sent as "7" twice.
                        intent.putExtra("searchContent", "" + project.getId());
                        intent.putExtra("groupId", "" + project.getId());
                        intent.putExtra("title", project.getTitle());
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                    // The listener is called even when no activity was started.
                    if(touchListener!=null) {
                        touchListener.onTouched();
                    }
                }
            });
            return convertView;
        }
        class GridViewHolder{
            ImageView icon;
            TextView title;
            TextView desc;
            TextView line;
        }
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(McResourceProjectListGroup result) {
        // A response after detach returns before touching views.
        if (!isAdded()) return;
        hideLoading();
        refreshView.onRefreshComplete();
        // A null or empty result keeps the current groups. Only a non-empty one clears and
        // replaces them.
        if(result!=null&&result.getGroupTypes()!=null&&result.getGroupTypes().size()>0){
            groups.clear();
            groups.addAll(result.getGroupTypes());
            groupAdapter.notifyDataSetChanged();
            // Expansion runs after notifyDataSetChanged so that every new group has a row to
            // expand and shows its grid.
            for(int i=0;i<groupAdapter.getGroupCount();i++){
                refreshView.getrefreshableView().expandGroup(i);
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // A failure leaves the current groups in place and only stops the loading and refresh
        // indicators.
        if (!isAdded()) return;
        hideLoading();
        refreshView.onRefreshComplete();
    }

    @Override
    public void onRefresh() {
        // A pull-down runs the same check and request as the refresh button. Without a network it
        // hides the list.
        loadData();
    }
}
