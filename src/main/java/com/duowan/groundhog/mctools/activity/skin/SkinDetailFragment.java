/*
 * Shows the detail page of one skin. Once the activity exists it binds the views and, if the
 * network is up, fetches either a catalogued resource or a personal work. It then fills in the
 * header, the author, the counters, the cover, the 2D or 3D preview, the relations, the
 * recommendations and an optional ad. The one action button works as a small state machine whose
 * label is kept in its tag: updateActionButton sets that state, and the click listener branches on
 * the tag text. A broadcast receiver, registered from onResume to onPause, passes download
 * progress to downloadHandler, which records the download, selects the skin and recomputes the
 * button. resourceDetail stays null until a load succeeds, and most handlers either check it or
 * depend on it being set.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceAdapter;
import com.duowan.groundhog.mctools.activity.adapter.ResourceAdapter.ItemClickListener;
import com.duowan.groundhog.mctools.activity.adapter.ResourceRelationAdapter;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.comment.DetailsScrollView;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.map.ResourceDetailFragment;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.ImageLoader.ImageCallback;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ScrollViewListView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.AdInfo;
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
import com.selbezo.util.NetToolUtil.DownloadResultType;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Extends the wallet buyable fragment, so onRefreshUi can pass the action button to the buy
 * controller after every button update.
 */
public class SkinDetailFragment extends MyWalletBuyableFragment {

    /**
     * Id of a personal work, used only when resourceId is not positive. Both ids come from the
     * constructor or from the saved state bundle.
     */
    private long personalWorkId;
    /**
     * Id of a catalogued resource. A positive value wins over personalWorkId, both in loadDetail
     * and in naming the preview temp file.
     */
    private long resourceId;

    private SkinCtrlView skinView;
    private ImageView coverImage;
    LinearLayout encryptLayout;
    TextView detailInfo;
    ScrollViewListView tagList;
    Button actionButton;
    View actionLayout;
    ImageView actionGo;
    private TextView authorNameText;
    private TextView authorInfoText;
    private TextView createTimeText;
    private TextView lockText;
    TextView sizeText;
    ResourceAdapter tagAdapter;
    List<ResourceDetailEntity> recommendList;
    ExpandableListView relationsList;
    /**
     * Null until one of the two loaders succeeds. The click handlers and updateActionButton rely
     * on it being set.
     */
    ResourceDetailEntity resourceDetail;
    /**
     * Non-null only while registered. onPause and onDestroy set it back to null after
     * unregistering, so the receiver is unregistered once per registration.
     */
    ResourceDownloadBrocast downloadReceiver;

    private LinearLayout encryptContainer;

    private View adLayout;
    private ImageView adImage;
    private AdInfo adInfo;

    private McResourcesDao resourceStore;

    private SkinDetailActivity activity;

    /**
     * True once a download finished in this session or was passed in. While it is set, the button
     * offers set current or open game instead of download.
     */
    boolean downloaded;

    private SkinManager skinManager;

    DetailsScrollView scrollView;

    private TextView recommendTitle;

    private View rootView;

    LinearLayout connectLayout;

    /**
     * Largest height seen so far for the top bar, passed to the scroll view. It stays 0 until the
     * first layout pass.
     */
    private int topHeight;

    /**
     * Constructor the framework uses when it recreates the fragment; the ids then come back from
     * the bundle written in onSaveInstanceState.
     */
    public SkinDetailFragment() {
    }

    public SkinDetailFragment(long personalWorkId, long resourceId, boolean downloaded) {
        this.personalWorkId = personalWorkId;
        this.resourceId = resourceId;
        this.downloaded = downloaded;
    }

    /**
     * Inflated without a parent, so the container's layout params are not applied at inflate time.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.skin_detail_fragment, null);
    }

    /**
     * Views are looked up here because getView only returns the inflated layout after
     * onCreateView. The saved bundle restores the ids before loadDetail reads them.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        skinView = (SkinCtrlView) getView().findViewById(R.id.skin_cover);
        skinView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the embedded preview opens the 3D preview, which needs the loaded detail
                // for its download URL and encrypt type.
                if (resourceDetail != null) {
                    loadSkinPreview(true);
                }
            }
        });
        coverImage = (ImageView) getView().findViewById(R.id.cover_image);
        encryptLayout = (LinearLayout) getView().findViewById(R.id.img_container);
        detailInfo = (TextView) getView().findViewById(R.id.detail_info);
        createTimeText = (TextView) getView().findViewById(R.id.create_time);
        lockText = (TextView) getView().findViewById(R.id.txt_lock);
        tagList = (ScrollViewListView) getView().findViewById(R.id.tag_list);
        actionButton = (Button) getView().findViewById(R.id.action);
        sizeText = (TextView) getView().findViewById(R.id.size);
        authorNameText = (TextView) getView().findViewById(R.id.author_name);
        authorInfoText = (TextView) getView().findViewById(R.id.author_info);
        actionLayout = getView().findViewById(R.id.action_layout);
        actionGo = (ImageView) getView().findViewById(R.id.action_go);
        relationsList = (ExpandableListView) getView().findViewById(R.id.releations_list);
        encryptContainer = (LinearLayout) getView().findViewById(R.id.ly_encrypt);
        // One listener serves both action views and branches on the view id.
        actionGo.setOnClickListener(actionClickListener);

        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        scrollView = (DetailsScrollView) getView().findViewById(R.id.scrollview);

        actionButton.setOnClickListener(actionClickListener);
        recommendTitle = (TextView) getView().findViewById(R.id.tuijian);

        // The host must be a SkinDetailActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (SkinDetailActivity) getActivity();

        // Tapping a recommended item finishes the activity and logs an event. The 4 is passed
        // straight through to the adapter.
        tagAdapter = new ResourceAdapter(activity, R.layout.skin_tag_list, 4, new ItemClickListener() {

            @Override
            public void onItemClick() {
                activity.finish();
                StatisticsUtil.onEvent(activity, "mc_skin_related_recommend", null);

            }
        });
        tagList.setAdapter(tagAdapter);
        // Restored before the network check, so that after a recreation loadDetail sees the
        // earlier ids rather than the zeros left by the default constructor.
        if (savedInstanceState != null) {
            this.personalWorkId = savedInstanceState.getLong("personalWorkId");
            this.resourceId = savedInstanceState.getLong("resourceId");
            this.downloaded = savedInstanceState.getBoolean("isDownload");
        }

        // When offline, the content and the action area are hidden and the connect panel shows a
        // no-network message. Nothing is requested and no retry is scheduled here.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            scrollView.setVisibility(View.VISIBLE);
            showLoading();
            loadDetail();
        } else {
            scrollView.setVisibility(View.GONE);
            activity.setTagVisible(false);
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.connnet_desc)).setText(activity.getResources().getString(R.string.no_wifi));
        }

        // updateActionButton reads both of these, so they have to exist before onResume or a load
        // callback calls it.
        resourceStore = new McResourcesDao(activity);
        skinManager = new SkinManager(getActivity());
        skinManager.loadSettings();

        rootView = getView().getRootView();
        // The top bar lives in the activity's layout, so it is found from the root view rather
        // than the fragment view.
        final RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top);
        // Layout can run many times. The height goes to the scroll view only when first known or
        // when it grows, so 0, then 120, then 96 leaves 120.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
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
     * Chooses the source: a positive resourceId takes precedence. If neither id is positive, no
     * request is made.
     */
    private void loadDetail() {
        if (resourceId > 0L) {
            loadResourceById();
        } else if (personalWorkId > 0L) {
            loadPersonalWork();
        }
    }

    /**
     * Fetches a catalogued resource. The callback reports itself cancelled once the fragment is
     * detached, and each handler also returns early in that case, because the view and the
     * resources are unusable then.
     */
    private void loadResourceById() {
        showLoading();
        ServiceRegistry.getStatsReporter().getResourceDetail(resourceId + "", new ValueCallback2<ResourceDetailRespone>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ResourceDetailRespone value) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // A response without a resources entity is handled like a connection problem: the
                // action bar is hidden and the connect panel is shown.
                if (null != value && null != value.getResources()) {
                    adInfo = value.ads;
                    if (adInfo != null) {
                        // Reports an ad impression. The same call with 2 in place of 1 is made
                        // when the ad is clicked.
                        GameUtils.reportResourceStat(activity, 1, adInfo.getId(), 300, 1, null);
                    }
                    showAd();

                    activity.setTagVisible(true);
                    actionLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    resourceDetail = value.getResources();

                    // Expansion packages, when present, take the place of the hot recommendations
                    // in the same list and its title.
                    if (value.extPkgs != null && value.extPkgs.size() > 0) {
                        recommendTitle.setText(getString(R.string.resource_details_expand_package_title));
                        recommendList = value.extPkgs;
                    } else {
                        recommendTitle.setText(getString(R.string.texture_about_hot));
                        recommendList = value.getRecommend();
                    }
                    // The activity gets the detail before showResourceDetail runs, because
                    // showResourceDetail calls back into the activity.
                    activity.setResourceDetail(resourceDetail);
                    showResourceDetail();
                    showRelations(value.getReleations());
                    if (null != recommendList && recommendList.size() > 0) {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                        tagAdapter.setItems(recommendList);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
                    }
                    // Only this path toggles the encryption notice; the personal work path leaves
                    // it as the layout set it.
                    if (resourceDetail.getEncryptType() > 0) {
                        encryptContainer.setVisibility(View.VISIBLE);
                    } else {
                        encryptContainer.setVisibility(View.GONE);
                    }
                    // Scrolls back to the top after the lists have been filled, so the page opens
                    // at the header.
                    scrollView.scrollTo(0, 0);
                } else {
                    actionLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(activity.getApplicationContext(),message);
            }
        });
    }

    /**
     * Fetches a personal work, sending both ids. The result item is converted into a
     * ResourceDetailEntity so the rest of the page treats both sources alike.
     */
    private void loadPersonalWork() {
        showLoading();
        ServiceRegistry.getImageLoader().getPersonalWorkDetail(personalWorkId, resourceId, new ValueCallback2<PersonalWorksResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(PersonalWorksResult value) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                if (null != value && null != value.items) {
                    adInfo = value.ads;
                    if (adInfo != null) {
                        GameUtils.reportResourceStat(activity, 1, adInfo.getId(), 300, 1, null);
                    }
                    showAd();

                    activity.setTagVisible(true);
                    actionLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    resourceDetail = value.items.toResourceDetail();
                    recommendList = value.recommend;
                    // Delete is offered only when all three hold: the server allows it, the
                    // signed-in user is the author, and that user is an admin.
                    activity.setCanDelete(value.items.canDelete && value.items.authorUserId == ((MyApplication) activity.getApplication()).getSsoUserId()&&((MyApplication)activity.getApplication()).isAdmin());
                    activity.setResourceDetail(resourceDetail);
                    showResourceDetail();
                    showRelations(value.releations);
                    if (null != recommendList && recommendList.size() > 0) {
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
            public void onFailure(int code, String message) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(activity.getApplicationContext(),message);
            }
        });
    }

    /**
     * These keys must match the ones read in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("personalWorkId", personalWorkId);
        outState.putLong("resourceId", resourceId);
        outState.putBoolean("isDownload", downloaded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skinView != null) {
            skinView.resume();
        }
        if (downloadReceiver == null) {
            // Only broadcasts with the PROGRESS_DOWNLOAD_SKIN action are delivered; the receiver
            // is given downloadHandler.
            downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
            activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_SKIN"));
        }
        skinManager.loadSettings();
        updateActionButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (skinView != null) {
            skinView.pause();
        }
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (skinView != null) {
            skinView.releaseEngine();
        }
    }

    /**
     * msg.arg1 is -1 for failure and 1 for success. Any other value only refreshes the button,
     * which shows the percent from ToolUtils.idCodeMap while a download runs.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case -1:// 下载失败
                    ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_faild));
                    break;
                case 1:// 下载成功
                    downloaded = true;
                    // On success, msg.obj is split on semicolons: the first field is the skin id
                    // and the third is its description, so "123;x;d" gives id 123 and description
                    // "d". With fewer than three fields or a non-numeric id, no skin is selected,
                    // though the success toast still shows.
                    String strResult = msg.obj != null ? msg.obj.toString() : "";
                    String[] downloadResult = strResult.split(";");
                    Long skinId = null;
                    String skinDesc = null;
                    if (downloadResult != null && downloadResult.length > 0) {
                        skinId = StringUtil.parseLongOrDefault(downloadResult[0], (Long) null);
                        if (downloadResult.length > 2) {
                            skinDesc = downloadResult[2];
                        }
                    }
                    if (skinId != null && skinDesc != null) {
                        skinManager.selectSkinForVersion(skinId, skinDesc);
                    }
                    ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_success));
                    break;
            }
            updateActionButton();
        }
    };

    /**
     * Branches on the view id. The main button then branches again on the tag text written by
     * updateActionButton, so those tag strings must stay identical to the resources compared here.
     */
    OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.action:
                        // The tag is compared instead of the text because the text can carry a
                        // size or a percent.
                        Object tag = actionButton.getTag();
                        String text = tag == null ? "" : tag.toString();
                        // The author's user id is passed when an author record exists, otherwise
                        // -1.
                        if (text.equals(getResources().getString(R.string.download_txt))) {
                            McLauncherUtil
                                    .handleResourceDownload(resourceDetail, resourceDetail.getUserSimple() != null ? resourceDetail.getUserSimple().getUserId() : -1L, "mctools/skin", activity);
                            StatisticsUtil.onEvent(activity, "skin_detail_download_onclick", null);
                        } else if (text.equals(getResources().getString(R.string.open_game))) {
                            GameUtils.startGameWithArgs(activity, true);
                        } else if (text.equals(getResources().getString(R.string.skin_set_current))) {
                            // The version check dialog answers through the callback. Only a first
                            // argument of "1" applies the skin, and a null argument array counts
                            // as "0".
                            DialogHelper.checkGameVersion(activity, 2, ToolUtils.joinVersionNames(resourceDetail.getVersions(), resourceDetail.getBaseTypeId()), new ArgsCallback() {
                                public void handle(Object... objects) {
                                    String strResult = "0";
                                    if (objects != null) {
                                        strResult = objects[0].toString();
                                    }
                                    if (strResult.equals("1")) {
                                        // Outcomes of applySkin: a missing file turns the button
                                        // back to download, an applied skin switches it to open
                                        // game, and an MD5 mismatch only shows a damage toast and
                                        // leaves the button as it was.
                                        Integer result = skinManager.applySkin(resourceDetail.getId(), resourceDetail.getEncryptType(), resourceDetail);
                                        if (result == SkinManager.RESULT_MISSING) {
                                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.skin_tips_not_exist));
                                            actionButton.setText(getResources().getString(R.string.btn_download));
                                            actionButton.setTag(getResources().getString(R.string.btn_download));
                                        } else if (result == SkinManager.RESULT_APPLIED) {
                                            rootView.invalidate();
                                            actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
                                            actionButton.setText(getResources().getString(R.string.open_game));
                                            actionButton.setTag(getResources().getString(R.string.open_game));
                                        } else if (result == SkinManager.RESULT_MD5_MISMATCH) {
                                            ToastUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.resource_damage));
                                        }
                                    }
                                }
                            });

                        }
                        break;
                    case R.id.action_go:
                        activity.triggerDefaultAction();
                        break;
                }
            } catch (NullPointerException np) {
                np.printStackTrace();
            }
        };
    };

    /**
     * Fills the header, counters, flags and author block from resourceDetail, then starts the
     * cover and preview and recomputes the action button. Does nothing before a detail is loaded.
     */
    public void showResourceDetail() {
        if (resourceDetail != null) {
            LinearLayout propLayout = (LinearLayout) rootView.findViewById(R.id.prop_layout);
            ImageView flagIcon = (ImageView) rootView.findViewById(R.id.official_flag);
            TextView titleText = (TextView) rootView.findViewById(R.id.title_map);
            TextView commentsText = (TextView) rootView.findViewById(R.id.comment);
            TextView downText = (TextView) rootView.findViewById(R.id.size);
            TextView storeText = (TextView) rootView.findViewById(R.id.size_fav);
            ImageView cornerIcon = (ImageView) rootView.findViewById(R.id.corner_icon);
            // The corner icon uses only the first special label's icon. It is hidden when there is
            // no label or no icon URL.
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
            titleText.setText(resourceDetail.getTitle());
            String typeName = resourceDetail.getMcType() == null ? null : resourceDetail.getMcType().getTypeName();

            commentsText.setText(typeName);
            ResourceDetailFragment.bindLockStatus(lockText, resourceDetail.getStatus(), resourceDetail.statusOpinion);
            activity.setMapPosition(resourceDetail.getStatus());
            // Status 2 triggers the activity's lock handling here, and in updateActionButton it
            // gives the locked-download button.
            if (resourceDetail.getStatus() == 2) {
                refreshActivityState();
            }
            detailInfo.setText(resourceDetail.getDescription());
            // The creation time is formatted with the slash date pattern inside a fixed Chinese
            // label.
            createTimeText.setText(String.format("创建时间：%s", DateFormatUtils.formatWith(resourceDetail.getCreateTime(), DateFormatUtils.dateSlash)));
            if (resourceDetail.getStatDl() != null) {
                downText.setText(GameUtils.formatCount(resourceDetail.getStatDl().getTotalCount(), "%1$s"));
            }
            if (resourceDetail.getStatStore() != null) {
                storeText.setText(GameUtils.formatCount(resourceDetail.getStatStore().getTotalCount(), "%1$s"));
            }
            // The official flag shows when the verify status is null or 8. A recommend value of
            // "1" picks the recommend badge, and any other value the record badge.
            if (resourceDetail.verifyStatus == null || resourceDetail.verifyStatus == 8) {
                if ("1".equals(resourceDetail.recommend)) {
                    flagIcon.setImageResource(R.drawable.res_new_recommend);
                } else {
                    flagIcon.setImageResource(R.drawable.res_new_record);
                }
                flagIcon.setVisibility(View.VISIBLE);
            } else {
                flagIcon.setVisibility(View.GONE);
            }
            // Builds a new green-framed label holding the ext2 text and appends it to the property
            // row on each call; the padding is converted from dp to pixels.
            TextView ext2view = new TextView(activity);
            ext2view.setTextColor(Color.parseColor("#ffffff"));
            ext2view.setTextSize(11);
            ext2view.setBackgroundResource(R.drawable.res_new_green_frame);
            ext2view.setPadding(DisplayUtil.dip2px(activity, 5), DisplayUtil.dip2px(activity, 1), DisplayUtil.dip2px(activity, 5), 0);
            ext2view.setText(resourceDetail.getExt2());
            propLayout.addView(ext2view);

            // showCoverImage starts the embedded preview download on a worker thread.
            // updateActionButton runs here because it needs the detail that was just set.
            showCoverImage();
            updateActionButton();
            // When an author record exists, the author block, the studio row, the reward info and
            // a link to the author's home page are shown. Without one, only the plain author name
            // remains, and the avatar, the arrow and the studio row are hidden.
            if (resourceDetail.getUserSimple() != null) {
                activity.bindResource(resourceDetail.userSimple, resourceDetail);
                if (resourceDetail.getUserSimple().apiStudio != null) {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(resourceDetail.getUserSimple().apiStudio.iconUrl)) {
                        ImageLoader.displayImage(activity, resourceDetail.getUserSimple().apiStudio.iconUrl, (ImageView) getView().findViewById(R.id.workroom_head));
                    }
                    ((TextView) getView().findViewById(R.id.workroom_name)).setText(resourceDetail.getUserSimple().apiStudio.name);
                } else {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
                }
                activity.loadRewardInfo(resourceDetail.getUserSimple().getUserId());
                // The flag argument is true when the author has a non-empty permission code
                // string.
                UserIconHelper.applyUserStyle(activity, authorNameText, resourceDetail.getUserSimple(),
                        resourceDetail.userSimple != null && !TextUtils.isEmpty(resourceDetail.userSimple.permItemCodeStr), false, true, true, null);
                if (!StringUtil.isEmpty(resourceDetail.getUserSimple().getAvatarUrl())) {
                    activity.findViewById(R.id.head).setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, resourceDetail.getUserSimple().getAvatarUrl(), ((ImageView) activity.findViewById(R.id.head)));
                }
                authorNameText.setText(resourceDetail.getUserSimple().getNickName());
                // An empty signature falls back to a default tip string.
                if (StringUtil.isEmpty(resourceDetail.getUserSimple().getSignature())) {
                    authorInfoText.setText(getString(R.string.user_sign_default_tips));
                } else {
                    authorInfoText.setText(resourceDetail.getUserSimple().getSignature());
                }
                if (resourceDetail.getUserSimple().isAuthed() && !StringUtil.isEmpty(resourceDetail.getUserSimple().authTypeImgUrl)) {
                    ImageView authImage = (ImageView) getView().findViewById(R.id.icon_renzhen);
                    authImage.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, resourceDetail.getUserSimple().authTypeImgUrl, authImage);
                }
                activity.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.user_detail).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent UserIntent = new Intent(activity, UserHomePageActivity.class);
                        UserIntent.putExtra("userId", resourceDetail.getUserSimple().getUserId());
                        startActivity(UserIntent);
                    }
                });
            } else {
                authorNameText.setText(resourceDetail.getAuthorUserName());
                activity.findViewById(R.id.head).setVisibility(View.GONE);
                activity.findViewById(R.id.right_icon).setVisibility(View.GONE);
                getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the button state, checking in this order: download in progress, with the percent from
     * ToolUtils.idCodeMap; skin selected while skins are enabled, giving open game; downloaded on
     * the China game install type, also open game; not stored locally and not downloaded, giving
     * locked download for status 2 and otherwise download with the size; and set current in every
     * other case.
     */
    public void updateActionButton() {
        if (resourceDetail == null) {
            return;
        }
        if (ToolUtils.idCodeMap.containsKey(resourceDetail.getId())) {
            actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);

            // The tag holds the downloading text without a percent, so it stays the same while the
            // shown percent changes.
            actionButton.setText(getResources().getString(R.string.btn_downloading, ToolUtils.idCodeMap.get(resourceDetail.getId())) + "%");
            actionButton.setTag(getResources().getString(R.string.btn_downloading, ""));
        } else if (skinManager.isSkinEnabled() && skinManager.isSkinSelected(resourceDetail.getId())) {
            actionButton.setTag(getResources().getString(R.string.open_game));
            actionButton.setText(getResources().getString(R.string.open_game));
            actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
            // Each branch that leads to open game or set current also sets hasDownloaded on the
            // activity; the download states leave it unchanged.
            activity.hasDownloaded = true;
        } else {
            // Looked up only when neither earlier case applies. A stored active entry or the
            // downloaded flag leads to set current.
            McResources resource = resourceStore.findActiveById(resourceDetail.getId());

            if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode() && downloaded) {
                actionButton.setTag(getResources().getString(R.string.open_game));
                actionButton.setText(getResources().getString(R.string.open_game));
                actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
                activity.hasDownloaded = true;
            } else {
                if (resource == null && !downloaded) {
                    if (resourceDetail.getStatus() == 2) {
                        actionButton.setText(R.string.btn_lock_download);
                        actionButton.setTag(getResources().getString(R.string.btn_lock_download));
                        actionButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
                    } else {
                        actionButton.setTag(getResources().getString(R.string.btn_download));
                        // A null size is formatted as "0". The label is the download text, two
                        // tabs, then the formatted size.
                        String objectSize = resourceDetail.getObjectSize() == null ? "0" : resourceDetail.getObjectSize().toString();
                        actionButton.setText(getResources().getString(R.string.btn_download) + "\t\t" + FileSizeFormatUtil.formatFileSizeString(activity, objectSize));
                        actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                    }
                } else {
                    actionButton.setTag(getResources().getString(R.string.skin_set_current));
                    actionButton.setText(getResources().getString(R.string.skin_set_current));
                    actionButton.setBackgroundResource(R.drawable.bottom_btn_yellow);
                    activity.hasDownloaded = true;
                }
            }
        }
        // After every state change the buy controller gets a chance to restyle the button, through
        // onRefreshUi.
        onRefreshUi(getController());
    }

    private void refreshActivityState() {
        if (activity != null) {
            activity.onResourceLocked();
        }
    }

    /**
     * Downloads the skin into mctools/skin_temp under external storage unless the file is already
     * there, then shows it in the 3D preview launcher when show3d is set, or else in the embedded
     * view. Zip skins use the zip URL and a .zip name, other skins the address and .png. The name
     * is resourceId when positive, else personalWorkId, as in 42.png.
     */
    private void loadSkinPreview(final boolean show3d) {
        File file = new File(Environment.getExternalStorageDirectory(), "mctools/skin_temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        final File skinFile = resourceDetail.isZipSkin() ? new File(file, (resourceId > 0 ? resourceId : personalWorkId) + ".zip") : new File(file, (resourceId > 0 ? resourceId : personalWorkId) + ".png");
        // Network and file work run on the shared executor, and UI updates are posted back with
        // runOnUiThread.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                if (!skinFile.exists()) {
                    String downloadUrl = resourceDetail.isZipSkin() ? resourceDetail.getSkinZipUrl() : resourceDetail.getAddress();
                    DownloadResultType result = NetToolUtil.downloadFile(downloadUrl, skinFile.getAbsolutePath(), null, null, activity);
                    // retry on the mirror hosts when the download may be retried
                    if (!result.equals(DownloadResultType.sucess) && result.getReTry()) {
                        result = NetToolUtil.downloadFile(downloadUrl.replace("pkg.mirror-host.example", "img.mirror-host.example"), skinFile.getAbsolutePath(), null, null,
                                activity);
                    }
                    // The second mirror is tried only if the first retry also failed and still
                    // allows retrying.
                    if (!result.equals(DownloadResultType.sucess) && result.getReTry()) {
                        result = NetToolUtil.downloadFile(downloadUrl.replace("pkg.mirror-host.example", "data.mirror-host.example"), skinFile.getAbsolutePath(), null, null,
                                activity);
                    }
                    // If every attempt fails, the result's name is shown as a toast; the preview
                    // step below still runs.
                    if (!result.equals(DownloadResultType.sucess)) {
                        final String toastStr = result.getName();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtil.showToast(activity, toastStr);
                            }
                        });
                    }
                }
                // The 3D preview is opened from the worker thread. A failure is logged as an
                // analytics event carrying the exception message and is reported with a toast.
                if (show3d) {
                    try {
                        SkinPreviewLauncher.getInstance().openPreview(activity, skinFile.getAbsolutePath(), null, R.drawable.cross, resourceDetail.getEncryptType());
                        Log.d("SKIN", "SkinDetailFragment load3dPreview skin path:" + skinFile.getAbsolutePath());
                    } catch (Exception e) {
                        StatisticsUtil.onEvent(activity, "skin_preview_exception/" + e.getMessage(), null);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtil.showToast(activity, "加载皮肤预览插件失败.");
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    // The embedded view is loaded on the UI thread and is given the encrypt type
                    // along with the path.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                skinView.load(skinFile.getAbsolutePath(), resourceDetail.getEncryptType());
                            } catch (Exception e) {
                                ToastUtil.showToast(activity, "加载皮肤预览插件失败.");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the embedded preview, then shows the first image's small URL as the cover, sized by
     * the loader with 220dp. Tapping the cover opens the full image list at position 0; with no
     * images the cover is hidden.
     */
    public void showCoverImage() {
        loadSkinPreview(false);
        final List<ResourcesImages> images = resourceDetail.getResourcesImages();
        if (images != null && images.size() > 0) {
            coverImage.setVisibility(View.VISIBLE);
            String coverUrl = images.get(0).getSmallImageUrl();
            coverImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ResourceDetailBigImageActivity.class);
                    // The list is put in the intent as Serializable, so the list object itself
                    // must be serializable.
                    intent.putExtra("imageList", (Serializable) images);
                    intent.putExtra("position", 0);
                    intent.putExtra("title", resourceDetail.getTitle());
                    intent.putExtra("rotate", 0);
                    startActivity(intent);
                }
            });

            try {
                ImageLoader.displayResizedFlagged(activity, coverUrl, coverImage, 0, DensityUtil.dip2px(activity, 220.0F), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only a non-empty relation list replaces the adapter; a null or empty list leaves any earlier
     * adapter in place.
     */
    public void showRelations(List<ResourceRelationEntity> relations) {
        if (null != relations && relations.size() > 0) {
            ResourceRelationAdapter adapter = new ResourceRelationAdapter(activity, relations);
            relationsList.setAdapter(adapter);
            // Group clicks are consumed, so the groups, which are all expanded below, cannot be
            // collapsed.
            relationsList.setOnGroupClickListener(new OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                relationsList.expandGroup(i);
            }
        }

    }

    /**
     * Shows the ad block only when the last response carried an ad. Once the image loads, its
     * height is set to keep the bitmap's aspect ratio at the screen width minus 20dp.
     */
    private void showAd() {
        if (adInfo != null) {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.VISIBLE);
            adLayout = rootView.findViewById(R.id.ad_layout);
            adImage = (ImageView) rootView.findViewById(R.id.ad_image);
            adLayout.setVisibility(View.VISIBLE);
            String imgUrl = adInfo.getImgUrl();
            ImageLoader.displayImage(activity, imgUrl, adImage, new ImageCallback() {

                @Override
                public void onSuccess() {
                    Bitmap bmp = ((BitmapDrawable) adImage.getDrawable()).getBitmap();
                    if (bmp != null) {
                        int bmpW = bmp.getWidth();
                        int bmpH = bmp.getHeight();
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // For example, a 1080px screen where 20dp is 60px gives 1020. A 600x200
                        // bitmap then gets a height of 1020*200/600 = 340; multiplying first keeps
                        // integer precision.
                        int adW = dm.widthPixels - DisplayUtil.dip2px(activity, 20);
                        int adH = adW * bmpH / bmpW;
                        LayoutParams lp = (LayoutParams) adImage.getLayoutParams();
                        lp.height = adH;
                        adImage.requestLayout();
                    }
                }

                @Override
                public void onError() {

                }
            });
            adImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Counts the click, then opens the ad's original URL through the launcher's
                    // scheme handling.
                    GameUtils.reportResourceStat(activity, 2, adInfo.getId(), 300, 1, null);
                    McLauncherUtil.handleUrlScheme(activity, adInfo.getOrgUrl());
                }
            });
        } else {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Ignores its argument and uses getController instead. When a controller exists, it refreshes
     * the buy state of the action button with the size view, the ticket entity id and the buy
     * listener.
     */
    @Override
    public void onRefreshUi(MyWalletBuyController c) {
        if (getController() != null)
            getController().refreshBuyButton(resourceDetail, actionButton, null, rootView.findViewById(R.id.size), false, getTicketEntityId(), getBuyListener());
    }
}
