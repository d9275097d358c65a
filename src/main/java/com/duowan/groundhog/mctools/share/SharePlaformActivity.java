/*
 * Shows share buttons for one piece of content and sends each click to QQ, Qzone, WeChat, the
 * clipboard or a comment post. The content arrives either as a serialized ShareEntity or as loose
 * title/content/url/icon_url extras. reqType 5 switches the QQ, Qzone and WeChat paths to the
 * local image file at shareFilePath, and it also fills imagePaths for the comment path. WeChat
 * messages are built on an executor thread, QQ results come back through onActivityResult, and
 * Weibo responses come back through onNewIntent, while finishHandler closes the activity from any
 * thread. The comment path runs checkCanComment, then uploadImages when imagePaths is non-empty,
 * then submitComment, and each step is started from the previous step's success callback.
 */
package com.duowan.groundhog.mctools.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.community.CommentId;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.Logger2;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse in onNewIntent can hand Weibo
 * share outcomes back to onResponse.
 */
public class SharePlaformActivity extends Activity implements IWeiboHandler.Response {

    private TextView qqButton, qqZoneButton, wechatButton, wxCircleButton, copyLinkButton, directLiveButton;
    private ImageView thumbnailView;
    private ShareEntity shareEntity;
    private UMSocialService socialService;
    private IWeiboShareAPI weiboShareApi;
    /**
     * Created lazily on the first QQ or Qzone click and reused for later clicks.
     */
    private Tencent tencent;

    private int reqType;//分享类型，5 为录屏图片分享
    private String shareFilePath;//分享的图片文件
    private String postContent;//分享图片时 评论内容
    private TextLoadingDialog loadingDialog;
    /**
     * Filled by a successful uploadImages and sent by submitComment; cleared after a successful
     * publish.
     */
    private List<ContributeImageItem> imageItems;
    private PostCanComment postCanComment;
    /**
     * postId is set only when reqType is 5 and stays 0 otherwise; nothing in this class assigns
     * targetId, so submitComment passes 0.
     */
    private long postId, targetId;
    /**
     * Self-reference set early in onCreate; the network callbacks check it for null before
     * touching the UI.
     */
    private SharePlaformActivity activity;
    private final String logTag = "ShareActivity";

    public final int firstRequestCode = 110, secondRequestCode = 120;

    /**
     * Holds shareFilePath when reqType is 5 and is otherwise empty, which makes checkCanComment go
     * straight to submitComment.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_platform_dialog);
        this.activity = this;
        // A serialized ShareEntity extra takes priority, and the loose extras are read only when
        // it is absent.
        shareEntity = (ShareEntity) this.getIntent().getSerializableExtra("ShareEntity");

        if (shareEntity == null) {
            shareEntity = new ShareEntity();

            Bundle b = this.getIntent().getExtras();
            if (b != null) {
                String title = b.getString("title");
                String content = b.getString("content");
                String url = b.getString("url");
                String imgUrl = b.getString("icon_url");
                shareEntity.setTitle(title);
                shareEntity.setContent(content);
                shareEntity.setTagUrl(url);
                shareEntity.setImgUrl(imgUrl);
                Log.e("mctools share", "title:" + title + "content:" + content + "url:" + url);
            } else {
                // With no extras at all, the toast is shown but the activity carries on with the
                // freshly created ShareEntity.
                Toast.makeText(this, "传入参数不能为空", Toast.LENGTH_SHORT).show();
            }

        }

        qqButton = (TextView) findViewById(R.id.share_qq);
        qqZoneButton = (TextView) findViewById(R.id.share_qqzone);
        wechatButton = (TextView) findViewById(R.id.share_wechat);
        wxCircleButton = (TextView) findViewById(R.id.share_wxcircle);
        copyLinkButton = (TextView) findViewById(R.id.share_copy_link);
        directLiveButton = (TextView) findViewById(R.id.direct_live);
        qqButton.setOnClickListener(clickListener);
        qqZoneButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);
        wxCircleButton.setOnClickListener(clickListener);
        copyLinkButton.setOnClickListener(clickListener);
        directLiveButton.setOnClickListener(clickListener);

        thumbnailView = new ImageView(activity);
        // Only http URLs are loaded here; local paths are decoded later by shareToWeChat or passed
        // to QQ as imageLocalUrl.
        if(shareEntity!=null&&shareEntity.getImgUrl()!=null && shareEntity.getImgUrl().startsWith("http")){
            ImageLoader.displayImage(activity, shareEntity.getImgUrl(), thumbnailView);
        }

        // Provides the UMeng SSO handlers that onActivityResult looks up by request code.
        socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");//初始化新浪微博分享
        // Registration must follow createWeiboAPI and come before onNewIntent passes intents to
        // weiboShareApi.
        weiboShareApi.registerApp();

        // Defaults to 1 when the extra is missing; in this class only the value 5 changes
        // behaviour.
        reqType = this.getIntent().getIntExtra("reqType", 1);
        if(reqType==5){
            postId = Constant.GAME_LIVE_POSTID;
            shareFilePath = this.getIntent().getStringExtra("shareFile");
            postContent = this.getIntent().getStringExtra("mPostContent");
            // Recording shares use a second circle button: the original is hidden, and
            // wxCircleButton is rebound to share_wxcircle2, which the click switch treats the same
            // as share_wxcircle. Copy-link and Qzone are hidden for image shares.
            findViewById(R.id.share_wxcircle).setVisibility(View.GONE);
            wxCircleButton = (TextView) findViewById(R.id.share_wxcircle2);
            wxCircleButton.setVisibility(View.VISIBLE);
            wxCircleButton.setOnClickListener(clickListener);
            copyLinkButton.setVisibility(View.GONE);
            qqZoneButton.setVisibility(View.GONE);

            imagePaths.add(shareFilePath);
        }
        // Reports an app start to the UMeng push agent every time the activity is created.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.log(logTag, "come into onNewIntent");
        // Gives the new intent to the Weibo SDK, which reports the share result to onResponse with
        // this activity as the handler.
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded to the Tencent SDK, which then calls
        // qqListener.
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        // Every result is also offered to the UMeng SSO handler registered for its request code; a
        // null handler means no handler exists for that code.
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        Logger2.log(logTag, "come into MapDetailResourceActivity->onResponse error:" + response.errCode);
        // errCode 0, 1 and 2 map to success, cancel and failure toasts. Only success and failure
        // record a statistics event, and any other code is ignored.
        switch (response.errCode) {
            case 0: {
                ToastUtil.showToast(this, getResources().getString(R.string.weibosdk_share_success));

                StatisticsUtil.onEvent(activity, "share_success", null);
                break;
            }
            case 1: {
                ToastUtil.showToast(this, getResources().getString(R.string.weibosdk_share_canceled));
                break;
            }
            case 2: {
                ToastUtil.showToast(this, getResources().getString(R.string.weibosdk_share_failed));
                StatisticsUtil.onEvent(activity, "share_faild", null);
                break;
            }
        }
    }

    /**
     * Starts the comment chain: it shows the dialog, asks the cache store whether postId accepts
     * comments, and on canSubmitCode 1 continues to uploadImages or submitComment. Every failure
     * branch hides the dialog and shows the server or error message.
     */
    public void checkCanComment() {
        showLoading();
        ServiceRegistry.getCacheStore().getPostCanComment(postId, 0, new ValueCallback2<ApiResponse<PostCanComment>>() {
            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the activity is finishing.
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse<PostCanComment> result) {
                if (result.isSuccess() && result.getResult() != null) {
                    postCanComment = result.getResult();
                    if (result.getResult().canSubmitCode == 1) {
                        // imagePaths is non-empty only for reqType 5, so only recording shares
                        // upload an image before commenting.
                        if (imagePaths.size() > 0) {
                            uploadImages();
                        } else {
                            submitComment();
                        }
                    } else {
                        hideLoading();
                        ToastUtil.showToast(getApplicationContext(), result.getResult().canSubmitMsg);
                    }
                } else {
                    hideLoading();
                    ToastUtil.showToast(getApplicationContext(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideLoading();
                if (activity == null) return;
                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }
        });

    }

    @SuppressWarnings("deprecation")
    private void uploadImages() {
        if (activity == null) return;
        // postCanComment is already set at this point, because this method is only called from
        // checkCanComment's success branch; resultHandler receives the upload's messages.
        ServiceRegistry.getCacheStore().uploadImages(postCanComment.isTiePrevious, 800, 4, imagePaths, resultHandler, new ValueCallback2<ContributeUploadImagesResult>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ContributeUploadImagesResult response) {
                // The dialog is hidden before submitComment, which does not show it again, so the
                // publish request runs without it.
                hideLoading();
                if (activity == null) return;
                imageItems = response.getDataItems();

//                提交回复
                if (postId > 0) {
                    submitComment();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

                hideLoading();
                if (activity == null) return;
                ToastUtil.showToast(activity, errorMsg);
            }
        });
    }

    private void submitComment() {
        if (StringUtil.isEmpty(postContent) && imageItems != null && imageItems.size() < 1) {
            hideLoading();
            return;
        }
        // Without a network the request is never sent; the dialog is hidden and a connect_net
        // toast is shown instead.
        if (NetToolUtil.isNetworkAvailable(this)) {
            // Uses the token stored by the earlier permission check, so this also depends on
            // checkCanComment having set postCanComment.
            ServiceRegistry.getCacheStore().publishComment(1, postId, postContent, postCanComment.selbezoToken, imageItems, new ValueCallback2<ApiResponse<CommentId>>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse<CommentId> result) {
                    hideLoading();

                    // Both outcomes toast the server message and then finish the activity; only
                    // success clears the uploaded items.
                    if (result.isSuccess()) {
                        ToastUtil.showToast(getApplicationContext(), result.getMsg());
                        if (imageItems != null) {
                            imageItems.clear();
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), result.getMsg());
                    }
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // A failed publish leaves the activity open, unlike onSuccess2.
                    hideLoading();
                    if (activity == null) return;
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }
            }, targetId);

        } else {
            hideLoading();
            ToastUtil.showToast(getApplicationContext(), getString(R.string.connect_net));
        }
    }

    /**
     * Reuses one dialog per activity, and any exception from creating or showing it is printed and
     * swallowed.
     */
    public void showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new TextLoadingDialog(this);
            }
            loadingDialog.show("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so it does not outlive the activity window.
        hideLoading();
    }

    public void hideLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and sends the WeChat request on an executor thread because it may wait for a file,
     * read an image over the network and compress bitmaps. scene is 0 from share_wechat and 1 from
     * the circle buttons, and it goes straight into the request.
     */
    private void shareToWeChat(final int scene) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Recording share: the message carries the image by its file path, and the decoded
                // bitmap only supplies the thumbnail.
                if(reqType==5){
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.setImagePath(shareFilePath);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;

                    File file = new File(shareFilePath);
                    if (file.exists()) {
                        // Counting this first decode, there are up to 10 attempts with 200 ms
                        // sleeps between them, so an unreadable file costs about 1.8 s before the
                        // message goes out without a thumbnail.
                        bitmap = BitmapFactory.decodeFile(shareFilePath);
                        // 文件可能仍在写入，最多重试 9 次
                        for(int i=0;i<9;i++){
                            if(bitmap==null){
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                bitmap = BitmapFactory.decodeFile(shareFilePath);
                            }else{
                                break;
                            }
                        }
                    }
                    if (bitmap != null) {
                        final double height = bitmap.getHeight();
                        final double width = bitmap.getWidth();
                        // Thumbnail width is fixed at 150 and the height keeps the aspect ratio: a
                        // 720x1280 image gives 1280*150/720 = 266.67, truncated to 266.
                        final int i_height = (int) (height * 150.0 / width);
                        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 150, i_height);
                        // The full bitmap is recycled once the thumbnail exists; this branch does
                        // not use it again.
                        bitmap.recycle();
                        if (thumb != null) {
                            msg.thumbData = compressBitmap(thumb, false);
                            // Integer division makes the real limit 33792 bytes: 33791 bytes gives
                            // 32 and passes, while 33792 gives 33 and triggers shrinking to size
                            // 32 and re-encoding, which also recycles the shrunk bitmap. If
                            // shrinking returns null, the message is sent with no thumbnail.
                            if (msg.thumbData.length / 1024 > 32) {
                                Bitmap tempBit = McLauncherUtil.compressBitmapToSize(thumb, 32);
                                if (tempBit != null) {
                                    msg.thumbData = compressBitmap(tempBit, true);
                                } else {
                                    msg.thumbData = null;
                                }
                            } else {
                                if (thumb != null && !thumb.isRecycled()) {
                                    thumb.recycle();
                                    thumb = null;
                                }
                                // Only in this small-thumbnail case is finishHandler posted,
                                // closing the activity 1 ms later with message code 500.
                                finishHandler.sendEmptyMessageDelayed(500, 1);
                            }
                        } else {
                            msg.thumbData = null;
                        }
                    } else {
                        msg.thumbData = null;
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // transaction is a per-request tag built from the current time; the prefix
                    // separates image requests from webpage requests.
                    req.transaction = "img" + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = scene;
                    MyApplication.getInstance().wxApi.sendReq(req);


                }else{
                    // Link share: the URL, title and description come from shareEntity, and the
                    // image only supplies the thumbnail.
                    WXWebpageObject webObject = new WXWebpageObject();
                    webObject.webpageUrl = shareEntity.getTagUrl();
                    WXMediaMessage msg = new WXMediaMessage(webObject);
                    msg.title = shareEntity.getTitle();
                    msg.description = shareEntity.getContent();

                    try {
                        if (shareEntity.getImgUrl() != null) {
                            if (shareEntity.getImgUrl().startsWith("http")) {
                                // An http URL is fetched on this worker thread. Anything
                                // else is read as a local file path.
                                bitmap = BitmapFactory.decodeStream(new URL(HttpEngine.localize(shareEntity.getImgUrl())).openStream());
                            } else {
                                bitmap = BitmapFactory.decodeFile(shareEntity.getImgUrl());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // bitmap is null when there is no image URL, when decoding failed or when the
                    // read threw; the request is still sent, with thumbData null.
                    if (bitmap != null) {
                        final double height = bitmap.getHeight();
                        final double width = bitmap.getWidth();
                        final int i_height = (int) (height * 150.0 / width);
                        // Same 150-wide thumbnail, 32 KB check and shrink fallback as in the
                        // recording branch.
                        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 150, i_height);
                        if (thumb != null) {
                            msg.thumbData = compressBitmap(thumb, false);
                            if (msg.thumbData.length / 1024 > 32) {
                                Bitmap tempBit = McLauncherUtil.compressBitmapToSize(thumb, 32);
                                if (tempBit != null) {
                                    msg.thumbData = compressBitmap(tempBit, true);
                                } else {
                                    msg.thumbData = null;
                                }
                            } else {
                                if (thumb != null && !thumb.isRecycled()) {
                                    thumb.recycle();
                                    thumb = null;
                                }
                                finishHandler.sendEmptyMessageDelayed(500, 1);
                            }
                        } else {
                            msg.thumbData = null;
                        }
                    } else {
                        msg.thumbData = null;
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage" + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = scene;

                    MyApplication.getInstance().wxApi.sendReq(req);
                }
            }
        });

    }

    /**
     * Encodes as JPEG at quality 100 and returns the bytes. When isBitmapRecycle is true, the
     * bitmap is recycled after encoding, so callers must not use it afterwards. A failure while
     * closing the in-memory stream is printed and ignored.
     */
    public byte[] compressBitmap(Bitmap argBitmap, boolean isBitmapRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        argBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (isBitmapRecycle) {
            argBitmap.recycle();
            argBitmap = null;
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Created on the main thread together with the activity, so messages posted from the executor
     * or from SDK callbacks finish the activity on that thread; the message contents are ignored.
     */
    Handler finishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    /**
     * Every QQ and Qzone outcome closes the activity through finishHandler. Completion and error
     * also show a toast and record a statistics event, while cancel does neither.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            finishHandler.sendEmptyMessageDelayed(500, 1);

        }

        @Override
        public void onComplete(Object arg0) {
            StatisticsUtil.onEvent(activity, "share_success", null);
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.weibosdk_share_success));
            finishHandler.sendEmptyMessageDelayed(500, 1);
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showToast(activity,activity.getResources().getString(R.string.weibosdk_share_failed));
            StatisticsUtil.onEvent(activity, "share_faild", null);
            finishHandler.sendEmptyMessageDelayed(500, 1);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        // Set while a delayed retry for a missing recording is pending and cleared once the click
        // proceeds, so each later click can wait once again.
        private boolean waitedForFile;

        @Override
        public void onClick(View v) {
            if (reqType == 5) {//录屏分享
                // The dialog is shown before the file check, so it stays up during the 2 second
                // wait.
                showLoading();

                // If the recording is not on disk yet, the click is handled again once after 2
                // seconds, and then proceeds even if the file is still missing.
                File file = new File(shareFilePath);
                if (!file.exists() && !waitedForFile) {
                    waitedForFile = true;
                    final View view = v;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onClick(view);
                        }
                    }, 2000);
                    return;
                }
                waitedForFile = false;
            }

            // The QQ and Qzone cases return before the final hideLoading, so their dialog stays
            // until onDestroy; the other cases fall through to it.
            switch (v.getId()) {
                case R.id.share_qq:
                    if (tencent == null) {
                        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

                    }
                    Bundle params = new Bundle();
                    if (reqType == 5) {//录屏分享
                        params.putInt("req_type", reqType);
                        params.putString("imageLocalUrl", shareFilePath);
                    } else {
                        if (shareEntity.getImgUrl() != null) {
                            // http URLs go under imageUrl and any other value goes under
                            // imageLocalUrl.
                            params.putString(shareEntity.getImgUrl().startsWith("http") ? "imageUrl" : "imageLocalUrl", shareEntity.getImgUrl());
                        }
                        params.putString("title", shareEntity.getTitle());
                        params.putString("summary", shareEntity.getContent());
                        params.putString("targetUrl", shareEntity.getTagUrl());
                    }
                    tencent.shareToQQ(SharePlaformActivity.this, params, qqListener);
                    return;
                case R.id.share_qqzone:
                    if (tencent == null) {
                        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    }
                    Bundle zonebundle = new Bundle();
                    if (reqType == 5) {//录屏分享
                        // reqType 5 is passed on as req_type with the file under imageLocalUrl;
                        // link shares use req_type 1 and an image list that stays empty when there
                        // is no image URL.
                        zonebundle.putInt("req_type", reqType);
                        zonebundle.putString("imageLocalUrl", shareFilePath);
                    } else {
                        zonebundle.putInt("req_type", 1);
                        zonebundle.putString("title", shareEntity.getTitle());
                        zonebundle.putString("summary", shareEntity.getContent());
                        zonebundle.putString("targetUrl", shareEntity.getTagUrl());
                        ArrayList<String> z_imageUrl = new ArrayList<String>();
                        if (!StringUtil.isEmpty(shareEntity.getImgUrl()))
                            z_imageUrl.add(shareEntity.getImgUrl());
                        zonebundle.putStringArrayList("imageUrl", z_imageUrl);
                    }
                    tencent.shareToQzone(SharePlaformActivity.this, zonebundle, qqListener);
                    return;
                case R.id.share_wechat:
                    // Only the plain WeChat button checks that the WeChat package is installed;
                    // the circle buttons call shareToWeChat directly.
                    if (McInstallInfoUtil.isAppInstalled(SharePlaformActivity.this.activity, "com.tencent.mm")) {
                        shareToWeChat(0);
                    } else {
                        ToastUtil.showToast(SharePlaformActivity.this.activity, SharePlaformActivity.this.activity.getResources().getString(R.string.wechat_uninstall));
                    }
                    break;
                case R.id.share_wxcircle2:
                case R.id.share_wxcircle:
                    shareToWeChat(1);
                    break;
                case R.id.share_copy_link:
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies only the target URL, under the label mctools, and leaves the activity
                    // open.
                    ClipData clipData = ClipData.newPlainText("mctools", shareEntity.getTagUrl());
                    clipboard.setPrimaryClip(clipData);
                    ToastUtil.showToast(SharePlaformActivity.this.activity, getResources().getString(R.string.comment_copy_success));
                    break;
                case R.id.direct_live:
                    checkCanComment();
                    break;
                default:
                    break;
            }
            hideLoading();
        }
    };

    /**
     * Handed to uploadImages. It expects msg.obj to be a String, because any other type would
     * throw on the cast, and it splits that string on commas.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null) return;
            int resultCode = msg.what;
            String[] data = ((String) msg.obj).split(",");
        }
    };
}
