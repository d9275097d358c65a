/*
 * Shows a bottom-docked menu that shares a ShareEntity or a local image file to WeChat chat,
 * WeChat moments, QQ and QQ zone. The same menu can also copy the entity's target URL to the
 * clipboard, or return a report or delete choice to its caller. onCreate reads the intent extras,
 * wires the visible buttons to clickListener and picks the mode: reqType 5 shares the file named
 * by the shareFile extra, and any other value shares the entity as a web page. QQ results arrive
 * through qqShareListener, which posts to finishHandler to close the activity, and
 * onActivityResult forwards two QQ request codes and any Umeng SSO code back into those SDKs.
 * WeChat requests are built on a background executor, with 150-pixel-wide thumbnails recompressed
 * through McLauncherUtil when their JPEG exceeds 32 KB.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.Logger2;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.sina.weibo.sdk.api.share.c_2;
import com.sina.weibo.sdk.api.share.d;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.h;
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

public class ShareAndMenuActivity extends Activity implements d.a_2 {
    /**
     * Set to this in onCreate and used as the Context by the anonymous listeners and handlers;
     * messageHandler returns early while it is still null.
     */
    private ShareAndMenuActivity activity;
    private ShareEntity shareEntity;
    private UMSocialService umSocialService;
    /**
     * Created in onCreate from h.a with this activity and a key string, then used again in
     * onNewIntent.
     */
    private e weiboShareApi;
    private ImageView imageView;
    /**
     * Read from the reqType extra with default 1; 5 switches every share path to the local image
     * file in shareFilePath, and any other value shares shareEntity.
     */
    private int requestType;
    /**
     * Only set when requestType is 5; in other modes it stays null.
     */
    private String shareFilePath;
    private String postContent;
    private long gameLivePostId;
    private boolean showReport;
    private boolean showDelete;
    private Tencent tencent;

    private final String logTag = "ShareActivity";

    public final int requestCodeA = 110;
    public final int requestCodeB = 120;

    /**
     * Gets shareFilePath added in image mode.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * 处理第三方分享返回之后的逻辑.
     */
    Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message closes the activity whatever its what code is; callers post code 500
            // with a 1 ms delay, so the finish runs on the main looper this handler was created
            // on, even when posted from the WeChat worker thread.
            activity.finish();
        }
    };


    /**
     * QQ、QQ空间 分享回调
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // Cancel, success and error all end the same way: message 500 is posted with a 1 ms
            // delay, and finishHandler turns it into finish().
            finishHandler.sendEmptyMessageDelayed(500, 1);

        }

        @Override
        public void onComplete(Object response) {
            StatisticsUtil.onEvent((Context) activity, "share_success", (String) null);
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.weibosdk_share_success));
            finishHandler.sendEmptyMessageDelayed(500, 1);

        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.weibosdk_share_failed));
            StatisticsUtil.onEvent((Context) activity, "share_faild", (String) null);
            finishHandler.sendEmptyMessageDelayed(500, 1);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In image mode, a file that does not exist yet gets one 2000 ms wait on the click
            // thread before the chosen action runs; there is no second check, so the action goes
            // ahead even if the file is still absent.
            if (requestType == 5) {
                if (!new File(shareFilePath).exists()) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            switch (v.getId()) {
                case R.id.share_wechat:
                    // Only the chat target checks that the com.tencent.mm package is installed;
                    // the share_pengyouquan button calls shareToWechat without this check.
                    if (!McInstallInfoUtil.isAppInstalled(activity, "com.tencent.mm")) {
                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.wechat_uninstall));
                        break;
                    }
                    // Scene 0 here and scene 1 below match the WeChat SDK's session and timeline
                    // scene values.
                    shareToWechat(0);
                    break;
                case R.id.share_pengyouquan:
                    shareToWechat(1);
                    break;
                case R.id.share_qq:
                    if (tencent == null) {
                        // Created lazily on the first QQ or QQ zone click and reused afterwards,
                        // since both cases share the tencent field.
                        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    }
                    Bundle bundle = new Bundle();
                    // Image mode sends req_type 5 with the local file. Otherwise the entity's
                    // image goes under imageUrl when it starts with http (https too) and under
                    // imageLocalUrl for a path such as /sdcard/a.png, next to the title, summary
                    // and targetUrl.
                    if (requestType == 5) {
                        bundle.putInt("req_type", requestType);
                        bundle.putString("imageLocalUrl", shareFilePath);
                    } else {
                        bundle.putString(shareEntity.getImgUrl().startsWith("http") ? "imageUrl" : "imageLocalUrl", shareEntity.getImgUrl());
                        bundle.putString("title", shareEntity.getTitle());
                        bundle.putString("summary", shareEntity.getContent());
                        bundle.putString("targetUrl", shareEntity.getTagUrl());
                    }
                    tencent.shareToQQ(ShareAndMenuActivity.this, bundle, qqShareListener);
                    break;
                case R.id.share_qqzone:
                    if (tencent == null) {
                        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    }
                    bundle = new Bundle();
                    if (requestType == 5) {
                        bundle.putInt("req_type", requestType);
                        bundle.putString("imageLocalUrl", shareFilePath);
                    } else {
                        // QQ zone uses req_type 1 for the entity and passes the image as a list
                        // under imageUrl; the list is left empty when the entity has no image URL.
                        bundle.putInt("req_type", 1);
                        bundle.putString("title", shareEntity.getTitle());
                        bundle.putString("summary", shareEntity.getContent());
                        bundle.putString("targetUrl", shareEntity.getTagUrl());
                        ArrayList<String> imageUrls = new ArrayList<>();
                        if (!StringUtil.isEmpty(shareEntity.getImgUrl())) {
                            imageUrls.add(shareEntity.getImgUrl());
                        }
                        bundle.putStringArrayList("imageUrl", imageUrls);
                    }
                    tencent.shareToQzone(ShareAndMenuActivity.this, bundle, qqShareListener);
                    break;
                case R.id.res_report:
                    // Report and delete do no work here: they finish with result code 0 and a type
                    // extra of 2 for report or 3 for delete, leaving the action to the caller.
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    setResult(0, intent);
                    finish();
                    break;
                case R.id.res_link:
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the entity's target URL as plain text labelled mctools, then closes
                    // the menu.
                    ClipData clip = ClipData.newPlainText("mctools", shareEntity.getTagUrl());
                    cmb.setPrimaryClip(clip);
                    ToastUtil.showToast(activity, getResources().getString(R.string.comment_copy_success));
                    finish();
                    break;
                case R.id.res_delete:
                    Intent deleteIntent = new Intent();
                    deleteIntent.putExtra("type", 3);
                    setResult(0, deleteIntent);
                    finish();
                    break;
            }

        }
    };

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores messages while the activity field is unset; msg.obj must be a String,
            // because it is cast and split on commas.
            if (activity == null) return;
            int type = msg.what;
            String txtContent = (String) msg.obj;
            String[] params = txtContent.split(",");
        }
    };


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resource_menu);
        // Docks the window to the bottom of the screen at full width and content height, then sets
        // the window animation resource to -1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 设置高度
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;// 设置宽度
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(-1);
        activity = this;
        // ShareEntity may be absent from the intent; when their extras are missing, report
        // defaults to shown and delete to hidden.
        shareEntity = (ShareEntity) getIntent().getSerializableExtra("ShareEntity");
        showReport = getIntent().getBooleanExtra("report", true);
        showDelete = getIntent().getBooleanExtra("delete", false);
        imageView = new ImageView(activity);
        // When hidden, delete stays INVISIBLE and keeps its space, while report uses GONE and
        // frees its space; only visible buttons get the click listener.
        findViewById(R.id.res_delete).setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
        if (showDelete) {
            findViewById(R.id.res_delete).setOnClickListener(clickListener);
            findViewById(R.id.res_delete).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.res_delete).setVisibility(View.INVISIBLE);
        }
        if (showReport) {
            findViewById(R.id.res_report).setOnClickListener(clickListener);
            findViewById(R.id.res_report).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.res_report).setVisibility(View.GONE);
        }
        findViewById(R.id.share_wechat).setOnClickListener(clickListener);
        findViewById(R.id.share_pengyouquan).setOnClickListener(clickListener);
        findViewById(R.id.share_qq).setOnClickListener(clickListener);
        findViewById(R.id.share_qqzone).setOnClickListener(clickListener);
        findViewById(R.id.res_link).setOnClickListener(clickListener);

        if (shareEntity != null) {
            // Only an image URL starting with http is loaded into imageView here; local paths are
            // decoded later, when sharing.
            if (shareEntity.getImgUrl() != null && shareEntity.getImgUrl().startsWith("http"))
                ImageLoader.displayImage(activity, shareEntity.getImgUrl(), imageView);
        }
        umSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        weiboShareApi = h.a(this, "YOUR_WEIBO_APP_KEY");
        weiboShareApi.a();
        requestType = getIntent().getIntExtra("reqType", 1);
        // reqType 5 reads the shareFile and mPostContent extras, copies Constant.GAME_LIVE_POSTID
        // and hides share_wxcircle.
        if (requestType == 5) {
            gameLivePostId = Constant.GAME_LIVE_POSTID;
            shareFilePath = getIntent().getStringExtra("shareFile");
            postContent = getIntent().getStringExtra("mPostContent");

            findViewById(R.id.share_wxcircle).setVisibility(View.GONE);
            imagePaths.add(shareFilePath);
        }
        PushAgent.getInstance(activity).onAppStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.log(logTag, "come into onNewIntent");
        // Hands the incoming intent to weiboShareApi, together with this activity as the d.a_2
        // implementation whose a(c_2) method is defined below.
        weiboShareApi.a(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 10103 and 10104 go to Tencent with qqShareListener, so that
        // listener's callbacks can fire after control returns from QQ. Every code is also checked
        // for a matching Umeng SSO handler.
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }

        UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }


    }

    @Override
    public void a(c_2 baseResponse) {
        Logger2.log(logTag, "come into MapDetailResourceActivity->onResponse error:" + baseResponse.b);
        // Maps the argument's b value: 0 toasts success and logs share_success, 1 toasts cancel,
        // and 2 toasts failure and logs share_faild. Other values do nothing, and unlike the QQ
        // listener, none of these cases finishes the activity.
        switch (baseResponse.b) {
            case 0:
                ToastUtil.showToast(this, getResources().getString(R.string.weibosdk_share_success));
                StatisticsUtil.onEvent((Context) activity, "share_success", (String) null);
                break;
            case 1:
                ToastUtil.showToast(this, getResources().getString(R.string.weibosdk_share_canceled));
                break;
            case 2:
                ToastUtil.showToast(this, getResources().getString(R.string.weibosdk_share_failed));
                StatisticsUtil.onEvent((Context) activity, "share_faild", (String) null);
                break;
        }
    }

    private void shareToWechat(final int wechatFinendListFlag) {
        // All WeChat work runs on the shared executor, so bitmap decoding and the image download
        // stay off the main thread; the request is also sent from that worker thread.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                if (requestType == 5) {
                    WXImageObject imgObj = new WXImageObject();
                    imgObj.setImagePath(shareFilePath);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    Bitmap bmp = null;
                    // Decoding is retried only if the file exists: one attempt plus up to 9
                    // retries 200 ms apart, so about 1.8 s of waiting before giving up with a null
                    // bitmap.
                    if (new File(shareFilePath).exists()) {
                        bmp = BitmapFactory.decodeFile(shareFilePath);
                        int count = 0;
                        while (count < 9 && bmp == null) {
                            count = count + 1;
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bmp = BitmapFactory.decodeFile(shareFilePath);
                        }
                    }

                    if (bmp != null) {
                        int width = bmp.getWidth();
                        int height = bmp.getHeight();
                        int thumWidth = 150;
                        // Scales to 150 pixels wide and keeps the aspect ratio, so 600x400 gives
                        // 150x100; the double arithmetic avoids integer truncation before the
                        // division.
                        int thumHeight = (int) (height * 1.0 * thumWidth / width);
                        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bmp, thumWidth, thumHeight);
                        // The full bitmap is recycled as soon as the thumbnail is taken, so only
                        // thumbBmp is used after this point.
                        bmp.recycle();

                        if (thumbBmp != null) { // check thumbBmp != null
                            msg.thumbData = toJpegBytes(thumbBmp, false);
                            // Because of integer division, recompression starts at 33 KB: 33791
                            // bytes gives 32 and passes, while 33792 gives 33 and calls
                            // compressBitmapToSize with a target of 32. If that returns null, the
                            // message is sent without a thumbnail.
                            if (msg.thumbData.length / 1024 > 32) { // compress and recycled at the same time.
                                // compress the image
                                Bitmap compressBmp = McLauncherUtil.compressBitmapToSize(thumbBmp, 32); // make sure msg thumbData < 32k.
                                if (compressBmp != null) {
                                    msg.thumbData = toJpegBytes(compressBmp, true);
                                } else {
                                    msg.thumbData = null;
                                }
                            } else {
                                // Under the limit the encoded bytes are already kept, so the
                                // thumbnail is recycled and the activity finish is scheduled; the
                                // over-limit branch schedules no finish.
                                if (thumbBmp != null && !thumbBmp.isRecycled()) {
                                    thumbBmp.recycle();
                                }
                                finishHandler.sendEmptyMessageDelayed(500, 1);
                            }
                        } else { // thumb is null
                            msg.thumbData = null;
                        }
                    } else { // bmp is null
                        msg.thumbData = null;
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction tag is the prefix img plus the current time in milliseconds;
                    // scene is the 0 or 1 passed in by the click handler.
                    req.transaction = "img" + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = wechatFinendListFlag;
                    MyApplication.getInstance().wxApi.sendReq(req); // send request.
                } else { // 一般内容的分享.
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareEntity.getTagUrl();

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareEntity.getTitle();
                    msg.description = shareEntity.getContent();

                    Bitmap bmp = null;

                    try {
                        if (shareEntity.getImgUrl().startsWith("http")) {
                            // Remote images are opened through HttpEngine.localize and decoded
                            // from the stream on this worker thread. An IOException is only logged
                            // and leaves bmp null, so the page is sent without a thumbnail.
                            bmp = BitmapFactory.decodeStream(new URL(HttpEngine.localize(shareEntity.getImgUrl())).openStream());
                        } else {
                            bmp = BitmapFactory.decodeFile(shareEntity.getImgUrl());
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    if (bmp != null) {
                        int width = bmp.getWidth();
                        int height = bmp.getHeight();
                        int thumWidth = 150;
                        int thumHeight = (int) (height * 1.0 * thumWidth / width);

                        // Unlike the image branch, the source bitmap is not recycled here; the
                        // thumbnail sizing and the 32 KB handling match the branch above.
                        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bmp, thumWidth, thumHeight);
                        if (thumbBmp != null) {// check thumbBmp != null
                            msg.thumbData = toJpegBytes(thumbBmp, false);
                            if (msg.thumbData.length / 1024 > 32) { // compress and recycled at the same time.
                                // compress the image
                                Bitmap compressBmp = McLauncherUtil.compressBitmapToSize(thumbBmp, 32); // make sure msg thumbData < 32k.
                                if (compressBmp != null) {
                                    msg.thumbData = toJpegBytes(compressBmp, true);
                                } else {
                                    msg.thumbData = null;
                                }
                            } else {
                                if (thumbBmp != null && !thumbBmp.isRecycled()) {
                                    thumbBmp.recycle();
                                }
                                finishHandler.sendEmptyMessageDelayed(500, 1);
                            }
                        } else {// thumb is null
                            msg.thumbData = null;
                        }
                    } else {// bmp is null
                        msg.thumbData = null;
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Web page requests use the webpage prefix instead of img.
                    req.transaction = "webpage" + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = wechatFinendListFlag;
                    MyApplication.getInstance().wxApi.sendReq(req); // send request.
                }
            }
        });
    }


    /**
     * Encodes at JPEG quality 100 into memory. The bytes are copied out after compress has written
     * them, so recycling first is allowed when the caller passes true and no longer needs the
     * bitmap.
     */
    public byte[] toJpegBytes(Bitmap bitmap, boolean isRecycled) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (isRecycled) { // whether recycled after this method.
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

}
