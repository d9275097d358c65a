/*
 * Shows the detail page of one texture pack inside TextureDetailActivity and drives its download,
 * apply and launch button. onActivityCreated binds the views and restores the ids. It then fetches
 * either a published resource or a personal work, and each success path stores the entity in
 * resource and calls updateViews, showRelations and showAd to fill the page. The action button's
 * tag carries its current state: updateDownloadButton writes it and the click listener reads it.
 * Between onResume and onPause a broadcast receiver passes download progress and completion
 * through downloadHandler back into updateDownloadButton.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.duowan.groundhog.mctools.activity.map.ResourceDetailFragment;
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ScrollViewListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourceDetailRespone;
import com.selbezo.model.entity.ResourceRelationEntity;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.personalworkspace.PersonalWorksResult;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Extends the wallet buyable fragment so that, after each change to the button state, onRefreshUi
 * lets the purchase controller repaint the same action button and size view.
 */
public class TextureDetailFragment extends MyWalletBuyableFragment {
    /**
     * Shows the review or lock status text, filled through ResourceDetailFragment.bindLockStatus
     * from the resource status and its opinion text.
     */
    private TextView lockText;
    private TextureDetailActivity activity;
    /**
     * Local store queried by resource id to tell whether this pack was saved before; it is created
     * in onActivityCreated, and updateDownloadButton needs it before it first runs.
     */
    private McResourcesDao persistenceStore;
    private TextureManager textureManager;
    /**
     * Id of a published resource; when it is greater than zero it takes precedence over
     * personalWorkId in loadResource.
     */
    private long resourceId;
    /**
     * Entity currently shown; it stays null until a load succeeds, and updateDownloadButton
     * returns early while it is null.
     */
    ResourceDetailEntity resource;
    private long personalWorkId;
    private ImageView adImage;
    private View adLayout;
    /**
     * Ad returned with the detail response; when it is null, showAd hides the whole outer ad
     * layout.
     */
    private AdInfo adInfo;
    DetailsScrollView scrollView;
    LinearLayout imageContainer;
    TextView detailInfo;
    private TextView createTimeText;
    ScrollViewListView tagList;
    Button actionButton;
    TextView sizeText;
    private TextView authorNameText;
    private TextView authorInfoText;
    private ExpandableListView relationsList;
    private LinearLayout encryptLayout;
    /**
     * Bottom bar holding the action button; it is hidden when offline or when a load returns no
     * entity.
     */
    View actionLayout;
    ImageView actionGoButton;
    HorizontalScrollView pagerLayout;
    ResourceAdapter tagAdapter;
    /**
     * Holds either the extension packages or the recommended resources, whichever the response
     * provides, and is fed to tagAdapter.
     */
    List<ResourceDetailEntity> recommendList;
    /**
     * Connection notice shown in place of the content when offline or when the response carries no
     * entity.
     */
    LinearLayout connectLayout;
    private TextView recommendTitle;

    /**
     * Used when the system recreates the fragment; the ids then come back from the saved state in
     * onActivityCreated.
     */
    public TextureDetailFragment() {
    }

    /**
     * Sets the ids before the fragment is attached; onSaveInstanceState stores the same fields so
     * they survive recreation through the empty constructor.
     */
    public TextureDetailFragment(long personalWorkId, long resourceId, boolean isDownloaded) {
        this.personalWorkId = personalWorkId;
        this.resourceId = resourceId;
        this.isDownloaded = isDownloaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not resolved
        // against container.
        return inflater.inflate(R.layout.resource_detail_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageContainer = (LinearLayout) getView().findViewById(R.id.img_container);
        pagerLayout = (HorizontalScrollView) getView().findViewById(R.id.pager_layout);
        detailInfo = (TextView) getView().findViewById(R.id.detail_info);
        createTimeText = (TextView) getView().findViewById(R.id.create_time);
        lockText = (TextView) getView().findViewById(R.id.txt_lock);


        tagList = (ScrollViewListView) getView().findViewById(R.id.tag_list);
        actionButton = (Button) getView().findViewById(R.id.action);
        sizeText = (TextView) getView().findViewById(R.id.size);
        authorNameText = (TextView) getView().findViewById(R.id.author_name);
        authorInfoText = (TextView) getView().findViewById(R.id.author_info);
        relationsList = (ExpandableListView) getView().findViewById(R.id.releations_list);
        encryptLayout = (LinearLayout) getView().findViewById(R.id.ly_encrypt);
        actionLayout = getView().findViewById(R.id.action_layout);
        actionGoButton = (ImageView) getView().findViewById(R.id.action_go);
        actionGoButton.setOnClickListener(clickListener);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        scrollView = (DetailsScrollView) getView().findViewById(R.id.scrollview);
        actionButton.setOnClickListener(clickListener);
        recommendTitle = (TextView) getView().findViewById(R.id.tuijian);
        // The host must be a TextureDetailActivity; the cast throws otherwise, and many later
        // steps call its methods.
        activity = (TextureDetailActivity) getActivity();
        // Recommended items use the map_tag_list layout; tapping one finishes the current activity
        // and then logs a statistics event.
        tagAdapter = new ResourceAdapter(activity, R.layout.map_tag_list, 2, new ResourceAdapter.ItemClickListener() {
            @Override
            public void onItemClick() {
                activity.finish();
                StatisticsUtil.onEvent((Context) activity, "mc_texture_related_recommend", (String) null);
            }
        });
        tagList.setAdapter(tagAdapter);

        // Restoring happens before loadResource so that a recreated fragment requests the same
        // resource; the keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            personalWorkId = savedInstanceState.getLong("personalWorkId");
            resourceId = savedInstanceState.getLong("resourceId");
            isDownloaded = savedInstanceState.getBoolean("isDownload");
        }

        // Without a network nothing is requested: the scroll content, tag layout and action bar
        // are hidden and the connection notice shows a no-network message.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            showLoading();
            loadResource();
            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
            activity.setTagLayoutVisible(false);
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.connnet_desc)).setText(activity.getResources().getString(R.string.no_wifi));
        }

        // textureManager and persistenceStore are both used by updateDownloadButton, so they must
        // be set before it first runs from onResume or a load callback.
        textureManager = TextureManager.getInstance(getActivity());

        // getRootView returns the topmost view of the window, so lookups through rootView can
        // reach views owned by the activity as well as this fragment.
        rootView = getView().getRootView();
        persistenceStore = new McResourcesDao(activity);


        final RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top);
        // The listener fires on every layout pass, but topHeight only grows, so the scroll view
        // gets the largest header height seen; passes measuring 120 and then 96 leave it at 120.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
     * Chooses the request by which id is positive; if neither is, no request is made and the page
     * stays as onActivityCreated set it up.
     */
    private void loadResource() {
        if (resourceId > 0) {
            loadResourceFromNet();
        } else if (personalWorkId > 0) {
            loadPersonalWork();
        }
    }

    private void loadResourceFromNet() {
        showLoading();
        // The numeric id is sent as its decimal string.
        ServiceRegistry.getStatsReporter().getResourceDetail(resourceId + "", new ValueCallback2<ResourceDetailRespone>() {
            @Override
            public boolean isCancelled() {
                return isAdded() ? false : true;
            }

            @Override
            public void onSuccess2(ResourceDetailRespone res) {
                // Checked again because the fragment may have been detached by the time the
                // response arrives, and the view lookups below need it attached.
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // A response without a resource entity counts as failure: the action bar is hidden
                // and the connection notice shown.
                if (res != null && res.getResources() != null) {
                    adInfo = res.ads;
                    // Reports the ad impression once per successful load, before the ad is drawn.
                    if (adInfo != null) {
                        GameUtils.reportResourceStat(activity, 1, adInfo.getId(), 300, 1, null);
                    }
                    showAd();
                    activity.setTagLayoutVisible(true);
                    actionLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    resource = res.getResources();
                    //扩展包
                    if (res.extPkgs != null && res.extPkgs.size() > 0) {
                        // A non-empty extension package list replaces the recommendation list and
                        // changes the section title to match.
                        recommendTitle.setText(getString(R.string.resource_details_expand_package_title));
                        recommendList = res.extPkgs;
                    } else {
                        recommendTitle.setText(getString(R.string.texture_about_hot));
                        recommendList = res.getRecommend();
                    }
                    activity.setResourceDetail(resource);
                    // updateViews reads the resource field, so that field must be assigned above
                    // before this call.
                    updateViews();
                    showRelations(res.getReleations());
                    if (recommendList != null && recommendList.size() > 0) {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                        tagAdapter.setItems(recommendList);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
                    }
                    // Any encrypt type above zero shows the encryption notice; zero or less hides
                    // it.
                    if (resource.getEncryptType().intValue() > 0) {
                        encryptLayout.setVisibility(View.VISIBLE);
                    } else {
                        encryptLayout.setVisibility(View.GONE);
                    }

                    // Scrolls back to the top so the refilled page starts at its beginning.
                    scrollView.scrollTo(0, 0);
                } else {
                    actionLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String content) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // Failure only shows the server message as a toast; the loading state is cleared
                // but the layout is left as it was.
                ToastUtil.showToast(activity.getApplicationContext(), content);
            }
        });
    }

    /**
     * Follows the same flow as loadResourceFromNet for a user's own work: the work item is
     * converted to a ResourceDetailEntity so the shared drawing code applies. This path has no
     * extension packages and no encryption notice.
     */
    private void loadPersonalWork() {
        showLoading();
        ServiceRegistry.getImageLoader().getPersonalWorkDetail(personalWorkId, resourceId, new ValueCallback2<PersonalWorksResult>() {
            @Override
            public boolean isCancelled() {
                return isAdded() ? false : true;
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
                    showAd();
                    activity.setTagLayoutVisible(true);
                    actionLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    resource = res.items.toResourceDetail();
                    recommendList = res.recommend;
                    // Deletion is offered only when the server marks the item deletable, the
                    // author id equals the signed-in user's id and the user is logged in; all
                    // three must hold.
                    activity.setCanDelete(res.items.canDelete && res.items.authorUserId == ((MyApplication) activity.getApplication()).getSsoUserId() && ((MyApplication) activity.getApplication()).isLoggedIn());
                    activity.setResourceDetail(resource);
                    updateViews();
                    showRelations(res.releations);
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
            public void onFailure(int code, String content) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(activity.getApplicationContext(), content);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onActivityCreated reads back, including isDownloaded under the
        // key isDownload.
        outState.putLong("personalWorkId", personalWorkId);
        outState.putLong("resourceId", resourceId);
        outState.putBoolean("isDownload", isDownloaded);

        super.onSaveInstanceState(outState);
    }

    private View rootView;
    /**
     * Largest header height seen by the layout listener; it is 0 until the first pass.
     */
    private int topHeight;


    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only when none is held, so it is not registered twice; the
        // enabled flag is reloaded so isEnabled reflects the stored value when the button is
        // redrawn.
        if (downloadReceiver == null) {
            downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
            activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_TEXTURE"));
        }
        textureManager.loadEnabledFlag();
        updateDownloadButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering also clears the field, so onDestroy and the next onResume see no receiver
        // and do not unregister twice.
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
    }

    /**
     * Non-null only between onResume and the next onPause or onDestroy.
     */
    ResourceDownloadBrocast downloadReceiver;

    /**
     * Receives download updates passed in by the broadcast receiver. arg1 of -1 reports failure
     * and 1 reports completion; any other value only refreshes the button, which shows the current
     * progress.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.arg1) {
                    case -1:
                        ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_faild));
                        break;
                    case 1:
                        Long resId = null;
                        String fileName = null;
                        // On completion, obj holds fields separated by semicolons: the first is
                        // parsed as the resource id and the third is the file name. For
                        // "42;x;pack.zip" the pack is applied with id 42 and name pack.zip, but
                        // with only "42" the file name stays null and nothing is applied.
                        String infos = msg.obj == null ? "" : msg.obj.toString();
                        String[] ids = infos.split(";");
                        if (ids != null && ids.length > 0) {
                            // An id that does not parse gives null, which also skips applying.
                            resId = StringUtil.parseLongOrDefault(ids[0], null);
                            if (ids.length > 2) {
                                fileName = ids[2];
                            }
                        }
                        if (resId != null && fileName != null) {
                            textureManager.applyIfCompatible(resId, fileName);
                        }
                        // isDownloaded is set and the success toast shown even when the payload
                        // could not be parsed.
                        isDownloaded = true;
                        ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_success));
                        break;
                }
                // Runs for every arg1, so progress messages redraw the percentage on the button.
                updateDownloadButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Draws the title, badges, counts, description, images, action button and author block from
     * resource, and does nothing while resource is null.
     */
    public void updateViews() {
        ShareEntity shareEntity = new ShareEntity();
        if (resource != null) {

            LinearLayout prop_layout = (LinearLayout) rootView.findViewById(R.id.prop_layout);
            ImageView officialFlag = (ImageView) rootView.findViewById(R.id.official_flag);
            TextView title = (TextView) rootView.findViewById(R.id.title_map);
            TextView typeName = (TextView) rootView.findViewById(R.id.comment);
            TextView sizeText = (TextView) rootView.findViewById(R.id.size);
            TextView sizeStoreText = (TextView) rootView.findViewById(R.id.size_fav);

            // The official flag shows only when verifyStatus is null or 8; its image depends on
            // whether recommend is the string "1".
            if (resource.verifyStatus != null && resource.verifyStatus != 8) {
                officialFlag.setVisibility(View.GONE);
            } else {
                String recommend = resource.recommend;
                if ("1".equals(recommend)) {
                    officialFlag.setImageResource(R.drawable.res_new_recommend);
                } else {
                    officialFlag.setImageResource(R.drawable.res_new_record);
                }
                officialFlag.setVisibility(View.VISIBLE);
            }

            // The version and definition labels are built in code and appended to prop_layout, so
            // each call of updateViews appends another pair.
            TextView versionNameView = new TextView(activity);
            versionNameView.setTextColor(Color.parseColor("#ffffff"));
            versionNameView.setTextSize(11);
            ToolUtils.bindServerVersions(resource.getVersions(), resource.getBaseTypeId(), versionNameView);
            // If the binder hid the label, INVISIBLE keeps its space so the definition label after
            // it does not shift.
            if (versionNameView.getVisibility() == View.GONE) {
                versionNameView.setVisibility(View.INVISIBLE);
            }
            versionNameView.setBackgroundResource(R.drawable.res_new_green_frame);
            versionNameView.setPadding(DisplayUtil.dip2px(activity, 5), DisplayUtil.dip2px(activity, 1), DisplayUtil.dip2px(activity, 5), 0);
            prop_layout.addView(versionNameView);

            TextView definitionNameTxt = new TextView(activity);
            definitionNameTxt.setTextColor(Color.parseColor("#ffffff"));
            definitionNameTxt.setTextSize(11);
            ToolUtils.bindDefinitions(resource.getDefinitions(), definitionNameTxt);
            if (definitionNameTxt.getVisibility() == View.GONE) {
                definitionNameTxt.setVisibility(View.INVISIBLE);
            }
            definitionNameTxt.setBackgroundResource(R.drawable.res_new_green_frame);
            definitionNameTxt.setPadding(DisplayUtil.dip2px(activity, 5), DisplayUtil.dip2px(activity, 1), DisplayUtil.dip2px(activity, 5), 0);
            // Only the definition label gets a 5dp left margin, which spaces it from the version
            // label.
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.leftMargin = DisplayUtil.dip2px(activity, 5);
            prop_layout.addView(definitionNameTxt, textLayoutParams);

            ImageView cornerIcon = (ImageView) rootView.findViewById(R.id.corner_icon);
            // Only the first special label's icon is used as the corner icon; an empty icon URL
            // hides the corner icon.
            if (resource.texingLabel != null && cornerIcon != null && resource.texingLabel.size() > 0) {
                if (!StringUtil.isEmpty(resource.texingLabel.get(0).attributeIcon)) {
                    cornerIcon.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, resource.texingLabel.get(0).attributeIcon, cornerIcon);
                } else {
                    cornerIcon.setVisibility(View.GONE);
                }
            } else {
                cornerIcon.setVisibility(View.GONE);
            }
            title.setText(resource.getTitle());
            typeName.setText(resource.getMcType() == null ? null : resource.getMcType().getTypeName());
            // Status 2 is the value treated as locked here and in updateDownloadButton; the
            // activity is also told the raw status through setMapIndex.
            ResourceDetailFragment.bindLockStatus(lockText, resource.getStatus(), resource.statusOpinion);
            activity.setMapIndex(resource.getStatus());
            if (resource.getStatus() == 2) {
                notifyLocked();
            }
            detailInfo.setText(resource.getDescription());
            // The creation time is formatted with slashes and inserted after a fixed label.
            createTimeText.setText(String.format("创建时间：%s", DateFormatUtils.formatWith(resource.getCreateTime(), DateFormatUtils.dateSlash)));
            // Counts are set only when their stats objects exist; otherwise the views keep their
            // previous text.
            if (resource.getStatDl() != null) {
                sizeText.setText(GameUtils.formatCount(resource.getStatDl().getTotalCount(), "%1$s"));
            }
            sizeStoreText.setVisibility(View.VISIBLE);
            if (resource.getStatStore() != null) {
                sizeStoreText.setText(GameUtils.formatCount(resource.getStatStore().getTotalCount(), "%1$s"));
            }

            // Images and the button are redrawn on every update, and loadImages clears its
            // container first.
            loadImages();
            updateDownloadButton();
            // With a user record, the author block links to that user's home page and shows the
            // studio, avatar, signature and certification badge. Without one, only the plain
            // author name is shown and the avatar, arrow and studio block are hidden.
            if (resource.getUserSimple() != null) {
                activity.bindResource(resource.userSimple, resource);
                if (resource.getUserSimple().apiStudio != null) {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(resource.getUserSimple().apiStudio.iconUrl)) {
                        ImageLoader.displayAvatar(activity, resource.getUserSimple().apiStudio.iconUrl, (ImageView) getView().findViewById(R.id.workroom_head));
                    }
                    ((TextView) getView().findViewById(R.id.workroom_name)).setText(resource.getUserSimple().apiStudio.name);
                } else {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
                }
                activity.loadRewardInfo(resource.getUserSimple().getUserId());
                // applyUserStyle is told whether the user has a non-empty permission item code
                // string.
                UserIconHelper.applyUserStyle(activity, authorNameText, resource.getUserSimple(), resource.userSimple != null && !TextUtils.isEmpty(resource.userSimple.permItemCodeStr), false, true, true, null);
                if (!StringUtil.isEmpty(resource.getUserSimple().getAvatarUrl())) {
                    activity.findViewById(R.id.head).setVisibility(View.VISIBLE);
                    ImageLoader.displayAvatar(activity, resource.getUserSimple().getAvatarUrl(), (ImageView) activity.findViewById(R.id.head));
                }
                authorNameText.setText(resource.getUserSimple().getNickName());
                // An empty signature falls back to a default hint text.
                if (StringUtil.isEmpty(resource.getUserSimple().getSignature())) {
                    authorInfoText.setText(getString(R.string.user_sign_default_tips));
                } else {
                    authorInfoText.setText(resource.getUserSimple().getSignature());
                }
                // The certification badge shows only for authed users who also have a badge image
                // URL.
                if (resource.getUserSimple().isAuthed() && !StringUtil.isEmpty(resource.getUserSimple().authTypeImgUrl)) {
                    ImageView iconRenzhen = (ImageView) getView().findViewById(R.id.icon_renzhen);
                    iconRenzhen.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, resource.getUserSimple().authTypeImgUrl, iconRenzhen);
                }

                activity.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.user_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserHomePageActivity.class);
                        intent.putExtra("userId", resource.getUserSimple().getUserId());
                        startActivity(intent);
                    }
                });
            } else {
                authorNameText.setText(resource.getAuthorUserName());
                activity.findViewById(R.id.head).setVisibility(View.GONE);
                activity.findViewById(R.id.right_icon).setVisibility(View.GONE);
                getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set from the constructor, from the saved state or by a completed download.
     */
    boolean isDownloaded;

    /**
     * Chooses one button state in priority order: downloading, active pack, stored pack, locked,
     * downloadable. The tag records the state for the click listener, while the text may carry
     * extra detail such as progress or file size.
     */
    public void updateDownloadButton() {
        if (resource == null) {
            return;
        }
        if (TexturePackManager.getInstance().contains(resource.getId())) {
            actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
            Integer progress = TexturePackManager.getInstance().get(resource.getId());
            // While a download runs, the text shows the progress followed by a percent sign; the
            // tag is the same string formatted with an empty argument, so it stays constant as
            // progress changes.
            actionButton.setText(getResources().getString(R.string.btn_downloading, progress) + "%");
            actionButton.setTag(getResources().getString(R.string.btn_downloading, ""));
        } else {
            String texture = TexturePackManager.getInstance().getFileName(resource);
            // The pack counts as in use only if texture packs are enabled and this pack's file
            // name is the active one.
            if (textureManager.isEnabled() && textureManager.isActive(texture)) {
                actionButton.setTag(getResources().getString(R.string.open_game));
                actionButton.setText(getResources().getString(R.string.open_game));
                actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
                activity.hasDownloaded = true;
            } else if (persistenceStore.findActiveById(resource.getId()) != null) {
                actionButton.setTag(getResources().getString(R.string.texture_set_current));
                actionButton.setText(getResources().getString(R.string.texture_set_current));
                actionButton.setBackgroundResource(R.drawable.bottom_btn_yellow);
                activity.hasDownloaded = true;
            } else if (resource.getStatus() == 2) {
                actionButton.setText(R.string.btn_lock_download);
                actionButton.setTag(getResources().getString(R.string.btn_lock_download));
                actionButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
            } else {
                actionButton.setTag(getResources().getString(R.string.btn_download));
                // A null size is passed to the formatter as "0".
                String fileSize = resource.getObjectSize() == null ? "0" : resource.getObjectSize().toString();
                actionButton.setText(getResources().getString(R.string.btn_download) + "\t\t" + FileSizeFormatUtil.formatFileSizeString(activity, fileSize));
                actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
            }
        }

        // Runs after every state choice above, so the wallet controller's refreshBuyButton can
        // change the same button last.
        onRefreshUi(getController());
    }

    private void notifyLocked() {
        if (activity != null) {
            activity.onResourceLocked();
        }
    }

    /**
     * Dispatches by view id. For the action button the tag is compared with fixed text literals,
     * so a branch runs only when the string written in updateDownloadButton equals one of them.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                switch (arg0.getId()) {
                    case R.id.action:
                        Object obj = actionButton.getTag();
                        String tag = obj == null ? "" : obj.toString();
                        if (tag.equals("下载")) {
                            textureManager.downloadPack(activity, resource);
                            StatisticsUtil.onEvent((Context) activity, "texture_detail_download_onclick", (String) null);
                        } else if (tag.equals("打开游戏")) {
                            GameUtils.startGameWithArgs(activity, true);
                        } else if (tag.equals("设为当前材质")) {
                            // The version check receives the joined supported version names, and
                            // its callback goes on only when the first argument's text is "1".
                            DialogHelper.checkGameVersion(activity, 4, ToolUtils.joinVersionNames(resource.getVersions(), resource.getBaseTypeId()), new ArgsCallback() {
                                @Override
                                public void handle(Object... args) {
                                    if (args == null) {
                                        return;
                                    }
                                    String ret = args[0].toString();
                                    if (ret.equals("1")) {
                                        // Texture packs are turned on before activating, since
                                        // isEnabled is part of the in-use test in
                                        // updateDownloadButton.
                                        if (!textureManager.isEnabled()) {
                                            textureManager.enable();
                                        }
                                        String texture = TexturePackManager.getInstance().getFileName(resource);
                                        // On V6 installs the pack is a folder under the resource
                                        // pack directory with .zip removed from its name, so
                                        // pack.zip becomes pack; otherwise the zip itself is used
                                        // from the texture directory.
                                        File textureFile = McInstallInfoUtil.isV6() ? new File(TexturePackManager.getInstance().getResourcePackDir(), texture.replace(".zip", "")) : new File(TexturePackManager.getInstance().getTextureDir(), texture);
                                        scrollView.scrollTo(0, 0);
                                        if (textureFile.exists()) {
                                            // The button switches to the open-game state only when
                                            // activation reports success; otherwise it keeps its
                                            // current state.
                                            if (textureManager.activatePack(textureFile.getAbsolutePath(), false)) {
                                                rootView.invalidate();
                                                actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
                                                actionButton.setText(getResources().getString(R.string.open_game));
                                                actionButton.setTag(getResources().getString(R.string.open_game));
                                            }
                                        } else { //材质ID的文件不存在，回到下载
                                            ToastUtil.showToast(activity, getResources().getString(R.string.texture_has_del_toast));
                                            // Text and tag go back to the download state so the
                                            // button reads as download again.
                                            actionButton.setText(getResources().getString(R.string.btn_download));
                                            actionButton.setTag(getResources().getString(R.string.btn_download));
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    // The secondary arrow hands off to the activity's default action.
                    case R.id.action_go:
                        activity.triggerDefaultAction();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the horizontal strip: an optional video cover comes first, then one thumbnail for
     * each resource image. Each item is inflated from map_image and loaded with a 215dp size
     * argument.
     */
    public void loadImages() {
        imageContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The video cover appears only when a cover image path exists, and its play marker is made
        // visible.
        if (resource.resourcesVideos != null && !StringUtil.isEmpty(resource.resourcesVideos.coverImage)) {
            View view = inflater.inflate(R.layout.map_image, null);
            view.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String imageUrl = resource.resourcesVideos.coverImage;
            // A cover path that does not start with http is treated as relative and prefixed with
            // a fixed image host.
            if (!imageUrl.startsWith("http")) {
                imageUrl = "http://img.resources.example" + imageUrl;
            }
            final String url = imageUrl;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback uses the first video item and a random URL from it; with three
                    // URLs, (int)(Math.random() * 3) gives an index from 0 to 2.
                    if (resource.resourcesVideos.items != null && resource.resourcesVideos.items.size() > 0) {
                        JsToJavaResponse.ClearItem clearItem = resource.resourcesVideos.items.get(0);
                        if (clearItem.getUrls() != null && clearItem.getUrls().size() > 0) {
                            String playUrl = clearItem.getUrls().get((int) (Math.random() * clearItem.getUrls().size()));
                            final String definition = clearItem.getDefinition();
                            // Off WiFi the user must confirm before playback starts; the cancel
                            // button just closes the dialog.
                            if (!NetToolUtil.isWifiConnected(activity)) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                                builder.setTitle("提示");
                                builder.setMessage("你当前不是WiFi网络,是否要继续播放?");
                                builder.setNegativeButton("取消", null);
                                builder.setPositiveButton("播放", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        playVideo(playUrl, definition);
                                    }
                                }).show();
                            } else {
                                playVideo(playUrl, definition);
                            }
                        }
                    }
                }
            });
            try {
                // A load failure is printed and the cover view is still added to the strip.
                ImageLoader.displayResizedFlagged(activity, url, imageView, DensityUtil.dip2px(activity, 215), 0, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageContainer.addView(view);
        }

        // The list is final because each click handler passes the whole list to the large-image
        // screen.
        final List<ResourcesImages> images = resource.getResourcesImages();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                View view = inflater.inflate(R.layout.map_image, null);
                final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageUrl = images.get(i).getSmallImageUrl();
                // The index is stored as the view tag and sent as a string position, so the tapped
                // index travels with the intent along with the title and a rotate value of 90.
                imageView.setTag(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ResourceDetailBigImageActivity.class);
                        intent.putExtra("imageList", (Serializable) images);
                        intent.putExtra("position", imageView.getTag().toString());
                        intent.putExtra("title", resource.getTitle());
                        intent.putExtra("rotate", 90);
                        startActivity(intent);
                    }
                });
                try {
                    ImageLoader.displayResizedFlagged(activity, imageUrl, imageView, DensityUtil.dip2px(activity, 215), 0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageContainer.addView(view);
            }
        }
        // The strip is hidden when neither a cover nor any image was added.
        if (imageContainer.getChildCount() == 0) {
            pagerLayout.setVisibility(View.GONE);
        } else {
            pagerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the item's definition to a quality level and starts the player with the video id, the
     * chosen URL, the title and all video items.
     */
    private void playVideo(String url, String definition) {
        int quality = VideoQualityUtil.toQualityLevel(definition);
        VideoPlayingActivity.start(activity, resource.resourcesVideos.vid, url, resource.getTitle(), quality, resource.resourcesVideos.items);
    }

    /**
     * A null or empty list leaves the relations list as it was; otherwise a new adapter is set and
     * every group is expanded.
     */
    public void showRelations(List<ResourceRelationEntity> resourceRelations) {
        if (resourceRelations != null && resourceRelations.size() > 0) {
            ResourceRelationAdapter adapter = new ResourceRelationAdapter(activity, resourceRelations);
            relationsList.setAdapter(adapter);
            // groups stay expanded; clicks on a group header are consumed
            relationsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                    return true;
                }
            });

            // Expansion must follow setAdapter because the group count comes from the new adapter.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                relationsList.expandGroup(i);
            }
        }
    }

    /**
     * Shows the ad block when adInfo is present and otherwise hides its outer layout; a tap
     * reports a click statistic and opens the ad's URL scheme.
     */
    private void showAd() {
        if (adInfo != null) {
            adLayout = rootView.findViewById(R.id.ad_layout);
            adImage = (ImageView) rootView.findViewById(R.id.ad_image);

            adLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.VISIBLE);
            String imgUrl = adInfo.getImgUrl();
            ImageLoader.displayImage(activity, imgUrl, adImage, new ImageLoader.ImageCallback() {
                @Override
                public void onSuccess() {
                    // Once the bitmap is loaded, the image height follows the bitmap's aspect
                    // ratio over the screen width minus 20dp. At 1080px wide and density 3 the
                    // width is 1020, so a 600 by 200 bitmap gets a height of 1020 * 200 / 600 =
                    // 340, with integer division truncating.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) adImage.getDrawable();
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        int bmpWidth = bitmap.getWidth();
                        int bmpHeight = bitmap.getHeight();
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int displayWidth = dm.widthPixels - DisplayUtil.dip2px(activity, 20);
                        int displayHeight = displayWidth * bmpHeight / bmpWidth;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
                        params.height = displayHeight;
                        adImage.requestLayout();
                    }
                }

                @Override
                public void onError() {

                }
            });
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click report uses the same arguments as the impression report except the
                    // second, which is 2 instead of 1.
                    GameUtils.reportResourceStat(activity, 2, adInfo.getId(), 300, 1, null);
                    McLauncherUtil.handleUrlScheme((Context) activity, adInfo.getOrgUrl());
                }
            });
        } else {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the controller passed in and calls getController again; when one exists it repaints
     * the action button and size view for the current resource with this fragment's ticket id and
     * buy listener.
     */
    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (getController() != null)
            getController().refreshBuyButton(resource, actionButton, null, rootView.findViewById(R.id.size), false, getTicketEntityId(), getBuyListener());
    }
}
