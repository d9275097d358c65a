/*
 * Shows the detail page of one downloadable map resource inside MapDetailActivity. It loads the
 * resource either by resource id or by personal-work id, then fills in the images and video cover,
 * the author block, the lock notice, relations, recommendations, the ad and the bottom action
 * button. onActivityCreated binds the views and calls loadResource, whose success callbacks store
 * the result in the resource field and run bindAd, bindResourceInfo and bindRelations in that
 * order. The action button keeps its state in its view tag, where 0 means download, 1 means open
 * and 2 means no action. updateDownloadButton recomputes that tag after binding and each time the
 * download broadcast reaches the handler, and the wallet base class then adjusts the button
 * through onRefreshUi.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ClickableImageSpan;
import com.selbezo.app.widget.ScrollViewListView;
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
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.List;

public class ResourceDetailFragment extends MyWalletBuyableFragment {

    /**
     * A no-argument constructor used when the system recreates the fragment; both ids then stay 0
     * until onActivityCreated reads them back from the saved state.
     */
    public ResourceDetailFragment() {
    }

    /**
     * Sets both ids that loadResource chooses between; a positive resId wins, so workId is used
     * only when resId is 0 or negative.
     */
    public ResourceDetailFragment(long workId, long resId) {
        personalWorkId = workId;
        resourceId = resId;
    }

    private LinearLayout imageContainer;
    private HorizontalScrollView pagerLayout;
    private DetailsScrollView detailScrollView;
    private TextView detailInfo, createTime, lockText, authorName, authorInfo;
    private LinearLayout connectView;
    private List<ResourcesImages> resourceImages;
    /**
     * resourceId selects the plain resource endpoint and personalWorkId the personal-work
     * endpoint; both are written to the saved state so a recreated fragment reloads the same item.
     */
    private long resourceId, personalWorkId;
    private ExpandableListView relationsList;
    private ScrollViewListView tagList;
    private Button actionButton;
    private View adLayout;
    private ImageView adImage, actionGo;
    private LinearLayout encryptLayout;

    /**
     * Format strings for the action button; each takes one argument, the progress text such as
     * "42%".
     */
    private String downloadingText, retryText;
    /**
     * Non-null only between registration in onResume and unregisterDownloadReceiver, which lets
     * repeated unregister calls run without error.
     */
    private ResourceDownloadBrocast downloadReceiver;
    /**
     * The loaded resource; null until a load succeeds, and most binding methods and the handler
     * check it before touching the button.
     */
    private ResourceDetailEntity resource;
    /**
     * Either the expansion packages or the hot recommendations, whichever the response provided;
     * it feeds tagAdapter.
     */
    private List<ResourceDetailEntity> recommendList;
    private View actionLayout;
    /**
     * Created lazily in updateDownloadButton, and only on the install-type branch that looks
     * resources up in the local database.
     */
    private McResourcesDao resourceDao = null;
    private ResourceAdapter tagAdapter;

    /**
     * 广告信息
     */
    private AdInfo adInfo;

    private View rootView;
    private TextView recommendLabel;
    private MapDetailActivity mapActivity;

    /**
     * Height of the activity's top bar in pixels; 0 means it has not been measured yet.
     */
    private int topHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view becomes getView(), which onActivityCreated and the bind methods search
        // for their widgets.
        return inflater.inflate(R.layout.resource_detail_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageContainer = (LinearLayout) getView().findViewById(R.id.img_container);
        pagerLayout = (HorizontalScrollView) getView().findViewById(R.id.pager_layout);
        detailInfo = (TextView) getView().findViewById(R.id.detail_info);
        createTime = (TextView) getView().findViewById(R.id.create_time);
        lockText = (TextView) getView().findViewById(R.id.txt_lock);
        tagList = (ScrollViewListView) getView().findViewById(R.id.tag_list);
        actionButton = (Button) getView().findViewById(R.id.action);
        actionLayout = getView().findViewById(R.id.action_layout);
        authorName = (TextView) getView().findViewById(R.id.author_name);
        authorInfo = (TextView) getView().findViewById(R.id.author_info);

        actionGo = (ImageView) getView().findViewById(R.id.action_go);
        relationsList = (ExpandableListView) getView().findViewById(R.id.releations_list);
        encryptLayout = (LinearLayout) getView().findViewById(R.id.ly_encrypt);
        recommendLabel = (TextView) getView().findViewById(R.id.tuijian);
        actionGo.setOnClickListener(clickListener);
        detailScrollView = (DetailsScrollView) getView().findViewById(R.id.scrollview);
        connectView = (LinearLayout) getView().findViewById(R.id.connect);
        detailScrollView.setVisibility(View.GONE);
        actionButton.setOnClickListener(clickListener);
        // The fragment is only used inside MapDetailActivity; this cast fails with any other host
        // activity.
        mapActivity = (MapDetailActivity) getActivity();
        // Tapping a recommended item drops the download receiver before finishing this activity,
        // so the receiver is already gone when onPause runs and its null check skips a second
        // unregister.
        tagAdapter = new ResourceAdapter(mapActivity, R.layout.map_tag_list, 0, new ResourceAdapter.ItemClickListener() {

            @Override
            public void onItemClick() {

                unregisterDownloadReceiver();
                mapActivity.finish();
                StatisticsUtil.onEvent(mapActivity, "mc_map_related_recommend", null);
            }

        });
        tagList.setAdapter(tagAdapter);
        // Saved ids take precedence over the constructor values, because the default constructor
        // leaves them at 0 after recreation.
        if (savedInstanceState != null) {
            personalWorkId = savedInstanceState.getLong("personalWorkId");
            resourceId = savedInstanceState.getLong("resourceId");
        }

        // The root view spans the whole activity window, so bars owned by the activity, such as
        // the top bar and the title and size views, can be found from here.
        rootView = getView().getRootView();
        final RelativeLayout topView = (RelativeLayout) rootView.findViewById(R.id.top);
        // The listener stays attached, but the zero check means the height is passed to the scroll
        // view only once, on the first layout pass that reports a nonzero height; a pass that
        // still measures 0 just waits for the next one.
        topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (topHeight == 0) {
                    topHeight = topView.getHeight();
                    detailScrollView.setTopHeight(topHeight);
                }
            }
        });
        downloadingText = mapActivity.getResources().getString(R.string.btn_downloading);
        retryText = mapActivity.getResources().getString(R.string.btn_retry);
        // Starts loading only after every view is bound, because the callbacks use these fields
        // directly.
        loadResource();
    }

    /**
     * Chooses between an offline notice and one of the two loaders. With no network it hides the
     * content and shows the connection view. When both ids are 0 or negative nothing loads and no
     * loading indicator appears.
     */
    private void loadResource() {
        if (!NetToolUtil.isNetworkAvailable(mapActivity)) {
            detailScrollView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            connectView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) getView().findViewById(R.id.connnet_desc);
            textView.setText(mapActivity.getResources().getString(R.string.no_wifi));
            mapActivity.setTagLayoutVisible(false);
        } else {
            if (resourceId > 0) {
                loadResourceById();
            } else if (personalWorkId > 0) {
                loadPersonalWork();
            }
        }
    }

    /**
     * Requests one resource's detail and, on success, binds every section of the page. An empty
     * response shows the connection view instead of the content.
     */
    private void loadResourceById() {
        showLoading();
        ServiceRegistry.getStatsReporter().getResourceDetail("" + resourceId, new ValueCallback2<ResourceDetailRespone>() {
            @Override
            public boolean isCancelled() {
                // Lets the request layer drop the callback once the fragment is detached from its
                // activity.
                return !isAdded();
            }

            @Override
            public void onSuccess2(ResourceDetailRespone data) {
                // The check is repeated here because the fragment may detach between the
                // isCancelled check and delivery; every later line needs getView() and an attached
                // activity.
                if (!isAdded())
                    return;
                hideLoading();
                if (data == null || data.getResources() == null) {
                    actionLayout.setVisibility(View.GONE);
                    connectView.setVisibility(View.VISIBLE);
                    return;
                }
                mapActivity.setTagLayoutVisible(true);
                actionLayout.setVisibility(View.VISIBLE);
                detailScrollView.setVisibility(View.VISIBLE);
                resource = data.getResources();
                // Expansion packages, when present, replace the hot recommendations in the same
                // list, and the label above the list is switched to match.
                if (data.extPkgs != null && data.extPkgs.size() > 0) {
                    recommendLabel.setText(getString(R.string.resource_details_expand_package_title));
                    recommendList = data.extPkgs;
                } else {
                    recommendLabel.setText(getString(R.string.texture_about_hot));
                    recommendList = data.getRecommend();
                }
                adInfo = data.ads;
                if (adInfo != null) {
                    // Reports the ad once per successful load; the ad click handler in bindAd
                    // reports again with 2 as the second argument.
                    GameUtils.reportResourceStat(mapActivity, 1, adInfo.getId(), 300, 1, null);
                }
                bindAd();
                // The activity needs the resource before bindResourceInfo runs, since that method
                // asks the activity to bind author and reward data for the same resource.
                mapActivity.setResourceDetail(resource);
                bindResourceInfo();
                bindRelations(data.getReleations());

                // The recommendation block is hidden when the list is null or empty, so an empty
                // adapter never shows.
                if (recommendList != null && recommendList.size() > 0) {
                    getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                    tagAdapter.setItems(recommendList);
                    tagAdapter.notifyDataSetChanged();
                } else {
                    getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
                }
                // A positive encrypt type shows the encryption notice; this branch exists only for
                // the plain-resource endpoint.
                if (resource.getEncryptType() > 0) {
                    encryptLayout.setVisibility(View.VISIBLE);
                } else {
                    encryptLayout.setVisibility(View.GONE);
                }
                // Resets to the top because binding may change the content height after a previous
                // scroll.
                detailScrollView.scrollTo(0, 0);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded())
                    return;
                hideLoading();
                ToastUtil.showToast(mapActivity.getApplicationContext(), msg);
            }
        });
    }

    /**
     * Loads a user's personal work, converts it to the same ResourceDetailEntity shape and binds
     * it the same way as loadResourceById. It never shows expansion packages or the encryption
     * notice.
     */
    private void loadPersonalWork() {
        showLoading();
        ServiceRegistry.getImageLoader().getPersonalWorkDetail(personalWorkId, resourceId, new ValueCallback2<PersonalWorksResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(PersonalWorksResult data) {
                if (!isAdded())
                    return;
                hideLoading();
                if (data == null || data.items == null) {
                    actionLayout.setVisibility(View.GONE);
                    connectView.setVisibility(View.VISIBLE);
                    return;
                }
                mapActivity.setTagLayoutVisible(true);
                actionLayout.setVisibility(View.VISIBLE);
                detailScrollView.setVisibility(View.VISIBLE);
                resource = data.items.toResourceDetail();
                recommendList = data.recommend;
                adInfo = data.ads;
                if (adInfo != null) {
                    GameUtils.reportResourceStat(mapActivity, 1, adInfo.getId(), 300, 1, null);
                }
                bindAd();
                // Deletion is offered only if the server allows it, the work's author id equals
                // the signed-in user id, and a user is logged in; all three must hold.
                mapActivity.setCanDelete(data.items.canDelete && data.items.authorUserId == ((MyApplication) mapActivity.getApplication()).getSsoUserId() && ((MyApplication) mapActivity.getApplication()).isLoggedIn());
                mapActivity.setResourceDetail(resource);
                bindResourceInfo();
                bindRelations(data.releations);
                if (recommendList != null && recommendList.size() > 0) {
                    getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                    tagAdapter.setItems(recommendList);
                    tagAdapter.notifyDataSetChanged();
                } else {
                    getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
                }
                detailScrollView.scrollTo(0, 0);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded())
                    return;
                hideLoading();
                ToastUtil.showToast(mapActivity.getApplicationContext(), msg);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps both ids so the onActivityCreated restore branch can reload the same item after
        // recreation.
        outState.putLong("personalWorkId", personalWorkId);
        outState.putLong("resourceId", resourceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps a second onResume, without an onPause in between, from registering
        // a second receiver.
        if (downloadReceiver == null) {
            downloadReceiver = new ResourceDownloadBrocast(handler);
            mapActivity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_MAP"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadReceiver();
    }

    /**
     * Public so the recommendation click can drop the receiver before the activity finishes.
     * Android throws on unregistering a receiver that is not registered, and clearing the field is
     * what lets onPause and onDestroy call this again.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            mapActivity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    /**
     * Receives the download progress that ResourceDownloadBrocast forwards. arg1 carries the
     * result code, used both to pick a toast and to update the button.
     */
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int type = msg.arg1;
            msg.obj.toString();
            // Code 1 shows a success toast, 0 shows nothing, and any negative code shows a failure
            // toast; other positive codes only refresh the button.
            switch (type) {
                case 1:
                    // 下载成功
                    ToastUtil.showToast(mapActivity.getApplicationContext(), R.string.toast_download_success);
                    break;
                case 0:
                    break;
                default:
                    if (type < 0) {
                        ToastUtil.showToast(mapActivity.getApplicationContext(), R.string.toast_download_faild);
                    }
                    break;
            }

            // Progress may arrive before any load has succeeded, so the button is refreshed only
            // once resource is set.
            if (resource != null) {
                updateDownloadButton(type);
            }
        }
    };
    /**
     * Handles the bottom action button and the arrow icon next to it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            switch (id) {
                case R.id.action:
                    if (resource != null) {
                        int type;
                        // A button without a tag becomes -1, so it does nothing. The tags written
                        // in updateDownloadButton are Integers, so toString followed by valueOf
                        // gives back 0, 1 or 2. Tag 2, used while downloading or when the resource
                        // is locked, falls through both branches.
                        if (arg0.getTag() == null) {
                            type = -1;
                        } else {
                            type = Integer.valueOf(arg0.getTag().toString());
                        }
                        if (type == 0) {
                            StatisticsUtil.onEvent(mapActivity, "map_detail_download_onclick", null);
                            if (NetToolUtil.isNetworkAvailable(mapActivity)) {
                                // The author's user id goes along with the download, or -1 when
                                // the resource carries no user object.
                                McLauncherUtil.handleResourceDownload(resource, resource.getUserSimple() != null ? resource.getUserSimple().getUserId() : -1L, "mctools/map", mapActivity);
                            } else {
                                ToastUtil.showToast(mapActivity.getApplicationContext(), R.string.no_wifi);
                            }

                        } else if (type == 1) {
                            // Tag 1 means the resource is already installed, so the button
                            // launches the game rather than downloading.
                            GameUtils.startGameWithArgs(mapActivity, true);
                        }

                    }

                    break;
                case R.id.action_go:
                    mapActivity.triggerDefaultAction();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards the locked state to the host activity; the null check covers calls made before
     * onActivityCreated has set mapActivity.
     */
    private void onResourceLocked() {
        if (mapActivity != null) {
            mapActivity.onResourceLocked();
        }
    }

    /**
     * Fills the header, description, stats, images, version tag, button and author block from
     * resource, and does nothing while it is null. Most widgets are looked up on each call, some
     * through rootView, some through getView() and some through the activity.
     */
    public void bindResourceInfo() {
        if (resource != null) {
            LinearLayout propLayout = (LinearLayout) rootView.findViewById(R.id.prop_layout);
            ImageView officialFlag = (ImageView) rootView.findViewById(R.id.official_flag);
            TextView titleView = (TextView) rootView.findViewById(R.id.title_map);
            TextView commentView = (TextView) rootView.findViewById(R.id.comment);
            TextView sizeView = (TextView) rootView.findViewById(R.id.size);
            TextView sizeFavView = (TextView) rootView.findViewById(R.id.size_fav);

            // A null verify status counts the same as 8, and either one shows the flag. The
            // recommend field, compared as the string "1", picks which of the two badges is shown.
            if (resource.verifyStatus == null || resource.verifyStatus == 8) {
                if ("1".equals(resource.recommend)) {
                    officialFlag.setImageResource(R.drawable.res_new_recommend);
                } else {
                    officialFlag.setImageResource(R.drawable.res_new_record);
                }
                officialFlag.setVisibility(View.VISIBLE);
            } else {
                officialFlag.setVisibility(View.GONE);
            }
            ImageView corner = (ImageView) rootView.findViewById(R.id.corner_icon);
            // Only the first special label is used. Its icon is shown when it has a URL, and
            // otherwise the corner view is hidden.
            if (resource.texingLabel != null && corner != null && resource.texingLabel.size() > 0) {
                if (!StringUtil.isEmpty(resource.texingLabel.get(0).attributeIcon)) {
                    corner.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(mapActivity, resource.texingLabel.get(0).attributeIcon, corner);
                } else {
                    corner.setVisibility(View.GONE);
                }
            } else {
                corner.setVisibility(View.GONE);
            }

            titleView.setText(resource.getTitle());
            if (resource.getMcType() != null) {
                commentView.setText(resource.getMcType().getTypeName());
            }
            // Status 2 is the locked state: it shows the reason line, makes the activity react
            // through onResourceLocked, and later turns the button into the locked variant.
            bindLockStatus(lockText, resource.getStatus(), resource.statusOpinion);
            mapActivity.setSortType(resource.getStatus());
            if (resource.getStatus() == 2) {
                onResourceLocked();
            }
            detailInfo.setText(resource.getDescription());
            // The creation time is formatted with a dash date-time pattern and placed into a fixed
            // prefix text.
            createTime.setText(String.format("创建时间：%s", DateFormatUtils.formatWith(resource.getCreateTime(), DateFormatUtils.dateTimeDash)));
            refreshImages();
            sizeView.setVisibility(View.VISIBLE);
            // The download and favourite counts stay visible even without stats, and in that case
            // keep their layout text.
            if (resource.getStatDl() != null) {
                String sizeStr = "%1$s";
                sizeView.setText(GameUtils.formatCount(resource.getStatDl().getTotalCount(), sizeStr));
            }
            sizeFavView.setVisibility(View.VISIBLE);
            if (resource.getStatStore() != null) {
                String sizeStr = "%1$s";
                sizeFavView.setText(GameUtils.formatCount(resource.getStatStore().getTotalCount(), sizeStr));
            }
            // Builds a version badge in code and lets ToolUtils fill it from the server versions
            // and base type. A new view is appended to propLayout on each call.
            TextView versionTag = new TextView(mapActivity);
            versionTag.setTextColor(Color.parseColor("#ffffff"));
            versionTag.setTextSize(11);
            ToolUtils.bindServerVersions(resource.getVersions(), resource.getBaseTypeId(), versionTag);
            // If ToolUtils hides the badge, INVISIBLE is used instead of GONE so the badge keeps
            // its space in the row.
            if (versionTag.getVisibility() == View.GONE) {
                versionTag.setVisibility(View.INVISIBLE);
            }
            versionTag.setBackgroundResource(R.drawable.res_new_green_frame);
            versionTag.setPadding(DisplayUtil.dip2px(mapActivity, 5), DisplayUtil.dip2px(mapActivity, 1), DisplayUtil.dip2px(mapActivity, 5),
                    0);
            propLayout.addView(versionTag);
            // Sets the initial button state. Passing the downloading code means that, if a
            // download of this id is already tracked, the button shows its progress text rather
            // than retry.
            showDownloading();
            if (resource.getUserSimple() != null) {
                mapActivity.bindResource(resource.userSimple, resource);
                // The studio row appears only when the author belongs to a studio, and its icon is
                // loaded only if it has a URL.
                if (resource.getUserSimple().apiStudio != null) {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                    ImageView icon = (ImageView) getView().findViewById(R.id.workroom_head);
                    if (!StringUtil.isEmpty(resource.getUserSimple().apiStudio.iconUrl)) {
                        ImageLoader.displayImage(mapActivity, resource.getUserSimple().apiStudio.iconUrl, icon);
                    }
                    TextView name = (TextView) getView().findViewById(R.id.workroom_name);
                    name.setText(resource.getUserSimple().apiStudio.name);
                } else {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
                }
                // Reward info and user styling both depend on the author's id, so they happen only
                // in this branch, where userSimple is known to be non-null.
                mapActivity.loadRewardInfo(resource.getUserSimple().getUserId());
                UserIconHelper.applyUserStyle(mapActivity, authorName, resource.getUserSimple(),
                        resource.getUserSimple() != null && !TextUtils.isEmpty(resource.getUserSimple().permItemCodeStr), false, true, true, null);
                if (!StringUtil.isEmpty(resource.getUserSimple().getAvatarUrl())) {
                    mapActivity.findViewById(R.id.head).setVisibility(View.VISIBLE);
                    ImageLoader.displayWithPlaceholder(mapActivity, resource.getUserSimple().getAvatarUrl(), (ImageView) mapActivity.findViewById(R.id.head), null, new RoundedCornerTransform(0), null, null);
                }
                authorName.setText(resource.getUserSimple().getNickName());
                // An empty signature falls back to a default hint string.
                if (StringUtil.isEmpty(resource.getUserSimple().getSignature())) {
                    authorInfo.setText(getString(R.string.user_sign_default_tips));
                } else {
                    authorInfo.setText(resource.getUserSimple().getSignature());
                }
                // The verification badge needs both the authed flag and a non-empty badge URL.
                if (resource.getUserSimple().isAuthed() && !StringUtil.isEmpty(resource.getUserSimple().authTypeImgUrl)) {
                    ImageView renzhen = (ImageView) getView().findViewById(R.id.icon_renzhen);
                    renzhen.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(mapActivity, resource.getUserSimple().authTypeImgUrl, renzhen);
                }
                mapActivity.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                // The author row opens that user's home page; it is wired only when an author
                // object exists, and the else branch hides the head and arrow icons instead.
                mapActivity.findViewById(R.id.user_detail).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mapActivity, UserHomePageActivity.class);
                        intent.putExtra("userId", resource.getUserSimple().getUserId());
                        startActivity(intent);
                    }
                });
            } else {
                // Without a user object only the plain author name is shown, and the avatar, arrow
                // and studio row are hidden.
                authorName.setText(resource.getAuthorUserName());
                mapActivity.findViewById(R.id.head).setVisibility(View.GONE);
                mapActivity.findViewById(R.id.right_icon).setVisibility(View.GONE);
                getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing the downloading code tells updateDownloadButton to show "downloading" rather than
     * "retry" when this resource already has tracked progress.
     */
    public void showDownloading() {
        updateDownloadButton(ResourceDownloadTask.DownloadResultType.downloading.getCode());
    }

    /**
     * Sets the button text, background and tag from the download and install state. If
     * ToolUtils.idStateMap tracks the id, a download is in progress: a value of 42 shows as "42%"
     * inside the downloading text when type equals the downloading code, and inside the retry text
     * otherwise. If not, an installed copy shows "open" with tag 1, a locked resource shows the
     * lock text with tag 2, and any other resource shows "download" with its size and tag 0.
     */
    public void updateDownloadButton(int type) {
        if (resource == null) {
            return;
        }
        try {
            if (ToolUtils.idStateMap.containsKey(resource.getId())) {
                actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                if (type == ResourceDownloadTask.DownloadResultType.downloading.getCode()) {
                    actionButton.setText(String.format(downloadingText, String.valueOf(ToolUtils.idStateMap.get(resource.getId())) + "%"));
                    actionButton.setTag(2);
                } else {
                    actionButton.setText(String.format(retryText, String.valueOf(ToolUtils.idStateMap.get(resource.getId())) + "%"));
                    actionButton.setTag(2);
                }

            } else {
                boolean isInstall = false;
                // How installation is detected depends on the install type. One type checks the
                // local resource table for a row whose source matches that type; the other scans
                // the game's world list for a matching id.
                if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                    if (resourceDao == null)
                        resourceDao = new McResourcesDao(mapActivity);

                    com.selbezo.model.persistence.McResources dbResource = resourceDao.findById(resource.getId());

                    if (dbResource != null) {
                        if (dbResource.getFromWhere() == InstallGameTypeEnums.ChinaGame.getCode()) {
                            actionButton.setText(mapActivity.getResources().getString(R.string.btn_open));
                            actionButton.setTag(1);
                            actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);

                            isInstall = true;
                            // Tells the activity that the resource is on the device; this is set
                            // on both install paths.
                            mapActivity.hasDownloaded = true;
                        }
                    }
                } else {
                    List<WorldItem> listWorlds = GameInstallUtil.getWorldItems(mapActivity);
                    for (WorldItem worldItem : listWorlds) {
                        if (worldItem.getId() == resource.getId()) {
                            isInstall = true;

                            actionButton.setText(mapActivity.getResources().getString(R.string.btn_open));
                            actionButton.setTag(1);
                            actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);

                            mapActivity.hasDownloaded = true;
                            break;
                        }
                    }
                }
                if (!isInstall) {
                    if (resource.getStatus() == 2) {
                        actionButton.setText(R.string.btn_lock_download);
                        actionButton.setTag(2);
                        actionButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
                    } else {
                        // The label joins the download text and the formatted object size with two
                        // tab characters.
                        actionButton.setText(mapActivity.getResources().getString(R.string.btn_download) + "\t\t" + FileSizeFormatUtil.formatFileSizeString(mapActivity, resource.getObjectSize().toString()));
                        actionButton.setTag(0);
                        actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives the purchase controller the last word on the button, so the paid state can
        // override what was set above.
        this.onRefreshUi(getController());
    }

    /**
     * Rebuilds the horizontal gallery from resource, with the video cover first, if there is one,
     * followed by each image. Old children are removed first, so calling it again does not
     * duplicate entries. Needs resource to be non-null.
     */
    public void refreshImages() {
        imageContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mapActivity);
        if (resource.resourcesVideos != null && !StringUtil.isEmpty(resource.resourcesVideos.coverImage)) {
            View viner = inflater.inflate(R.layout.map_image, null);
            View playButton = viner.findViewById(R.id.img_video_play);
            playButton.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) viner.findViewById(R.id.imageView);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String vImage = resource.resourcesVideos.coverImage;
            // Cover paths that do not start with "http" are treated as relative and get the fixed
            // image host prepended.
            if (!vImage.startsWith("http")) {
                vImage = "http://img.resources.example" + vImage;
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only the first video item is played. One of its URLs is picked at random:
                    // with 3 URLs and a random value of 0.7 the index is (int) 2.1, which is 2, so
                    // the index is always between 0 and size - 1.
                    if (resource.resourcesVideos.items != null && resource.resourcesVideos.items.size() > 0) {
                        JsToJavaResponse.ClearItem clearItem = resource.resourcesVideos.items.get(0);
                        if (clearItem.getUrls() != null && clearItem.getUrls().size() > 0) {
                            final String url = clearItem.getUrls().get((int) (Math.random() * clearItem.getUrls().size()));
                            final String definition = clearItem.getDefinition();

                            // On a non-Wi-Fi connection playback waits for the user to confirm in
                            // a dialog; on Wi-Fi it starts at once.
                            if (!NetToolUtil.isWifiConnected(mapActivity)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mapActivity);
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
                }
            });

            try {
                // Images are loaded at a target height of 215 dp converted to pixels. A load
                // failure only prints the error and still adds the tile.
                ImageLoader.displayResizedFlagged(mapActivity, vImage, iv, DensityUtil.dip2px(mapActivity, 215), 0, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageContainer.addView(viner);
        }

        resourceImages = resource.getResourcesImages();
        if (resourceImages != null && resourceImages.size() > 0) {
            for (int i = 0; i < resourceImages.size(); i++) {
                View vinew = inflater.inflate(R.layout.map_image, null);
                final ImageView iv = (ImageView) vinew.findViewById(R.id.imageView);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageUrl = resourceImages.get(i).getSmallImageUrl();

                // The loop index is stored on the view and read back in the click handler, so each
                // tile opens the large-image viewer at its own position, passed as a string.
                iv.setTag(i);

                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mapActivity, ResourceDetailBigImageActivity.class);
                        // The whole image list is passed so the viewer can page through every
                        // image starting at the tapped one.
                        intent.putExtra("imageList", (java.io.Serializable) resourceImages);
                        intent.putExtra("position", iv.getTag().toString());
                        intent.putExtra("title", resource.getTitle());
                        intent.putExtra("rotate", 90);
                        startActivity(intent);
                    }
                });
                try {
                    ImageLoader.displayResizedFlagged(mapActivity, imageUrl, iv, DensityUtil.dip2px(mapActivity, 215), 0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                imageContainer.addView(vinew);
            }
        }
        // The gallery strip is hidden when neither a video cover nor any image produced a tile.
        if (imageContainer.getChildCount() == 0) {
            pagerLayout.setVisibility(View.GONE);
        } else {
            pagerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the definition label to a quality level and opens the player with the video id, the
     * chosen URL, the title and all video items.
     */
    private void playVideo(String videoUrl, String definition) {
        int qualitySeq = VideoQualityUtil.toQualityLevel(definition);
        VideoPlayingActivity.start(mapActivity, resource.resourcesVideos.vid, videoUrl, resource.getTitle(), qualitySeq, resource.resourcesVideos.items);
    }

    /**
     * Shows the related-resource groups, all expanded. A null or empty list leaves the list view
     * as it was.
     */
    public void bindRelations(List<ResourceRelationEntity> list) {
        if (list != null && list.size() > 0) {
            ResourceRelationAdapter adapter = new ResourceRelationAdapter(mapActivity, list);
            relationsList.setAdapter(adapter);
            relationsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                    return true;
                }
            });
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                relationsList.expandGroup(i);
            }

        }
    }

    /**
     * Shows the ad block when adInfo is set and hides it otherwise. The image height is scaled
     * once the bitmap loads, and a click reports the click and opens the ad's URL scheme.
     */
    private void bindAd() {
        if (adInfo != null) {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.VISIBLE);
            adLayout = rootView.findViewById(R.id.ad_layout);
            adImage = (ImageView) rootView.findViewById(R.id.ad_image);
            adLayout.setVisibility(View.VISIBLE);
            String imageUrl = adInfo.getImgUrl();

            ImageLoader.displayImage(mapActivity, imageUrl, adImage, new ImageLoader.ImageCallback() {

                @Override
                public void onSuccess() {
                    // Scales the image to the screen width minus 20 dp while keeping its aspect
                    // ratio. For example, on a 1080 px screen at density 3 the width is 1080 - 60
                    // = 1020, and a 600 x 200 bitmap becomes 200 * 1020 / 600 = 340 px high, using
                    // integer division.
                    Bitmap bitmap = ((BitmapDrawable) adImage.getDrawable()).getBitmap();
                    if (bitmap != null) {
                        int intrinsicWidth = bitmap.getWidth();
                        int intrinsicHeight = bitmap.getHeight();

                        DisplayMetrics dm = new DisplayMetrics();
                        mapActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int windowWidth = dm.widthPixels - DisplayUtil.dip2px(mapActivity, 20);
                        int windowHeight = (intrinsicHeight * windowWidth) / intrinsicWidth;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
                        layoutParams.height = windowHeight;
                        adImage.requestLayout();
                    }

                }

                @Override
                public void onError() {
                }

            });

            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    GameUtils.reportResourceStat(mapActivity, 2, adInfo.getId(), 300, 1, null);
                    McLauncherUtil.handleUrlScheme(mapActivity, adInfo.getOrgUrl());
                }
            });
        } else {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Static so other screens can render the same lock line. Only status 2 shows it, and a null
     * opinion becomes an empty reason.
     */
    public static void bindLockStatus(TextView textView, int status, String statusOpinion) {
        if (status == 2) {
            String value = String.format("  该资源已被锁定,原因:%s", statusOpinion == null ? "" : statusOpinion);
            SpannableString span = new SpannableString(value);
            ClickableImageSpan clickableImageSpan = new ClickableImageSpan(textView.getContext(), R.drawable.review_tips02);
            // The text starts with two spaces; the image span covers index 0 to 1, replacing the
            // first space with the tip icon and leaving the second as a gap before the text.
            span.setSpan(clickableImageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the wallet base class and at the end of updateDownloadButton. When a purchase
     * controller exists it redraws the buy state on the action button, using the size view and
     * ticket id. Without a controller the button stays as set.
     */
    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (getController() != null) {
            getController().refreshBuyButton(resource, actionButton, null,
                    rootView.findViewById(R.id.size), false, getTicketEntityId(), getBuyListener());
        }
    }
}
