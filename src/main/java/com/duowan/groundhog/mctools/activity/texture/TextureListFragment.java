/*
 * Shows a paged, pull-to-refresh list of texture resources in one of two modes. When groupId is
 * set it shows one project: a top header with an image, intro and view/comment counts, plus a
 * banner ad slot. When groupId is null it shows a filtered, sorted or searched listing under a
 * header whose buttons pick version, clarity and rank. loadData chooses the request; either this
 * fragment's own onSuccess2 or an inner callback fills resourceList, and ResourceAdapter draws
 * each row through a TextureDetailPanel. Download broadcasts reach downloadHandler, which applies
 * finished textures and records their titles. onActivityCreated must run first, because every
 * later step uses the views it looks up.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.texture.handler.TextureDetailPanel;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.MapResourceListItemRespone;
import com.selbezo.model.entity.McResourceProjectDetailEntity;
import com.selbezo.model.entity.McResourceProjectTopEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the tab, dialog and refresh hooks, the fragment is itself the ValueCallback2 for the
 * list and search requests, so those responses arrive in its own onSuccess2, onFailure and
 * isCancelled.
 */
public class TextureListFragment extends MyWalletBuyableFragment implements  ResourceTabListener,VersionChooseDialog.VersionSelectListener,PullToRefreshBase.OnRefreshListener,PullToRefreshListView.OnLoadMoreListener,ValueCallback2<MapResourceListItemRespone>{
    /**
     * Singleton from TextureManager.getInstance. It is handed to every row panel and applies a
     * texture when a download broadcast reports success.
     */
    private TextureManager downloadHelper;
    /**
     * Rows shown by the adapter. A first-page response, a missing network or a new filter choice
     * clears it; later pages append to it.
     */
    private List<ResourceDetailEntity> resourceList= new ArrayList<ResourceDetailEntity>();
    private ResourceAdapter resourceAdapter;
    private PullToRefreshListView listView;
    private PullToRefreshListView.MyListView contentListView;
    private ResourceDownloadBrocast downloadReceiver;
    private Activity activity;
    /**
     * Resource id to title. It is rebuilt from stored resources in refreshDownloadState, extended
     * by each successful download message, and shared with every row panel.
     */
    private Map<Long,String> titleMap = new HashMap<Long,String>();
    /**
     * Becomes false when a page returns fewer than 20 items or the project response has no
     * resources. While false, loadData only shows a toast. onRefresh, the retry button and a
     * filter choice set it back to true.
     */
    private boolean hasMore = true;
    private LinearLayout connectLayout;
    private TextView connectDesc;
    private boolean userVisible;
    private LayoutInflater layoutInflater;
    private VersionChooseDialog versionDialog;
    /**
     * Comma-joined attribute filter sent with list requests: the version id, then the clarity id.
     * Empty means no attribute filter; onVersionSelected rebuilds it.
     */
    private String attributeId = "";
    /**
     * Attribute id of the chosen clarity; 0 means the leading "all" entry, i.e. no clarity filter.
     */
    private int clarityId = 0;
    /**
     * Attribute id of the chosen version; 0 means no version filter.
     */
    private int versionId = 0;
    private Button checkVersionButton;
    private Button checkRankButton;
    private Button clarityButton;
    /**
     * Created only in project mode, as an empty header that serves as the banner ad container in
     * loadData(boolean).
     */
    private RelativeLayout headerLayout;
    /**
     * One-based number of the next page to request. It is reset to 1 whenever the list is rebuilt
     * from the start.
     */
    private int page = 1;
    /**
     * This and the header fields below are set by createTopView and exist only in project mode.
     * The project callback and loadStats write into them.
     */
    TextView titleText;
    private View commentLayout;
    private TextView hotText;
    private TextView updateText;
    private TextView commentText;
    private ImageView iconImage;
    private TextView descText;
    /**
     * A non-null value selects project mode, which changes the headers, the request and the stats
     * loading.
     */
    private String groupId;
    /**
     * 1-版本 2-排行榜 4-分辨率
     */
    public  static final Integer VERSION_TYPE=1;
    /**
     * Compared with the dialog's int type by unboxing. The clarity type is written as the literal
     * 4 throughout.
     */
    public  static final Integer RANK_TYPE=2;
    private String typeId;
    private String title;
    private String search;
    private String sortId;
    private boolean isShowTime;
    /**
     * Passed unchanged to AdLoader.showBannerAd.
     */
    private int adPosition = 112;
    /**
     * Notified on every touch of the list. It can come from the constructor or from setArgs.
     */
    private TouchCallback listener;
    private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();
    private ArrayList<VersionItem> rankItems = new ArrayList<VersionItem>();
    private ArrayList<VersionItem> clarityItems = new ArrayList<VersionItem>();
    /**
     * Filled by loadRankItems in parallel with rankItems, so a dialog index selects the sort key
     * directly.
     */
    private String[] rankValues;
    /**
     * Used when the framework re-creates the fragment. Fields stay at their defaults until
     * onActivityCreated reads them back from the saved bundle.
     */
    public TextureListFragment() {
    }

    public TextureListFragment(String typeId, String attributeId,String title,String search,String sortId,boolean isShowTime) {
        this.typeId = typeId;
        this.attributeId = attributeId;
        this.title = title;
        this.search = search;
        this.page = 1;
        this.sortId = sortId;
        this.isShowTime = isShowTime;
    }

    /**
     * Project-mode constructor; isShowTime is always false here.
     */
    public TextureListFragment(String typeId, String attributeId,String title,String search,String sortId,String groupId) {
        this(typeId, attributeId,title,search,sortId,false);
        this.groupId = groupId;
    }

    /**
     * Listing constructor that also sets a touch listener; isShowTime is false.
     */
    public TextureListFragment(String typeId, String attributeId,String title,String search,String sortId,TouchCallback listener) {
        this(typeId, attributeId,title,search,sortId,false);
       this.listener = listener;
    }
    @Override
    public void setArgs(Object... args) {
        if (args == null) {
            throw new RuntimeException("Invalid arguments!");
        }
        try {
            listener = (TouchCallback) args[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated without a parent. All view lookups and listeners wait until onActivityCreated,
        // when getView() is available.
        View view = inflater.inflate(
                R.layout.texture_list_fragment, null);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("typeId",typeId);
        outState.putString("attributeId",attributeId);
        outState.putString("title",title);
        outState.putString("search", search);
        outState.putString("sortId", sortId);
        outState.putBoolean("isShowTime",isShowTime);
        outState.putString("groupId", groupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // After restoring, paging starts again at page 1, because the rows themselves are not
        // saved.
        if (savedInstanceState != null) {
            typeId = savedInstanceState.getString("typeId");
            attributeId = savedInstanceState.getString("attributeId");
            title = savedInstanceState.getString("title");
            search = savedInstanceState.getString("search");
            sortId = savedInstanceState.getString("sortId");
            isShowTime = savedInstanceState.getBoolean("isShowTime");
            groupId = savedInstanceState.getString("groupId");
            page = 1;
        }
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        listView = (PullToRefreshListView) getView().findViewById(R.id.item_list);
        // The inner list receives the headers, the adapter and the load-more callback. The outer
        // widget handles pull-to-refresh.
        contentListView = listView.getrefreshableView();
        resourceAdapter= new ResourceAdapter();
        listView.setOnRefreshListener(this);
        contentListView.setOnLoadMoreListener(this);
        // Returning false passes the touch on, so scrolling and pulling still work after the
        // listener is told.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(listener!=null){
                    listener.onTouched();
                }
                return false;
            }
        });
        connectDesc = (TextView) getView().findViewById(R.id.connect_desc);
        // Retry button shown on a network failure. It rebuilds the filter lists and fetches the
        // page held in `page`, which the offline branch of loadData has already set to 1.
        getView().findViewById(R.id.connect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasMore = true;
                loadRecommendList();
                loadData();
            }
        });
        // Headers are added before setAdapter below, in display order: the project top view, then
        // the ad placeholder, or else the filter header.
        if(groupId != null){
            contentListView.addHeaderView(createTopView());
            addHeaderPlaceholder();
        }
        // refreshDownloadState uses this DAO, so any call to it before this point fails inside its
        // catch block and leaves titleMap empty.
        mcResourcesDao = new McResourcesDao(activity);
        downloadHelper = TextureManager.getInstance(getActivity());
        if(groupId == null){
            addVersionHeader();
        }
        contentListView.setAdapter(resourceAdapter);
    }
    @Override
    public boolean loadData(boolean isOnLoadMore) {
        if(!isOnLoadMore) {
            loadRecommendList();
            loadData();
            if(groupId != null){
                loadStats();
            }
            if(headerLayout != null) {
                new AdLoader().showBannerAd(this, activity, adPosition, headerLayout, 67, 10, 10, 10, 0, 10.0F);
            }
        }
        return true;
    }
    private void addHeaderPlaceholder(){
        headerLayout = new RelativeLayout(activity);
        contentListView.addHeaderView(headerLayout);
    }
    /**
     * Builds the filter header. The version and clarity buttons are always wired; the rank button
     * is wired only when the rank row is shown, and otherwise checkRankButton stays null.
     */
    private void addVersionHeader(){
        View headerView = layoutInflater.inflate(R.layout.inflate_res_header_view, null);
        contentListView.addHeaderView(headerView);
        checkVersionButton = (Button) headerView.findViewById(R.id.check_version);
        checkVersionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showFilterDialog(versionItems,VERSION_TYPE);
            }
        });
        headerView.findViewById(R.id.clarity_layout).setVisibility(View.VISIBLE);
        clarityButton = (Button) headerView.findViewById(R.id.clarity_rank);
        clarityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showFilterDialog(clarityItems, 4);
            }
        });
        // A time-ordered listing without an explicit sort hides the rank choices. That leaves no
        // button to open the rank dialog, so the RANK_TYPE branch of onVersionSelected cannot be
        // reached.
        if((isShowTime) && sortId == null){
            headerView.findViewById(R.id.rank_layout).setVisibility(View.GONE);
        }else{
            checkRankButton = (Button) headerView.findViewById(R.id.check_rank);
            checkRankButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showFilterDialog(rankItems,RANK_TYPE);
                }
            });
            loadRankItems();
        }
        loadVersionItems();
    }
    /**
     * Fetches the page held in `page`. When hasMore is false it only reports "no more data" and
     * closes the load-more footer. Without a network connection it empties the list, goes back to
     * page 1 and shows the retry layout instead of calling the API.
     */
    public void loadData() {
        if(!hasMore) {
            showToast(R.string.no_more_data);
            contentListView.resetLoading();
            return;
        }
        connectLayout.setVisibility(View.GONE);
        // Offline: the list is emptied and paging reset, both refresh indicators are stopped, and
        // the retry layout is shown instead of making a request.
        if(!NetToolUtil.isNetworkAvailable(activity)){
            resourceList.clear();
            page = 1;
            resourceAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.connect_btn).setVisibility(View.VISIBLE);
            if(connectDesc != null){
                connectDesc.setText(activity.getResources().getString(R.string.no_wifi_map));
            }
        }else{
            // Project mode: one page of the group's textures, together with the group header data,
            // answered by the inner callback below.
            if(groupId != null){
                ServiceRegistry.getStatsReporter().getResourceProjectDetail(McResourceBaseTypeEnums.Texture.getCode(), groupId, page,new ValueCallback2<ApiResponse<McResourceProjectDetailEntity>>() {

                    @Override
                    public boolean isCancelled() {
                        // Once the fragment is detached the request counts as cancelled, and each
                        // callback also returns early when isAdded() is false.
                        return !isAdded();
                    }
                    @Override
                    public void onSuccess2(ApiResponse<McResourceProjectDetailEntity> response) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        // 20 is the page size this code assumes. A full page of 20 keeps hasMore
                        // true; 7 items means this was the last page.
                        if(response != null && response.getResult().getResources() != null){
                            if(response.getResult().getResources().size() < 20){
                                hasMore = false;
                            }else{
                                hasMore = true;
                            }
                            McResourceProjectTopEntity mcResourceProjectTopEntity = response.getResult().getGroup();
                            // The header is filled only from the first page, and only when the
                            // group has a header image. Otherwise the title given to the
                            // constructor stays.
                            if(page == 1 && mcResourceProjectTopEntity != null && !StringUtil.isEmpty(mcResourceProjectTopEntity.getHeaderImage())){
                                ImageLoader.displayImage(activity, mcResourceProjectTopEntity.getHeaderImage(), iconImage);
                                descText.setText(mcResourceProjectTopEntity.getIntroduction());
                                title = mcResourceProjectTopEntity.getTitle();
                                titleText.setText(title);
                                updateText.setText(activity.getResources().getString(R.string.project_update, DateFormatUtils.formatDateTime(mcResourceProjectTopEntity.getPublishTime())));
                            }
                            // Unlike onSuccess2, this branch advances page after any non-null
                            // result. page becoming 2 therefore means page 1 was just loaded, so
                            // old rows are dropped before the append and pull-to-refresh is
                            // closed.
                            page++;
                            if(page == 2){
                                resourceList.clear();
                                listView.onRefreshComplete();
                            }
                            resourceList.addAll(response.getResult().getResources());
                            resourceAdapter.notifyDataSetChanged();
                            contentListView.resetLoading();
                        }else{
                            hasMore = false;
                            contentListView.resetLoading();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        contentListView.resetLoading();
                        listView.onRefreshComplete();
                    }
                });
            }else{
                // With no search text the request uses type, attributeId and sortId. With search
                // text only the text and page are sent. Both answer to this fragment's onSuccess2
                // and onFailure.
                if (StringUtil.isEmpty(search)) {
                    ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(McResourceBaseTypeEnums.Texture.getCode(), typeId, attributeId, sortId,"2", page, this);
                } else {
                    ServiceRegistry.getStatsReporter().searchMapResources(McResourceBaseTypeEnums.Texture.getCode(), search, page, this);
                }
            }
        }
    }
    /**
     * Fetches view and comment counts for the group, using the app's request headers, token and
     * user id. On success it reveals the comment area, which opens CommentActivity when tapped.
     */
    public void loadStats(){
        Map<String, String> version = ((MyApplication)activity.getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication)activity.getApplicationContext()).getToken();
        long userId = ((MyApplication)activity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getListApi().getCommentLikeCount(version, token, userId, groupId,String.valueOf(110),new ValueCallback2<CommentLikeNumResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(activity,msg);
            }

            @Override
            public void onSuccess2(CommentLikeNumResult result) {
                if (!isAdded()) {
                    return;
                }
                commentLayout.setVisibility(View.VISIBLE);
                commentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openComments(false);
                    }
                });
                int pv = result.getPv();
                // Above 10000 the count is shown in units of 10000 with one decimal and the unit
                // string, so 123456 becomes "12.3". Exactly 10000 or fewer is shown as the raw
                // number.
                if(pv > 10000){
                    DecimalFormat decimalFormat01 = new DecimalFormat("##0.0");
                    hotText.setText(activity.getResources().getString(R.string.project_pv, decimalFormat01.format((float)pv/10000)+activity.getResources().getString(R.string.wan)));
                }else{
                    hotText.setText(activity.getResources().getString(R.string.project_pv, pv));
                }
                commentText.setText(result.getComment()+activity.getResources().getString(R.string.comment_count_number));
            }
        });
    }
    /**
     * Passes the same resource type and groupId that loadStats queries. isReply becomes the
     * "focus" extra, and the only call here passes false.
     */
    private void openComments(boolean isReply) {
        Intent commentIntent = new Intent(activity, CommentActivity.class);
        commentIntent.putExtra("resourceType", 110);
        commentIntent.putExtra("objectId", groupId);
        commentIntent.putExtra("focus",isReply);
        activity.startActivity(commentIntent);
    }
    /**
     * The header image height is the screen width divided by 2.2, so a width of 1080 gives 490
     * after truncation. The view fields bound here must exist before loadData or loadStats write
     * to them, which is why onActivityCreated calls this first in project mode.
     */
    public View createTopView() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width / 2.2));
        View topView = layoutInflater.inflate(
                R.layout.project_top_layout, null);
        commentLayout = topView.findViewById(R.id.comment_layout);
        hotText = (TextView)topView.findViewById(R.id.hot);
        updateText = (TextView)topView.findViewById(R.id.update);
        commentText = (TextView)topView.findViewById(R.id.comment_text);
        iconImage = (ImageView)topView.findViewById(R.id.icon);
        descText = (TextView)topView.findViewById(R.id.desc);
        iconImage.setLayoutParams(layoutParams);
        titleText = (TextView) topView.findViewById(R.id.title);
        titleText.setVisibility(View.VISIBLE);
        if(title != null){
            titleText.setText(title);
        }
        ImageView back = (ImageView) topView.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        // Back closes the whole host activity, not just this fragment.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });
        return topView;
    }
    /**
     * Adapter over resourceList. Each row's view holder is a TextureDetailPanel kept in the view
     * tag.
     */
    class ResourceAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return getResource(position);
        }

        @Override
        public int getCount() {
            return resourceList == null ? 0 : resourceList.size();
        }

        public ResourceDetailEntity getResource(int position) {
            return resourceList == null ? null : resourceList.get(position);
        }
        @Override
        public View getView(int position, View view, ViewGroup group) {
            TextureDetailPanel panel;
            // A new row is inflated and its panel bound once. A recycled row reuses the panel
            // found in its tag.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.texture_download_item, null);
                panel = new TextureDetailPanel();
                panel.bindViews(view);
                panel.definitionsView = (TextView) view.findViewById(R.id.label);
                panel.openIcon = (ImageView) view.findViewById(R.id.check_icon);
                panel.cornerIcon = (ImageView) view.findViewById(R.id.corner_icon);
                view.setTag(panel);
            } else {
                panel = (TextureDetailPanel) view.getTag();
            }
            ResourceDetailEntity resource = getResource(position);
            // The panel gets the shared titleMap, downloadHelper and refreshHandler, so a row can
            // show download state and ask for a list redraw. If binding fails, the error is
            // printed and the view is still returned.
            try {
            	panel.bind(activity, TextureListFragment.this, false, resource, titleMap, downloadHelper, refreshHandler,sortId,isShowTime);
            }catch(Exception e){
            	e.printStackTrace();
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    /**
     * Can be called repeatedly. Nulling the field lets refreshDownloadState register a new
     * receiver later.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }
    /**
     * Handles messages from ResourceDownloadBrocast. An arg1 of 1 is a finished download and -1 a
     * failed one. Every message, whatever its type, ends with a list redraw.
     */
    Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // Success is handled only while the tab is visible. A failure toast is shown
                    // regardless.
                    if (userVisible) {
                        String id = msg.obj != null ? msg.obj.toString() : "";//ResourceId;Title;Path
                        String[] datas = id.split(";");
                        String title = null;
                        String path = null;
                        Long idStr = null;
                        if (datas != null && datas.length > 0) {
                            // For a payload such as "42;Name;/dir/file", the id is 42, the texture
                            // at the path is applied if compatible, and 42 maps to "Name". If the
                            // id cannot be parsed, nothing is applied or recorded, but the success
                            // toast still appears.
                            idStr = StringUtil.parseLongOrDefault(datas[0], null);

                            if (datas.length > 1) {
                                title = datas[1];
                            }
                            if (datas.length > 2) {
                                path = datas[2];
                            }
                        }
                        if (idStr != null && path != null) {
                            downloadHelper.applyIfCompatible(idStr, path);
                        }
                        if (idStr != null && title != null) {
                            titleMap.put(idStr, title);
                        }
                        ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_success);;
                    }
                    break;
                case -1:
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_faild);
                    break;
                default:
                    break;
            }
            if (resourceAdapter != null) {
                resourceAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Stops broadcasts while paused. onResume registers again through refreshDownloadState when
     * the tab is visible.
     */
    public void onPause() {
        super.onPause();
        unregisterDownloadReceiver();
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            refreshDownloadState();
        }
    }

    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && isAdded()) {
            refreshDownloadState();
        }
    }
    private McResourcesDao mcResourcesDao;
    /**
     * Re-initialises the texture manager and rebuilds titleMap from stored resources of base type
     * 4, read through a DAO method chosen by the install game type. It registers the download
     * receiver once and reloads the enabled flag. Any exception is printed, which can leave the
     * work half done.
     */
    public void refreshDownloadState() {
        try {
            downloadHelper.init();
            titleMap.clear();
            List<McResources> mcResourceList;
            if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                mcResourceList = mcResourcesDao.findByBaseType(4);
            } else {
                mcResourceList = mcResourcesDao.findByBaseTypeFromWhere(4);
            }
            if (mcResourceList != null) {
                for (McResources mcResources : mcResourceList) {
                    titleMap.put(mcResources.getId(), mcResources.getTitle());
                }
            }

            if (downloadReceiver == null) {
                downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
                activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_TEXTURE"));
            }
            downloadHelper.loadEnabledFlag();
            if (resourceAdapter != null) {
                resourceAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Any message causes a redraw. Row panels use it to show state changes.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            resourceAdapter.notifyDataSetChanged();
        }
    };
    @Override
    public void onLoadMore() {
        loadData();
    }
    @Override
    public void onFailure(int errorCode, String msg) {
        if (!isAdded()) {
            return;
        }
        ToastUtil.showToast(activity.getApplicationContext(), msg);
        listView.onRefreshComplete();
        contentListView.resetLoading();
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(MapResourceListItemRespone response) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        contentListView.resetLoading();
        if(response!=null){
            List<ResourceDetailEntity> datas = response.getDataItems();
            if(datas!=null&&datas.size()>0){
                boolean firstPage = page == 1;
                if(datas.size() >= 20){
                    page++;
                    hasMore = true;
                }else{
                    hasMore = false;
                }
                // The first page replaces the list, which also discards stale rows after a
                // refresh; later pages, short ones included, are appended.
                if (firstPage) {
                    resourceList.clear();
                    listView.onRefreshComplete();
                }
                resourceList.addAll(datas);
                resourceAdapter.notifyDataSetChanged();

            }
        }
        // The list is shown and the retry layout hidden only when rows exist.
        if (resourceList.size()>0){
            listView.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        hasMore =true;
        loadData();
    }
    private void showFilterDialog(ArrayList<VersionItem> items,int type){
        // Version or clarity lists holding only the leading entry are rebuilt from
        // TextureManagerActivity's lists. Because the dialog gets the same list object, it sees
        // the rebuilt entries.
        if(type == VERSION_TYPE && versionItems.size()<2){
            loadVersionItems();
        }else if(type == 4 && clarityItems.size()<2){
            loadClarityItems();
        }
        // A new dialog is made on every tap, with this fragment as its listener. onVersionSelected
        // dismisses it.
        versionDialog = new VersionChooseDialog(activity, R.style.version_dialog, items, type);
        versionDialog.setListener(this);
        versionDialog.show();
    }
    /**
     * Rebuilds the filter choices (versions, ranks, clarity) offered by the header buttons.
     */
    private void loadRecommendList() {
        loadVersionItems();
        loadRankItems();
        loadClarityItems();
    }

    /**
     * The leading entry is index 0, so entry k+1 matches TextureManagerActivity.versionItems entry
     * k. onVersionSelected relies on this when it subtracts 1.
     */
    private void loadVersionItems(){
        versionItems.clear();
        versionItems.add(new VersionItem("全部", true));
        if(TextureManagerActivity.versionItems!=null&&TextureManagerActivity.versionItems.size()>0){
            int i = 0;
            for(VersionItemsEntity versionItemsEntity :TextureManagerActivity.versionItems){
                VersionItem versionItem = new VersionItem(TextureManagerActivity.versionItems.get(i).getAttributeName(), false);
                versionItems.add(versionItem);
                i++;
            }
        }
    }
    private void loadRankItems(){
        rankItems.clear();
        String[] rankText = { "周下载", "月下载","总下载", "总评分", "总收藏", "总人气", "周销量", "月销量", "总销量"};
        // sort keys matching rankText by index
        rankValues = new String[]{"3_2", "3_3","3_4", "100_1", "5_4", "100_2", "6_2", "6_3", "6_4"};
        for (String item : rankText) {
            rankItems.add(new VersionItem(item, false));
        }
        // The first rank is checked by default, matching the position of the dialog's initial
        // choice.
        rankItems.get(0).checked = true;
    }
    /**
     * Same layout as the version list: the leading "all" entry, then one entry per clarity
     * attribute, shifted by one.
     */
    private void loadClarityItems(){
        clarityItems.clear();
        clarityItems.add(new VersionItem("全部", true));
        if(TextureManagerActivity.clarityItems!=null && TextureManagerActivity.clarityItems.size()>0){
            int i = 0;
            for(VersionItemsEntity versionItemsEntity :TextureManagerActivity.clarityItems){
                VersionItem versionItem = new VersionItem(TextureManagerActivity.clarityItems.get(i).getAttributeName(), false);
                clarityItems.add(versionItem);
                i++;
            }
        }
    }
	@Override
	public void onVersionSelected(int mCurrentType, int index, String value) {
        attributeId = "";
		if(mCurrentType == VERSION_TYPE){
			for(VersionItem versionItem:versionItems){
				versionItem.checked = false;
			}
			versionItems.get(index).checked = true;
			if(index == 0){
				versionId = 0;
				checkVersionButton.setText("版本");
			}else{
                // index - 1 skips the leading entry. For example, index 3 takes the attribute id
                // of the third version.
                versionId = TextureManagerActivity.versionItems == null ? 0 : TextureManagerActivity.versionItems.get(index - 1).getAttributeId();
                checkVersionButton.setText(value);
            }
		}else if(mCurrentType == 4){
            for(VersionItem versionItem:clarityItems){
                versionItem.checked = false;
            }
            clarityItems.get(index).checked = true;
            if(index == 0){
                clarityId = 0;
                clarityButton.setText("清晰度");
            }else{
                // Any label containing "16x" shows just "16x" on the button.
                if(value.indexOf("16x")>-1){
                    clarityButton.setText("16x");
                }else{
                    clarityButton.setText(value);
                }

                clarityId = TextureManagerActivity.clarityItems.get(index - 1).getAttributeId();
            }
        }else if(mCurrentType == RANK_TYPE){
			for(VersionItem rankItem:rankItems){
				rankItem.checked = false;
			}
			rankItems.get(index).checked = true;
			checkRankButton.setText(value);
            // The rank sort key at the same index replaces sortId, so index 3 gives "100_1".
            sortId = rankValues[index];
		}
		// attributeId is built from both choices: version 7 with clarity 3 gives "7,3", and
		// clarity 3 alone gives "3".
		if(versionId!=0){
            attributeId = String.valueOf(versionId);
        }
        if(clarityId!=0){
            if(!StringUtil.isEmpty(attributeId)){
                attributeId = attributeId + "," +String.valueOf(clarityId);
            }else {
                attributeId = String.valueOf(clarityId);
            }
        }
        // A new filter restarts paging, so the next response counts as the first page and replaces
        // the rows.
        page = 1;
        hasMore = true;
        connectLayout.setVisibility(View.GONE);
        // Offline: same retry layout as loadData, but without stopping the pull-to-refresh
        // indicator.
        if(!NetToolUtil.isNetworkAvailable(activity)){
            resourceList.clear();
            resourceAdapter.notifyDataSetChanged();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.connect_btn).setVisibility(View.VISIBLE);
            if(connectDesc != null){
                connectDesc.setText(activity.getResources().getString(R.string.no_wifi_map));
            }
        }else{
            resourceList.clear();
            resourceAdapter.notifyDataSetChanged();
            ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(McResourceBaseTypeEnums.Texture.getCode(), typeId, attributeId, sortId,"", page, this);
            // This also rebuilds the filter lists, which resets their check marks to the leading
            // entries.
            loadRecommendList();
        }
		// Runs in both branches, so the dialog always closes after a choice.
		versionDialog.dismiss();
	}

    @Override
    public void onRefreshUi(MyWalletBuyController mwbc) {
        if(resourceAdapter != null)
            resourceAdapter.notifyDataSetChanged();
    }
    /**
     * For rank lists, reports the last page reached. When hasMore is true, page has already
     * advanced to the next unfetched page, so one less is reported.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Bundle arguments = getArguments();
            if (arguments == null || getActivity() == null) {
                return;
            }
            // Only runs when the arguments bundle has "rank" set to true. For example, if pages 1
            // and 2 were full and page 3 was short, page stays 3 with hasMore false, and 3 is
            // reported.
            if (arguments.getBoolean("rank")) {
                // page already points at the next page when more data is available
                StatisticsUtil.onEvent(getActivity(), "res_texture_end_page", "res_texture_ranking", String.valueOf(hasMore ? page - 1 : page));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
