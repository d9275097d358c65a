/*
 * Shows the detail page for one downloadable script resource and drives its single action button
 * through download, locked, enable and launch states. onActivityCreated restores the identifiers
 * and, when the network is up, loads the detail from one of two remote services. The success
 * callbacks store the result in resourceDetail and call bindResourceDetail, which fills the
 * header, author, images and video before refreshing the button. While the fragment is resumed, a
 * broadcast receiver forwards download progress to messageHandler, which may enable the finished
 * script and refreshes the button. The static openedPluginKeys list is rebuilt from preferences on
 * each resume and grown when a script is enabled; it decides between the enable and launch states.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceAdapter;
import com.duowan.groundhog.mctools.activity.adapter.ResourceRelationAdapter;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoPlayingActivity;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.comment.DetailsScrollView;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ScrollViewListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.McResourceAttrsEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourceDetailRespone;
import com.selbezo.model.entity.ResourceRelationEntity;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.model.entity.personalworkspace.PersonalWorksResult;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the wallet base class for paid content: each button refresh ends in onRefreshUi, which
 * passes the action button to the wallet controller when one exists.
 */
public class ResourceDetailFragment extends MyWalletBuyableFragment {

    private TextView createTimeView, lockStatusView;
    private TextView authorNameView, authorInfoView;
    /**
     * Used only when resourceId is not positive; loadDetail checks resourceId first.
     */
    private long personalWorkId;
    /**
     * A positive value selects the public resource endpoint. It is also passed to the
     * personal-work request alongside personalWorkId.
     */
    private long resourceId;
    private ExpandableListView relationsList;
    private LinearLayout encryptLayout;
    private TextView recommendTitle;
    private View rootView, adLayout;
    private ImageView adImage;
    private AdInfo adInfo;
    /**
     * Largest height seen so far for the top bar. It only grows, so a later, shorter layout pass
     * never shrinks the offset given to the scroll view.
     */
    private int topHeight;
    /**
     * Host activity, cast in onActivityCreated. Every callback assumes the host is a
     * PluginDetailActivity.
     */
    private PluginDetailActivity activity;
    LinearLayout imageContainer;
    TextView detailInfo;
    ScrollViewListView tagList;
    Button actionButton;
    View actionLayout;
    ImageView goButton;
    ResourceAdapter tagAdapter;
    HorizontalScrollView pagerLayout;
    List<ResourceDetailEntity> recommendList;
    /**
     * Null until a load succeeds; refreshDownloadButton returns early while it is null.
     */
    ResourceDetailEntity resourceDetail;
    /**
     * Non-null exactly while registered. Both unregister paths null it after unregistering, so the
     * later of onPause and onDestroy skips a second unregister.
     */
    ResourceDownloadBrocast downloadReceiver;
    DetailsScrollView scrollView;
    LinearLayout connectLayout;
    McResourcesDao localResourceStore;
    /**
     * Kept across recreation through the saved state bundle and set to true when a success message
     * arrives.
     */
    boolean isDownloaded;

    /**
     * Used when the system recreates the fragment; the identifiers then come from the saved state
     * bundle in onActivityCreated.
     */
    public ResourceDetailFragment() {
    }

    /**
     * Normal entry point: the caller supplies either a resource id or a personal work id, plus the
     * downloaded flag.
     */
    public ResourceDetailFragment(long personalWorkId, long resourceId, boolean isDownload) {
        this.personalWorkId = personalWorkId;
        this.resourceId = resourceId;
        this.isDownloaded = isDownload;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resource_detail_activity, null);
    }

    /**
     * Looks up the views, wires the listeners and restores state, then chooses between loading the
     * detail and showing the offline panel.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageContainer = (LinearLayout) getView().findViewById(R.id.img_container);
        pagerLayout = (HorizontalScrollView) getView().findViewById(R.id.pager_layout);
        detailInfo = (TextView) getView().findViewById(R.id.detail_info);
        createTimeView = (TextView) getView().findViewById(R.id.create_time);

        lockStatusView = (TextView) getView().findViewById(R.id.txt_lock);

        tagList = (ScrollViewListView) getView().findViewById(R.id.tag_list);
        actionButton = (Button) getView().findViewById(R.id.action);
        actionLayout = getView().findViewById(R.id.action_layout);
        authorNameView = (TextView) getView().findViewById(R.id.author_name);
        authorInfoView = (TextView) getView().findViewById(R.id.author_info);
        relationsList = (ExpandableListView) getView().findViewById(R.id.releations_list);
        encryptLayout = (LinearLayout) getView().findViewById(R.id.ly_encrypt);
        recommendTitle = (TextView) getView().findViewById(R.id.tuijian);
        goButton = (ImageView) getView().findViewById(R.id.action_go);
        goButton.setOnClickListener(clickListener);

        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        scrollView = (DetailsScrollView) getView().findViewById(R.id.scrollview);
        actionButton.setOnClickListener(clickListener);
        activity = (PluginDetailActivity) getActivity();
        // Tapping a recommended item finishes this activity before logging the event, so the
        // item's own navigation replaces the current page.
        tagAdapter = new ResourceAdapter(activity, R.layout.map_tag_list, 2, new ResourceAdapter.ItemClickListener() {
            @Override
            public void onItemClick() {
                activity.finish();
                StatisticsUtil.onEvent(activity, "mc_plugin_related_recommend", null);
            }
        });
        tagList.setAdapter(tagAdapter);
        // Keeps an existing list, so a view rebuilt on the same instance does not lose what was
        // shown. loadPersonalWork later clears this list, so it must be non-null by then.
        if (recommendList == null) {
            recommendList = new ArrayList<ResourceDetailEntity>();
        }

        // Runs before loadDetail, so an instance built with the no-arg constructor still knows
        // which item to fetch.
        if (savedInstanceState != null) {
            personalWorkId = savedInstanceState.getLong("personalWorkId");
            resourceId = savedInstanceState.getLong("resourceId");
            isDownloaded = savedInstanceState.getBoolean("isDownload");

        }
        // Online: start the request and show the content. Offline: hide the content, the action
        // bar and the host's tags, and show the no-network message.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            showLoading();
            loadDetail();
            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            activity.setTagsVisible(false);
            connectLayout.setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.connnet_desc)).setText(activity.getResources().getString(R.string.no_wifi));
        }
        // Created after the request starts, so any code using the store must not run before this
        // point. The response arrives later through a callback.
        localResourceStore = new McResourcesDao(activity);
        rootView = getView().getRootView();
        PluginManager.getInstance().init(activity);
        RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top);
        // Called on every layout pass. With heights 0, then 120, then 96, topHeight becomes 120
        // and stays 120, and the scroll view gets only the growing value.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (topHeight == 0 || topHeight < topLayout.getHeight()) {
                            topHeight = topLayout.getHeight();
                            scrollView.setTopHeight(topHeight);
                        }
                    }
                });

    }


    /**
     * Chooses one endpoint: a positive resourceId wins, otherwise a positive personalWorkId. If
     * neither is positive, no request is made.
     */
    private void loadDetail() {
        if (resourceId > 0) {
            loadResourceDetail();
        } else if (personalWorkId > 0) {
            loadPersonalWork();
        }
    }

    /**
     * Fetches a public resource. Both isCancelled and the isAdded guards drop results that arrive
     * after the fragment is detached, before any view is touched.
     */
    private void loadResourceDetail() {
        showLoading();
        ServiceRegistry.getStatsReporter().getResourceDetail(resourceId + "", new ValueCallback2<ResourceDetailRespone>() {
            @Override
            public boolean isCancelled() {
                return !ResourceDetailFragment.this.isAdded();
            }

            @Override
            public void onSuccess2(ResourceDetailRespone res) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // A response with no resources counts as a failure and falls through to the
                // connect panel.
                if (res != null && res.getResources() != null) {
                    adInfo = res.ads;
                    if (adInfo != null) {
                        // Reports an ad impression with first argument 1; the ad click handler
                        // reports the same ad with 2.
                        GameUtils.reportResourceStat(activity, 1, adInfo.getId(), 300, 1, null);
                    }
                    showAdBanner();
                    activity.setTagsVisible(true);
                    actionLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);

                    // Stored before bindResourceDetail and the button refresh, both of which read
                    // this field.
                    resourceDetail = res.getResources();
                    activity.setResourceDetail(resourceDetail);
                    recommendList = res.getRecommend();
                    // Extension packages, when present, replace the recommendations, and the
                    // section title changes to match. This list is not capped, unlike the
                    // personal-work path.
                    if (res.extPkgs != null && res.extPkgs.size() > 0) {
                        recommendTitle.setText(getString(R.string.resource_details_expand_package_title));
                        recommendList = res.extPkgs;
                    } else {
                        recommendTitle.setText(getString(R.string.texture_about_hot));
                        recommendList = res.getRecommend();
                    }
                    showRelations(res.getReleations());
                    bindResourceDetail();
                    if (recommendList != null && recommendList.size() > 0) {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                        tagAdapter.setItems(recommendList);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
                    }
                    // Any positive encryption type shows the encryption notice.
                    if (resourceDetail.getEncryptType() > 0) {
                        encryptLayout.setVisibility(View.VISIBLE);
                    } else {
                        encryptLayout.setVisibility(View.GONE);
                    }
                    // Content height changes after binding, so the page is returned to the top.
                    scrollView.scrollTo(0,0);
                } else {
                    actionLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
            }
        });
    }

    /**
     * Fetches a user's personal work and converts its item into the same ResourceDetailEntity
     * shape, so the rest of the binding code is shared.
     */
    private void loadPersonalWork() {
        showLoading();
        ServiceRegistry.getImageLoader().getPersonalWorkDetail(personalWorkId, resourceId, new ValueCallback2<PersonalWorksResult>() {

            @Override
            public boolean isCancelled() {
                return !ResourceDetailFragment.this.isAdded();
            }

            @Override
            public void onSuccess2(PersonalWorksResult res) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                if (res != null && res.items != null) {
                    adInfo = res.ads;
                    if (adInfo != null) {
                        GameUtils.reportResourceStat(activity, 1, adInfo.getId(), 300, 1, null);
                    }
                    showAdBanner();
                    activity.setTagsVisible(true);
                    actionLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);

                    resourceDetail = res.items.toResourceDetail();
                    // Deletion is allowed only when the server flag is set, the work's author id
                    // equals the current single sign-on user id, and the user is logged in.
                    activity.setCanDelete(res.items.canDelete && res.items.authorUserId == ((MyApplication) activity.getApplication()).getSsoUserId()
                            && ((MyApplication) activity.getApplication()).isLoggedIn());
                    activity.setResourceDetail(resourceDetail);
                    List recommend = res.recommend;
                    showRelations(res.releations);

                    bindResourceDetail();
                    // Shows at most two recommendations: 5 items give 2 shown, 1 item gives 1
                    // shown. The list is cleared first, so nothing is left over from before.
                    recommendList.clear();
                    if (recommend != null && recommend.size() > 0) {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                        int count = recommend.size() > 2 ? 2 : recommend.size();
                        for (int i = 0; i < count; i++) {
                            ((List) recommendList).add(recommend.get(i));
                        }
                        tagAdapter.setItems(recommendList);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
                    }
                    scrollView.scrollTo(0,0);
                } else {
                    actionLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
            }
        });
    }

    /**
     * Keys match those read back in onActivityCreated; a mismatch would reload the wrong item, or
     * nothing, after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("personalWorkId", personalWorkId);
        outState.putLong("resourceId", resourceId);
        outState.putBoolean("isDownload", isDownloaded);
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers the download receiver if needed, rebuilds the opened-script keys from preferences,
     * then refreshes the button so it reflects both.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (downloadReceiver == null) {
            downloadReceiver = new ResourceDownloadBrocast(messageHandler);
            IntentFilter downloadFilter = new IntentFilter("PROGRESS_DOWNLOAD_JS");
            // On API 33 and above the receiver is registered with an explicit export flag that
            // marks it as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(downloadReceiver, downloadFilter);
            }
        }
        // The preference holds a comma-separated list. The list is cleared first, so an empty
        // value or the ChinaGame install type leaves it empty and leaves the plugin-enabled
        // setting unchanged.
        SharedPreferences prefs = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        String jsOpened = null;
        if (prefs != null) {
            jsOpened = prefs.getString("js_opened", null);
        }
        openedPluginKeys.clear();
        if (!StringUtil.isEmpty(jsOpened) && GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
            for (String jsOpenKey : jsOpened.split(",")) {
                openedPluginKeys.add(jsOpenKey);
            }
            // Can be zero even for a non-empty string: "," splits into no entries, because Java
            // drops trailing empty strings, and this disables plugins. "a,b" gives two keys and
            // enables them.
            if (openedPluginKeys.size() > 0) {
                AppPreferences.setPluginEnable(activity, true);
            } else {
                AppPreferences.setPluginEnable(activity, false);
            }
        }
        // Runs last, so the button state sees the freshly loaded keys.
        refreshDownloadButton();
    }


    @Override
    public void onPause() {
        // Paired with the registration in onResume, so download messages are handled only while
        // the fragment is resumed.
        super.onPause();
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Usually finds the receiver already null, because onPause has run first.
        super.onDestroy();
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Fills the header, attribute chips, counts, images, button and author block from
     * resourceDetail; does nothing while it is null.
     */
    public void bindResourceDetail() {
        if (resourceDetail != null) {

            // Looked up from the window root rather than the fragment view, because these header
            // views sit in the activity's layout.
            LinearLayout propLayout = (LinearLayout) rootView.findViewById(R.id.prop_layout);
            ImageView officialFlag = (ImageView) rootView.findViewById(R.id.official_flag);
            TextView mapTitle = (TextView) rootView.findViewById(R.id.title_map);
            TextView mapTag = (TextView) rootView.findViewById(R.id.comment);
            TextView downloadCount = (TextView) rootView.findViewById(R.id.size);
            TextView favCount = (TextView) rootView.findViewById(R.id.size_fav);

            // A null verify status or the value 8 shows a badge: recommend "1" picks the recommend
            // badge, any other value picks the record badge.
            if (resourceDetail.verifyStatus == null || resourceDetail.verifyStatus.intValue() == 8) {
                if ("1".equals(resourceDetail.recommend)) {
                    officialFlag.setImageResource(R.drawable.res_new_recommend);
                } else {
                    officialFlag.setImageResource(R.drawable.res_new_record);
                }
                officialFlag.setVisibility(View.VISIBLE);
            } else {
                officialFlag.setVisibility(View.GONE);
            }

            // Version chip: if bindServerVersions hides it, it becomes INVISIBLE instead, so it
            // still takes space at the start of the chip row.
            TextView serverVText = new TextView(activity);
            serverVText.setTextColor(Color.parseColor("#ffffff"));
            serverVText.setTextSize(11);
            ToolUtils.bindServerVersions(resourceDetail.getVersions(), resourceDetail.getBaseTypeId(), serverVText);
            if (serverVText.getVisibility() == View.GONE) {
                serverVText.setVisibility(View.INVISIBLE);
            }
            serverVText.setBackgroundResource(R.drawable.res_new_green_frame);
            serverVText.setPadding(DisplayUtil.dip2px(activity, 5), DisplayUtil.dip2px(activity, 1), DisplayUtil.dip2px(activity, 5), 0);
            propLayout.addView(serverVText);

            // One chip per attribute, each with a 5 dp left margin; the version chip added above
            // has none.
            if (resourceDetail.wanfas != null && resourceDetail.wanfas.size() > 0) {
                for (McResourceAttrsEntity attr : resourceDetail.wanfas) {
                    TextView propText = new TextView(activity);
                    propText.setTextColor(Color.parseColor("#ffffff"));
                    propText.setTextSize(11);
                    propText.setBackgroundResource(R.drawable.res_new_green_frame);
                    propText.setPadding(DisplayUtil.dip2px(activity, 5), DisplayUtil.dip2px(activity, 1), DisplayUtil.dip2px(activity, 5), 0);
                    propText.setText(attr.attributeName);
                    LinearLayout.LayoutParams propLayoutParms = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    propLayoutParms.leftMargin = DisplayUtil.dip2px(activity, 5);
                    propLayout.addView(propText, propLayoutParms);
                }
            }

            // Only the first special label's icon is used, and only when its URL is non-empty.
            ImageView cornerIcon = (ImageView) rootView.findViewById(R.id.corner_icon);
            if (resourceDetail.texingLabel != null && cornerIcon != null && resourceDetail.texingLabel.size() > 0) {
                if (!StringUtil.isEmpty(resourceDetail.texingLabel.get(0).attributeIcon)) {
                    cornerIcon.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, resourceDetail.texingLabel.get(0).attributeIcon, cornerIcon);
                } else {
                    cornerIcon.setVisibility(View.GONE);
                }
            } else {
                cornerIcon.setVisibility(View.GONE);
            }

            mapTitle.setText(resourceDetail.getTitle());
            // A missing type clears the tag text instead of failing.
            mapTag.setText(resourceDetail.getMcType() == null ? null : resourceDetail.getMcType().getTypeName());
            // Calls intValue on the status, so the status must be non-null here; lock text and
            // opinion are formatted by the map detail fragment's static helper.
            com.duowan.groundhog.mctools.activity.map.ResourceDetailFragment.bindLockStatus(lockStatusView, resourceDetail.getStatus().intValue(), resourceDetail.statusOpinion);
            activity.setMapIndex(resourceDetail.getStatus().intValue());

            // status 2 means the resource is locked
            if (resourceDetail.getStatus().intValue() == 2) {
                // Status 2 lets the host activity switch into its locked presentation.
                showLockedState();
            }
            detailInfo.setText(resourceDetail.getDescription());
            // The creation time is formatted with the slash date pattern and inserted into a fixed
            // label.
            createTimeView.setText(String.format("创建时间：%s", DateFormatUtils.formatWith(resourceDetail.getCreateTime(), DateFormatUtils.dateSlash)));

            // Counts are set only when the stat object exists; otherwise the layout's existing
            // text remains.
            if (resourceDetail.getStatDl() != null) {
                downloadCount.setText(GameUtils.formatCount(resourceDetail.getStatDl().getTotalCount(), "%1$s"));
            }
            if (resourceDetail.getStatStore() != null) {
                favCount.setText(GameUtils.formatCount(resourceDetail.getStatStore().getTotalCount(), "%1$s"));
            }
            showImages();

            // Called here so the button matches the newly bound detail; onResume calls it again
            // later.
            refreshDownloadButton();
            // With a user record, the full author block is filled and the author row is made
            // clickable. Without one, only the plain author name is shown and the avatar, arrow
            // and studio row are hidden.
            if (resourceDetail.getUserSimple() != null) {
                activity.bindResource(resourceDetail.userSimple, resourceDetail);
                if (resourceDetail.getUserSimple().apiStudio != null) {
                    // The studio row appears only when the user belongs to a studio; its icon
                    // loads only when a URL is present.
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(resourceDetail.getUserSimple().apiStudio.iconUrl)) {
                        ImageLoader.displayAvatar(activity, resourceDetail.getUserSimple().apiStudio.iconUrl, (ImageView) getView().findViewById(R.id.workroom_head));
                    }
                    ((TextView) getView().findViewById(R.id.workroom_name)).setText(resourceDetail.getUserSimple().apiStudio.name);
                } else {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
                }
                activity.loadRewardInfo(resourceDetail.getUserSimple().getUserId());
                // The fourth argument is true only when the user has a non-empty permission item
                // code string.
                UserIconHelper.applyUserStyle(activity, authorNameView, resourceDetail.getUserSimple(), (resourceDetail.userSimple != null && !TextUtils.isEmpty(resourceDetail.userSimple.permItemCodeStr)), false, true, true, null);
                if (!StringUtil.isEmpty(resourceDetail.getUserSimple().getAvatarUrl())) {
                    activity.findViewById(R.id.head).setVisibility(View.VISIBLE);
                    ImageLoader.displayAvatar(activity, resourceDetail.getUserSimple().getAvatarUrl(), (ImageView) activity.findViewById(R.id.head));
                }

                authorNameView.setText(resourceDetail.getUserSimple().getNickName());
                // An empty signature falls back to the default tip string.
                if (StringUtil.isEmpty(resourceDetail.getUserSimple().getSignature())) {
                    authorInfoView.setText(getString(R.string.user_sign_default_tips));
                } else {
                    authorInfoView.setText(resourceDetail.getUserSimple().getSignature());
                }
                // The verified icon appears only when the user is authenticated and an icon URL
                // exists.
                if (resourceDetail.getUserSimple().isAuthed() && !StringUtil.isEmpty(resourceDetail.getUserSimple().authTypeImgUrl)) {
                    ImageView authedIconView = (ImageView) getView().findViewById(R.id.icon_renzhen);
                    authedIconView.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, resourceDetail.getUserSimple().authTypeImgUrl, authedIconView);
                }
                activity.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                // Opens the author's home page with userId as the intent extra.
                activity.findViewById(R.id.user_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, UserHomePageActivity.class);
                        intent.putExtra("userId", resourceDetail.getUserSimple().getUserId());
                        startActivity(intent);
                    }
                });
            } else {
                authorNameView.setText(resourceDetail.getAuthorUserName());
                activity.findViewById(R.id.head).setVisibility(View.GONE);
                activity.findViewById(R.id.right_icon).setVisibility(View.GONE);
                getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
            }
        }
    }



    /**
     * Picks one of four states in priority order: in progress, not stored locally, stored but not
     * enabled, enabled. Each state's tag is the same string the click handler compares against. If
     * idCodeMap holds 45 for this id, the text is the downloading string formatted with 45 plus
     * "%".
     */
    public void refreshDownloadButton() {
        if (resourceDetail == null) {
            return;
        }
        // The downloading and locked tags match no branch in clickListener, so taps in those
        // states do nothing.
        if (ToolUtils.idCodeMap.containsKey(resourceDetail.getId())) {
            actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
            actionButton.setText(getResources().getString(R.string.btn_downloading, ToolUtils.idCodeMap.get(resourceDetail.getId())) + "%");
            actionButton.setTag(getResources().getString(R.string.downloading));
        } else if (localResourceStore.findActiveById(resourceDetail.getId()) == null) {
            // Status 2, not yet stored: the locked text and cancel-style background are shown
            // instead of the download offer.
            if (resourceDetail.getStatus().intValue() == 2) {
                actionButton.setText(R.string.btn_lock_download);
                actionButton.setTag(getResources().getString(R.string.btn_lock_download));
                actionButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
            } else {
                actionButton.setTag(getResources().getString(R.string.btn_download));
                // A missing size is formatted as "0".
                String objectSize = resourceDetail.getObjectSize() == null ? "0" : resourceDetail.getObjectSize().toString();
                actionButton.setText(getResources().getString(R.string.download_t) + FileSizeFormatUtil.formatFileSizeString(activity, objectSize));
                actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
            }
        } else if (!openedPluginKeys.contains(AppUtil.buildScriptName(String.valueOf(resourceDetail.getId()), resourceDetail.getAddress()))) {
            actionButton.setTag(getResources().getString(R.string.plugin_on));
            actionButton.setText(getResources().getString(R.string.plugin_on));
            actionButton.setBackgroundResource(R.drawable.bottom_btn_yellow);
            activity.hasDownloaded = true;
        } else {
            actionButton.setText(getResources().getString(R.string.open_game));
            actionButton.setTag(getResources().getString(R.string.open_game));
            activity.hasDownloaded = true;
            actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
        }
        // Runs after the state is set, so any change the wallet controller makes to the button
        // comes last.
        onRefreshUi(getController());
    }

    /**
     * Static, so all instances share one list. onResume clears and refills it, the enable dialog
     * appends to it, and messageHandler passes it to PluginManager.enableScript.
     */
    protected static ArrayList<String> openedPluginKeys = new ArrayList<String>();


    /**
     * Null check covers calls made before onActivityCreated assigns the host.
     */
    private void showLockedState() {
        if (activity != null) {
            activity.onResourceLocked();
        }
    }

    /**
     * Created on the thread that builds the fragment. arg1 -1 shows a failure toast; 1 marks
     * success and tries to enable the script. Any other value only refreshes the button, which
     * shows progress through idCodeMap.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case -1:
                    ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_faild));
                    break;
                case 1:
                    isDownloaded = true;
                    // obj carries "id;address;scriptName"
                    String address = msg.obj != null ? msg.obj.toString() : "";
                    // "7;a;b" gives id text "7", address "a" and script name "b". "7;a" leaves the
                    // script name null, so the script is not enabled.
                    String[] array = address.split(";");
                    Long sourceId = null;
                    String sourceAddress = null, scriptName = null;
                    if (array != null && array.length > 0) {
                        sourceId = StringUtil.parseLongOrDefault(array[0], (Long) null);
                        sourceAddress = array.length > 1 ? array[1] : null;
                        scriptName = array.length > 2 ? array[2] : null;
                    }
                    if (sourceId != null && sourceAddress != null && scriptName != null) {
                        // Enabling needs all three parts; the shared key list is handed over so
                        // the new key can be recorded there.
                        PluginManager.getInstance().enableScript(activity, sourceId.longValue(), scriptName, openedPluginKeys, sourceAddress);
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_success));
                    break;

            }
            // Runs for every message, including progress updates, so the button tracks the
            // download.
            refreshDownloadButton();
        }
    };

    /**
     * Rebuilds the image strip from scratch: an optional video cover first, then one tile per
     * image. The strip is hidden when no tile was added.
     */
    public void showImages() {
        imageContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(activity);
        if (resourceDetail.resourcesVideos != null && !StringUtil.isEmpty(resourceDetail.resourcesVideos.coverImage)) {
            View videoImageView = inflater.inflate(R.layout.map_image, null);
            videoImageView.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
            ImageView image = (ImageView) videoImageView.findViewById(R.id.imageView);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String coverImage = resourceDetail.resourcesVideos.coverImage;
            String imageUrl = coverImage;
            // Cover paths that do not start with "http" are treated as relative and prefixed with
            // a fixed image host.
            if (!coverImage.startsWith("http")) {
                imageUrl = "http://img.resources.example" + coverImage;
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first video item is played; with no items, or no URLs, the tap does
                    // nothing.
                    if (resourceDetail.resourcesVideos.items != null && resourceDetail.resourcesVideos.items.size() > 0) {
                        JsToJavaResponse.ClearItem clearItem = resourceDetail.resourcesVideos.items.get(0);
                        if (clearItem.getUrls() != null && clearItem.getUrls().size() > 0) {
                            // Picks one URL at random: with 3 URLs the index is floor(random × 3),
                            // so 0, 1 or 2.
                            final String vodUrl = clearItem.getUrls().get((int) (Math.random() * clearItem.getUrls().size()));
                            final String definition = clearItem.getDefinition();
                            // Off WiFi, a confirmation dialog asks before playing; cancelling does
                            // nothing.
                            if (!NetToolUtil.isWifiConnected(activity)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("提示");
                                builder.setMessage("你当前不是WiFi网络,是否要继续播放?");
                                builder.setNegativeButton("取消", null);
                                builder.setPositiveButton("播放", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        playVideo(vodUrl, definition);
                                    }
                                }).show();
                            } else {
                                playVideo(vodUrl, definition);
                            }
                        }
                    }
                }
            });

            try {
                // The image is loaded resized from 215 dp converted to pixels. Any exception is
                // caught, so one bad image does not stop the strip from being built.
                ImageLoader.displayResizedFlagged(activity, imageUrl, image, DensityUtil.dip2px(activity, 215), 0, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageContainer.addView(videoImageView);
        }

        List<ResourcesImages> images = resourceDetail.getResourcesImages();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                View imgView = inflater.inflate(R.layout.map_image, null);
                ImageView image = (ImageView) imgView.findViewById(R.id.imageView);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageUrl = images.get(i).getSmallImageUrl();
                // The tile index is stored as the tag and sent as the "position" string, so the
                // viewer opens at the tapped image.
                image.setTag(i);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, ResourceDetailBigImageActivity.class);
                        // Sends the whole image list plus a fixed 90 rotate value to the
                        // full-screen viewer.
                        intent.putExtra("imageList", (Serializable) images);
                        intent.putExtra("position", image.getTag().toString());
                        intent.putExtra("title", resourceDetail.getTitle());
                        intent.putExtra("rotate", 90);
                        startActivity(intent);
                    }
                });

                try {
                    ImageLoader.displayResizedFlagged(activity, imageUrl, image, DensityUtil.dip2px(activity, 215), 0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageContainer.addView(imgView);
            }
        }
        // Hidden only when no video cover and no image tiles were added.
        if (imageContainer.getChildCount() == 0) {
            pagerLayout.setVisibility(View.GONE);
        } else {
            pagerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the definition text to a quality level and passes all video items, so the player
     * can offer other sources.
     */
    private void playVideo(String vodUrl, String definition) {
        int quality = VideoQualityUtil.toQualityLevel(definition);
        VideoPlayingActivity.start(activity, resourceDetail.resourcesVideos.vid, vodUrl, resourceDetail.getTitle(), quality, resourceDetail.resourcesVideos.items);
    }


    /**
     * Shared by the action button and the go button; dispatches on view id. Any exception is
     * caught and printed, so a tap cannot crash the page.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                switch (v.getId()) {
                    case R.id.action:
                        // A null tag becomes "", which matches no branch.
                        Object tagObj = actionButton.getTag();
                        String currentTag = tagObj == null ? "" : tagObj.toString();
                        if (currentTag.equals(getResources().getString(R.string.btn_download))) {
                            // Starts the download into the "mctools/scripts" target, passing the
                            // author's user id or -1 when there is no user record.
                            McLauncherUtil.handleResourceDownload(resourceDetail, resourceDetail.getUserSimple() != null ? resourceDetail.getUserSimple().getUserId() : -1L, "mctools/scripts", activity);
                            StatisticsUtil.onEvent(activity, "plugin_detail_download_onclick", null);
                        } else if (currentTag.equals(getResources().getString(R.string.open_game))) {
                            GameUtils.startGameWithArgs(activity, true);
                        } else if (currentTag.equals(getResources().getString(R.string.plugin_on))) {
                            // Enabling first checks the installed game version against this
                            // resource's joined version names.
                            DialogHelper.checkGameVersion(activity, 6,
                                    ToolUtils.joinVersionNames(resourceDetail.getVersions(), resourceDetail.getBaseTypeId()), new ArgsCallback() {
                                @Override
                                public void handle(Object... args) {
                                    // Proceeds only when the first callback argument's text is
                                    // "1". The key is built from the stored record, appended to
                                    // the shared list and saved before the button is refreshed
                                    // into the launch state.
                                    if (args != null && args[0].toString().equals("1")) {
                                        McResources mcResources = localResourceStore.findActiveById(resourceDetail.getId());
                                        if (mcResources != null) {
                                            openedPluginKeys.add(AppUtil.buildScriptName(String.valueOf(mcResources.getId()), mcResources.getAddress()));
                                            AppUtil.saveJsOpenedList(openedPluginKeys);
                                        }
                                        refreshDownloadButton();
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.action_go:
                        // The go arrow delegates to the host activity's default action.
                        activity.triggerDefaultAction();
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * A null or empty list leaves the relations view untouched. Otherwise every group is expanded,
     * and the group click handler returns true, which consumes taps so groups stay open.
     */
    public void showRelations(List<ResourceRelationEntity> data) {
        if (data != null && data.size() > 0) {
            ResourceRelationAdapter relationAdapter = new ResourceRelationAdapter(activity, data);
            relationsList.setAdapter(relationAdapter);
            relationsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            for (int i = 0; i < relationAdapter.getGroupCount(); i++) {
                relationsList.expandGroup(i);//默认展开列表
            }
        }
    }

    /**
     * Shows the ad block only when the response carried an ad; otherwise the outer ad layout is
     * hidden.
     */
    private void showAdBanner() {
        if (adInfo != null) {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.VISIBLE);
            adLayout = rootView.findViewById(R.id.ad_layout);
            adImage = (ImageView) rootView.findViewById(R.id.ad_image);
            adLayout.setVisibility(View.VISIBLE);
            String url = adInfo.getImgUrl();
            // On success, the image height is set to keep the bitmap's aspect ratio at screen
            // width minus 20 dp. With a 1080 px screen at density 3: 1080 − 60 = 1020, and a
            // 600×200 bitmap gives 1020 × 200 / 600 = 340 px.
            ImageLoader.displayImage(activity, url, adImage, new ImageLoader.ImageCallback() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                    Bitmap bitmap = ((BitmapDrawable) adImage.getDrawable()).getBitmap();
                    if (bitmap != null) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Multiplies before dividing, so integer division loses as little as
                        // possible.
                        int height = (dm.widthPixels - DisplayUtil.dip2px(activity, 20)) * bitmapHeight / bitmapWidth;
                        ((RelativeLayout.LayoutParams) adImage.getLayoutParams()).height = height;
                        adImage.requestLayout();
                    }
                }
            });
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the click with first argument 2, then opens the ad's target through
                    // the URL scheme handler.
                    GameUtils.reportResourceStat(activity, 2, adInfo.getId(), 300, 1, null);
                    McLauncherUtil.handleUrlScheme(activity, adInfo.getOrgUrl());
                }
            });

        } else {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Invoked by refreshDownloadButton and the wallet base class; passes the current detail,
     * action button and size view, and does nothing without a controller.
     */
    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (getController() != null) {
            getController().refreshBuyButton(resourceDetail, actionButton, null, rootView.findViewById(R.id.size), false, getTicketEntityId(), getBuyListener());
        }
    }
}
