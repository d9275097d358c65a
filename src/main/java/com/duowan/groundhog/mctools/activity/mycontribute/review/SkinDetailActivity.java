/*
 * Shows one skin awaiting community review and lets the user download it, apply it, open the game,
 * submit a pass or fail verdict, or report it. onCreate resolves the resource id, loads local
 * review titles and calls checkNetworkAndLoad, which leads to requestDetail and then
 * fillDetailViews; that method fills the page and calls refreshSkinPreview and
 * refreshActionButton. refreshActionButton sets the action button's tag, which clickListener reads
 * to choose an action, and sets hasDownloaded, which gates reviewing and reporting. Download
 * progress arrives through a broadcast receiver that lives from onResume to onPause and forwards
 * messages to downloadHandler. Reporting runs from the report dialog through uploadImagesAndReport
 * to reportResource.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.dialog.ReportResourceDialog;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinCtrlView;
import com.duowan.groundhog.mctools.activity.skin.SkinPreviewLauncher;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeReviewDetailsEntity;
import com.selbezo.model.entity.ContributeReviewDetailsResult;
import com.selbezo.model.entity.LocalRes2onlineRespone;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most view fields are bound once in onCreate; the detail-dependent state stays empty until
 * requestDetail succeeds.
 */
public class SkinDetailActivity extends BaseActionBarActivity {

    TextView sizeText;

    LinearLayout imgContainer;
    HorizontalScrollView pagerLayout;
    private Context context;

    TextView detailInfoText;
    Button actionButton;
    private SkinCtrlView skinCtrlView;

    /**
     * Resource id used for every server call and for the temp preview file name; onCreate resolves
     * it from several sources.
     */
    private String detailId;

    /**
     * True once this skin counts as downloaded: from the intent, saved state, a local review
     * record, or a successful download message. refreshActionButton uses it to pick between
     * applying and downloading.
     */
    private boolean isDownload;

    private TextView bottomTipsText;

    private TextView passCountText;

    private TextView noPassCountText;

    private TextView authorNameText;

    private TextView authorInfoText;

    private SkinManager skinManager;
    private ContributeReviewDetailsEntity detailEntity;

    /**
     * Review ids mapped to titles from the local review table, read once in onCreate;
     * fillDetailViews only checks whether the current id is a key.
     */
    private Map<Long, String> reviewTitles = new HashMap<Long, String>();
    /**
     * Last modification time of the local skin file, compared with the resource's create time to
     * decide whether a re-download is needed.
     */
    private long skinModifiedTime;

    ImageView actionGoView;
    /**
     * First image returned by the report image upload; reportResource sends its big-image URL, or
     * an empty string while it is null.
     */
    private ContributeImageItem reportImage;
    View actionLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contribute_review_detail_skin);
        context = this;

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        skinCtrlView = (SkinCtrlView) findViewById(R.id.skin_cover);
        // A tap opens the external 3D preview, but only after details have loaded, because
        // loadSkinPreview reads detailEntity directly.
        skinCtrlView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (detailEntity != null) {
                    loadSkinPreview(true);
                }
            }
        });
        imgContainer = (LinearLayout) findViewById(R.id.img_container);
        pagerLayout = (HorizontalScrollView) findViewById(R.id.pager_layout);
        detailInfoText = (TextView) findViewById(R.id.detail_info);
        actionButton = (Button) findViewById(R.id.action);
        sizeText = (TextView) findViewById(R.id.size);
        authorNameText = (TextView) findViewById(R.id.author_name);
        authorInfoText = (TextView) findViewById(R.id.author_info);

        actionLayout = findViewById(R.id.action_layout);
        actionGoView = (ImageView) findViewById(R.id.action_go);
        reviewButton = (Button) findViewById(R.id.action_review);
        bottomTipsText = (TextView) findViewById(R.id.bottom_tv);
        passCountText = (TextView) findViewById(R.id.pass);
        noPassCountText = (TextView) findViewById(R.id.no_pass);

        actionGoView.setOnClickListener(clickListener);
        reviewButton.setOnClickListener(clickListener);
        connectLayout = (LinearLayout) findViewById(R.id.connect);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        actionButton.setOnClickListener(clickListener);
        setTitleText(getResources().getString(R.string.res_review));

        // Any local review record for this id later makes fillDetailViews treat the skin as
        // downloaded.
        List<TBReview> reviews = new ReviewDao(context).findAll();
        reviewTitles.clear();
        if (reviews != null) {

            for (TBReview review : reviews) {
                reviewTitles.put(review.getId(), review.getTitle());
            }
        }
        isDownload = getIntent().getBooleanExtra("isDownload", false);
        detailId = getIntent().getStringExtra("detailId");
        // The id is taken from the "detailId" extra first, then from the "resourceId" query
        // parameter of the launch URI.
        if (StringUtil.isEmpty(detailId)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                detailId = uri.getQueryParameter("resourceId");
            }
        }
        // Saved state is used only when neither the intent nor the URI supplied an id. In that
        // case isDownload is also restored and replaces the intent's value.
        if (savedInstanceState != null && StringUtil.isEmpty(detailId)) {
            detailId = savedInstanceState.getString("detailId");
            isDownload = savedInstanceState.getBoolean("isDownload");
        }
        // A missing "statue" extra defaults to 0, so it takes the same branch as an explicit 0.
        boolean isFromMyContribute = getIntent().getIntExtra("statue", 0) == 0;
        if (isFromMyContribute) {
            hideReflashPoint();
        }

        skinManager = new SkinManager(this);
        // Settings must be loaded before refreshActionButton queries whether the skin is enabled
        // and selected.
        skinManager.loadSettings();
        setReportListener(clickListener);
        setRightIconBackground(R.drawable.share_icon);
        setRightIcon(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share entity stays null until fillDetailViews builds it, so this tap does
                // nothing before details load or for the early-return statuses.
                if(getShareEntity()!=null){
                    Intent it = new Intent(SkinDetailActivity.this,SharePlaformActivity.class);
                    it.putExtra("ShareEntity", getShareEntity());
                    startActivity(it);
                }
            }
        });
        appendReviewTip(bottomTipsText);
        // Runs last so that every view the loading path touches is already bound.
        checkNetworkAndLoad();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id is saved only when known; with no id there is nothing useful to restore.
        if (!StringUtil.isEmpty(detailId)) {
            outState.putString("detailId", detailId);
            outState.putBoolean("isDownload", isDownload);
        }
        super.onSaveInstanceState(outState);
    }

    private void checkNetworkAndLoad() {
        // When offline, the action bar is hidden and the connect panel is shown instead; nothing
        // retries from here.
        if (!NetToolUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.connnet_desc)).setText(context.getResources().getString(R.string.no_wifi));
        } else {
            showLoading();
            requestDetail();
        }
    }

    private void requestDetail() {
        // Both callbacks return early once the activity is finishing, and isCancelled reports the
        // same condition. A null result or null resources leaves the page unfilled but still hides
        // the spinner.
        ServiceRegistry.getDownloadManager().fetchReviewDetails(detailId, new ValueCallback2<ContributeReviewDetailsResult>() {
            @Override
            public void onSuccess2(ContributeReviewDetailsResult result) {
                if (isFinishing()) {
                    return;
                }
                if (result != null && result.resources != null) {
                    detailEntity = result.resources;
                    fillDetailViews();
                }
                hideLoading();
            }

            @Override
            public void onFailure(int error_code, String msg) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(context, msg);
                // On failure, cover_tips is revealed; fillDetailViews uses the same view for the
                // blocked review statuses.
                findViewById(R.id.cover_tips).setVisibility(View.VISIBLE);
                hideLoading();
            }

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
        });
    }

    private void showLoginTips() {
        McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "资源助审");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pauses and resumes the preview view in step with the activity lifecycle.
        if (skinCtrlView != null) {
            skinCtrlView.resume();
        }

        // The receiver is registered here and removed in onPause, so progress for
        // "PROGRESS_DOWNLOAD_SKIN" only arrives while the screen is visible. The null check
        // prevents registering twice.
        if (downloadReceiver == null) {
            downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
            context.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_SKIN"));
        }
        // Settings and the button are refreshed on every resume, so skin selection changes made
        // while the screen was hidden show up.
        skinManager.loadSettings();
        refreshActionButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (skinCtrlView != null) {
            skinCtrlView.pause();
        }
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Normally already null after onPause; the guard avoids unregistering twice.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (skinCtrlView != null) {
            // Releases the engine used by the embedded skin preview.
            skinCtrlView.releaseEngine();
        }
    }

    ResourceDownloadBrocast downloadReceiver;

    /**
     * Handles download broadcasts by msg.arg1: 1 for success, -1 for failure. Any other value only
     * re-renders the button, which reads the current percentage from ToolUtils.idCodeMap.
     */
    Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case 1: {
                    isDownload = true;
                    String executeParame = msg.obj != null ? msg.obj.toString() : "";
                    // The success payload is expected as three ';'-separated parts: id, an unused
                    // middle part, and file path. For example "123;x;/sdcard/a.png" selects skin
                    // 123 at "/sdcard/a.png".
                    String[] params = executeParame.split(";");
                    Long skinId = null;
                    String path = null;
                    if (params != null && params.length == 3) {
                        skinId = StringUtil.parseLongOrDefault(params[0], null);
                        path = params[2];
                    }
                    // If the parts are not exactly three or the id does not parse, no skin is
                    // selected, but the success toast is still shown.
                    if (skinId != null && path != null) {
                        skinManager.selectSkinForVersion(skinId, path);
                    }
                    ToastUtil.showToast(context, getResources().getString(R.string.toast_download_success));
                    break;
                }
                case -1: {
                    ToastUtil.showToast(context, getResources().getString(R.string.toast_download_faild));
                    break;
                }
            }
            refreshActionButton();
        }
    };

    /**
     * One listener serves the report area, the action button, the my-resources arrow and the
     * review button, dispatched by view id.
     */
    View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.report_layout:
                    reportSkin();
                    break;
                case R.id.action:
                    // The button tag, not its label, decides the action. The downloading tag
                    // matches none of these branches, so a tap on it does nothing.
                    if (actionButton.getTag() == null) {
                        break;
                    }
                    String btnTag = actionButton.getTag().toString();
                    if (btnTag.equals(getResources().getString(R.string.download_txt))) {
                        // The author id comes from the attached user, or -1 when there is none.
                        // Download and re-download start the same task.
                        ResourceDownloadTask downloader = new ResourceDownloadTask(detailEntity, detailEntity.user != null ? detailEntity.user.getUserId() : -1, "mctools/skin", detailEntity.getAddress(), SkinDetailActivity.this);
                        downloader.execute();
                    } else if (btnTag.equals("重新下载")) {
                        ResourceDownloadTask downloader = new ResourceDownloadTask(detailEntity, detailEntity.user != null ? detailEntity.user.getUserId() : -1, "mctools/skin", detailEntity.getAddress(), SkinDetailActivity.this);
                        downloader.execute();
                    } else if (btnTag.equals(getResources().getString(R.string.open_game))) {
                        GameUtils.startGameWithArgs(SkinDetailActivity.this, true);
                    } else if (btnTag.equals(getResources().getString(R.string.skin_set_current))) {
                        // The apply result code decides the next button state: a missing file
                        // falls back to download, success switches to opening the game, and an MD5
                        // mismatch only shows a damage toast.
                        Integer applyCode = skinManager.applySkin(detailEntity.getId(), detailEntity.getEncryptType(), detailEntity);
                        if (applyCode == SkinManager.RESULT_MISSING) {
                            ToastUtil.showToast(context.getApplicationContext(), context.getResources().getString(R.string.skin_tips_not_exist));
                            actionButton.setText(getResources().getString(R.string.btn_download));
                            actionButton.setTag(getResources().getString(R.string.btn_download));
                        } else if (applyCode == SkinManager.RESULT_APPLIED) {
                            actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
                            actionButton.setText(getResources().getString(R.string.open_game));
                            actionButton.setTag(getResources().getString(R.string.open_game));
                        } else if (applyCode == SkinManager.RESULT_MD5_MISMATCH) {
                            ToastUtil.showToast(context.getApplicationContext(), context.getResources().getString(R.string.resource_damage));
                        }
                    }
                    break;
                case R.id.action_go:
                    StatisticsUtil.onEvent(context,"resources_detail_myresources", null);
                    Intent intent = new Intent(context, MyResourceActivity.class);
                    intent.putExtra("type",2);
                    startActivity(intent);
                    break;
                case R.id.action_review:
                    // Resources with verifyStatus 8 cannot be reviewed. Otherwise a review
                    // requires login, and showReviewDialog applies further checks.
                    if (detailEntity != null && detailEntity.verifyStatus == 8) {
                        ToastUtil.showToast(context, getResources().getString(R.string.contribute_review_over_tips));
                    } else if (((MyApplication) getApplication()).isLoggedIn()) {
                        showReviewDialog();
                    } else {
                        showLoginTips();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    ShareEntity shareEntity = null;

    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    public void setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    /**
     * A new share entity is built each time. Everything below depends on detailEntity being set by
     * requestDetail.
     */
    public void fillDetailViews() {
        ShareEntity share = new ShareEntity();

        if (detailEntity == null) {
            return;
        }
        // A local review record for this id counts as a prior download, which changes the button
        // branch in refreshActionButton.
        if (reviewTitles.containsKey(detailEntity.getId())) {
            isDownload = true;
        }

        // For verifyStatus -1, 9 or 1, only cover_tips is shown. The title, share data, preview
        // and button are never filled.
        if (detailEntity.verifyStatus == -1 || detailEntity.verifyStatus == 9 || detailEntity.verifyStatus == 1) {
            findViewById(R.id.cover_tips).setVisibility(View.VISIBLE);
            return;
        } else if (detailEntity.verifyStatus == 8) {
            findViewById(R.id.review_tips).setVisibility(View.VISIBLE);
            updateReviewState(0, false);
            // The account service calls run on a worker thread, off the UI thread.
            ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    syncLocalResource();
                }
            });
        }
        TextView skinTitle = (TextView) findViewById(R.id.title_skin);
        TextView commentTextView = (TextView) findViewById(R.id.comment);
        TextView size = (TextView) findViewById(R.id.size);
        skinTitle.setText(detailEntity.getTitle());

        if (detailEntity.getMcType() != null) {
            commentTextView.setText(detailEntity.getMcType().getTypeName());
        } else {
            commentTextView.setText("");
        }

        detailInfoText.setText("皮肤介绍：\n" + detailEntity.getDescription());
        // The object size is converted with toString, so it must be non-null here.
        size.setText(FileSizeFormatUtil.formatFileSizeString(context, detailEntity.getObjectSize().toString()));

        share.setTitle(getResources().getString(R.string.label_share_texture_title)+detailEntity.getTitle()+getResources().getString(R.string.texture_bar_title));
        // The id replaces "{id}" in the share URL template; for example, id 42 fills in "42".
        String shareUrl = Constant.CONTRIBUTE_REVIEW_SHARE_URL.replace("{id}", "" + detailEntity.getId());
        share.setTagUrl(shareUrl);
        share.setImgUrl(detailEntity.getCoverImage());
        share.setContent(detailEntity.getDescription());
        setShareEntity(share);

        // The preview loads into the embedded view first; the button refresh then sets
        // hasDownloaded, which later gates review and report.
        refreshSkinPreview();
        refreshActionButton();

        if (detailEntity.user != null) {
            if(detailEntity.user.apiStudio !=null){
                findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(detailEntity.user.apiStudio.iconUrl)) {
                    ImageLoader.displayAvatar(context, detailEntity.user.apiStudio.iconUrl, (ImageView) findViewById(R.id.workroom_head));
                }
                ((TextView)findViewById(R.id.workroom_name)).setText(detailEntity.user.apiStudio.name);
            }else{
                findViewById(R.id.workroom_layout).setVisibility(View.GONE);
            }
            // The user is styled as highlighted only when permItemCodeStr is non-empty.
            UserIconHelper.applyUserStyle(
                    context,
                    authorNameText,
                    detailEntity.user,
                    (detailEntity.user != null && !TextUtils.isEmpty(detailEntity.user.permItemCodeStr)),
                    false, true, true, null);
            if (!StringUtil.isEmpty(detailEntity.user.getAvatarUrl())) {
                findViewById(R.id.head).setVisibility(View.VISIBLE);
                ImageLoader.displayAvatar(context, detailEntity.user.getAvatarUrl(), (ImageView) findViewById(R.id.head));
            }
            authorNameText.setText(detailEntity.user.getNickName());
            if (StringUtil.isEmpty(detailEntity.user.getSignature())) {
                authorInfoText.setText(getString(R.string.user_sign_default_tips));
            } else {
                authorInfoText.setText(detailEntity.user.getSignature());
            }

            // 用户认证标识
            if (!StringUtil.isEmpty(detailEntity.user.authTypeImgUrl)) {
                ImageView iconRZ = (ImageView) findViewById(R.id.icon_renzhen);
                iconRZ.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(context, detailEntity.user.authTypeImgUrl, iconRZ);
            }

            findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
            // The author row opens the author's home page using the id from detailEntity.user.
            findViewById(R.id.user_detail).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    intent.putExtra("userId", detailEntity.user.getUserId());
                    startActivity(intent);
                }
            });
        } else {
            // With no user object, only the formatted author name remains, and the avatar, arrow
            // and studio row are hidden.
            authorNameText.setText(String.format(context.getResources().getString(R.string.author), detailEntity.getAuthorUserName()));
            findViewById(R.id.head).setVisibility(View.GONE);
            findViewById(R.id.right_icon).setVisibility(View.GONE);
            findViewById(R.id.workroom_layout).setVisibility(View.GONE);
        }

        // A stored verify of 1 shows the pass state and 0 the fail state; null or -1 keeps the
        // state already set above.
        if (detailEntity.verify != null && detailEntity.verify != -1) {
            if (detailEntity.verify== 1) {
                updateReviewState(2, false);
            } else if (detailEntity.verify== 0) {
                updateReviewState(3, false);
            }
        }
    }

    /**
     * 加载皮肤到预览容器
     *
     * @param isShowIn3DPreviewApk true：开启显示在3D预览插件中,false:直接加载到3d容器显示
     */
    private void loadSkinPreview(final boolean isShowIn3DPreviewApk) {
        // The preview file is cached in a temp folder on external storage and named by detailId
        // plus .zip or .png. An existing file is reused without downloading again.
        final File skinPathParent = new File(Environment.getExternalStorageDirectory(), "mctools/skin_temp");
        if (!skinPathParent.exists()) {
            skinPathParent.mkdirs();
        }
        final File skinFile = detailEntity.isZipSkin() ? new File(skinPathParent, detailId + ".zip") : new File(skinPathParent, detailId + ".png");
        // A detailId containing path segments such as "../" could resolve outside the temp folder;
        // in that case nothing is loaded.
        if (!isInsideFolder(skinPathParent, skinFile)) {
            return;
        }
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Up to three attempts are made: the original URL, then two rewritten hosts. Each
                // retry happens only when the previous result allows it. The last failure's name
                // is shown as a toast on the UI thread.
                if (!skinFile.exists()) {
                    String url = detailEntity.isZipSkin() ? detailEntity.getSkinZipUrl() : detailEntity.getAddress();
                    //下载3次
                    NetToolUtil.DownloadResultType code = NetToolUtil.downloadFile(url, skinFile.getAbsolutePath(), null, null, context);
                    if (!code.equals(NetToolUtil.DownloadResultType.sucess)) {
                        if (code.getReTry()) {//再次下载
                            code = NetToolUtil.downloadFile(url.replace("primary.example", "mirror-one.example"), skinFile.getAbsolutePath(), null, null, context);
                        }
                        if (!code.equals(NetToolUtil.DownloadResultType.sucess)) {
                            if (code.getReTry()) {//再次下载
                                code = NetToolUtil.downloadFile(url.replace("primary.example", "mirror-two.example"), skinFile.getAbsolutePath(), null, null, context);
                            }
                            if (!code.equals(NetToolUtil.DownloadResultType.sucess)) {
                                final String errorInfo = code.getName();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(context, errorInfo);
                                    }
                                });
                            }
                        }
                    }
                }
                // The external preview launcher is called from this worker thread, while the
                // embedded view is loaded on the UI thread.
                if (isShowIn3DPreviewApk) {
                    try {
                        SkinPreviewLauncher.getInstance().openPreview(SkinDetailActivity.this, skinFile.getAbsolutePath(), null, R.drawable.cross, detailEntity.getEncryptType());
                        Log.d("SKIN", "SkinDetailActivity load3dPreview skin path:" + skinFile.getAbsolutePath());
                    } catch (Exception e) {
                        StatisticsUtil.onEvent(context, "skin_preview_exception/" + e.getMessage(), null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, "加载皮肤预览插件失败.");
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                skinCtrlView.load(skinFile.getAbsolutePath(), detailEntity.getEncryptType());
                            } catch (Exception e) {
                                ToastUtil.showToast(context, "加载皮肤预览插件失败.");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator is appended so a
     * sibling folder such as "skin_temp2" does not match the prefix "skin_temp". An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on a worker thread. It asks the account service to map this id to its online resource
     * entries, retrying once if the response is null, and saves each entry to the local resource
     * table with status 1. The review record is deleted only when at least one entry came back.
     */
    private void syncLocalResource() {
        McResourcesDao mrd = new McResourcesDao(context);
        ReviewDao reviewDao = new ReviewDao(context);
        LocalRes2onlineRespone response = null;
        Object[] args = new Object[]{
                "ids", String.valueOf(detailEntity.getId())
        };
        response = ServiceRegistry.getAccountService().fetchLocalToOnline(1, null, args);
        if (response == null) {
            response = ServiceRegistry.getAccountService().fetchLocalToOnline(1, null, args);
        }

        // 资源id同步成功后，写入本地资源
        if (response == null) {
            return;
        }
        if (response.getDataItems() != null
                && response.getDataItems().size() > 0) {
            List<ResourceDetailEntity> entitys = response.getDataItems();
            if (entitys != null && entitys.size() > 0) {

                for (ResourceDetailEntity item : entitys) {
                    if (item != null) {
                        // Copies the type name and encodes the version list into the fields the
                        // local table stores.
                        if (item.getMcType() != null) {
                            item.setTypeName(item.getMcType().getTypeName());
                        }
                        List<McServerVersion> versions = item.getVersions();
                        if (versions != null) {
                            item.setResVersion(AppUtil.encodeServerVersions(versions));
                        }
                        item.setStatus(1);
                        mrd.save(item);
                    }
                }
            }
            reviewDao.deleteById(detailEntity.getId());

        }
    }

    /**
     * Chooses the button state in priority order: downloading, selected as the current skin,
     * downloaded, or not downloaded. It then adjusts the review state from verify and
     * verifyStatus. The tag set here is what clickListener compares against.
     */
    public void refreshActionButton() {
        if (detailEntity == null) {
            return;
        }
        if (ToolUtils.idCodeMap.containsKey(detailEntity.getId())) {
            actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
            // The percentage comes from idCodeMap; for example 40 gives the downloading label
            // followed by "40%". The tag is built with an empty argument, so it stays the same
            // while progress changes.
            actionButton.setText(getResources().getString(R.string.btn_downloading, ToolUtils.idCodeMap.get(detailEntity.getId())) + "%");
            actionButton.setTag(getResources().getString(R.string.btn_downloading, ""));
        } else if (skinManager.isSkinEnabled() && skinManager.isSkinSelected(detailEntity.getId())) {
            actionButton.setTag(getResources().getString(R.string.open_game));
            actionButton.setText(getResources().getString(R.string.open_game));
            actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
            hasDownloaded = true;
            skinModifiedTime = skinManager.getSkinFileModified(detailEntity.getId());
            //如果皮肤文件更新时间小于资源最后修改时间
            if (detailEntity.getCreateTime() > skinModifiedTime) {
                ReviewDao rd = new ReviewDao(this);
                TBReview tbReview = rd.toReview(detailEntity);
                // Writes a local review record with verify -1, the value the review records use
                // for not downloaded.
                tbReview.verify = -1;
                rd.save(tbReview);
                hasDownloaded = false;
                actionButton.setText("重新下载");
                actionButton.setTag("重新下载");
                actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                findViewById(R.id.review_top_tips).setVisibility(View.VISIBLE);
                updateReviewState(0, false);
            } else {
                hasDownloaded = true;
                //未更新
                findViewById(R.id.review_top_tips).setVisibility(View.GONE);
                updateReviewState(1, false);
            }
        } else if (isDownload) {
            skinModifiedTime = skinManager.getSkinFileModified(detailEntity.getId());
            if (detailEntity.getCreateTime() > skinModifiedTime) {
                ReviewDao rd = new ReviewDao(this);
                TBReview tbReview = rd.toReview(detailEntity);
                tbReview.verify = -1;
                rd.save(tbReview);
                hasDownloaded = false;
                actionButton.setText("重新下载");
                actionButton.setTag("重新下载");
                actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                findViewById(R.id.review_top_tips).setVisibility(View.VISIBLE);
                updateReviewState(0, false);
            } else {
                actionButton.setTag(getResources().getString(R.string.skin_set_current));
                actionButton.setText(getResources().getString(R.string.skin_set_current));
                actionButton.setBackgroundResource(R.drawable.bottom_btn_yellow);
                hasDownloaded = true;
                updateReviewState(1, false);
            }
        } else {
            updateReviewState(0, false);
            actionButton.setTag(getResources().getString(R.string.btn_download));
            actionButton.setText(getResources().getString(R.string.btn_download));
            actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
        }

        if (detailEntity.verify != null && detailEntity.verify != -1) {
            if (detailEntity.verify== 1) {
                updateReviewState(2, false);
            } else if (detailEntity.verify== 0) {
                updateReviewState(3, false);
            }
        }

        // Runs last, so status 8 always ends with the grey review state, overriding the verify
        // branch above.
        if (detailEntity.verifyStatus == 8) {
            updateReviewState(0, false);
        }
    }

    public void refreshSkinPreview() {
        loadSkinPreview(false);
    }

    /**
     * Tracks the review button's state: -1 before the first update, then 0 grey, 1 active, 2
     * passed, 3 failed. showReviewDialog refuses states 2 and 3.
     */
    private int reviewState = -1;

    @Override
    public void showLoading() {
        // The spinner animation starts only when the loading view exists in this layout.
        View loadingView = findViewById(R.id.loading);
        ImageView imageView = (ImageView) findViewById(R.id.img);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            Animation loadingAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.round_loading);
            LinearInterpolator lir = new LinearInterpolator();
            loadingAnimation.setInterpolator(lir);
            imageView.startAnimation(loadingAnimation);
        }
    }

    @Override
    public void hideLoading() {
        View loadingView = findViewById(R.id.loading);
        ImageView imageView = (ImageView) findViewById(R.id.img);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            imageView.clearAnimation();
        }

    }

    private void appendReviewTip(TextView bottomTextView) {
        if (bottomTextView == null) {
            return;
        }
        // Sets the lead text, then appends the trailing text as a single clickable span covering
        // its whole length.
        String beforeStr = getResources().getString(R.string.contribute_review_bottom_tips_1);
        bottomTextView.setText(beforeStr);

        String endTxt = getResources().getString(R.string.contribute_review_bottom_tips_1_ends);
        SpannableString spannableString = new SpannableString(endTxt);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#80c26a"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                McLauncherUtil.handleUrlScheme(context, "selbezo://2/98587");
            }
        };
        spannableString.setSpan(clickableSpan, 0, endTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomTextView.setHighlightColor(Color.TRANSPARENT); // 防止点击后 透明色，默认是灰色
        bottomTextView.append(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would receive no taps.
        bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());// 开始响应点击事件
    }


    /**
     * Set only by refreshActionButton. It must be true before a review can be submitted or a
     * resource reported.
     */
    public boolean hasDownloaded = false;

    private void submitReview(final boolean isPass) {
        if (hasDownloaded) {
            // Sends 1 for pass and 0 for fail. On success it saves the verdict locally, bumps the
            // matching counter, marks the id in ReviewCache, and returns RESULT_OK with a "verify"
            // boolean to the caller.
            ServiceRegistry.getDownloadManager().fetchThemeExtra(detailId, isPass ? 1 : 0, new ValueCallback2<JSONObject>() {
                @Override
                public void onSuccess2(JSONObject json) {
                    if (isFinishing()) {
                        return;
                    }
                    ReviewDao rd = new ReviewDao(SkinDetailActivity.this);
                    TBReview tbreview = rd.toReview(detailEntity);
                    tbreview.verify = isPass ? 1 : 0;//保存助审结果-1：未下载；1：通过；0：不通过；
                    rd.save(tbreview);
                    ToastUtil.showToast(context, "审核成功！");
                    if (isPass) {
                        updateReviewState(2, true);
                    } else {
                        updateReviewState(3, true);
                    }
                    ReviewCache.getInstance().addReviewedId(detailEntity.getId().longValue());
                    Intent resultData = new Intent();
                    resultData.putExtra("verify", isPass);
                    setResult(Activity.RESULT_OK, resultData);
                }

                @Override
                public void onFailure(int error_code, String msg) {
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtil.showToast(context, msg);
                }

                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }
            });

        } else {
            ToastUtil.showToast(context, "请先下载资源！");
        }
    }


    /**
     * Counts always come from detailEntity. With isIncrease, only the chosen side is shown one
     * higher: approvedCounts 5 displays 6. A later call without isIncrease shows 5 again, because
     * the entity is not changed.
     */
    private void updateReviewState(int status, boolean isIncrease) {
        reviewState = status;
        int passNum = 0;
        int noPassNum = 0;
        if (detailEntity != null) {
            passNum = detailEntity.approvedCounts;
            noPassNum = detailEntity.unapprovedCounts;
        }
        if (isIncrease) {
            if (status == 2) {
                passCountText.setText(GameUtils.formatCount(++passNum, "%1$s"));
            } else if (status == 3) {
                noPassCountText.setText(GameUtils.formatCount(++noPassNum, "%1$s"));
            }
        } else {
            passCountText.setText(GameUtils.formatCount(passNum, "%1$s"));
            noPassCountText.setText(GameUtils.formatCount(noPassNum, "%1$s"));
        }
        switch (status) {
            case 0:
                reviewButton.setBackgroundResource(R.drawable.contribute_review_button_glay);
                reviewButton.setTextColor(Color.parseColor("#ffffff"));
                reviewButton.setText(getResources().getString(R.string.contribute_review_text));
                reviewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1:
                reviewButton.setBackgroundResource(R.drawable.contribute_review_button_normal);
                reviewButton.setTextColor(Color.parseColor("#ffffff"));
                reviewButton.setText(getResources().getString(R.string.contribute_review_text));
                reviewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 2://通过
                reviewButton.setBackgroundResource(R.drawable.contribute_review_button_glay);
                reviewButton.setTextColor(Color.parseColor("#ffffff"));
                reviewButton.setText("通过");
                reviewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_pass, 0, 0, 0);
                // The pass and fail states add a left icon and 20dp of horizontal padding.
                reviewButton.setPadding(DisplayUtil.dip2px(context, 20), 0, DisplayUtil.dip2px(context, 20), 0);
                break;
            case 3://不通过
                reviewButton.setBackgroundResource(R.drawable.contribute_review_button_glay);
                reviewButton.setTextColor(Color.parseColor("#ffffff"));
                reviewButton.setText("不通过");
                reviewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_no_pass, 0, 0, 0);
                reviewButton.setPadding(DisplayUtil.dip2px(context, 20), 0, DisplayUtil.dip2px(context, 20), 0);
                break;
            default:
                break;
        }
    }

    Button reviewButton;
    LinearLayout connectLayout;
    ScrollView scrollView;


    private void showReviewDialog() {
        // Checks run in this order: a review already shown as done, then an unreviewed resource
        // that has not been downloaded, then a stored verdict of 0 or 1. Only if none apply does
        // the dialog open.
        if (reviewState == 2 || reviewState == 3) {
            ToastUtil.showToast(context, "您已经助审过了");
            return;
        } else if (detailEntity != null && (detailEntity.verify == null || detailEntity.verify == -1)) {
            if (!hasDownloaded) {
                ToastUtil.showToast(context, "请先下载试玩后审核");
                return;
            }
        } else if (detailEntity != null && (detailEntity.verify== 0 || detailEntity.verify== 1)) {
            ToastUtil.showToast(context, "您已经助审过了");
            return;
        }
        LayoutInflater ll = LayoutInflater.from(this);
        View popView = ll.inflate(R.layout.dialog_contribute_skin_review, null);
        // The dialog is shown before its buttons are wired. Either choice starts the asynchronous
        // submit and closes the dialog right away.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(popView).show();
        dialog.setCanceledOnTouchOutside(true);

        View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pass_bt:
                        submitReview(true);
                        break;
                    case R.id.no_pass_bt:
                        submitReview(false);
                        break;
                }
                dialog.dismiss();
            }
        };
        popView.findViewById(R.id.pass_bt).setOnClickListener(dialogListener);
        popView.findViewById(R.id.no_pass_bt).setOnClickListener(dialogListener);
    }

    private ReportResourceDialog reportDialog;

    /**
     * 举报资源
     */
    private void reportSkin() {
        // Reporting needs network, a downloaded skin and login, checked in that order, each with
        // its own message.
        if (NetToolUtil.isNetworkAvailable(context)) {
            if (hasDownloaded) {//必须下载才能举报资源

                if (((MyApplication) context.getApplicationContext()).isLoggedIn()) {
                    // The report dialog appears only after this server call succeeds. It is
                    // created once with reportListener and reused on later reports.
                    ServiceRegistry.getDownloadManager().removeContribute(detailId, new ValueCallback2<JSONObject>() {
                        @Override
                        public void onSuccess2(JSONObject json) {
                            if (isFinishing()) {
                                return;
                            }

                            if (reportDialog == null) {
                                reportDialog = new ReportResourceDialog(SkinDetailActivity.this, context, reportListener);
                            }
                            reportDialog.show();
                        }

                        @Override
                        public void onFailure(int error_code, String msg) {
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtil.showToast(context, msg);
                        }

                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }
                    });
                } else {
                    showLoginTips();
                }
            } else {
                ToastUtil.showToast(context, context.getResources().getString(R.string.public_has_not_download_res_report));
            }
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.comment_check_network));
        }
    }


    /**
     * 举报资源（点击举报弹框的确定按钮后调用）
     */
    private void reportResource(String text, int reportType) {
        // A blank reason or missing network stops the report before any request is sent.
        if (StringUtil.isEmpty(text)) {
            ToastUtil.showToast(this, "请输入举报理由");
            return;
        }
        //先检查网络
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.connect_net));
            return;
        }

        String imgUrl = "";
        if (reportImage != null) {
            imgUrl = reportImage.getBigImageUrl();
        }
        // On success, the report is stored locally as a fail verdict (verify 0), the fail count
        // shows one higher, and the caller receives RESULT_OK with verify false.
        ServiceRegistry.getDownloadManager().fetchContributeInfo(detailId, imgUrl, text, reportType, new ValueCallback2<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(getApplicationContext(), "举报成功，盒子君稍后核实！");

                ReviewDao rd = new ReviewDao(SkinDetailActivity.this);
                TBReview tbreview = rd.toReview(detailEntity);
                tbreview.verify = 0;//保存助审结果-1：未下载；1：通过；0：不通过；
                rd.save(tbreview);
                updateReviewState(3, true);
                ReviewCache.getInstance().addReviewedId(detailEntity.getId().longValue());
                Intent resultData = new Intent();
                resultData.putExtra("verify", false);
                setResult(Activity.RESULT_OK, resultData);
            }

            @Override
            public void onFailure(int error_code, String msg) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(getApplicationContext(), msg);
            }

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
        });
    }


    /**
     * Called when the report dialog is confirmed, with the chosen image path, reason text and
     * report type. The image is uploaded first.
     */
    ReportResourceDialog.OnReportListener reportListener = new ReportResourceDialog.OnReportListener() {
        @Override
        public void onReport(String path, String text, int reportType) {
            ToastUtil.showToast(context, "正在举报...");
            uploadImagesAndReport("https://upload.example", path, text, reportType);
        }
    };

    private void uploadImagesAndReport(String queryHost, String imagePath, final String text, final int reportType) {
        if (context == null) {
            return;
        }

        // Request headers, token and SSO user id come from the application object; the resource
        // type and id fields are sent empty.
        Map<String, String> rge = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        String resType = "";
        String resId = "";
        ServiceRegistry.getDownloadManager().uploadImages(queryHost, rge, token, userId, resType, resId, imagePath, null,
                "/pub/app/uploadImages", new ValueCallback2<ContributeUploadImagesResult>() {

                    @Override
                    public void onSuccess2(ContributeUploadImagesResult t) {
                        if (isFinishing()) {
                            return;
                        }
                        // The report is sent only when the upload returns at least one item; the
                        // first item becomes reportImage, which reportResource reads.
                        if (t != null && t.getDataItems().size() > 0) {
                            reportImage = t.getDataItems().get(0);
                            reportResource(text, reportType);
                        }
                    }

                    @Override
                    public void onFailure(int errorcode, String message) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(context, message);
                    }

                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Photos picked for the report arrive as the "filelist" bundle and go to the report dialog
        // only while it is showing.
        if (intent == null) {
            return;
        }
        if (reportDialog.isShowing()) {
            reportDialog.onPhotosChosen(intent.getBundleExtra("filelist"));
        }
    }
}
