/*
 * Shows a grid of tool entries and opens the screen that matches a tapped entry. Each entry is a
 * "text id;icon id" string in toolItems, and that one list drives both display and dispatch.
 * onActivityCreated attaches the adapter and appends extra entries based on the channel and
 * preferences; ToolAdapter.getView splits each entry to set its label, icon and badges from
 * counters kept in the application object. onItemClick splits the same string and passes the icon
 * id to onToolClicked, whose switch clears badge state, logs an event and starts an activity.
 * onResume refreshes the grid and, when a preference flag is set, posts a delayed message so
 * refreshGuide lays a guide overlay over the activity.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.addon.AddonManagerActivity;
import com.duowan.groundhog.mctools.activity.appwall.AliAppWallActivity;
import com.duowan.groundhog.mctools.activity.appwall.AppWallActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.review.ResourceReviewActivity;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.online.net.NetHallActivity;
import com.duowan.groundhog.mctools.activity.plug.PluginManagerActivity;
import com.duowan.groundhog.mctools.activity.seed.SeedListActvity;
import com.duowan.groundhog.mctools.activity.skin.SkinManagerActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureManagerActivity;
import com.duowan.groundhog.mctools.activity.workshop.WorkRoomMainActivity;
import com.selbezo.app.util.GameUtils;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.melvator.boxgamenative.MainWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToolResourceFragment extends BaseLoadingFragment implements AdapterView.OnItemClickListener{
    /**
     * Assigned in onActivityCreated and read by every other method and by the adapter, so none of
     * them may run before that callback.
     */
    private MainActivity mainActivity;
    private GridView gridView;
    /**
     * Stays null until onActivityCreated; refreshTools checks for null, but onResume and
     * refreshGuide use it directly.
     */
    private ToolAdapter adapter;
    // each entry: "text resource id;icon drawable id"
    private List<String> toolItems=new ArrayList<String>(){{
        // These four entries come first; onActivityCreated appends the rest and may insert the box
        // game entry at index 3, ahead of the workshop entry.
        add(R.string.mainres_main_appwall+";"+R.drawable.home_app);
        add(R.string.mainres_main_skin+";"+R.drawable.home_skin);
        add(R.string.mianres_main_hcontribute+";"+R.drawable.home_myres);
        add(R.string.maintool_main_hworkshop+";"+R.drawable.home_mc_workshop);
    }};
    /**
     * Any message, whatever its what value, triggers refreshGuide; onResume is the only sender,
     * using what 1 after a 500 ms delay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshGuide();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the inflated root element are not applied
        // against the container.
        View view=inflater.inflate(R.layout.tool_resource_layout, null);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity=(MainActivity) getActivity();
        // getView() returns the view built in onCreateView, so this lookup only works from this
        // callback onward.
        gridView=(GridView) getView().findViewById(R.id.gridview);
        adapter=new ToolAdapter();
        
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The channel is kept in a static field shared across the app, so it is read from
        // preferences only when nothing has set it yet.
        if (NetToolUtil.channel == null) {
            NetToolUtil.channel = AppPreferences.getChannel(mainActivity);
        }
        // toolItems belongs to the fragment instance and outlives its view, so this callback can
        // run again on the same list; the texture entry marks that the extras were already added,
        // and without this check every rerun would append duplicates.
        if (toolItems.contains(R.string.mainres_main_texture+";"+R.drawable.home_texture)) {
            return;
        }
        toolItems.add(R.string.mainres_main_texture+";"+R.drawable.home_texture);
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.defaultChannel)) {
            McInstallInfoUtil.isAppInstalled(mainActivity, "com.aliyun.wireless.vos.appstore");
        }
        toolItems.add(R.string.mainres_main_online+";"+R.drawable.home_online);
        // Trace: before this line the list is app wall, skin, contribute, workshop, texture,
        // online; inserting at 3 puts box game fourth and pushes workshop to position 4.
        if (AppPreferences.isDefaultWyGame(mainActivity)) {
            toolItems.add(3, R.string.mainres_main_box_game+";"+R.drawable.home_box_game);
        }
        // Appended last, so the review entry is always the final grid cell when present.
        if (AppPreferences.isNaikuaiOptionEnabled(mainActivity)) {
            toolItems.add(R.string.mainres_main_review+";"+R.drawable.home_review);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing here shows badge counts that other screens cleared or changed while this one
        // was paused.
        adapter.notifyDataSetChanged();
        if(!McInstallInfoUtil.isInstallMc(mainActivity)){
            mainActivity.onGameUnavailable();
        }
        GameInstallUtil.refreshInstallState(mainActivity);
        // The flag is cleared right after scheduling, so the guide is queued once per time the
        // flag is set; the delay lets the grid lay out before refreshGuide reads child positions.
        if(AppPreferences.isSelbezoGamePositionChanged(mainActivity)){
             handler.sendEmptyMessageDelayed(1,500);
             AppPreferences.setSelbezoGamePositionChanged(mainActivity,false);
        }
    }

    public void refreshGuide() {
        try {
            adapter.notifyDataSetChanged();
            ViewParent parent = null;
            // Picks the child the guide points at: with 7 or fewer visible children it uses child
            // 5, otherwise child 7; e.g. 6 children gives index 5, the last cell, and 8 children
            // gives index 7. With 5 or fewer children getChildAt returns null and the catch below
            // ends the method, so no guide appears.
            int index = gridView.getChildCount() <= 7 ? 5 : 7;
            // The child's y plus 30 dp converted to pixels; e.g. y 400 at density 2 gives a top
            // margin of 460.
            int top = (int) ((int)gridView.getChildAt(index).getY()+DisplayUtil.getDensity(mainActivity)*30);
            // The overlay is attached to the parent of the activity's bottom bar, and only when
            // that parent is a RelativeLayout; any other parent means nothing is shown.
            View toolBar = mainActivity.getWindow().getDecorView().findViewById(R.id.line_bottom_view);
            parent = toolBar.getParent();
            final View guideView = LayoutInflater.from(mainActivity).inflate(R.layout.mc_version_change_guid_layout, null);
            if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                final RelativeLayout relativeLayout = (RelativeLayout) parent;
                ImageView ivIcon = (ImageView) guideView.findViewById(R.id.iv_icon);
                ImageView ivTool = (ImageView) guideView.findViewById(R.id.iv_tool);
                Button btn = (Button) guideView.findViewById(R.id.btn);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivIcon.getLayoutParams();
                rlp.topMargin = top;
                ivIcon.setLayoutParams(rlp);
                // The tool image is offset by a fifth of the screen width, e.g. 1080 px wide gives
                // a 216 px left margin.
                int margin = DisplayUtil.getScreenWidth(mainActivity) / 5;
                rlp = (RelativeLayout.LayoutParams) ivTool.getLayoutParams();
                rlp.leftMargin = margin;
                ivTool.setLayoutParams(rlp);
                // Removing the overlay from the same RelativeLayout it was added to is the only
                // way the guide is dismissed.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        relativeLayout.removeView(guideView);
                    }
                });
                // Sized to the full screen so the overlay covers everything beneath it.
                lp.width = DisplayUtil.getScreenWidth(mainActivity);
                lp.height = DisplayUtil.getScreenHeight(mainActivity);
                guideView.setLayoutParams(lp);
                relativeLayout.addView(guideView);
            }
        } catch (Exception e) {
            // Any failure while building the overlay is only printed, so the guide is silently
            // skipped.
            e.printStackTrace();
        }
    }


    /**
     * Dispatch is keyed on the icon drawable id rather than the grid position, so reordering or
     * inserting entries in toolItems does not change what a tile opens; ids with no case do
     * nothing.
     */
    public void onToolClicked(int drawableId) {
        MyApplication application = (MyApplication) mainActivity.getApplication();
        switch (drawableId) {
            case R.drawable.home_myres:
                startActivity(new Intent(mainActivity, MyResourceActivity.class));
                StatisticsUtil.onEvent(mainActivity, "resources_tool_myresources", null);
                break;
            case R.drawable.home_mapseed:
                application.clearSeedNewsCount();
                StatisticsUtil.onEvent(mainActivity, "seed_entrane", null);
                startActivity(new Intent(mainActivity, SeedListActvity.class));
                break;
            case R.drawable.home_map:
                AppPreferences.setMapNewsPoint(mainActivity, false);
                application.clearMapNewsCount();
                StatisticsUtil.onEvent(mainActivity, "map_download_entrane", null);
                startActivity(new Intent(mainActivity, MapManagerActivity.class));
                break;
            case R.drawable.home_js:
                StatisticsUtil.onEvent(mainActivity, "plugin_download_entrane", null);
                AppPreferences.setPluginNews(mainActivity, false);
                application.clearPluginNewsCount();
                startActivity(new Intent(mainActivity, PluginManagerActivity.class));
                break;
            case R.drawable.home_skin:
                // Clearing the news point and the count here is what hides the skin badge when
                // onResume redraws the grid.
                AppPreferences.setSkinNewsPoint(mainActivity, false);
                application.clearSkinNewsCount();
                StatisticsUtil.onEvent(mainActivity, "skin_download_entrane", null);
                startActivity(new Intent(mainActivity, SkinManagerActivity.class));
                break;
            case R.drawable.home_texture://纹理
                AppPreferences.setTextureNews(mainActivity, false);
                application.clearTextureNewsCount();
                StatisticsUtil.onEvent(mainActivity, "texture_download_entrane", null);
                startActivity(new Intent(mainActivity, TextureManagerActivity.class));
                break;
            case R.drawable.home_addon:
                // The new-icon preference is written only while it is still true.
                if (AppPreferences.isResourceDisplayNewIcon(mainActivity)) {
                    AppPreferences.setResourceDisplayNewIcon(mainActivity, false);
                }
                AppPreferences.setAddonNewsPoint(mainActivity, false);
                application.clearAddonNewsCount();
                StatisticsUtil.onEvent(mainActivity, "addon_download_entrane", null);
                startActivity(new Intent(mainActivity, AddonManagerActivity.class));
                break;
            case R.drawable.home_app:
                mainActivity.startActivity(new Intent(mainActivity, AppWallActivity.class));
                StatisticsUtil.onEvent(mainActivity, "resources_app_wall", null);
                break;
            case R.drawable.home_app_alibaba:
                Intent intent = new Intent();
                intent.setClass(mainActivity,AliAppWallActivity.class);
                startActivity(intent);
                break;
            case R.drawable.home_mc_workshop:
                StatisticsUtil.onEvent(mainActivity, "workshop_enter", null);
                mainActivity.startActivity(new Intent(mainActivity, WorkRoomMainActivity.class));
                break;
            case R.drawable.home_review:
                StatisticsUtil.onEvent(mainActivity, "contribute_review", null);
                mainActivity.startActivity(new Intent(mainActivity, ResourceReviewActivity.class));
                break;
            case R.drawable.home_online:
                StatisticsUtil.onEvent(mainActivity, "online_hall", null);
                startActivity(new Intent(mainActivity, NetHallActivity.class));
                break;
            case R.drawable.home_box_game:
                // Clearing the flag first means getView hides the box game "new" icon on the next
                // redraw, even if the launch below fails.
                AppPreferences.setBoxGameNew(mainActivity, false);
                StatisticsUtil.onEvent(mainActivity, "box_game_new", null);
                try {
                    Map<String, String> map = MyApplication.getInstance().getRequestHeaders();
                    String openid = null;
                    // The openid stays null unless the user is logged in and the info map holds
                    // "selbezoKey".
                    if (MyApplication.getInstance().isLoggedIn() && map != null) {
                        if (map.size() > 0 && map.containsKey("selbezoKey")) {
                            openid = map.get("selbezoKey");
                        }
                    }
                    // Passes the package name, the openid (null when not logged in) and the
                    // application's app id; any exception from here is caught below and only
                    // printed.
                    MainWebActivity.init(mainActivity, "com.duowan.groundhog.mctools", openid, "YOUR_QQ_APP_ID",
                            "YOUR_WX_APP_ID", "YOUR_WEIBO_APP_KEY", MyApplication.getInstance().getAppId());
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            // Positions index toolItems directly, matching the adapter's getCount and getItem,
            // which read the same list; a bad position or a non-numeric id ends in the catch
            // below.
            String gridItem=toolItems.get(position);
            String items[]=gridItem.split(";");
            if(items.length==2){
                // items[1] is the icon drawable id; an entry that does not split into exactly two
                // parts is ignored.
                onToolClicked(Integer.valueOf(items[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing before onActivityCreated has created the adapter.
     */
    public void refreshTools(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * An inner class that reads the fragment's toolItems and mainActivity directly, so it always
     * reflects the current list; item ids are simply positions.
     */
    class ToolAdapter extends BaseAdapter{
        @Override
        public Object getItem(int position) {
            return getItemInfo(position);
        }

        @Override
        public int getCount() {
            return toolItems.size();
        }
        public String getItemInfo(int pos){
            return toolItems.get(pos);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // A new row is inflated only when there is no recycled view, and its holder is stored
            // in the tag for later reuse.
            if(convertView==null){
                convertView=LayoutInflater.from(mainActivity).inflate(R.layout.tool_resource_item, null);
                holder=new ViewHolder();
                holder.nameView=(TextView) convertView.findViewById(R.id.name);
                holder.pointView=(TextView) convertView.findViewById(R.id.pointicon);
                holder.newIconView=(ImageView) convertView.findViewById(R.id.newicon);
                holder.iconView=(ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            String itemInfo=getItemInfo(position);
            String[] splits=itemInfo.split(";");
            // If an entry does not split into two parts, both ids stay 0, and 0 is not a valid
            // resource id for getString or setImageResource.
            int textId=0, iconRId=0;
            if(splits.length==2){
                textId=Integer.valueOf(splits[0]);
                iconRId=Integer.valueOf(splits[1]);
            }
            holder.nameView.setText(mainActivity.getResources().getString(textId));
            holder.iconView.setImageResource(iconRId);
            // Both badges are reset to hidden first, because a recycled row keeps the visibility
            // left by the item it showed before.
            holder.newIconView.setVisibility(View.GONE);
            holder.pointView.setVisibility(View.GONE);
            // The count stays 0 for entries with no counter, which leaves the number badge hidden.
            int count=0;
            if(iconRId==R.drawable.home_map){
                count = ((MyApplication)mainActivity.getApplication()).getMapNewsCount();
            }else if(iconRId == R.drawable.home_skin){
                count = ((MyApplication)mainActivity.getApplication()).getSkinNewsCount();
            }else if(iconRId == R.drawable.home_addon){
                count = ((MyApplication)mainActivity.getApplication()).getAddonNewsCount();
            }else if(iconRId == R.drawable.home_texture){
                count = ((MyApplication)mainActivity.getApplication()).getTextureNewsCount();
            }else if(iconRId == R.drawable.home_js){
                count = ((MyApplication)mainActivity.getApplication()).getPluginNewsCount();
            }else if(iconRId == R.drawable.home_mapseed){
                count = ((MyApplication)mainActivity.getApplication()).getSeedNewsCount();
            }else if(iconRId == R.drawable.home_app_alibaba){
                // This entry always shows the "new" icon, with no preference check.
                holder.newIconView.setVisibility(View.VISIBLE);
            }else if(iconRId == R.drawable.home_box_game){
                if (AppPreferences.isBoxGameNew(mainActivity)) {
                    holder.newIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.newIconView.setVisibility(View.GONE);
                }
            }
            if(count>0){
                holder.pointView.setVisibility(View.VISIBLE);
                // Counts are capped for display: 150 shows "99+", 42 shows "42".
                if(count>99){
                    holder.pointView.setText("99+");
                }else{
                    holder.pointView.setText(count+"");
                }
            }
            return convertView;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Caches a row's four child views so findViewById runs only when the row is first
         * inflated.
         */
        class ViewHolder{
            TextView nameView;
            TextView pointView;
            ImageView iconView;
            ImageView newIconView;
        }
    }
}
