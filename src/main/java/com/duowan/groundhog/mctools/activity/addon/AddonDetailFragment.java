/*
 * Shows the detail page of one add-on resource and drives its single action button. It fetches the
 * detail either by resource id or by personal work id. The network callback stores the result in
 * resourceDetail, and then loadAd, bindDetail, refreshImages, showRelations and
 * updateDownloadButton all read from it, so none of them may run before it is set. A broadcast
 * receiver registered in onResume sends download status messages to downloadHandler, which shows
 * toasts and repaints the button; the receiver is dropped in onPause, in onDestroy and when a
 * recommendation is opened. Installed worlds, resources and reviews are read on a background
 * executor and handed to the apply dialog on the UI thread.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.duowan.groundhog.mctools.activity.comment.RoundedCornerTransform;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.ResourceDownloadTask.DownloadResultType;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ClickableImageSpan;
import com.selbezo.app.widget.ScrollViewListView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourceDetailRespone;
import com.selbezo.model.entity.ResourceRelationEntity;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.model.entity.personalworkspace.PersonalWorksResult;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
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
 * Extends the buyable wallet fragment so that, after each repaint of the download button,
 * onRefreshUi can let the buy controller restyle that same button.
 */
public class AddonDetailFragment extends MyWalletBuyableFragment {
    private AddonDetailActivity activity;
    private ImageView adImageView;
    private View adLayout;
    private ExpandableListView relationListView;
    private TextView detailInfoView, authorNameView, lockStatusView, authorInfoView, createTimeView;
    private ScrollViewListView tagListView;
    private ResourceAdapter tagAdapter;
    private List<ResourceDetailEntity> recommendList;
    private HorizontalScrollView pagerLayout;
    private LinearLayout imgContainer;
    private LinearLayout encryptLayout;
    private LinearLayout connectLayout;
    private DetailsScrollView scrollView;
    /**
     * Chooses the data source. loadDetail tests resourceId > 0 first, and uses personalWorkId > 0
     * only when resourceId is not positive. Both ids survive re-creation through the
     * saved-instance bundle.
     */
    private long personalWorkId, resourceId;
    private Button actionButton;
    private View actionLayout;
    private ImageView actionGoButton;
    private McResourcesDao localResourceDao;
    private ReviewDao tbReviewDao;
    /**
     * Lists of installed resources, reviews and worlds, filled by loadLocalData on a worker
     * thread. Each is replaced by an empty list when its query returns null, so the apply dialog
     * never receives null lists.
     */
    private List<McResources> mcResourcesList;
    private List<TBReview> tbReviewList;
    private List<WorldItem> worldItemList;
    private ResourceDetailEntity resourceDetail;
    private List<ResourcesImages> resourceImages;
    /**
     * Non-null only while registered. unregisterDownloadReceiver sets it back to null, which lets
     * onResume register a new receiver and makes repeated unregister calls do nothing.
     */
    private ResourceDownloadBrocast downloadReceiver;
    private AddonApplyDialog addonDownloadDialog;
    /**
     * Version names of the resource joined for the add-on base type. Both button flows pass it to
     * the game-version check. Only the resource-id load path sets it.
     */
    private String addonVersion;
    /**
     * Looks up installed add-on packs: by row id when the button is repainted, and by address as a
     * fallback when the settings flow starts.
     */
    private AddonChecker addonItemDao;
    /**
     * Cached once found. After it is non-null, updateDownloadButton skips the lookup and keeps the
     * button in the installed/settings state.
     */
    private AddonItem addonItem;
    private View rootView;
    /**
     * Height of the top bar, measured on the first layout pass that reports a non-zero height.
     * Zero means it has not been measured yet.
     */
    private int topHeight;
    private AdInfo adInfo;
    /**
     * Format strings for the in-progress and retry labels. Each is filled with the percentage from
     * ToolUtils.idCodeMap, for example "37%".
     */
    private String downloadingText;
    private String retryText;
    private TextView recommendTitleView;
    /**
     * Receives download status codes from the broadcast receiver in arg1. It runs on the thread
     * whose looper was current when the fragment was created, which is where it touches the views.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int downloadStatus = msg.arg1;
            msg.obj.toString();
            // Code 1 shows a success toast, and codes 0 and 10 are silent. Any other code shows
            // the name that DownloadResultType gives it. If that name is empty and the code is
            // negative, a generic failure toast is shown instead; an unnamed positive code shows
            // no toast.
            switch (downloadStatus) {
                case 0:
                    break;
                case 1:
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_success);
                    break;
                case 10:
                    break;
                default:
                    String errorTip = DownloadResultType.getName(downloadStatus);
                    if (!StringUtil.isEmpty(errorTip)) {
                        ToastUtil.showToast(activity.getApplicationContext(), errorTip);
                    } else if (downloadStatus < 0) {
                        ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_faild);
                    }
                    break;
            }
            // The repaint needs the loaded detail for its id, status and size. Messages that
            // arrive before the network response only produce toasts.
            if (resourceDetail != null) {
                updateDownloadButton(downloadStatus);
            }
        }
    };

    /**
     * Used when the framework re-creates the fragment; both ids are then read from the saved
     * bundle in onActivityCreated.
     */
    public AddonDetailFragment() {
    }

    /**
     * Stores the two ids that loadDetail uses to choose which request to send.
     */
    public AddonDetailFragment(long personalWorkId, long resourceId) {
        this.personalWorkId = personalWorkId;
        this.resourceId = resourceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root view of the layout gets default layout params
        // rather than ones generated for the container.
        return inflater.inflate(R.layout.resource_detail_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All views are looked up here and not in onCreateView. The listeners, adapter and data
        // objects created below depend on the host activity being attached.
        imgContainer = (LinearLayout) getView().findViewById(R.id.img_container);
        pagerLayout = (HorizontalScrollView) getView().findViewById(R.id.pager_layout);
        detailInfoView = (TextView) getView().findViewById(R.id.detail_info);
        createTimeView = (TextView) getView().findViewById(R.id.create_time);
        lockStatusView = (TextView) getView().findViewById(R.id.txt_lock);
        tagListView = (ScrollViewListView) getView().findViewById(R.id.tag_list);
        actionButton = (Button) getView().findViewById(R.id.action);

        actionLayout = getView().findViewById(R.id.action_layout);
        authorNameView = (TextView) getView().findViewById(R.id.author_name);
        authorInfoView = (TextView) getView().findViewById(R.id.author_info);
        actionGoButton = (ImageView) getView().findViewById(R.id.action_go);
        relationListView = (ExpandableListView) getView().findViewById(R.id.releations_list);
        encryptLayout = (LinearLayout) getView().findViewById(R.id.ly_encrypt);
        recommendTitleView = (TextView) getView().findViewById(R.id.tuijian);
        actionGoButton.setOnClickListener(clickListener);
        scrollView = (DetailsScrollView) getView().findViewById(R.id.scrollview);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        // The scroll view stays hidden until a load succeeds; a failed or empty response shows the
        // connect layout instead.
        scrollView.setVisibility(View.GONE);
        actionButton.setOnClickListener(clickListener);

        // Casting here requires the host to be AddonDetailActivity, because many later steps call
        // methods that only that class provides.
        activity = ((AddonDetailActivity) getActivity());
        // Opening a recommended item closes this page. The download receiver is unregistered
        // before finish, so no status broadcast reaches a fragment that is closing.
        tagAdapter = new ResourceAdapter(activity, R.layout.map_tag_list, 0, new ResourceAdapter.ItemClickListener() {
            @Override
            public void onItemClick() {
                unregisterDownloadReceiver();
                activity.finish();
                StatisticsUtil.onEvent(activity, "mc_map_related_recommend", null);
            }
        });
        tagListView.setAdapter(tagAdapter);

        localResourceDao = new McResourcesDao(activity);
        tbReviewDao = new ReviewDao(activity);

        // The dialog and the pack lookup must exist before onResume runs loadLocalData and
        // refreshDownloadProgress.
        addonDownloadDialog = new AddonApplyDialog(activity);
        addonItemDao = AddonFragmentFactory.create(activity);

        // Restored ids override any values set by the constructor, so a re-created fragment
        // reloads the same item.
        if (savedInstanceState != null) {
            personalWorkId = savedInstanceState.getLong("personalWorkId");
            resourceId = savedInstanceState.getLong("resourceId");
        }

        // The window root is used so that views outside this fragment's layout, such as the top
        // bar, the property row and the ad block, can be found.
        rootView = getView().getRootView();

        final RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top);
        // The global-layout callback fires on every layout pass. The zero check keeps the first
        // non-zero height: if the first pass reports 0, topHeight stays 0 and the next pass tries
        // again.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (topHeight == 0) {
                    topHeight = topLayout.getHeight();
                    scrollView.setTopHeight(topHeight);
                }
            }
        });
        // The labels are read once here; updateDownloadButton formats them with the progress
        // percentage each time it runs.
        downloadingText = activity.getResources().getString(R.string.btn_downloading);
        retryText = activity.getResources().getString(R.string.btn_retry);
        loadDetail();
    }

    /**
     * When offline, the action bar is hidden and the connect layout shows the no-network text.
     * When online but neither id is positive, nothing is requested and the loading indicator never
     * appears.
     */
    private void loadDetail() {
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            showNetError();
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.connnet_desc)).setText(activity.getResources().getString(
                    R.string.no_wifi));
            activity.setTagLayoutVisible(false);
        } else {
            if (resourceId > 0) {
                loadResourceFromNet();
            } else if (personalWorkId > 0) {
                loadPersonalWork();
            }
        }
    }

    /**
     * Requests the detail for a resource id. A successful response fills every section of the page
     * and also computes the version names and the encryption notice.
     */
    private void loadResourceFromNet() {
        showLoading();
        // The resource id is sent as a decimal string.
        ServiceRegistry.getStatsReporter().getResourceDetail(resourceId + "", new ValueCallback2<ResourceDetailRespone>() {
            @Override
            public boolean isCancelled() {
                // Reports cancellation once the fragment is detached. onSuccess2 and onFailure
                // check isAdded again, because views and getString need an attached fragment.
                return !isAdded();
            }

            @Override
            public void onSuccess2(ResourceDetailRespone result) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // A null response or a response without resources counts as not found: the action
                // bar is hidden and the connect layout is shown.
                if (result != null && result.getResources() != null) {
                    activity.setTagLayoutVisible(true);
                    actionLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    resourceDetail = result.getResources();

                    // Expansion packs take priority over recommendations. When expansion packs are
                    // present they fill the list and the section title changes to match.
                    if (result.extPkgs != null && result.extPkgs.size() > 0) {
                        recommendTitleView.setText(getString(R.string.resource_details_expand_package_title));
                        recommendList = result.extPkgs;
                    } else {
                        recommendTitleView.setText(getString(R.string.texture_about_hot));
                        recommendList = result.getRecommend();
                    }

                    // An ad impression is reported with action 1 as soon as ad data exists. A
                    // click on the ad later reports action 2 for the same id.
                    adInfo = result.ads;
                    if (adInfo != null) {
                        GameUtils.reportResourceStat(activity, 1, adInfo.getId(), 300, 1, null);
                    }

                    // bindDetail runs after setResourceDetail so that the activity already holds
                    // the entity when bindDetail calls back into it, for example through
                    // setMapIndex and bindResource.
                    loadAd();
                    activity.setResourceDetail(resourceDetail);
                    bindDetail();

                    showRelations(result.getReleations());
                    // The recommendation section is hidden when the list is null or empty;
                    // otherwise the adapter is refilled and redrawn.
                    if (recommendList != null && recommendList.size() > 0) {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                        tagAdapter.setItems(recommendList);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
                    }

                    addonVersion = ToolUtils.joinVersionNames(resourceDetail.getVersions(),
                            McResourceBaseTypeEnums.Addon.getCode());

                    // Any positive encryption type shows the encryption notice.
                    if (resourceDetail.getEncryptType() > 0) {
                        encryptLayout.setVisibility(View.VISIBLE);
                    } else {
                        encryptLayout.setVisibility(View.GONE);
                    }
                    // Scrolls back to the top after the views are filled, since filling them can
                    // move the scroll position.
                    scrollView.scrollTo(0, 0);
                } else {
                    actionLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(activity.getApplicationContext(), errMessage);
            }
        });
    }

    /**
     * Requests a personal work and converts its item into the same detail entity the resource path
     * uses. This path does not set addonVersion or the encryption notice, and it always uses the
     * default recommendation title.
     */
    private void loadPersonalWork() {
        showLoading();
        ServiceRegistry.getImageLoader().getPersonalWorkDetail(personalWorkId, resourceId, new ValueCallback2<PersonalWorksResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(PersonalWorksResult result) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                if (result != null && result.items != null) {
                    activity.setTagLayoutVisible(true);
                    actionLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    resourceDetail = result.items.toResourceDetail();
                    recommendList = result.recommend;

                    adInfo = result.ads;
                    if (adInfo != null) {
                        GameUtils.reportResourceStat(activity, 1, adInfo.getId(), 300, 1, null);
                    }

                    loadAd();
                    // Deleting is allowed only when three conditions all hold: the server marks
                    // the item as deletable, the author id equals the signed-in SSO user id, and a
                    // user is logged in.
                    activity.setCanDelete((result.items.canDelete
                            && result.items.authorUserId == ((MyApplication) activity.getApplication()).getSsoUserId() && ((MyApplication) activity
                            .getApplication()).isLoggedIn()) ? true : false);
                    activity.setResourceDetail(resourceDetail);
                    bindDetail();

                    showRelations(result.releations);
                    if (recommendList != null && recommendList.size() > 0) {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                        tagAdapter.setItems(recommendList);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
                    }
                    scrollView.scrollTo(0, 0);
                } else {
                    actionLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(activity.getApplicationContext(), errMessage);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both ids are written so that onActivityCreated can restore the same load after
        // re-creation.
        savedInstanceState.putLong("personalWorkId", personalWorkId);
        savedInstanceState.putLong("resourceId", resourceId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens for the add-on progress broadcast action. The null guard prevents a
        // second registration when onResume runs without an onPause in between.
        if (downloadReceiver == null) {
            downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
            activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_ADDON"));
        }
        // Local data is reloaded and the button repainted on every resume. A download that changed
        // while the page was paused then shows its current state from ToolUtils.idCodeMap.
        loadLocalData();
        refreshDownloadProgress();
    }

    /**
     * Reads the installed lists on the shared executor and then hands them to the apply dialog on
     * the UI thread. For the China game install type none of the three queries runs, and any list
     * still null becomes empty.
     */
    public void loadLocalData() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Skips all work if the fragment was detached before the task started.
                if (!isAdded()) {
                    return;
                }
                if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                    mcResourcesList = localResourceDao.findAllByBaseType(1);
                }
                if (mcResourcesList == null) {
                    mcResourcesList = new ArrayList<McResources>();
                }
                if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                    tbReviewList = tbReviewDao.findByBaseType(1);
                }
                if (tbReviewList == null) {
                    tbReviewList = new ArrayList<TBReview>();
                }
                if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                    worldItemList = GameInstallUtil.getWorldItems(activity);
                }
                if (worldItemList == null) {
                    worldItemList = new ArrayList<WorldItem>();
                }
                // The dialog must be updated on the UI thread, so the three lists and the review
                // DAO are passed through runOnUiThread.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (addonDownloadDialog != null) {
                                addonDownloadDialog.setData(worldItemList, mcResourcesList, tbReviewList, tbReviewDao);
                                addonDownloadDialog.refresh();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Status broadcasts are not received while paused; the next onResume re-registers the
        // receiver and repaints from the progress map.
        unregisterDownloadReceiver();
    }

    /**
     * Does nothing when no receiver is registered, so onPause, onDestroy and the recommendation
     * click may all call it in any order.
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
     * Fills the header, description, images, counters, version badge, button and author block from
     * resourceDetail. Nothing happens when the detail is null.
     */
    public void bindDetail() {
        if (resourceDetail != null) {
            LinearLayout propLayout = (LinearLayout) rootView.findViewById(R.id.prop_layout);
            ImageView officialView = (ImageView) rootView.findViewById(R.id.official_flag);
            TextView titleView = (TextView) rootView.findViewById(R.id.title_map);

            TextView commentView = (TextView) rootView.findViewById(R.id.comment);
            TextView sizeView = (TextView) rootView.findViewById(R.id.size);
            TextView sizefavView = (TextView) rootView.findViewById(R.id.size_fav);
            // The badge shows when verifyStatus is null or 8: the recommend image when recommend
            // is "1", otherwise the record image. Any other verify status hides it.
            if (resourceDetail.verifyStatus == null || resourceDetail.verifyStatus == 8) {
                if ("1".equals(resourceDetail.recommend)) {
                    officialView.setImageResource(R.drawable.res_new_recommend);
                } else {
                    officialView.setImageResource(R.drawable.res_new_record);
                }
                officialView.setVisibility(View.VISIBLE);
            } else {
                officialView.setVisibility(View.GONE);
            }

            ImageView texingView = (ImageView) rootView.findViewById(R.id.corner_icon);
            // Only the first feature label is used, and only when it has a non-empty icon URL; in
            // every other case the corner icon is hidden.
            if (resourceDetail.texingLabel != null && texingView != null && resourceDetail.texingLabel.size() > 0) {
                if (!StringUtil.isEmpty(resourceDetail.texingLabel.get(0).attributeIcon)) {
                    texingView.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, resourceDetail.texingLabel.get(0).attributeIcon, texingView);
                } else {
                    texingView.setVisibility(View.GONE);
                }
            } else {
                texingView.setVisibility(View.GONE);
            }
            titleView.setText(resourceDetail.getTitle());
            if (resourceDetail.getMcType() != null) {
                commentView.setText(resourceDetail.getMcType().getTypeName());
            }
            // The lock notice and the activity's map index are both set from the same status
            // value.
            setLockStatus(lockStatusView, resourceDetail.getStatus(), resourceDetail.statusOpinion);
            activity.setMapIndex(resourceDetail.getStatus());
            // status 2 means the resource is locked
            if (resourceDetail.getStatus() == 2) {
                finishActivityIfNeeded();
            }
            detailInfoView.setText(resourceDetail.getDescription());
            // The create time is formatted with DATE_PATTERN into a creation-time label.
            createTimeView.setText(String.format("创建时间：%s", DateFormatUtils.formatWith(resourceDetail.getCreateTime(),
                    DateFormatUtils.DATE_PATTERN)));
            refreshImages();
            sizeView.setVisibility(View.VISIBLE);
            // When the download or favourite stats are missing, the count view is still made
            // visible but keeps whatever text it already had.
            if (resourceDetail.getStatDl() != null) {
                sizeView.setText(GameUtils.formatCount(resourceDetail.getStatDl().getTotalCount(), "%1$s"));
            }

            sizefavView.setVisibility(View.VISIBLE);
            if (resourceDetail.getStatStore() != null) {
                sizefavView.setText(GameUtils.formatCount(resourceDetail.getStatStore().getTotalCount(), "%1$s"));
            }

            // The version badge is built in code with white 11sp text and a green frame, and
            // ToolUtils.bindServerVersions sets its text and visibility.
            TextView versionTest = new TextView(activity);
            versionTest.setTextColor(Color.parseColor("#ffffff"));
            versionTest.setTextSize(11f);
            ToolUtils.bindServerVersions(resourceDetail.getVersions(), resourceDetail.getBaseTypeId(), versionTest);

            // A GONE badge becomes INVISIBLE, so it keeps its space in the property row even when
            // no versions apply.
            if (versionTest.getVisibility() == View.GONE) {
                versionTest.setVisibility(View.INVISIBLE);
            }
            versionTest.setBackgroundResource(R.drawable.res_new_green_frame);
            // Padding is 5dp left and right, 1dp top and none at the bottom.
            versionTest.setPadding(DisplayUtil.dip2px(activity, 5), DisplayUtil.dip2px(activity, 1), DisplayUtil.dip2px(activity, 5),
                    0);
            propLayout.addView(versionTest);

            // The button is repainted here because the download state can only be worked out once
            // the detail's id and status are known.
            refreshDownloadProgress();

            // When author data is present, it fills the author name, avatar, signature,
            // certification icon, studio block and profile link. Otherwise only the plain author
            // name is shown and the head, arrow and studio are hidden.
            if (resourceDetail.getUserSimple() != null) {
                activity.bindResource(resourceDetail.userSimple, resourceDetail);
                if (resourceDetail.getUserSimple().apiStudio != null) {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(resourceDetail.getUserSimple().apiStudio.iconUrl)) {
                        ImageLoader.displayImage(activity, resourceDetail.getUserSimple().apiStudio.iconUrl,
                                (ImageView) getView().findViewById(R.id.workroom_head));
                    }
                    ((TextView) getView().findViewById(R.id.workroom_name))
                            .setText(resourceDetail.getUserSimple().apiStudio.name);
                } else {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
                }
                // Asks the activity to load reward information for the author's user id.
                activity.loadRewardInfo(resourceDetail.getUserSimple().getUserId());
                // The fourth argument is true only when the author has a non-empty permission-code
                // string.
                UserIconHelper.applyUserStyle(
                        activity,
                        authorNameView,
                        resourceDetail.getUserSimple(),
                        resourceDetail.getUserSimple() != null
                                && !TextUtils.isEmpty(resourceDetail.getUserSimple().permItemCodeStr), false, true,
                        true,
                        null);
                // The avatar is made visible and loaded only when its URL is non-empty; otherwise
                // its visibility is left as it was.
                if (!StringUtil.isEmpty(resourceDetail.getUserSimple().getAvatarUrl())) {
                    activity.findViewById(R.id.head).setVisibility(View.VISIBLE);
                    ImageLoader.displayWithPlaceholder(activity, resourceDetail.getUserSimple().getAvatarUrl(),
                            (ImageView) activity.findViewById(R.id.head), null, new RoundedCornerTransform(0F), null,
                            null);
                }
                authorNameView.setText(resourceDetail.getUserSimple().getNickName());

                if (StringUtil.isEmpty(resourceDetail.getUserSimple().getSignature())) {
                    authorInfoView.setText(getString(R.string.user_sign_default_tips));
                } else {
                    authorInfoView.setText(resourceDetail.getUserSimple().getSignature());
                }

                // The certification icon appears only for authed authors who have a non-empty icon
                // URL.
                if (resourceDetail.getUserSimple().isAuthed()) {
                    if (!StringUtil.isEmpty(resourceDetail.getUserSimple().authTypeImgUrl)) {
                        ImageView reZhengView = (ImageView) getView().findViewById(R.id.icon_renzhen);
                        reZhengView.setVisibility(View.VISIBLE);
                        ImageLoader
                                .displayImage(activity, resourceDetail.getUserSimple().authTypeImgUrl, reZhengView);
                    }
                }
                activity.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                // Tapping the author block opens that user's home page with the author's user id.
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
     * Passes the locked state to the activity, which decides what to do with it. The null check
     * covers calls made before the activity reference is set.
     */
    private void finishActivityIfNeeded() {
        if (activity != null) {
            activity.onResourceLocked();
        }
    }

    /**
     * Passes the downloading code, so an entry in the progress map shows the in-progress label and
     * not the retry label.
     */
    public void refreshDownloadProgress() {
        updateDownloadButton(DownloadResultType.downloading.getCode());
    }

    /**
     * Sets the button's label, background and tag. Tag 2 means in progress, retry or locked; tag 1
     * means installed (opens settings); tag 0 means ready to download. The click listener reads
     * this tag to decide what to do.
     */
    public void updateDownloadButton(int isProgress) {
        try {
            int flag = 0;
            // An entry for this id in ToolUtils.idCodeMap means a download is being tracked. For
            // example, if the map holds 42 and isProgress is the downloading code, the label
            // becomes the downloading text with "42%" and the tag becomes 2.
            if (resourceDetail != null && ToolUtils.idCodeMap.containsKey(resourceDetail.getId())) {
                actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                if (isProgress == DownloadResultType.downloading.getCode()) {
                    actionButton.setText(String
                            .format(downloadingText,
                                    String.valueOf(ToolUtils.idCodeMap.get(resourceDetail.getId()) + "%")));
                    actionButton.setTag(2);
                } else {
                    // Any other status code shows the retry label with the last known percentage,
                    // and the tag stays 2.
                    actionButton.setText(String
                            .format(retryText,
                                    String.valueOf(ToolUtils.idCodeMap.get(resourceDetail.getId()) + "%")));
                    actionButton.setTag(2);
                }
            } else {
                // Found by row id the first time; once found it is kept for later calls.
                if (addonItem == null) {
                    addonItem = addonItemDao.getPackByRowId(resourceDetail.getId());
                }
                // An installed pack switches the button to settings and marks the activity as
                // downloaded.
                if (addonItem != null) {
                    actionButton.setText(activity.getResources().getString(R.string.btn_settings));
                    actionButton.setTag(1);
                    actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
                    activity.hasDownloaded = true;
                    flag = 1;
                } else {
                    flag = 0;
                }
                if (flag == 0) {
                    // When nothing is installed, status 2 (locked) gives a locked label that does
                    // nothing when clicked. Any other status shows the download label followed by
                    // two tabs and the formatted object size.
                    if (resourceDetail.getStatus() == 2) {
                        actionButton.setText(R.string.btn_lock_download);
                        actionButton.setTag(2);
                        actionButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
                    } else {
                        actionButton.setText(activity.getResources().getString(R.string.btn_download) + "\t\t"
                                + FileSizeFormatUtil.formatFileSizeString(activity, resourceDetail.getObjectSize().toString()));
                        actionButton.setTag(0);
                        actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                    }
                }
            }
            // The wallet controller restyles the button after every repaint, including repaints
            // caused by broadcasts.
            onRefreshUi(getController());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the horizontal strip: first a video cover when one exists, then one tile per image.
     * The whole strip is hidden when no tiles were added.
     */
    public void refreshImages() {
        imgContainer.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(activity);
        if (resourceDetail.resourcesVideos != null && !StringUtil.isEmpty(resourceDetail.resourcesVideos.coverImage)) {
            View v = mInflater.inflate(R.layout.map_image, null);
            v.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
            ImageView imgView = (ImageView) v.findViewById(R.id.imageView);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String smallImageUrl = resourceDetail.resourcesVideos.coverImage;
            // A cover path that does not start with "http" is treated as relative and gets the
            // image host prefix.
            if (!smallImageUrl.startsWith("http")) {
                smallImageUrl = "http://img.resources.example" + smallImageUrl;
            }
            final String img = smallImageUrl;
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first video item is used. If it has no URLs, tapping the cover does
                    // nothing.
                    if (resourceDetail.resourcesVideos.items != null && resourceDetail.resourcesVideos.items.size() > 0) {
                        JsToJavaResponse.ClearItem item = resourceDetail.resourcesVideos.items.get(0);
                        if (item.getUrls() == null || item.getUrls().size() <= 0) {
                            return;
                        }
                        // pick one of the available play urls at random
                        final String url = item.getUrls().get((int) (Math.random() * item.getUrls().size()));
                        final String definition = item.getDefinition();
                        // On a network that is not Wi-Fi, a confirmation dialog asks before
                        // playing; on Wi-Fi the video plays right away.
                        if (!NetToolUtil.isWifiConnected(activity)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("提示");
                            builder.setMessage("你当前不是WiFi网络,是否要继续播放?");
                            builder.setNegativeButton("取消", null);
                            builder.setPositiveButton("播放", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playVideo(url, definition);
                                }
                            }).show();
                        } else {
                            playVideo(url, definition);
                        }
                    }
                }
            });
            try {
                // Tiles are loaded resized to a height of 215dp. A load error is printed, and the
                // tile is still added.
                ImageLoader.displayResizedFlagged(activity, img, imgView,
                        DensityUtil.dip2px(activity, 215f), 0, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imgContainer.addView(v);
        }

        resourceImages = resourceDetail.getResourcesImages();
        if (resourceImages != null && resourceImages.size() > 0) {
            for (int i = 0; i < resourceImages.size(); i++) {
                View v = mInflater.inflate(R.layout.map_image, null);
                final ImageView imgView = (ImageView) v.findViewById(R.id.imageView);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String smallImageUrl = resourceImages.get(i).getSmallImageUrl();

                // The tag stores the image index; the click handler sends it back as a string
                // position, along with the full image list, so the viewer opens on the tapped
                // image.
                imgView.setTag(i);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, ResourceDetailBigImageActivity.class);
                        intent.putExtra("imageList", (Serializable) resourceImages);
                        intent.putExtra("position", imgView.getTag().toString());
                        intent.putExtra("title", resourceDetail.getTitle());
                        intent.putExtra("rotate", 90);
                        startActivity(intent);
                    }
                });
                try {
                    ImageLoader.displayResizedFlagged(activity, smallImageUrl, imgView,
                            DensityUtil.dip2px(activity, 215f), 0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imgContainer.addView(v);
            }
        }
        if (imgContainer.getChildCount() == 0) {
            pagerLayout.setVisibility(View.GONE);
        } else {
            pagerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the item's definition to a quality level and starts the player with the video id, the
     * chosen URL, the title and all items.
     */
    private void playVideo(final String url, final String definition) {
        final int qulityLevel = VideoQualityUtil.toQualityLevel(definition);
        VideoPlayingActivity.start(activity, resourceDetail.resourcesVideos.vid, url,
                resourceDetail.getTitle(), qulityLevel, resourceDetail.resourcesVideos.items);
    }

    /**
     * A null or empty list changes nothing, so any adapter set earlier stays in place.
     */
    public void showRelations(List<ResourceRelationEntity> releations) {
        if (releations != null && releations.size() > 0) {
            ResourceRelationAdapter relationAdapter = new ResourceRelationAdapter(activity, releations);
            relationListView.setAdapter(relationAdapter);
            relationListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                // consume group clicks so groups stay expanded
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            // Expands every group at once; together with the consumed group clicks, all relations
            // stay visible.
            for (int i = 0; i < relationAdapter.getGroupCount(); i++) {
                relationListView.expandGroup(i);
            }
        }
    }

    /**
     * Shows the ad block only when the response carried ad data. The image height is adjusted
     * after loading to fit the available width.
     */
    private void loadAd() {
        if (adInfo != null) {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.VISIBLE);
            adLayout = rootView.findViewById(R.id.ad_layout);
            adImageView = (ImageView) rootView.findViewById(R.id.ad_image);
            adLayout.setVisibility(View.VISIBLE);
            String path = adInfo.getImgUrl();
            ImageLoader.displayImage(activity, path, adImageView, new ImageLoader.ImageCallback() {
                @Override
                public void onSuccess() {
                    // Keeps the image's aspect ratio at the screen width minus 20dp. For example,
                    // at a density of 3, a 1080px screen gives a width of 1020px, and a 600x200
                    // image then gets a height of 1020 * 200 / 600 = 340px.
                    Bitmap bitmap = ((BitmapDrawable) adImageView.getDrawable()).getBitmap();
                    if (bitmap != null) {
                        int imgWidth = bitmap.getWidth();
                        int imgHeight = bitmap.getHeight();
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels - DisplayUtil.dip2px(activity, 20);
                        int screenHeight = screenWidth * imgHeight / imgWidth;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
                        params.height = screenHeight;
                        adImageView.requestLayout();
                    }
                }

                @Override
                public void onError() {
                }
            });
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click reports action 2 for the ad id and then lets the launcher utility
                    // handle the ad's target URL scheme.
                    GameUtils.reportResourceStat(activity, 2, adInfo.getId(), 300, 1, null);
                    McLauncherUtil.handleUrlScheme(activity, adInfo.getOrgUrl());
                }
            });
        } else {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Handles the action button and the go arrow. The action button's behaviour depends on the tag
     * that updateDownloadButton set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action:
                    if (resourceDetail != null) {
                        // Tag 2 has no branch, so clicks while downloading, on retry, or while
                        // locked do nothing here.
                        int tag = Integer.valueOf(view.getTag().toString());
                        if (tag == 0) {
                            // Tag 0 starts a download after the game-version check. The check's
                            // callback proceeds only when its first argument is "1".
                            DialogHelper.checkGameVersion(activity, 77,
                                    addonVersion,
                                    new ArgsCallback() {
                                        @Override
                                        public void handle(Object... args) {
                                            if (args != null && args[0].equals("1")) {
                                                StatisticsUtil.onEvent(activity, "addon_detail_download_onclick", null);
                                                // The download is started only when a network is
                                                // available. The author's user id is passed, or -1
                                                // when there is no author data.
                                                if (NetToolUtil.isNetworkAvailable(activity)) {
                                                    McLauncherUtil
                                                            .handleResourceDownload(resourceDetail, resourceDetail.getUserSimple() != null ? resourceDetail
                                                                    .getUserSimple().getUserId() : -1L, "mctools/addon",
                                                                    activity);
                                                } else {
                                                    ToastUtil.showToast(activity.getApplicationContext(), R.string.no_wifi);
                                                }
                                            }
                                        }
                                    });
                        } else if (tag == 1) {
                            // Tag 1 opens the apply dialog for the installed pack after the same
                            // version check.
                            DialogHelper.checkGameVersion(activity, 77,
                                    addonVersion,
                                    new ArgsCallback() {
                                        @Override
                                        public void handle(Object... args) {
                                            if (args != null && args[0].equals("1")) {
                                                // Falls back to looking the pack up by the resource
                                                // address when the row-id lookup found nothing.
                                                if (addonItem == null) {
                                                    addonItem = addonItemDao.getPackById(resourceDetail.getAddress());
                                                }
                                                // The apply dialog opens only when the pack has both
                                                // an id and a version; otherwise an add-on error
                                                // toast is shown.
                                                if (addonItem.getAddonPackId() != null
                                                        && addonItem.getAddonPackVersion() != null) {
                                                    addonDownloadDialog.checkAddon(addonItem);
                                                    addonDownloadDialog.show();
                                                } else {
                                                    ToastUtil.showToast(activity.getApplicationContext(), R.string.addon_erron_tip);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                    break;
                case R.id.action_go:
                    // The go arrow passes control to the activity's default action.
                    activity.triggerDefaultAction();
                    break;
            }
        }
    };

    /**
     * For status 2, shows a lock notice with the reason, where a null reason becomes empty. Any
     * other status hides the view.
     */
    public static void setLockStatus(TextView txt, int status, String info) {
        if (status == 2) {
            String tips = String.format("  该资源已被锁定,原因:%s", info == null ? "" : info);
            SpannableString spanString = new SpannableString(tips);
            ClickableImageSpan span = new ClickableImageSpan(txt.getContext(), R.drawable.review_tips02);
            // The span covers index 0 to 1, replacing the leading space of the notice with the
            // tips icon.
            spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(spanString);
            txt.setVisibility(View.VISIBLE);
        } else {
            txt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        // Uses getController() and not the parameter, and passes the size view so the controller
        // can adjust it together with the button.
        if (getController() != null) {
            getController().refreshBuyButton(resourceDetail, actionButton, null, rootView.findViewById(R.id.size), false, getTicketEntityId(),
                    getBuyListener());
        }
    }
}
