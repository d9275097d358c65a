/*
 * Shows an expansion pack's detail screen: it fetches the pack and its bundled maps, plugins,
 * textures, skins and add-ons, fills a looping image/video banner and one list per resource kind,
 * and works out what the user still has to pay. onActivityCreated wires views and adapters and
 * starts loadDetail, whose success path calls bindDetail, which builds the banner and lists and
 * then runs refreshPaymentState. Pay status is kept on the shared detailEntities set and updated
 * both by direct checks and by PayApi observer callbacks, and either path ends in updatePrices to
 * redraw the price and unlock views. Download progress arrives through a broadcast receiver that
 * lives from onResume to onPause and feeds the DownloadResultHandler, which updates title caches
 * and refreshes the matching adapter.
 */
package com.duowan.groundhog.mctools.activity.expandPack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.AddonApplyDialog;
import com.duowan.groundhog.mctools.activity.addon.AddonChecker;
import com.duowan.groundhog.mctools.activity.addon.AddonFragmentFactory;
import com.duowan.groundhog.mctools.activity.addon.adapter.SingleResourceAdapter;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoPlayingActivity;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.comment.DetailsScrollView;
import com.duowan.groundhog.mctools.activity.common.DownloadResultHandler;
import com.duowan.groundhog.mctools.activity.map.adapter.MapResourceAdapter;
import com.duowan.groundhog.mctools.activity.plug.PluginListAdapter;
import com.duowan.groundhog.mctools.activity.plug.PluginManager;
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.duowan.groundhog.mctools.activity.skin.adapter.SkinListAdapter;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.activity.texture.TextureDownloadAdapter;
import com.duowan.groundhog.mctools.activity.texture.TextureManager;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.ReadMoreTextView;
import com.selbezo.app.widget.ScrollViewListView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.ExpDetailResListEntity;
import com.selbezo.model.entity.ExpResourceDetailEntity;
import com.selbezo.model.entity.ExpResourceDetailResult;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandPackDetailFragment extends MyWalletBuyableFragment implements PayApi.PayApiObserver {

    /**
     * Id of the pack being shown; read from the "resourceId" argument or saved state, and no
     * request is made while it is below 1.
     */
    private long resourceId;
    private McResourcesDao resourceDao;
    private McResourcesDao localResourceDao;
    private ReviewDao reviewDao;
    /**
     * Filled by loadLocalResources on a worker thread and handed to addonApplyDialog on the UI
     * thread; never empty once set, since null results are replaced by empty lists.
     */
    private List<McResources> pendingResources;
    private List<TBReview> reviews;
    private List<WorldItem> worldItems;
    private ResourceDownloadBrocast downloadReceiver;
    private DetailsScrollView detailsScroll;
    private View actionLayout;
    private LinearLayout connectLayout;
    private ReadMoreTextView descriptionText;
    private LinearLayout encryptLayout;

    private ExpandableListView relationsList;
    private AddonApplyDialog addonApplyDialog;

    /**
     * String of installed ids, each delimited on both sides by ';', e.g. ";5;12;"; starts as a
     * lone ";" and is rebuilt by loadInstalledIds and extended after a map download.
     */
    private String idSeparator = ";";

    private AddonChecker addonManager;

    /**
     * Every bundled entry from all five lists, as added by bindDetail; the pay-status logic and
     * pricing all walk this set, and a HashSet means an entry equal to one already present is
     * stored once.
     */
    private Set<ResourceDetailEntity> detailEntities = new HashSet<ResourceDetailEntity>();

    /**
     * Tracks setUserVisibleHint; texture and plugin download results are only applied while this
     * is true.
     */
    private boolean userVisible;// 页面对用户的可见状态

    private TextureManager textureManager;

    /**
     * Opened plugin ids read from the "js_opened" preference in onResume; the same list instance
     * is shared with pluginAdapter and PluginManager, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<String> openedJsIds = new ArrayList<String>();

    /**
     * Id-to-title caches per kind, rebuilt from the database in onResume and extended when a
     * download succeeds; the same map instances are handed to the adapters.
     */
    private Map<Long, String> textureTitles = new HashMap<Long, String>();
    private Map<Long, String> skinTitles = new HashMap<Long, String>();
    private SkinManager skinManager;
    private Map<Long, String> addonTitles = new HashMap<Long, String>();

    private View moneyView;
    private TextView topTotalMoney, discountRate, discountMoney;

    private TextView totalCharge;// 总价
    private TextView discountCharge;// 打折价
    private TextView saveCharge;// 节省金额

    private DownloadResultHandler downloadCallback;

    private View expUnlockView;
    private View progressView;
    private View bottomMoneyView;
    private View unlockView;
    private View bottomActionLayout;

    /**
     * Login state seen at the previous onResume; used to detect a logged-out to logged-in change
     * so payment state is fetched again after the user returns from logging in.
     */
    private boolean lastPaidState;

    private AutoScrollViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private LinearLayout dotLayout;
    /**
     * Banner pages in pager order, including the wrap-around copies added at both ends by
     * buildBannerViews; the adapter's count is this list's size.
     */
    private LinkedList<View> bannerViews = new LinkedList<View>();
    /**
     * Number of real banner pages (images plus one for the video), excluding the two wrap copies;
     * drives indicator dots and the wrap jumps in onPageSelected.
     */
    private int bannerCount;
    private List<ResourcesImages> resourceImages;
    /**
     * True when the pack has a video cover; auto-scroll is then never started so the video page is
     * not swiped away.
     */
    private boolean hasVideoBanner;
    private ExpDetailResListEntity detailItems;

    // 地图、插件、材质、皮肤、Add-ons
    private View mapListLayout, modListLayout, textureListLayout, skinListLayout, addonsListLayout;
    private TextView mapTitle, pluginTitle, textureTitle, skinTitle, addonsTitle;
    private ScrollViewListView mapList, pluginList, textureList, skinList, addonList;

    private ExpandPackDetailActivity activity;
    private ExpResourceDetailEntity resourceDetail;
    private View rootView;


    /*
     * 地图、插件、材质、皮肤、Add-ons Adapter
     * */
    private MapResourceAdapter mapAdapter;
    private PluginListAdapter pluginAdapter;
    private TextureDownloadAdapter textureAdapter;
    private SkinListAdapter skinAdapter;
    private SingleResourceAdapter addonAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_expand_pack_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            resourceId = bundle.getLong("resourceId");
        }

        // Falls back to the saved id only when the argument gave none; the later check at the end
        // still lets any saved id replace the argument one.
        if (resourceId < 1 && savedInstanceState != null) {
            resourceId = savedInstanceState.getLong("resourceId");
        }
        activity = (ExpandPackDetailActivity) getActivity();

        descriptionText = (ReadMoreTextView) getView().findViewById(R.id.detail_info);
        actionLayout = getView().findViewById(R.id.action_layout);
        relationsList = (ExpandableListView) getView().findViewById(R.id.releations_list);

        encryptLayout = (LinearLayout) getView().findViewById(R.id.ly_encrypt);

        descriptionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDescriptionDialog();
            }
        });

        detailsScroll = (DetailsScrollView) getView().findViewById(R.id.scrollview);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        // Hidden until a detail response arrives; loadDetail's success path makes it visible
        // again.
        detailsScroll.setVisibility(View.GONE);

        // Two separate DAO instances are created: resourceDao serves title and installed-id
        // lookups, localResourceDao is passed to the plugin and texture adapters and used by
        // loadLocalResources.
        resourceDao = new McResourcesDao(activity);
        localResourceDao = new McResourcesDao(activity);
        reviewDao = new ReviewDao(activity);

        addonApplyDialog = new AddonApplyDialog(activity);
        addonManager = AddonFragmentFactory.create(activity);

        if (savedInstanceState != null) {
            resourceId = savedInstanceState.getLong("resourceId");
        }
        rootView = getView().getRootView();
        textureManager = TextureManager.getInstance(getActivity());
        skinManager = new SkinManager(getActivity());
        skinManager.loadSettings();
        initListViews();
        // Registers for pay callbacks; the matching removeObserver is in onDetach, so callbacks
        // can arrive while the fragment has no views, which onPayApiSuccess guards with isAdded.
        PayApi.addObserver(this);
        //处理下载回调
        createDownloadCallback();
        loadDetail();
    }

    /**
     * Finds the five section layouts, gives each a title and left icon, and attaches one adapter
     * per kind; all lists start empty and are filled in bindDetail.
     */
    private void initListViews() {
        expUnlockView = getView().findViewById(R.id.exp_detail_unlock_view);
        unlockView = getView().findViewById(R.id.unlock_view);
        bottomActionLayout = getView().findViewById(R.id.action_layout);
        progressView = getView().findViewById(R.id.progress);
        bottomMoneyView = getView().findViewById(R.id.bottom_money_view);

        totalCharge = (TextView) getView().findViewById(R.id.exp_total_charge);
        discountCharge = (TextView) getView().findViewById(R.id.exp_discount_charge);
        saveCharge = (TextView) getView().findViewById(R.id.exp_save_charge);

        mapListLayout = getView().findViewById(R.id.map_list_layout);
        modListLayout = getView().findViewById(R.id.mod_list_layout);
        textureListLayout = getView().findViewById(R.id.texture_list_layout);
        skinListLayout = getView().findViewById(R.id.skin_list_layout);
        addonsListLayout = getView().findViewById(R.id.addons_list_layout);

        // 地图列表
        mapTitle = (TextView) mapListLayout.findViewById(R.id.title);
        mapTitle.setText("地图");
        Drawable dr = getResources().getDrawable(R.drawable.icon_small_map);
        // A compound drawable needs explicit bounds before setCompoundDrawables, otherwise it has
        // zero size and is not drawn; the intrinsic minimum size is used here and for the other
        // four titles.
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        mapTitle.setCompoundDrawables(dr, null, null, null);

        // 插件列表
        pluginTitle = (TextView) modListLayout.findViewById(R.id.title);
        pluginTitle.setText("插件");
        Drawable dr1 = getResources().getDrawable(R.drawable.icon_small_js);
        dr1.setBounds(0, 0, dr1.getMinimumWidth(), dr1.getMinimumHeight());
        pluginTitle.setCompoundDrawables(dr1, null, null, null);

        // 材质列表
        textureTitle = (TextView) textureListLayout.findViewById(R.id.title);
        textureTitle.setText("材质");
        Drawable dr2 = getResources().getDrawable(R.drawable.icon_small_textue);
        dr2.setBounds(0, 0, dr2.getMinimumWidth(), dr2.getMinimumHeight());
        textureTitle.setCompoundDrawables(dr2, null, null, null);

        // 皮肤列表
        skinTitle = (TextView) skinListLayout.findViewById(R.id.title);
        skinTitle.setText("皮肤");
        Drawable dr3 = getResources().getDrawable(R.drawable.icon_small_skin);
        dr3.setBounds(0, 0, dr3.getMinimumWidth(), dr3.getMinimumHeight());
        skinTitle.setCompoundDrawables(dr3, null, null, null);

        // add-ons列表
        addonsTitle = (TextView) addonsListLayout.findViewById(R.id.title);
        addonsTitle.setText("Add-ons");
        Drawable dr4 = getResources().getDrawable(R.drawable.icon_small_addon);
        dr4.setBounds(0, 0, dr4.getMinimumWidth(), dr4.getMinimumHeight());
        addonsTitle.setCompoundDrawables(dr4, null, null, null);

        mapList = (ScrollViewListView) mapListLayout.findViewById(R.id.listview);
        pluginList = (ScrollViewListView) modListLayout.findViewById(R.id.listview);
        textureList = (ScrollViewListView) textureListLayout.findViewById(R.id.listview);
        skinList = (ScrollViewListView) skinListLayout.findViewById(R.id.listview);
        addonList = (ScrollViewListView) addonsListLayout.findViewById(R.id.listview);

        mapAdapter = new MapResourceAdapter(activity, this, false, null, false, false, true);
        // The plugin adapter shares openedJsIds and refreshHandler with this fragment, so changes
        // to the opened set and messages to the handler show up in its rows.
        pluginAdapter = new PluginListAdapter(activity, this, null, false, false, false, openedJsIds, localResourceDao, refreshHandler, true);
        textureAdapter = new TextureDownloadAdapter(activity, this, null, false, false, false, textureTitles, localResourceDao, downloadCallback, textureManager, true);
        skinAdapter = new SkinListAdapter(activity, this, skinManager, skinRefreshHandler, skinTitles, null, true, false);
        addonAdapter = new SingleResourceAdapter(activity, this, false, null, false, false, true);
        // The add-on adapter reports to addonManager and opens addonApplyDialog, whose data is
        // supplied later by loadLocalResources.
        addonAdapter.setCallback(addonManager);
        addonAdapter.setAddonPanel(addonApplyDialog);

        mapList.setAdapter(mapAdapter);
        pluginList.setAdapter(pluginAdapter);
        textureList.setAdapter(textureAdapter);
        skinList.setAdapter(skinAdapter);
        addonList.setAdapter(addonAdapter);

    }

    //当View Hidden时 会触发
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerPager is only assigned in bindDetail, so before the first detail response this
        // call throws and the catch keeps onResume going.
        try {
            if (!hasVideoBanner) {
                bannerPager.startAutoScroll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The receiver is created once per resume cycle; onPause unregisters it and sets the
            // field back to null so the next resume registers a fresh one.
            if (downloadReceiver == null) {
                downloadReceiver = new ResourceDownloadBrocast(downloadCallback);//注册下载相应的广播接收器;
                // One filter covers the progress actions of all five resource kinds, all routed to
                // the same downloadCallback.
                IntentFilter intentFilter = new IntentFilter("PROGRESS_DOWNLOAD_MAP");
                intentFilter.addAction("PROGRESS_DOWNLOAD_TEXTURE");
                intentFilter.addAction("PROGRESS_DOWNLOAD_JS");
                intentFilter.addAction("PROGRESS_DOWNLOAD_SKIN");
                intentFilter.addAction("PROGRESS_DOWNLOAD_ADDON");
                activity.registerReceiver(downloadReceiver, intentFilter);
            }
            loadInstalledIds();
            SharedPreferences preferences = ToolUtils.getPreferences(0);
            String jsIdStr = null;
            if (preferences != null) {
                jsIdStr = preferences.getString("js_opened", null);
            }
            // An empty or missing preference leaves openedJsIds as it was; otherwise the
            // comma-separated ids replace its contents, e.g. "3,8" gives ["3", "8"].
            if (!StringUtil.isEmpty(jsIdStr)) {
                openedJsIds.clear();
                String[] ids = jsIdStr.split(",");
                for (String id : ids) {
                    openedJsIds.add(id);
                }
                // The plugin-enabled preference follows whether any id was parsed.
                if (openedJsIds.size() > 0) {
                    AppPreferences.setPluginEnable(activity, true);
                } else {
                    AppPreferences.setPluginEnable(activity, false);
                }
            }

            if (null != pluginAdapter) {
                pluginAdapter.notifyDataSetChanged();
            }
            textureManager.init();
            // Base type 4 rows feed textureTitles, type 2 rows skinTitles and type 77 rows
            // addonTitles, matching the type codes used by the download callback and
            // refreshAdapter.
            List<McResources> textureDetails = resourceDao.findByBaseType(4);
            textureTitles.clear();
            if (textureDetails != null) {
                for (McResources detailItem : textureDetails) {
                    textureTitles.put(detailItem.getId(), detailItem.getTitle());
                }
            }
            // Enabled-texture state is reloaded before the adapter repaints so rows show the
            // current selection.
            textureManager.loadEnabledFlag();
            if (textureAdapter != null) {
                textureAdapter.notifyDataSetChanged();
            }
            List<McResources> skinDetails = resourceDao.findByBaseType(2);
            skinTitles.clear();
            if (skinDetails != null) {
                for (McResources detailItem : skinDetails) {
                    skinTitles.put(detailItem.getId(), detailItem.getTitle());
                }
            }
            skinManager.loadSettings();
            if (skinAdapter != null) {
                skinAdapter.notifyDataSetChanged();
            }
            List<McResources> addonDetails = resourceDao.findByBaseType(77);
            addonTitles.clear();
            if (addonDetails != null) {
                for (McResources detailItem : addonDetails) {
                    addonTitles.put(detailItem.getId(), detailItem.getTitle());
                }
            }
            if (addonAdapter != null) {
                // The add-on adapter gets the map reference again via setTitles, while the texture
                // and skin adapters already hold their maps from construction.
                addonAdapter.setTitles(addonTitles);
                addonAdapter.notifyDataSetChanged();
            }

            loadLocalResources();
            // Pay status is only refreshed once detail data exists, and only on a change from
            // logged out to logged in; lastPaidState is updated only in this branch, so it stays
            // false until a detail has loaded.
            if (resourceDetail != null && detailItems != null) {
                MyApplication app = MyApplication.getInstance();
                boolean isPaid = app.isLoggedIn();
                if (!lastPaidState && isPaid) {
                    refreshPaymentState();
                }
                lastPaidState = isPaid;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds idSeparator off the UI thread, from base type 1 database rows when the installed game
     * type is ChinaGame, otherwise from the world items on the device, then pushes it to
     * mapAdapter on the UI thread.
     */
    public void loadInstalledIds() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Reset first so ids are not appended twice across calls; a null source list
                // returns early and leaves the bare ";".
                idSeparator = ";";
                if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                    List<McResources> inDetails = resourceDao.findByBaseTypeFromWhere(1);
                    if (inDetails == null) {
                        return;
                    }
                    for (McResources resourceDetail : inDetails) {
                        // Each id is appended with a trailing ';', so ids 5 and 12 give ";5;12;".
                        idSeparator = idSeparator + resourceDetail.getId() + ";";
                    }
                } else {
                    List<WorldItem> deDetails = GameInstallUtil.getWorldItems(activity);
                    if (deDetails == null) {
                        return;
                    }
                    for (WorldItem worldItem : deDetails) {
                        idSeparator = idSeparator + worldItem.getId() + ";";
                    }
                }
                // Adapter updates must happen on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mapAdapter != null) {
                            mapAdapter.setSeparator(idSeparator);
                            mapAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Without network it shows the offline layout and hides the action bar and tags; with network
     * and a positive resourceId it requests the pack detail and, on success, binds it. With
     * network but no valid id, nothing is requested and the screen stays as it is.
     */
    public void loadDetail() {
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            showNetError();
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            TextView descTextView = ((TextView) this.getView().findViewById(R.id.connnet_desc));
            descTextView.setText(activity.getResources().getString(R.string.no_wifi));
            activity.setTagLayoutVisible(false);
        } else {
            if (resourceId > 0) {
                showLoading();
                ServiceRegistry.getStatsReporter().getExpResourceDetail(resourceId, new ValueCallback2<ApiResponse<ExpResourceDetailResult>>() {
                    @Override
                    public boolean isCancelled() {
                        // The request counts as cancelled once the fragment is detached, so
                        // callbacks aimed at a removed fragment are dropped.
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ApiResponse<ExpResourceDetailResult> result) {
                        // Checked again here because the response can land after detachment, when
                        // view lookups and isAdded-dependent calls would fail.
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        // A missing response, result or resources object is treated as a load
                        // failure: the action layout is hidden and the connect layout shown
                        // instead of the detail.
                        if (result == null || result.getResult() == null ||
                                result.getResult().resources == null) {
                            actionLayout.setVisibility(View.GONE);
                            connectLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        resourceDetail = result.getResult().resources;
                        // items may still be null here; bindDetail then returns at once without
                        // filling the screen.
                        detailItems = result.getResult().items;
                        activity.setTagLayoutVisible(true);
                        actionLayout.setVisibility(View.VISIBLE);
                        detailsScroll.setVisibility(View.VISIBLE);
                        activity.share(resourceDetail);

                        // Any positive encrypt type shows the notice panel; otherwise the unlock
                        // button is also hidden here, and updatePrices may show it again later.
                        if (resourceDetail.getEncryptType() > 0) {
                            encryptLayout.setVisibility(View.VISIBLE);
                            TextView textView = (TextView) encryptLayout.findViewById(R.id.encryption_txt);
                            textView.setText("拓展包资源需要使用盒子开启悬浮窗才能使用");
                        } else {
                            expUnlockView.setVisibility(View.GONE);
                            encryptLayout.setVisibility(View.GONE);
                        }
                        bindDetail();
                        // Scrolls to the top so a reload does not keep an old scroll position.
                        detailsScroll.scrollTo(0, 0);
                    }

                    @Override
                    public void onFailure(int errorType, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        // Failures only show the server message; the loading view is removed but
                        // no offline layout is shown.
                        ToastUtil.showToast(activity.getApplicationContext(), msg);
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the id survives recreation and onActivityCreated can read it
        // back.
        outState.putLong("resourceId", resourceId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads base type 1 local resources, type 1 reviews and the device's world items on a new
     * thread, replacing nulls with empty lists, then hands all three plus reviewDao to
     * addonApplyDialog on the UI thread and refreshes it.
     */
    public void loadLocalResources() {
        new Thread() {
            public void run() {
                pendingResources = localResourceDao.findAllByBaseType(1);
                if (pendingResources == null) {
                    pendingResources = new ArrayList<McResources>();
                }
                reviews = reviewDao.findByBaseType(1);
                if (reviews == null) {
                    reviews = new ArrayList<TBReview>();
                }
                worldItems = GameInstallUtil.getWorldItems(activity);
                if (worldItems == null) {
                    worldItems = new ArrayList<>();
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (addonApplyDialog != null) {
                                addonApplyDialog.setData(worldItems, pendingResources, reviews, reviewDao);
                                addonApplyDialog.refresh();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Wrapped for the same reason as in onResume: bannerPager is null until bindDetail has
            // run.
            bannerPager.stopAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with registration in onResume so the receiver only gets broadcasts while the
        // fragment is resumed.
        unregisterDownloadReceiver();
    }

    /**
     * Safe to call repeatedly: nulling the field makes a second call, such as from onDestroy after
     * onPause, do nothing.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    /**
     * Fills the header, description, banner and the five resource lists from resourceDetail and
     * detailItems, then computes pay state; it does nothing until both have been set by
     * loadDetail.
     */
    public void bindDetail() {
        if (resourceDetail == null || detailItems == null) {
            return;
        }
        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.pager);
        dotLayout = (LinearLayout) rootView.findViewById(R.id.ad_dot);
        TextView title = (TextView) rootView.findViewById(R.id.exp_detail_title);
        TextView fileSize = (TextView) rootView.findViewById(R.id.res_count_txt);
        TextView downloadCount = (TextView) rootView.findViewById(R.id.res_fav_txt);
        moneyView = getView().findViewById(R.id.money_view);
        // Kept invisible until updatePrices finds something still locked.
        moneyView.setVisibility(View.INVISIBLE);
        discountMoney = (TextView) getView().findViewById(R.id.discount_money);
        discountRate = (TextView) getView().findViewById(R.id.discount_rate);
        topTotalMoney = (TextView) getView().findViewById(R.id.top_total_money);

        title.setText(resourceDetail.getTitle());
        // refCount is shown as the resource count, e.g. 12 gives "12个资源".
        fileSize.setText(String.format("%d个资源", resourceDetail.refCount));

        if (resourceDetail.getStatStore() != null) {
            downloadCount.setVisibility(View.VISIBLE);
            downloadCount.setText(GameUtils.formatCount(resourceDetail.getStatStore().getTotalCount(), "%1$s"));
        }

        // A discount of 100 means full price, so the rate, struck-through original price,
        // discounted price and savings rows are hidden.
        if (resourceDetail.discount == 100) {
            discountRate.setVisibility(View.INVISIBLE);
            topTotalMoney.setVisibility(View.INVISIBLE);
            discountCharge.setVisibility(View.GONE);
            saveCharge.setVisibility(View.GONE);
        }
        // The discount is stored as a percentage and shown on a base of ten, e.g. 85 becomes
        // "8.5折".
        discountRate.setText(String.format("%.1f折", resourceDetail.discount / 10f));
        topTotalMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (resourceDetail.getStatus() != null) {
            activity.selectMapItem(resourceDetail.getStatus());
        }

        if (resourceDetail.getDescription() != null) {
            descriptionText.setText(resourceDetail.getDescription());
        }
        descriptionText.setOnReadMoreClickListener(new ReadMoreTextView.OnReadMoreClickListener() {
            @Override
            public void onReadMoreClick(View view) {
                showDescriptionDialog();
            }
        });


        // Pages must be built before setupBanner, since the adapter count and indicator dots come
        // from bannerViews and bannerCount.
        buildBannerViews();
        setupBanner();

        // Each kind with at least one entry gets its list bound and its entries added to
        // detailEntities; empty or missing kinds hide their whole section.
        if (detailItems != null) {
            if (detailItems.map != null && detailItems.map.size() > 0 && mapAdapter != null) {
                mapAdapter.setResources(detailItems.map);
                detailEntities.addAll(detailItems.map);
                mapAdapter.notifyDataSetChanged();
            } else {
                mapListLayout.setVisibility(View.GONE);
            }

            if (detailItems.plugin != null && detailItems.plugin.size() > 0 && pluginAdapter != null) {
                pluginAdapter.setResources(detailItems.plugin);
                detailEntities.addAll(detailItems.plugin);
                pluginAdapter.notifyDataSetChanged();
            } else {
                modListLayout.setVisibility(View.GONE);
            }

            if (detailItems.texture != null && detailItems.texture.size() > 0 && textureAdapter != null) {
                textureAdapter.setResources(detailItems.texture);
                detailEntities.addAll(detailItems.texture);
                textureAdapter.notifyDataSetChanged();
            } else {
                textureListLayout.setVisibility(View.GONE);
            }

            if (detailItems.skin != null && detailItems.skin.size() > 0 && skinAdapter != null) {
                skinAdapter.setResources(detailItems.skin);
                detailEntities.addAll(detailItems.skin);
                skinAdapter.notifyDataSetChanged();
            } else {
                skinListLayout.setVisibility(View.GONE);
            }

            if (detailItems.addon != null && detailItems.addon.size() > 0 && addonAdapter != null) {
                addonAdapter.setResources(detailItems.addon);
                detailEntities.addAll(detailItems.addon);
                addonAdapter.notifyDataSetChanged();
            } else {
                addonsListLayout.setVisibility(View.GONE);
            }
        }
        // Runs after all entries are in detailEntities so the pay checks and price sum cover every
        // bundled resource.
        refreshPaymentState();
    }

    /**
     * Attaches the adapter, which also listens for page changes to do the wrap jumps, and sets a
     * 4000 ms cycling interval.
     */
    private void setupBanner() {
        bannerAdapter = new BannerPagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.addOnPageChangeListener(bannerAdapter);
        bannerPager.setInterval(4000);
        bannerPager.setCycle(true);//循环播放
        bannerPager.setBorderAnimation(true);//动画效果
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setSlideBorderMode(1);
        bannerAdapter.notifyDataSetChanged();
        // Page 0 is the wrap copy of the last real page, so the first real page is item 1.
        bannerPager.setCurrentItem(1);//默认从第二页开始播放，第0页为最后一张图片
        if (!hasVideoBanner) {
            bannerPager.startAutoScroll();
        }
        buildIndicators();
    }

    /**
     * Draws one dot per real page, first one marked current, but only when the pager holds more
     * than one view; dots get 4 dp of horizontal padding on each side.
     */
    private void buildIndicators() {
        if (dotLayout == null || bannerViews.size() <= 0) {
            return;
        }
        dotLayout.removeAllViews();
        ImageView imageView;
        if (bannerAdapter.getCount() > 1) {
            for (int i = 0; i < bannerCount; i++) {
                imageView = new ImageView(activity);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.ic_banner_indicator_dot_current);
                } else {
                    imageView.setImageResource(R.drawable.ic_banner_indicator_dot);
                }
                imageView.setPadding(DisplayUtil.dip2px(activity, 4), 0, DisplayUtil.dip2px(activity, 4), 0);
                dotLayout.addView(imageView);
            }
        }
    }

    /**
     * Marks the dot at the given index as current after resetting all dots; an index past the last
     * dot makes getChildAt return null, and the resulting exception is caught and only logged.
     */
    private void updateIndicator(int position) {
        try {
            if (dotLayout == null) return;
            int childCount = dotLayout.getChildCount();
            if (childCount <= 0) return;

            for (int i = 0; i < childCount; i++) {
                ImageView imageView = (ImageView) dotLayout.getChildAt(i);
                imageView.setImageResource(R.drawable.ic_banner_indicator_dot);
            }

            ImageView imageView = (ImageView) dotLayout.getChildAt(position);
            imageView.setImageResource(R.drawable.ic_banner_indicator_dot_current);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When logged in, asks PayApi for the status of each encrypt type 2 entry and maps its results
     * 2 and 3 to payStatus 1 and 2, leaving payStatus unchanged for any other result; prices are
     * redrawn only if no such entry is left at payStatus 0. When logged out, prices are redrawn at
     * once.
     */
    private void refreshPaymentState() {
        MyApplication app = MyApplication.getInstance();
        boolean isPaid = app.isLoggedIn();
        if (isPaid) {
            for (ResourceDetailEntity resource : detailEntities) {
                // Entries that are themselves expansion packs are never priced or checked, here or
                // in the other pay-state loops.
                if (resource == null || resource.isExpandPackage()) {
                    continue;
                }
                if (resource.getEncryptType() == 2) {
                    int result = PayApi.checkStatusAndQueue(app.getSsoUserId(), app.getRequestHeaders(),
                            resource.getId(), 100, false);
                    if (result == 2 || result == 3) {
                        // Shifts the result down by one to match payStatus, where the
                        // onPayApiSuccess markers give 1 as paid and 2 as unpaid; e.g. result 3
                        // becomes payStatus 2.
                        result = result - 1;
                        resource.payStatus = result;
                    }
                }
            }
            if (isAllPaid()) {
                updatePrices(getUnpaidPrice());
            }
        } else {
            updatePrices(getUnpaidPrice());
        }
    }

    /**
     * Returns false while any encrypt type 2 entry still has payStatus 0, i.e. has no status
     * recorded yet; entries at 1 or 2 both count as settled, and an empty set gives true.
     */
    private boolean isAllPaid() {
        for (ResourceDetailEntity resource : detailEntities) {
            if (resource == null || resource.isExpandPackage()) {
                continue;
            }
            if (resource.getEncryptType() == 2 && resource.payStatus == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every encrypt type 2 entry has payStatus 1; any entry at 0 or 2 makes it
     * false, and a set with no such entries gives true.
     */
    private boolean isAllUnlocked() {
        boolean flag = true;
        for (ResourceDetailEntity resource : detailEntities) {
            if (resource == null || resource.isExpandPackage()) {
                continue;
            }
            if (resource.getEncryptType() == 2 && resource.payStatus != 1) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Writes the full and discounted prices to the header and bottom panel, then either hides the
     * purchase UI when everything is unlocked or shows it and attaches the buy handler.
     */
    private void updatePrices(int showprice) {
        if (resourceDetail == null || detailItems == null) {
            return;
        }
        final int price = showprice;
        // The discounted price is rounded up to a whole coin: price 99 at discount 85 gives 84.15,
        // shown as 85, with a saving of 14.
        final int discountMoneyValue = (int) Math.ceil((price * resourceDetail.discount) / 100d);
        if (topTotalMoney != null) {
            topTotalMoney.setText(String.format("原价%d", price));
            topTotalMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (discountMoney != null) {
            discountMoney.setText(String.valueOf(discountMoneyValue));
        }
        if (totalCharge != null) {
            totalCharge.setText(String.format("资源单独购买总价：%d盒币", price));
        }
        if (discountCharge != null) {
            discountCharge.setText(String.format("拓展包折后售价：%d盒币", discountMoneyValue));
        }
        if (saveCharge != null) {
            saveCharge.setText(String.format("为您节省盒币金额：%d盒币", price - discountMoneyValue));
        }

        // Everything is unlocked, so the unlock button loses its listener and the activity's
        // handler is sent message 0.
        if (isAllUnlocked()) {
            if (expUnlockView != null) {
                expUnlockView.setVisibility(View.GONE);
                expUnlockView.setOnClickListener(null);
            }
            if (activity != null && activity.handler != null) {
                activity.handler.sendEmptyMessage(0);
            }
            if (bottomMoneyView != null) {
                bottomMoneyView.setVisibility(View.GONE);
            }
            if (bottomActionLayout != null) {
                bottomActionLayout.setVisibility(View.GONE);
            }
        } else {
            if (moneyView != null) {
                moneyView.setVisibility(View.VISIBLE);
            }
            if (bottomMoneyView != null) {
                bottomMoneyView.setVisibility(View.VISIBLE);
            }
            if (bottomActionLayout != null) {
                bottomActionLayout.setVisibility(View.VISIBLE);
            }
            if (expUnlockView != null) {
                expUnlockView.setVisibility(View.VISIBLE);
            }
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            if (unlockView != null) {
                unlockView.setVisibility(View.VISIBLE);
            }
            if (bottomActionLayout != null) {
                bottomActionLayout.setVisibility(View.VISIBLE);
            }
            // The listener captures this call's discountMoneyValue, so a later updatePrices call
            // replaces it with a listener holding the new amount.
            if (expUnlockView != null) {
                expUnlockView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //先判断登录
                        MyApplication app = MyApplication.getInstance();
                        if (!app.isLoggedIn()) {
                            McLauncherUtil.gotoLogin(activity, "", "资源库-拓展包");
                            return;
                        }
                        // The unpaid set is rebuilt on every click from entries currently at
                        // payStatus 2, so it reflects status changes since the last attempt.
                        if (resourceDetail.unpaidResEntitys == null) {
                            resourceDetail.unpaidResEntitys = new HashSet<ResourceDetailEntity>();
                        } else {
                            resourceDetail.unpaidResEntitys.clear();
                        }

                        for (ResourceDetailEntity resource : detailEntities) {
                            if (resource.payStatus == 2) {//将需要支付的将加到未支付列表中
                                resourceDetail.unpaidResEntitys.add(resource);
                            }
                        }
                        // The buy request charges the discounted total computed above, not the sum
                        // of single prices.
                        resourceDetail.payMoney = discountMoneyValue;
                        //获得购买控制器，去处理购买
                        getController().buy(resourceDetail, null, getTicketEntityId(),
                                new MyWalletBuyController.OnBuyDoneListener() {
                                    @Override
                                    public void onBuyDone(ResourceDetailEntity result, View nextView) {
                                        //处理完成;
                                        if (!isAdded()) {
                                            // The purchase can finish after the fragment is gone,
                                            // so view changes are skipped then.
                                            return;
                                        }
                                        if (bottomMoneyView != null) {
                                            bottomMoneyView.setVisibility(View.GONE);
                                        }
                                        if (bottomActionLayout != null) {
                                            bottomActionLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Serves bannerViews as pages and, as page listener, jumps from the wrap copies to the real
     * page they mirror so swiping appears endless.
     */
    class BannerPagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return bannerViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = bannerViews.get(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            if (bannerCount > 1) {
                if (position < 1) {
                    position = bannerCount;
                    bannerPager.setCurrentItem(position, false);
                } else if (position > bannerCount) {
                    position = 1;
                    bannerPager.setCurrentItem(position, false);
                }
            }
            // Position 0 only occurs when there is a single real page, where no jump is made and
            // no dot is updated.
            if (position >= 1) {
                updateIndicator(position - 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Appends a page showing the video cover with a play icon; a relative cover path gets a host
     * prefix, and tapping it plays the first video item.
     */
    private void addVideoBanner(LayoutInflater inflater) {
        if (resourceDetail == null || resourceDetail.resourcesVideos == null ||
                StringUtil.isEmpty(resourceDetail.resourcesVideos.coverImage)) {
            return;
        }
        View v = inflater.inflate(R.layout.expand_banner_item, null);
        v.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        String coverUrl = resourceDetail.resourcesVideos.coverImage;
        if (!coverUrl.startsWith("http")) {
            coverUrl = "http://img.cdn.example" + coverUrl;
        }
        imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (null != resourceDetail.resourcesVideos.items &&
                        resourceDetail.resourcesVideos.items.size() > 0) {
                    JsToJavaResponse.ClearItem item = resourceDetail.resourcesVideos.items.get(0);
                    if (item.getUrls() != null && item.getUrls().size() > 0) {
                        // One of the item's URLs is picked at random, e.g. with three URLs the
                        // index is 0, 1 or 2.
                        final String videoUrl = item.getUrls().get((int) (Math.random() * item.getUrls().size()));
                        final String definition = item.getDefinition();
                        // Off Wi-Fi the user must confirm before playback; on Wi-Fi it starts at
                        // once.
                        if (!NetToolUtil.isWifiConnected(activity)) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    activity);
                            alertDialog.setTitle("提示");
                            alertDialog.setMessage("你当前不是WiFi网络,是否要继续播放?");
                            alertDialog.setNegativeButton("取消", null);
                            alertDialog.setPositiveButton("播放", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playVideo(videoUrl, definition);
                                }
                            }).show();
                        } else {
                            playVideo(videoUrl, definition);
                        }
                    }
                }
            }
        });

        try {
            ImageLoader.displayResizedFlagged(activity, coverUrl, imageView,
                    DensityUtil.dip2px(activity, 215.0f), 0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannerViews.add(v);
    }

    /**
     * Appends an image page whose tag holds its index in resourceImages; tapping opens the
     * full-size viewer at that index with the whole list.
     */
    private void addImageBanner(LayoutInflater inflater, String url, int i) {
        View v = inflater.inflate(R.layout.expand_banner_item, null);
        final ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        imageView.setTag(i);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent(activity, ResourceDetailBigImageActivity.class);
                imageIntent.putExtra("imageList", (Serializable) resourceImages);
                // The index is passed as a string, taken from the tag set above, not as an int.
                imageIntent.putExtra("position", imageView.getTag().toString());
                imageIntent.putExtra("title", resourceDetail.getTitle());
                imageIntent.putExtra("rotate", 90);
                startActivity(imageIntent);
            }
        });

        try {
            ImageLoader.displayResizedFlagged(activity, url, imageView,
                    DensityUtil.dip2px(activity, 215.0f), 0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannerViews.add(v);
    }

    /**
     * Orders pages as [last image, video?, every image, then the video copy if there is a video,
     * otherwise the first image]; the first and last pages are wrap copies, so with a video the
     * video is real page 1 and its copy closes the loop.
     */
    public void buildBannerViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        hasVideoBanner = resourceDetail != null && resourceDetail.resourcesVideos != null &&
                !StringUtil.isEmpty(resourceDetail.resourcesVideos.coverImage);
        boolean hasImageBanner = (resourceDetail != null) &&
                (resourceDetail.getResourcesImages() != null) &&
                !resourceDetail.getResourcesImages().isEmpty();
        if (hasImageBanner) {
            resourceImages = resourceDetail.getResourcesImages();
            // bannerCount is increased, not assigned, so it counts images plus one for a video.
            bannerCount += resourceImages.size();
            // The leading wrap copy is the last image, shown before the video or the first image.
            addImageBanner(inflater, resourceImages.get(resourceImages.size() - 1).getImageUrl(),
                    resourceImages.size() - 1);
        }
        if (hasVideoBanner) {
            bannerCount++;
            addVideoBanner(inflater);
        }
        if (resourceImages != null && resourceImages.size() > 0) {
            for (int i = 0; i < resourceImages.size(); i++) {
                addImageBanner(inflater, resourceImages.get(i).getImageUrl(), i);
            }
        }
        if (hasVideoBanner) {
            addVideoBanner(inflater);
        } else if (hasImageBanner) {
            addImageBanner(inflater, resourceImages.get(0).getImageUrl(), 0);
        }
    }

    /**
     * Converts the definition label to a quality level and starts the player with the video id,
     * the chosen URL and the full item list.
     */
    private void playVideo(String videoUrl, String definition) {
        int level = VideoQualityUtil.toQualityLevel(definition);
        VideoPlayingActivity.start(activity, resourceDetail.resourcesVideos.vid,
                videoUrl, resourceDetail.getTitle(), level, resourceDetail.resourcesVideos.items);
    }

    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (getController() == null) {
            return;
        }
        if (null != mapAdapter) {
            mapAdapter.notifyDataSetChanged();
        }
        if (null != pluginAdapter) {
            pluginAdapter.notifyDataSetChanged();
        }
        if (null != textureAdapter) {
            textureAdapter.notifyDataSetChanged();
        }
        if (null != skinAdapter) {
            skinAdapter.notifyDataSetChanged();
        }
        if (null != addonAdapter) {
            addonAdapter.notifyDataSetChanged();
        }
    }


    /*
     * 处理下载回调
     * */
    private void createDownloadCallback() {
        // Handles the outcome of downloads for all five kinds; each branch updates a cache or
        // applies the download, and every path ends by repainting the matching adapter.
        downloadCallback = new DownloadResultHandler(getActivity()) {
            @Override
            public void onDownloadSuccess(int baseTypeId, Message msg) {
                ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_success);
                String idstr = "";
                if (msg.obj != null) {
                    idstr = msg.obj.toString();
                }
                // The message payload is split on ';' into id, name and path, e.g. "123;Name;path"
                // gives id 123, name "Name" and path "path"; missing parts stay null.
                String[] idstrs = idstr.split(";");
                Long mapId = null;
                String textureName = null, texturePath = null;
                if (idstrs != null && idstrs.length > 0) {
                    // The id is parsed with a null default, so a missing or non-numeric first part
                    // leaves mapId null.
                    mapId = StringUtil.parseLongOrDefault(idstrs[0], (Long) null);
                    if (idstrs.length > 1) textureName = idstrs[1];
                    if (idstrs.length > 2) texturePath = idstrs[2];
                }
                switch (baseTypeId) {
                    case 2:
                        if (mapId != null && texturePath != null) {
                            // Skins are applied for the game version and their title cached so the
                            // list can show them.
                            skinManager.selectSkinForVersion(mapId.longValue(), texturePath);
                        }
                        if (mapId != null && textureName != null) {
                            skinTitles.put(mapId, textureName);//加到缓存中用于显示;
                        }
                        break;
                    case 1:
                        if (idstrs != null && idstrs.length > 0) {
                            mapId = StringUtil.parseLongOrDefault(idstrs[0], (Long) null);
                        }
                        // The new map id is appended so mapAdapter sees it as installed without
                        // waiting for loadInstalledIds.
                        idSeparator = idSeparator + mapId + ";";
                        if (mapAdapter != null) {
                            mapAdapter.setSeparator(idSeparator);
                        }
                        break;
                    case 4:
                        // Textures are only applied and cached while the page is visible to the
                        // user.
                        if (userVisible) {
                            if (mapId != null && texturePath != null) {
                                textureManager.applyIfCompatible(mapId.longValue(), texturePath);
                            }
                            if (mapId != null && textureName != null) {
                                textureTitles.put(mapId, textureName);//加到缓存中用于显示;
                            }
                        }
                        break;
                    case 77:
                        if (mapId != null) {
                            addonTitles.put(mapId, textureName);//加到缓存中用于显示;
                        }
                        break;
                    case 6:
                        if (userVisible) {
                            // A plugin is enabled only when id, name and path are all present, and
                            // it is added to the shared openedJsIds list.
                            if (mapId != null && textureName != null && texturePath != null) {
                                PluginManager.getInstance().enableScript(activity, mapId.longValue(), textureName, openedJsIds, texturePath);
                            }
                            ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_success));
                        }
                        break;
                }
                refreshAdapter(baseTypeId);
            }

            @Override
            public void onStatusChanged(int baseTypeId, int downloadStatus) {
                refreshAdapter(baseTypeId);
            }

            @Override
            public void onDownloadFailed(int baseTypeId, int resultCode) {
                // A named error message from the download task wins; if there is none, a generic
                // toast is shown only for negative result codes, and other codes fail silently.
                String errormsg = ResourceDownloadTask.DownloadResultType.getName(resultCode);
                if (!StringUtil.isEmpty(errormsg)) {
                    ToastUtil.showToast(activity.getApplicationContext(), errormsg);
                } else if (resultCode < 0) {
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_faild);
                }
                refreshAdapter(baseTypeId);
            }
        };
    }

    /*
     * 刷新界面
     * */
    private void refreshAdapter(int baseTypeId) {
        switch (baseTypeId) {
            case 77:
                if (addonAdapter != null) {
                    addonAdapter.notifyDataSetChanged();
                }
                break;
            case 6:
                if (pluginAdapter != null) {
                    pluginAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (null != skinAdapter) {
                    skinAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                if (textureAdapter != null) {
                    textureAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (mapAdapter != null) {
                    mapAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removed here rather than in onDestroyView, so pay callbacks can arrive between the two
        // and are dropped by the isAdded check in onPayApiSuccess.
        PayApi.removeObserver(this);
    }

    @Override
    public void onPayApiSuccess(PayApi.PayApiWhich which, PayApi.PayApiResult result) {
        if (!isAdded() || resourceDetail == null || detailItems == null) {
            return;
        }

        if (which == PayApi.PayApiWhich.ePayApiResourcePaid) {
            PayApi.ResourcePaidResult res = (PayApi.ResourcePaidResult) result;
            for (ResourceDetailEntity resource : detailEntities) {
                // A single paid resource is reported; every entry with that id is marked paid.
                if (res.objectId == resource.getId().longValue()) {//返回结果是单个的
                    resource.payStatus = 1;
                }
            }
            if (isAllPaid()) {
                updatePrices(getUnpaidPrice());
            }
        } else if (which == PayApi.PayApiWhich.ePayApiCheckPaid) {
            PayApi.CheckPaidResult res = (PayApi.CheckPaidResult) result;
            // Each checked id becomes paid (1) if it appears in the paid ids, otherwise unpaid
            // (2); e.g. checked [4, 9] with ids [4] gives 4 as 1 and 9 as 2.
            for (Long id : res.checked) {
                int payStatus = res.ids.contains(id) ? 1 : 2; //1 已支付 2 未支付
                for (ResourceDetailEntity resource : detailEntities) {
                    if (id.equals(resource.getId())) {
                        resource.payStatus = payStatus;
                    }
                }
            }
            if (isAllPaid()) {
                updatePrices(getUnpaidPrice());
            }
        }
    }

    @Override
    public void onPayApiError(PayApi.PayApiWhich which, int code, String message) {

    }

    /**
     * Sums payMoney over encrypt type 2 entries: when logged in only those at payStatus 2,
     * otherwise all of them. With prices 50, 30 and 20 at statuses 1, 2 and 2, the result is 50
     * logged in and 100 logged out.
     */
    int getUnpaidPrice() {
        if (detailItems == null) return 0;

        int showprice = 0;
        if (MyApplication.getInstance().isLoggedIn()) {
            if (detailEntities != null && detailEntities.size() > 0) {
                for (ResourceDetailEntity detail : detailEntities) {
                    if (detail == null || detail.isExpandPackage()) continue;
                    if (detail.getEncryptType() == 2 && detail.payStatus == 2) { //未支付才加
                        showprice = showprice + detail.payMoney;
                    }
                }
            }
        } else {
            if (detailEntities != null && detailEntities.size() > 0) {
                for (ResourceDetailEntity detail : detailEntities) {
                    if (detail == null || detail.isExpandPackage()) continue;
                    if (detail.getEncryptType() == 2) {
                        showprice = showprice + detail.payMoney;
                    }
                }
            }
        }
        return showprice;
    }

    /**
     * Passed to pluginAdapter, so any message it posts repaints the plugin list on the main
     * thread.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pluginAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Passed to skinAdapter for the same purpose; this one checks for a null adapter first.
     */
    private Handler skinRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (skinAdapter != null) {
                skinAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shows the full title and description in a dialog sized to 85% of the screen width, e.g. 918
     * px on a 1080 px screen; an empty description opens nothing.
     */
    private void showDescriptionDialog() {
        if (resourceDetail == null || TextUtils.isEmpty(resourceDetail.getDescription())) {
            return;
        }

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_workshop_description, null);
        final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its content is set, and its window attributes are then reused
        // with the new width as layout params for the content view.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (DisplayUtil.getScreenWidth(activity) * 0.85f);
        dialog.setContentView(dialogView, params);

        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
        TextView dialogText = (TextView) dialogView.findViewById(R.id.message);
        dialogTitle.setText(resourceDetail.getTitle());
        dialogText.setText(resourceDetail.getDescription());

        dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Gives the host the details scroll view; it is null until onActivityCreated has run.
     */
    public ScrollView getScrollView() {
        return detailsScroll;
    }
}
