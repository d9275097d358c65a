/*
 * Shows a paged, pull-to-refresh list of resource-group entries, each pairing a poster (a workshop
 * or a user) with one published resource. onRefresh sets page to 1 and onLoadMore advances it, and
 * both go through loadData. On page 1 its callback replaces the shared groups list; on later pages
 * it appends to it. It then notifies the adapter. hasMore records whether the last successful page
 * carried items and gates further load-more calls. When the list is empty a tip appears whose
 * button opens a search screen, and returning from that screen refreshes if the list is still
 * empty.
 */
package com.duowan.groundhog.mctools.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.mine.UserMixtureSearchActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.workshop.WorkshopHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.cloud.McType;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;
import com.selbezo.model.entity.resource.ResourceGroup;
import com.selbezo.model.entity.resource.ResourceGroupItemInfo;
import com.selbezo.model.entity.resource.ResourceGroupResult;
import com.selbezo.model.entity.workshop.WorkshopInfo;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as both the refresh listener of the wrapper and the load-more listener of the inner
 * list, so a pull gesture and reaching the list end both call back into this activity.
 */
public class ResourceGroupActivity extends BaseActionBarActivity implements PullToRefreshBase.OnRefreshListener,PullToRefreshListView.OnLoadMoreListener{



    /**
     * Pull-to-refresh wrapper. A refresh is completed on this wrapper (onRefreshComplete), while a
     * load-more is completed on the inner listView (resetLoading); the callbacks pick one by the
     * page number.
     */
    private PullToRefreshListView recommendList;

    private PullToRefreshListView.MyListView listView;

    private ImageView loadingImage;
    private LayoutInflater inflater;

    private Activity activity;
    /**
     * Made visible only when onRefresh finds no network, and hidden again by the next refresh that
     * has a network.
     */
    private LinearLayout connectView;
    private TextView connectDesc;

    private ResourceGroupAdapter adapter;
    /**
     * Starts true so the first load-more is allowed. loadData sets it false when a successful
     * reply has no items; an unsuccessful reply or a failure leaves it unchanged.
     */
    boolean hasMore=true;
    /**
     * Page number sent to loadResourceGroup. It is 1 after onRefresh, is incremented in onLoadMore
     * and stepped back when that load-more fails, so it never goes below 1.
     */
    int page=1;
    /**
     * Backing data read directly by the adapter. On a refresh it is cleared only when the page-1
     * reply arrives, so the old rows stay on screen while it loads. Its size decides whether the
     * spinner and the empty tip appear.
     */
    List<ResourceGroup> groups=new ArrayList<>();
    /**
     * Cover widths in pixels for skins (baseTypeId 2, from 66dp) and for all other types (from
     * 110dp), filled in onCreate and read in getView.
     */
    int skinCoverWidth;
    int coverWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource_group_activity);
        setTitleText("资源圈");
        activity = this;
        inflater = LayoutInflater.from(activity);

        initViews();
        // Starts the first page load through the refresh widget, the same way onActivityResult
        // does, rather than by calling loadData directly.
        recommendList.setRefreshing();

        skinCoverWidth=DisplayUtil.dip2px(this,66);
        coverWidth=DisplayUtil.dip2px(this,110);
    }

    View noWorkTip;

    /**
     * Finds the views and wires their listeners. It must run before any load, since onRefresh,
     * loadData and their callbacks use recommendList, listView, adapter, noWorkTip and
     * connectView.
     */
    private void initViews() {
        connectView= (LinearLayout) findViewById(R.id.connect_view);
        connectDesc= (TextView) findViewById(R.id.connnet_desc);
        // The description view is looked up again below and used without this null check.
        if(connectDesc!=null)
            connectDesc.setText(activity.getResources().getString(R.string.no_wifi_map));
        findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        ((TextView) findViewById(R.id.connnet_desc)).setText(getResources().getString(R.string.no_wifi_map));
        // The retry view shows the full-screen spinner only when nothing is listed yet, then
        // starts a pull refresh.
        findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(groups.size()<1){
                    showLoading();
                }
                recommendList.setRefreshing();
            }
        });

        // Gap of 5dp between rows, converted to pixels.
        final int divider = DisplayUtil.dip2px(this, 5);
        recommendList = (PullToRefreshListView) findViewById(R.id.recommend_list);
        listView = recommendList.getrefreshableView();
        listView.setDividerHeight(divider);
        recommendList.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        adapter=new ResourceGroupAdapter();
        listView.setAdapter(adapter);

        // Hidden at start; the success callback shows it whenever groups is empty after a reply.
        noWorkTip = findViewById(R.id.no_work_tip);
        noWorkTip.setVisibility(View.GONE);
        // The empty-tip button opens the search screen with request code 101, which
        // onActivityResult matches.
        findViewById(R.id.go_attend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,UserMixtureSearchActivity.class);
                startActivityForResult(intent,101);
            }
        });
    }

    /**
     * Requests the current page. The callback treats page 1 as a refresh and any other page as a
     * load-more, so callers set page before calling. With no network it only hides the spinner and
     * shows a toast; it does not complete the pull or load-more indicator.
     */
    private void loadData() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            ServiceRegistry.getStatsReporter().getResourceGroups(page, new ValueCallback2<ApiResponse<ResourceGroupResult>>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }
                @Override
                public void onSuccess2(ApiResponse<ResourceGroupResult> respon) {
                    hideLoading();
                    // Page 1: drop the old rows and end the pull indicator. Any other page: end
                    // the load-more footer instead.
                    if(page==1){
                        groups.clear();
                        recommendList.onRefreshComplete();
                    }else
                        listView.resetLoading();
                    // A null or unsuccessful reply leaves groups and hasMore as they were, but the
                    // adapter and the tip are still updated below. On page 1 the list was already
                    // cleared above, so such a reply leaves the screen empty with the tip shown.
                    if(respon!=null&&respon.isSuccess()){
                        // Example: page 3 returns 0 items, so hasMore becomes false and the next
                        // onLoadMore shows the no-more toast instead of asking for page 4.
                        if(respon.getResult()!=null&&respon.getResult().items!=null&&respon.getResult().items.size()>0) {
                            groups.addAll(respon.getResult().items);
                            hasMore=true;
                        }else
                            hasMore=false;
                    }
                    adapter.notifyDataSetChanged();

                    // Checked after every reply, so the tip reflects the list after it was cleared
                    // or appended to.
                    if (groups.size() == 0) {

                        noWorkTip.setVisibility(View.VISIBLE);
                    } else {

                        noWorkTip.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onFailure(int i, String s) {
                    hideLoading();
                    if(page==1)
                        recommendList.onRefreshComplete();
                    else {
                        listView.resetLoading();
                        // The page was already incremented in onLoadMore. A failed load-more steps
                        // it back, so the next load-more asks for the same page again.
                        page--;
                    }
                    ToastUtil.showToast(ResourceGroupActivity.this, s);
                }
            });
        } else {
            // Only reached when loadData is called directly, as both listeners check the network
            // themselves first.
            hideLoading();
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }


    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(ResourceGroupActivity.this)) {
            if(hasMore){
                page++;
                loadData();
            }else {
                listView.resetLoading();
                ToastUtil.showToast(ResourceGroupActivity.this,"没有更多了");
            }
        } else {
            listView.resetLoading();
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }

    @Override
    public void onRefresh() {
        if (NetToolUtil.isNetworkAvailable(ResourceGroupActivity.this)) {
            connectView.setVisibility(View.GONE);
            if(groups.size()<1){
                showLoading();
            }
            page=1;
            loadData();
        } else {
            hideLoading();
            connectView.setVisibility(View.VISIBLE);
            recommendList.onRefreshComplete();
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }


    /**
     * Holds no copy of its data. It reads the activity's groups on each call, so
     * notifyDataSetChanged after each change to groups is what redraws the rows.
     */
    class ResourceGroupAdapter extends BaseAdapter{

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        public ResourceGroup getGroup(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the content of the previous row. This is why the branches below
            // set a fallback (empty text, GONE or a placeholder) instead of leaving a view
            // untouched.
            ResourceGroupViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ResourceGroupViewHolder();
                convertView = inflater.inflate(R.layout.resource_group_item, null);
                viewHolder.profile= (ImageView) convertView.findViewById(R.id.profile);
                viewHolder.authTypeIcon= (ImageView) convertView.findViewById(R.id.auth_type_image);
                viewHolder.name= (TextView) convertView.findViewById(R.id.name);
                viewHolder.subtitle= (TextView) convertView.findViewById(R.id.publish);
                viewHolder.time= (TextView) convertView.findViewById(R.id.time);
                viewHolder.cover= (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.resourceTitle= (TextView) convertView.findViewById(R.id.title);
                viewHolder.type= (TextView) convertView.findViewById(R.id.type);
                viewHolder.downloadCount= (TextView) convertView.findViewById(R.id.downloadCount);
                viewHolder.brief= (TextView) convertView.findViewById(R.id.brief);
                viewHolder.version= (TextView) convertView.findViewById(R.id.version);
                viewHolder.cornerIcon= (ImageView) convertView.findViewById(R.id.corner_icon);
                viewHolder.definition= (TextView) convertView.findViewById(R.id.definition);
                viewHolder.spreadAction=convertView.findViewById(R.id.sprend_action);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ResourceGroupViewHolder) convertView.getTag();
            }
            final ResourceGroup group=getGroup(position);
            if(group!=null) {
                final ResourceGroupItemInfo msgInfo = group.msgInfo;
                if (msgInfo != null) {
                    WorkshopInfo workshopSIMPLE = msgInfo.apiStudioSimple;
                    // A workshop poster takes precedence over the user poster, and workshops never
                    // show the auth badge.
                    if (workshopSIMPLE != null) {
                        viewHolder.authTypeIcon.setVisibility(View.GONE);
                        if (!TextUtil.isEmpty(workshopSIMPLE.iconUrl)) {
                            ImageLoader.displayImage(activity,workshopSIMPLE.iconUrl,viewHolder.profile);
                        } else {
                            viewHolder.profile.setImageResource(R.drawable.placeholder_image);
                        }
                        if (!TextUtil.isEmpty(workshopSIMPLE.name)) {
                            viewHolder.name.setText(workshopSIMPLE.name);
                        } else {
                            viewHolder.name.setText("");
                        }
                    } else {
                        UserInfo userInfo = group.msgInfo.userSimple;
                        if (userInfo != null) {
                            if (!TextUtil.isEmpty(userInfo.getAvatarUrl())) {
                                ImageLoader.displayImage(activity,userInfo.getAvatarUrl(),viewHolder.profile);
                            } else {
                                viewHolder.profile.setImageResource(R.drawable.placeholder_image);
                            }

                            if (!TextUtil.isEmpty(userInfo.authTypeImgUrl)) {
                                viewHolder.authTypeIcon.setVisibility(View.VISIBLE);
                                ImageLoader.displayImageFlagged(activity, userInfo.authTypeImgUrl, viewHolder.authTypeIcon, true);
                            } else {
                                viewHolder.authTypeIcon.setVisibility(View.GONE);
                            }

                            if (!TextUtil.isEmpty(userInfo.getNickName())) {
                                // The name is styled by UserIconHelper and not set directly. It is
                                // cleared when the nickname is empty.
                                UserIconHelper.applyUserStyle(ResourceGroupActivity.this, viewHolder.name, userInfo, userInfo != null && !TextUtils.isEmpty(userInfo.permItemCodeStr),
                                        false, false, false, null);
                            } else {
                                viewHolder.name.setText("");
                            }
                        }
                    }
                    if (!TextUtil.isEmpty(msgInfo.title)) {
                        viewHolder.subtitle.setText(msgInfo.title);
                    } else {
                        viewHolder.subtitle.setText("");
                    }

                    // Time of the group message, formatted relative to now.
                    viewHolder.time.setText(DateFormatUtils.formatRelativeDate(msgInfo.createTime,true));
                }

                final PersonalWorksSummary summary = group.object;
                if (summary != null) {
                    // Only the width changes with the type: skins (baseTypeId 2) use
                    // skinCoverWidth and every other type uses coverWidth. Both are set on each
                    // bind because rows are reused.
                    RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) viewHolder.cover.getLayoutParams();
                    if (summary.baseTypeId==2){
                        layoutParams.width=skinCoverWidth;
                    }else {
                        layoutParams.width=coverWidth;
                    }
                    viewHolder.cover.setLayoutParams(layoutParams);


                    if(!TextUtil.isEmpty(summary.coverImage)){
                        ImageLoader.displayImageFlagged(activity,summary.coverImage,viewHolder.cover, true);
                    } else {
                        viewHolder.cover.setImageResource(R.drawable.placeholder_image);
                    }
                    if (!TextUtil.isEmpty(summary.title)) {
                        viewHolder.resourceTitle.setText(summary.title);
                    } else {
                        viewHolder.resourceTitle.setText("");
                    }
                    if(!TextUtil.isEmpty(summary.briefDesc)) {
                        viewHolder.brief.setText(summary.briefDesc);
                    } else {
                        viewHolder.brief.setText("");
                    }

                    McType mcType = summary.mcType;
                    if (mcType != null && !TextUtil.isEmpty(mcType.getTypeName())) {
                        viewHolder.type.setText(mcType.getTypeName());
                    } else {
                        viewHolder.type.setText("");
                    }

                    // A null download stat clears the count instead of keeping the previous row's
                    // number.
                    if (summary.statDl != null) {
                        viewHolder.downloadCount.setText(GameUtils.formatDownloadCount(summary.statDl.getTotalCount()));
                    } else {
                        viewHolder.downloadCount.setText("");
                    }
                    // encryptType 2 blanks the count even when stats are present. This runs after
                    // the count is set, so it must stay below it.
                    if(summary.encryptType==2){
                        viewHolder.downloadCount.setText("");
                    }
                    //设置资源封面上的角标---角标
                    if(summary.markLabel!=null && viewHolder.cornerIcon!=null){
                        // The badge shows only when the label has an icon URL; otherwise it is
                        // hidden.
                        if (!StringUtil.isEmpty(summary.markLabel.attributeIcon)) {
                            viewHolder.cornerIcon.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity,summary.markLabel.attributeIcon,viewHolder.cornerIcon,true);
                        } else {
                            viewHolder.cornerIcon.setVisibility(View.GONE);
                        }

                    }else{
                        viewHolder.cornerIcon.setVisibility(View.GONE);
                    }


                    //设置服务器和地图版本号
                    if (summary.baseTypeId==2){//皮肤
                        /*获取后台返回的数据*/
                        if(summary.ext1!=null && summary.ext1.equals("1")){
                            // For skins, ext1 equal to "1" shows the green "双层" tag; null or any
                            // other value hides the tag.
                            viewHolder.version.setVisibility(View.VISIBLE);
                            viewHolder.version.setBackgroundColor(activity.getResources().getColor(R.color.green));
                            viewHolder.version.setText("双层");
                        } else{
                            viewHolder.version.setVisibility(View.GONE);
                        }
                    }else{
                        // Non-skin types pass their versions and type id to ToolUtils to fill the
                        // version label.
                        ToolUtils.bindServerVersions(summary.versions, summary.baseTypeId, viewHolder.version);
                    }

                    ToolUtils.bindDefinitions(summary.definitions, viewHolder.definition);
                }
                // Set whenever group is non-null, even if summary is null. A reused row then gets
                // a listener that returns early, instead of keeping the previous row's target.
                viewHolder.spreadAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (summary == null) {
                            return;
                        }
                        // Maps baseTypeId to the detail screen's type code: 1 map, 2 skin, 4
                        // texture, 6 script, 77 addon. Any other id leaves -1, so the click
                        // neither logs the event nor opens anything.
                        int resType = -1;
                        switch (summary.baseTypeId) {
                            case 1://地图
                                resType=McResourceBaseTypeEnums.Map.getCode();
                                break;
                            case 2://皮肤
                                resType=McResourceBaseTypeEnums.Skin.getCode();
                                break;
                            case 4://材质
                                resType=McResourceBaseTypeEnums.Texture.getCode();
                                break;
                            case 6://脚本
                                resType=McResourceBaseTypeEnums.Script.getCode();
                                break;
                            case 77://Addon
                                resType=McResourceBaseTypeEnums.Addon.getCode();
                                break;
                        }
                        if (resType > -1) {
                            StatisticsUtil.onEvent(activity, "resource_group_to_detail", null);
                            ResourceDetailActivity.openDetailWithTicket(activity, resType,summary.id,summary.resourcesId);
                        }
                    }
                });
            }
            // Opens the workshop home page when the message carries a workshop, otherwise the user
            // home page. Nothing happens when neither is present.
            viewHolder.profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(group!=null&& group.msgInfo!=null){
                        if(group.msgInfo.apiStudioSimple!=null){
                            Intent intent = new Intent(ResourceGroupActivity.this, WorkshopHomePageActivity.class);
                            intent.putExtra("workshopId", group.msgInfo.apiStudioSimple.id);
                            startActivity(intent);
                        }else if(group.msgInfo.userSimple !=null){
                            Intent intent = new Intent(ResourceGroupActivity.this, UserHomePageActivity.class);
                            intent.putExtra("userId", group.msgInfo.userSimple.getUserId());
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }

        class ResourceGroupViewHolder{
            ImageView profile;//用户头像或工作室头像
            ImageView authTypeIcon;//认证头像角标
            TextView name;//名称

            TextView subtitle;//资源群生成的动态（动态标题）
            TextView time;//生成时间

            ImageView cover;//封面
            TextView resourceTitle;//资源标题

            TextView type;
            TextView downloadCount;

            TextView brief;//资源简介
            TextView version;//服务版本
            ImageView cornerIcon;//角标
            TextView definition;//清晰度
            View spreadAction;//去下载去使用
        }
    }


    @Override
    public void showLoading() {
        // The loading views are looked up on first show. If the layout has no loading view, both
        // show and hide do nothing.
        if(loadingView == null){
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView)findViewById(R.id.img);
        }
        if(loadingView!=null) {
            loadingView.setVisibility(View.VISIBLE);
            // The rotation animation is loaded again on each call and runs at constant speed until
            // hideLoading clears it.
            Animation loadAn = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            loadAn.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(loadAn);
        }
    }

    @Override
    public void hideLoading() {
        if(loadingView!=null){
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    private View loadingView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code used by the empty-tip button.
        if(requestCode==101){
            //返回时列表为空则刷新
            if(groups.size()<1){
                recommendList.setRefreshing();
            }
        }
    }

}
