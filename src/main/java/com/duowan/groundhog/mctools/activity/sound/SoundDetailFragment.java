/*
 * Shows the detail page for one downloadable sound resource and lets the user download or delete
 * it. onActivityCreated binds the views and, when the network is up, requests the detail with this
 * fragment as the callback. onSuccess2 or onFailure then fills the page or shows the connection
 * panel. Download progress comes in through a broadcast receiver that is registered while the
 * fragment is resumed and forwards to downloadHandler. Every path ends in updateDownloadButton,
 * which derives the button's label, tag and background from SoundCache, the local resource table
 * and the isDownload flag.
 */
package com.duowan.groundhog.mctools.activity.sound;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.comment.DetailsScrollView;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.sound.loader.SoundLoader;
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.sound.SoundCache;
import com.selbezo.model.entity.McResourceAttrsEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourceDetailRespone;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class SoundDetailFragment extends BaseLoadingFragment implements ValueCallback2<ResourceDetailRespone> {
    /**
     * Id of the resource to show; it is set by the two-argument constructor or restored from the
     * saved bundle.
     */
    private String detailId;
    /**
     * Set true by a finished-download message and false after a local delete; updateDownloadButton
     * treats it as downloaded even when no database row is found.
     */
    boolean isDownload;
    List<ResourceDetailEntity> recommendList;

    public SoundDetailFragment() {
    }

    /**
     * The system re-creates fragments through the no-argument constructor, so these values only
     * survive that through the bundle written in onSaveInstanceState.
     */
    public SoundDetailFragment(String detailId, boolean isDownload) {
        super();
        this.detailId = detailId;
        this.isDownload = isDownload;
    }

    private SoundDetailActivity activity;
    HorizontalScrollView pagerLayout;
    LinearLayout imageContainer;

    private TextView createTimeView;
    private TextView authorNameView;
    private TextView authorInfoView;

    DetailsScrollView scrollView;
    TextView detailInfo;
    TextView sizeView;

    Button actionButton;
    View actionLayout;
    ImageView actionGo;
    LinearLayout connectLayout;

    ResourceDetailEntity resourceDetail;

    ResourceDownloadBrocast downloadReceiver;

    /**
     * Largest height of the top bar seen so far; it is pushed into scrollView whenever it grows.
     */
    private int topHeight;
    private SoundLoader soundLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resource_detail_activity, null);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The values are saved only when an id is known, so a fragment that never got one saves
        // nothing.
        if (!StringUtil.isEmpty(detailId)) {
            bundle.putString("detailId", detailId);
            bundle.putBoolean("isDownload", isDownload);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (SoundDetailActivity) this.getActivity();
        imageContainer = (LinearLayout) getView().findViewById(R.id.img_container);
        pagerLayout = (HorizontalScrollView) getView().findViewById(R.id.pager_layout);
        detailInfo = (TextView) getView().findViewById(R.id.detail_info);
        createTimeView = (TextView) getView().findViewById(R.id.create_time);
        actionButton = (Button) getView().findViewById(R.id.action);
        sizeView = (TextView) getView().findViewById(R.id.size);
        authorNameView = (TextView) getView().findViewById(R.id.author_name);
        authorInfoView = (TextView) getView().findViewById(R.id.author_info);

        actionLayout = getView().findViewById(R.id.action_layout);
        actionGo = (ImageView) getView().findViewById(R.id.action_go);
        actionGo.setOnClickListener(clickListener);
        actionGo.setVisibility(View.GONE);

        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        scrollView = (DetailsScrollView) getView().findViewById(R.id.scrollview);
        actionButton.setOnClickListener(clickListener);
        getView().findViewById(R.id.ad_out_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.tuijian).setVisibility(View.GONE);
        // Restores only when the constructor left detailId empty, so an id passed in directly wins
        // over a saved one.
        if (savedInstanceState != null && StringUtil.isEmpty(detailId)) {
            detailId = savedInstanceState.getString("detailId");
            isDownload = savedInstanceState.getBoolean("isDownload");
        }
        // The DAO must exist before onResume calls updateDownloadButton and before the click
        // handler deletes rows.
        resourceStore = new McResourcesDao(activity);
        // Offline, the request is skipped and the page shows the connection panel with the
        // activity's actions disabled, so onSuccess2 and onFailure never run.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            scrollView.setVisibility(View.VISIBLE);
            showLoading();
            // Asynchronous; the result arrives in onSuccess2 or onFailure, and isCancelled lets
            // the reporter skip the callback once the fragment is detached.
            ServiceRegistry.getStatsReporter().getResourceDetail(detailId, this);
        } else {
            scrollView.setVisibility(View.GONE);
            activity.setActionsEnabled(false);
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.connnet_desc)).setText(activity.getResources().getString(R.string.no_wifi));
        }
        // The loader is created and loaded on both paths, whether or not the network is available.
        soundLoader = new SoundLoader(getActivity());
        soundLoader.load();
        rootView = getView().getRootView();
        final RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top);
        // Layout passes can report a smaller or zero height early on, so topHeight only grows. For
        // example, heights 0, 120 and 96 leave it at 120, and scrollView receives 120 once.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps the receiver from being registered twice if onResume runs again
        // without onPause clearing it.
        if (downloadReceiver == null) {
            downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
            activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_SOUND"));
        }
        // Refreshes the button after returning to the page, because a download may have progressed
        // or finished while paused; it does nothing until the detail has loaded.
        updateDownloadButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws on Android, so the field is
        // cleared after each unregister and checked first.
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where onPause did not already unregister; if it did, the field is null
        // and this is skipped.
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Local table of downloaded resources, queried for the button state and used for deletes.
     */
    private McResourcesDao resourceStore;
    // arg1: negative download failed (e.g. -11 md5 mismatch), 1 download finished
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.arg1;
            msg.obj.toString();
            // All negative codes fold into -1, so -11 and any other failure show the same toast. A
            // 1 marks the resource downloaded. Any other value, such as a progress update, only
            // refreshes the button.
            switch (state < 0 ? -1 : state) {
                case -1:
                    ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_faild));
                    break;
                case 1:
                    isDownload = true;
                    ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_success));

            }
            // Runs for every message, so progress updates also redraw the percentage that
            // updateDownloadButton reads from SoundCache.
            updateDownloadButton();

        }
    };
    private View rootView;

    /**
     * Dispatches the action button and the go-to-my-resources icon; any exception thrown in a
     * branch is caught and printed, so a failed click leaves the UI unchanged.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                int id = v.getId();
                switch (id) {
                    case R.id.action:
                        // The tag holds the button's current state, set by updateDownloadButton or
                        // by the delete branch below. The first literal leads to a download, the
                        // second to a delete, and any other tag, such as the in-progress one, does
                        // nothing.
                        String sign = actionButton.getTag().toString();
                        if (sign.equals("下载")) {
                            // Shows 0% at once, before the first progress broadcast arrives.
                            actionButton.setText(getResources().getString(R.string.btn_downloading, 0) + "%");
                            // The uploader's user id is passed when known, or -1 when the detail
                            // has no user. Files go under the mctools/sound folder.
                            ResourceDownloadTask task = new ResourceDownloadTask(resourceDetail, (resourceDetail.getUserSimple() != null ? resourceDetail.getUserSimple().getUserId() : -1L), "mctools/sound", resourceDetail.getAddress(), activity);
                            task.execute();
                        } else {
                            if (sign.equals("删除")) {
                                int rs = 0;
                                // deleteById returns the number of rows removed; the file and
                                // button are only touched when at least one row went.
                                rs = resourceStore.deleteById(resourceDetail.getId());
                                if (rs > 0) {
                                    File soundDir = new File(Environment.getExternalStorageDirectory(), "mctools/sound");
                                    // The file name is the resource title, so the path is checked
                                    // against the sound folder before anything is deleted
                                    // recursively.
                                    File soundFile = new File(Environment.getExternalStorageDirectory(), "mctools/sound" + File.separator + resourceDetail.getTitle());
                                    if (isInsideDir(soundDir, soundFile)) {
                                        FileUtils.deleteRecursively(soundFile);
                                    }
                                    isDownload = false;
                                    actionButton.setTag(getResources().getString(R.string.btn_download));
                                    // Puts the button back into the download state, with the
                                    // formatted size, the same way updateDownloadButton does for a
                                    // resource that is not downloaded.
                                    actionButton.setText(getResources().getString(R.string.btn_download) + "\t\t" + FileSizeFormatUtil.formatFileSizeString(activity, resourceDetail.getObjectSize().toString()));
                                    actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                                }
                            }
                        }
                        break;
                    case R.id.action_go:
                        StatisticsUtil.onEvent(activity, "resources_detail_myresources", null);
                        Intent intent = new Intent(activity, MyResourceActivity.class);
                        // Opens the resource list with type 4 and closes this detail page.
                        intent.putExtra("type", 4);
                        startActivity(intent);
                        activity.finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Compares canonical paths, so dot-dot segments and links are resolved first. With a dir of
     * /sdcard/mctools/sound, a title of ../x resolves outside it and gives false. The trailing
     * separator keeps a sibling like /sdcard/mctools/soundX from passing the prefix test. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fills every header, tag, author and share view from resourceDetail; it does nothing when no
     * detail has loaded. Each call appends new tag views to propLayout.
     */
    public void showDetail() {
        ShareEntity shareEntity = new ShareEntity();
        if (resourceDetail != null) {
            LinearLayout propLayout = (LinearLayout) rootView.findViewById(R.id.prop_layout);
            ImageView officialFlag = (ImageView) rootView.findViewById(R.id.official_flag);
            TextView titleView = (TextView) rootView.findViewById(R.id.title_map);
            TextView commentView = (TextView) rootView.findViewById(R.id.comment);
            TextView sizeTextView = (TextView) rootView.findViewById(R.id.size);
            TextView sizeFavView = (TextView) rootView.findViewById(R.id.size_fav);
            ImageView cornerIcon = (ImageView) rootView.findViewById(R.id.corner_icon);
            // The corner icon shows the first special label's icon only when the list exists, is
            // non-empty and that icon URL is non-empty; every other case hides it.
            if (resourceDetail.texingLabel != null && cornerIcon != null) {
                if (resourceDetail.texingLabel.size() > 0) {
                    if (!StringUtil.isEmpty(resourceDetail.texingLabel.get(0).attributeIcon)) {
                        cornerIcon.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(activity, resourceDetail.texingLabel.get(0).attributeIcon, cornerIcon);
                    } else {
                        cornerIcon.setVisibility(View.GONE);
                    }
                } else {
                    cornerIcon.setVisibility(View.GONE);
                }
            } else {
                cornerIcon.setVisibility(View.GONE);
            }
            // A null status or a status of 8 shows the flag, with the recommend image when
            // recommend is "1" and the other image otherwise.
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

            TextView tagView = new TextView(activity);
            tagView.setTextColor(Color.parseColor("#ffffff"));
            tagView.setTextSize(11);
            // The version binding may hide the view. A hidden tag is made INVISIBLE rather than
            // GONE, so it keeps its space in the row.
            ToolUtils.bindServerVersions(resourceDetail.getVersions(), resourceDetail.getBaseTypeId(), tagView);
            if (tagView.getVisibility() == View.GONE) {
                tagView.setVisibility(View.INVISIBLE);
            }
            tagView.setBackgroundResource(R.drawable.res_new_green_frame);
            tagView.setPadding(DisplayUtil.dip2px(activity, 5), DisplayUtil.dip2px(activity, 1), DisplayUtil.dip2px(activity, 5), 0);
            propLayout.addView(tagView);
            if (resourceDetail.wanfas != null && resourceDetail.wanfas.size() > 0) {

                // Each attribute gets its own green-framed label, 5dp to the right of the one
                // before it.
                for (final McResourceAttrsEntity attr : resourceDetail.wanfas) {
                    TextView wanfasView = new TextView(activity);
                    wanfasView.setTextColor(Color.parseColor("#ffffff"));
                    wanfasView.setTextSize(11);
                    wanfasView.setBackgroundResource(R.drawable.res_new_green_frame);
                    wanfasView.setPadding(DisplayUtil.dip2px(activity, 5), DisplayUtil.dip2px(activity, 1), DisplayUtil.dip2px(activity, 5), 0);
                    wanfasView.setText(attr.attributeName);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DisplayUtil.dip2px(activity, 5);
                    propLayout.addView(wanfasView, params);
                }
            }
            titleView.setText(resourceDetail.getTitle());

            String type = null;
            // Falls back to a fixed label when the resource has no type or an empty type name.
            type = resourceDetail.getMcType() == null ? null : resourceDetail.getMcType().getTypeName();
            if (!StringUtil.isEmpty(type)) {
                commentView.setText(type);
            } else {
                commentView.setText("音效");
            }

            if (resourceDetail.getDescription() != null) {
                detailInfo.setText(resourceDetail.getDescription());
            }

            if (resourceDetail.getStatDl() != null) {
                // The download count is left as it was when the detail has no stats object.
                sizeTextView.setText(GameUtils.formatDownloadCount(resourceDetail.getStatDl().getTotalCount()));
            }
            sizeFavView.setVisibility(View.GONE);// 收藏数
            createTimeView.setText(String.format("创建时间：%s", DateFormatUtils.formatWith(resourceDetail.getCreateTime(), DateFormatUtils.dateSlash)));
            shareEntity.setTitle(getResources().getString(R.string.label_share_texture_title) + resourceDetail.getTitle() + getResources().getString(R.string.texture_bar_title));
            // The share link is built from the resource id by ResourceDetailActivity, and the
            // share entity is handed to the activity for its share action.
            shareEntity.setTagUrl(ResourceDetailActivity.buildShareUrl(resourceDetail.getId()));
            shareEntity.setImgUrl(resourceDetail.getCoverImage());
            shareEntity.setContent(resourceDetail.getBriefDesc());
            activity.setShareEntity(shareEntity);
            showImages();
            // Called here because onResume may have run before the detail arrived and returned
            // early at that point.
            updateDownloadButton();

            // With a user record, the studio row appears only when the user has a studio, and the
            // avatar, badge and profile link appear only for an authed user with an avatar.
            // Without one, only the plain author name is shown.
            if (resourceDetail.getUserSimple() != null) {
                if (resourceDetail.getUserSimple().apiStudio != null) {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(resourceDetail.getUserSimple().apiStudio.iconUrl))
                        ImageLoader.displayAvatar(activity, resourceDetail.getUserSimple().apiStudio.iconUrl, (ImageView) getView().findViewById(R.id.workroom_head));
                    ((TextView) getView().findViewById(R.id.workroom_name)).setText(resourceDetail.getUserSimple().apiStudio.name);
                } else {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
                }
                UserIconHelper.applyUserStyle(activity, authorNameView, resourceDetail.getUserSimple(),
                        resourceDetail.userSimple != null && !TextUtils.isEmpty(resourceDetail.userSimple.permItemCodeStr), false, true, true, null);
                // Name and signature are only set here for authed users; for other users the name
                // comes from applyUserStyle above.
                if (resourceDetail.getUserSimple() != null && resourceDetail.getUserSimple().isAuthed()) {
                    if (!StringUtil.isEmpty(resourceDetail.getUserSimple().getAvatarUrl())) {
                        activity.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.head).setVisibility(View.VISIBLE);
                        if (resourceDetail.getUserSimple().isAuthed() && !StringUtil.isEmpty(resourceDetail.getUserSimple().authTypeImgUrl)) {
                            ImageView icon = (ImageView) getView().findViewById(R.id.icon_renzhen);
                            icon.setVisibility(View.VISIBLE);
                            ImageLoader.displayImage(activity, resourceDetail.getUserSimple().authTypeImgUrl, icon);
                        }
                        ImageLoader.displayAvatar(activity, resourceDetail.getUserSimple().getAvatarUrl(), (ImageView) activity.findViewById(R.id.head));
                        activity.findViewById(R.id.user_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, UserHomePageActivity.class);
                                // The user id is read when tapped, not when bound.
                                intent.putExtra("userId", resourceDetail.getUserSimple().getUserId());
                                startActivity(intent);
                            }
                        });
                    }

                    authorNameView.setText(resourceDetail.getUserSimple().getNickName());
                    if (StringUtil.isEmpty(resourceDetail.getUserSimple().getSignature())) {
                        authorInfoView.setText(getString(R.string.user_sign_default_tips));
                    } else {
                        authorInfoView.setText(resourceDetail.getUserSimple().getSignature());
                    }
                }


            } else {
                authorNameView.setText(resourceDetail.getAuthorUserName());
                activity.findViewById(R.id.head).setVisibility(View.GONE);
                activity.findViewById(R.id.right_icon).setVisibility(View.GONE);
                getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
            }

        }
    }


    /**
     * Three states, checked in order. An id in SoundCache means a download is running, so the
     * button shows its stored percent. Otherwise isDownload or an active database row means the
     * resource is downloaded, so the button offers delete and marks the activity as downloaded.
     * Anything else offers a download with the file size. Any exception, such as a null size, is
     * printed and leaves the button as it was.
     */
    public void updateDownloadButton() {
        try {
            if (resourceDetail == null)
                return;
            if (SoundCache.getInstance().contains(resourceDetail.getId())) {
                actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                Integer progress = SoundCache.getInstance().get(resourceDetail.getId());
                actionButton.setText(getResources().getString(R.string.btn_downloading, progress) + "%");
                // The tag for the running state is built with an empty argument, so it matches
                // neither literal in the click handler and taps do nothing while downloading.
                actionButton.setTag(getResources().getString(R.string.btn_downloading, ""));
            } else {
                McResources resource = resourceStore.findActiveById(resourceDetail.getId());
                if (isDownload || resource != null) {
                    activity.downloaded = true;
                    actionButton.setTag(getResources().getString(R.string.sound_delt));
                    actionButton.setText(getResources().getString(R.string.sound_delt));
                    actionButton.setBackgroundResource(R.drawable.bottom_btn_yellow);
                } else {
                    actionButton.setTag(getResources().getString(R.string.btn_download));
                    actionButton.setText(getResources().getString(R.string.btn_download) + "\t\t" + FileSizeFormatUtil.formatFileSizeString(activity, resourceDetail.getObjectSize().toString()));
                    actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the horizontal strip of thumbnails from resourceDetail, clearing old views first,
     * so repeated calls do not duplicate images.
     */
    public void showImages() {
        final List<ResourcesImages> images = resourceDetail.getResourcesImages();
        int length = images.size();
        if (length > 0) {
            pagerLayout.setVisibility(View.VISIBLE);
        }
        imageContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < images.size(); i++) {
            View layout = inflater.inflate(R.layout.map_image, null);
            final ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            String coverUrl = images.get(i).getSmallImageUrl();
            // The view's tag carries its index, which the click handler sends as the start
            // position of the full-size viewer.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ResourceDetailBigImageActivity.class);
                    // The viewer receives the whole list, the tapped index as a string, the title
                    // and a rotation of 90.
                    intent.putExtra("imageList", (Serializable) images);
                    intent.putExtra("position", imageView.getTag().toString());
                    intent.putExtra("title", resourceDetail.getTitle());
                    intent.putExtra("rotate", 90);
                    startActivity(intent);
                }
            });
            // A failure to load one thumbnail is caught, so the loop still adds the rest.
            try {
                ImageLoader.displayImage(activity, coverUrl, imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageContainer.addView(layout);
        }
        // An empty list hides the strip; a non-empty one was made visible before the loop.
        if (images.size() == 0) {
            pagerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isCancelled() {
        // Reports the request as cancelled once the fragment is no longer attached, so results for
        // a closed page can be skipped.
        return !this.isAdded();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // Loading is hidden before the attach check, so the spinner is cleared even when the view
        // is gone.
        hideLoading();
        if (!this.isAdded()) {
            return;
        }
        // A failed request shows the connection panel in place of the actions, as a missing
        // response does.
        actionLayout.setVisibility(View.GONE);
        connectLayout.setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.connnet_desc)).setText(errorMessage);
        ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
    }

    @Override
    public void onSuccess2(ResourceDetailRespone statusEntity) {
        hideLoading();
        if (!this.isAdded()) {
            return;
        }
        // This panel keeps whatever text it already has, unlike the failure path, which fills it
        // with the error message.
        if (statusEntity == null || statusEntity.getResources() == null) {
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
        } else {
            activity.setActionsEnabled(true);
            actionLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            // resourceDetail must be set before showDetail, which returns early without it.
            resourceDetail = statusEntity.getResources();
            recommendList = statusEntity.getRecommend();
            showDetail();
            getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
            // Scrolling resets after the views are filled, so the page opens at its top.
            scrollView.scrollTo(0, 0);
        }
    }
}
