/*
 * Full-screen viewer that pages through a list of images passed in the launching intent, starting
 * at a requested position, and lets the user share, download or open comments for the one shown.
 * The pager adapter builds one view per page: GIFs are fetched on a background executor and played
 * in a GifImageView, other images go through ImageLoader into a zoomable view whose taps slide the
 * toolbars in or out. The page listener keeps currentPosition in step with the visible page, and
 * the share and download actions read that field. GIF views are tracked in a shared list so their
 * playback can be stopped when a page is destroyed or the activity ends.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.ZoomImageView;
import com.selbezo.app.widget.gifsupport.GifImageView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebBigImageActivity extends Activity {
    private ProgressBar progressBar;
    private TextView commentText,indicatorText;//评论数显示按钮,指示器文本
    private ImageView backButton, downloadButton, shareButton;
    private View topView,bottomView;//顶部/底部toolbar
    private boolean controlsVisible=true;//是否显示顶部/底部的控制视图
    /**
     * Holds only GifImageView instances, which is why onDestroy can cast every entry; entries are
     * added when a GIF page is created and removed when it is destroyed.
     */
    final private ArrayList<ImageView> gifViews = new ArrayList<ImageView>();//缓存gifimageview
    private String objectId;//外部传入参数,获取评论数
    private List<JsToJavaResponse.ImageItem> images;//外部传入的参数,图片集合
    /**
     * currentPosition is a zero-based page index that is updated on every page change and read by
     * share and download.
     */
    private int screenWidth,screenHeight,currentPosition,imageCount;//屏幕的宽和高,当前图片所在位置,图片总数
    private WebBigImageActivity activity;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.web_big_image_activity);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        activity = this;
        // The title bar and fullscreen flags are set above, before setContentView.
        objectId = getIntent().getStringExtra("objectId");
        // The images list is required: imageCount below calls size() on it without a null check.
        images = (List<JsToJavaResponse.ImageItem>) getIntent().getSerializableExtra("images");
        currentPosition = getIntent().getIntExtra("position", 0);
        // A position above zero is shifted down by one, so both 0 and 1 open the first page; for
        // example position 3 opens page index 2, which the indicator shows as 3.
        if(currentPosition>0){
            currentPosition=currentPosition-1;
        }
        imageCount=images.size();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        commentText = (TextView) findViewById(R.id.comment_text);
        backButton = (ImageView) findViewById(R.id.back);
        downloadButton = (ImageView) findViewById(R.id.download_iv);
        shareButton = (ImageView) findViewById(R.id.share_iv);
        commentText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        topView=findViewById(R.id.top_view);
        bottomView=findViewById(R.id.bottom_view);
        indicatorText=(TextView)findViewById(R.id.indicator_tv);
        // Scrolling movement lets a long caption inside the indicator be scrolled rather than cut
        // off.
        indicatorText.setMovementMethod(ScrollingMovementMethod.getInstance());
        ViewPager viewPager = (ViewPager) findViewById(R.id.images_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // The listener must be attached before setCurrentItem so that jumping to a later page
        // updates the indicator and currentPosition.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentPosition);
        // Asking for page 0 when the pager is already on page 0 does not fire onPageSelected, so
        // the listener is called directly to fill in the indicator for the first page.
        if(currentPosition==0)
        {pageChangeListener.onPageSelected(currentPosition); }
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The comment count is fetched again on every resume, so it refreshes after the user comes
        // back from the comment screen; a null or blank objectId skips the request.
        if (objectId != null && !"".equals(objectId.trim())) {
            loadCommentCount(objectId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GIF pages still held by the pager at shutdown are stopped here; pages destroyed earlier
        // were already stopped in destroyItem.
        for (ImageView gifImageView : gifViews)
            ((GifImageView) gifImageView).stopPlaying();
    }

    /**
     * Builds the indicator as four styled pieces: the page number, "/" plus the total, the first
     * caption line after five spaces, and a second caption line after a newline. For example,
     * number "3", imageCount 10 and text "Title\nSub" give "3/10     Title" followed by "Sub" on
     * the next line.
     */
    private SpannableStringBuilder  buildIndicatorText(String number,String text){
        SpannableStringBuilder  builder=new SpannableStringBuilder();
        SpannableString ss=new SpannableString(number);
        ss.setSpan(new AbsoluteSizeSpan(24,true), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(android.graphics.Color.parseColor("#5fffffff")),0,ss.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString ss2=new SpannableString("/"+imageCount);
        ss2.setSpan(new AbsoluteSizeSpan(12,true), 0, ss2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new ForegroundColorSpan(android.graphics.Color.parseColor("#5fffffff")),0,ss2.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // With no newline in the caption, or nothing after it, the second line is just two spaces.
        // For example "Title\n" splits to a single element, so text2 stays "  ".
        String text2="  ";
        if(text.contains("\n")){
            String[] texts= text.split("\n");
            text=texts[0];
            if(texts.length>1){
                text2=texts[1];
            }
        }

        SpannableString ss3=new SpannableString("     "+text);
        ss3.setSpan(new AbsoluteSizeSpan(15,true), 0, ss3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss3.setSpan(new ForegroundColorSpan(android.graphics.Color.parseColor("#ccffffff")),0,ss3.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString ss4=new SpannableString("\n"+text2);
        ss4.setSpan(new AbsoluteSizeSpan(13,true), 0, ss4.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss4.setSpan(new ForegroundColorSpan(android.graphics.Color.parseColor("#ccffffff")),0,ss4.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(ss).append(ss2).append(ss3).append(ss4);
        return  builder;
    }

    private void toggleControls(){
        // Each call flips both toolbars together and records the new state, so taps alternate
        // between hiding and showing them.
        if(controlsVisible==true){
            ViewAnimationHelper.slideOut(bottomView, 0);
            ViewAnimationHelper.slideOut(topView, 3);
            controlsVisible=false;
        }else{
            ViewAnimationHelper.slideIn(bottomView, 3);
            ViewAnimationHelper.slideIn(topView, 0);
            controlsVisible=true;
        }

    }

    /**
     * Shares the image at currentPosition, using its src both as the target URL and as the
     * picture, and its alt text as the content.
     */
    private void shareImage(){
        ShareEntity shareE = new ShareEntity();
        shareE.setTitle(getResources().getString(R.string.public_mctools_image_share));
        shareE.setTagUrl(images.get(currentPosition).getSrc());
        shareE.setImgUrl(images.get(currentPosition).getSrc());
        shareE.setContent(images.get(currentPosition).getAlt());
        Intent shareIntent = new Intent(activity, SharePlaformActivity.class);
        shareIntent.putExtra("ShareEntity", shareE);
        startActivity(shareIntent);
    }

    private void openComments(boolean isFocus) {
        Intent orderIntent = new Intent(activity, CommentActivity.class);
        orderIntent.putExtra("resourceType", 1);
        orderIntent.putExtra("objectId", objectId);
        orderIntent.putExtra("focus", isFocus);
        activity.startActivity(orderIntent);
    }


    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    // 显示评论数
    private void loadCommentCount(String objectId) {
        // Request headers, token and user id all come from the application object and are passed
        // straight to the comment and like count request.
        Map<String, String> mapParam = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String deviceId = ((MyApplication) activity.getApplicationContext()).getToken();
        long creator = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
        String resourceType = 2 + "";
        String resourceId = objectId;
        ServiceRegistry.getListApi().getCommentLikeCount(mapParam,deviceId,creator,resourceId,resourceType,
                new ValueCallback2<CommentLikeNumResult>() {

                    @Override
                    public boolean isCancelled() {
                        // The request is reported as cancelled once the activity is finishing.
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(CommentLikeNumResult data) {
                        int commentNum = data.getComment();// 评论数
                        // The count is followed by a localized suffix, and the label only becomes
                        // visible after a successful response.
                        commentText.setText(commentNum
                                + activity.getResources().getString(R.string.comment_count_number));
                        commentText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        // On failure the server message is shown as a toast and the comment label
                        // keeps its previous state.
                        ToastUtil.showToast(activity, message);
                    }
                });

    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_iv:// 分享
                    shareImage();
                    break;
                case R.id.download_iv://下载图片
                    // Downloading runs on the shared executor, off the UI thread. It reads
                    // currentPosition when the task runs, so it saves whichever page is current at
                    // that moment.
                    ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            // The Pictures directory is created first because mkdir creates only
                            // one level, and the mctools folder inside it needs its parent to
                            // exist.
                            File sdCardDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
                            if (!sdCardDir.exists()) {
                                sdCardDir.mkdir();
                            }
                            String savePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                                    + File.separator + "mctools" + File.separator;
                            File sdCardImageDir = new File(savePath);
                            if (!sdCardImageDir.exists()) {
                                sdCardImageDir.mkdir();
                            }
                            String imageUrl =  images.get(currentPosition).getSrc();
                            // The file name is everything after the last slash in the URL. For
                            // example ".../img/a.png" is saved as "a.png" and replaces any earlier
                            // file with that name.
                            String filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                            File saveFile = new File(sdCardImageDir, filename);
                            try {
                                FileOutputStream fos = new FileOutputStream(saveFile);
                                BufferedInputStream bis = new BufferedInputStream(new URL(imageUrl).openStream(),
                                        1024);
                                byte[] byte1 = new byte[1024];
                                int length = 0;
                                while ((length = bis.read(byte1)) != -1) {
                                    fos.write(byte1, 0, length);
                                }
                                bis.close();
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // On either exception the task stops with no toast and no media
                                // scan, so failures only show up in the log.
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            // The media scanner broadcast makes the new file show up in gallery
                            // apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                    + saveFile.getAbsolutePath())));
                            // Toasts must be shown on the UI thread, so the success message is
                            // posted back to it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(activity,
                                            activity.getResources().getString(R.string.toast_save_image_success));
                                }
                            });

                        }
                    });
                    break;
                case R.id.comment_text:
                    openComments(false);
                    break;
                case R.id.back:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    class ImagePagerAdapter extends PagerAdapter {
        public ImagePagerAdapter() {

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // GIF views are taken out of the shared list and stopped before removal, so onDestroy
            // does not stop them a second time.
            if (object instanceof GifImageView) {
                gifViews.remove(object);
                ((GifImageView) object).stopPlaying();
            }
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The image type is chosen only by whether the URL ends in ".gif", so a GIF URL with a
            // query string goes down the static-image path.
            final String src = images.get(position).getSrc();
            ImageView image = null;
            if (src.endsWith(".gif")) {
                image = new GifImageView(activity);
                gifViews.add(image);
                final ImageView gifView = image;
                // The whole GIF is downloaded into memory on the executor, then passed to the view
                // on the UI thread, because views may only be touched there.
                ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BufferedInputStream bis = new BufferedInputStream(new URL(src).openStream(), 1024);
                            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                            BufferedOutputStream outputStream = new BufferedOutputStream(dataStream, 1024);
                            copyStream(bis, outputStream);
                            // Flushing pushes the last buffered bytes into dataStream; without it,
                            // toByteArray could miss the end of the file.
                            outputStream.flush();
                            final byte[] bufGif = dataStream.toByteArray();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        ((GifImageView) gifView).setBytes(bufGif);
                                        ((GifImageView) gifView).startPlaying();
                                        progressBar.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        // Decoding or playback errors are only logged, and the
                                        // progress bar stays visible in that case.
                                        Log.e("WebBigImageActivity", e.toString());
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // A download failure still hides the progress bar on the UI thread, so
                            // the spinner does not stay on screen.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            Log.e("WebBigImageActivity", e.toString());
                        }
                    }
                });


            }  else {
                image = new ZoomImageView(activity);
                // Static images fill the page and start fitted to the center; tapping them toggles
                // the toolbars.
                image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ((ZoomImageView)image).setOnClickListenerNative(new ZoomImageView.OnImageClickListener() {
                    @Override
                    public void onImageClick(){
                        toggleControls();
                    }
                });
                // The progress bar is shared by all pages, so whichever neighbouring page finishes
                // loading first hides it.
                progressBar.setVisibility(View.VISIBLE);
                final ImageView imageView=image;

                // Once loading succeeds, the zoom view is fitted to the screen size measured in
                // onCreate.
                ImageLoader.displayImage(activity, src, image, new ImageLoader.ImageCallback() {


                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        ((ZoomImageView)imageView).fitImageToView(screenWidth,screenHeight);

                    }
                });

            }
            ((ViewPager) container).addView(image, 0);
            // The view itself serves as the page key, which is why isViewFromObject only checks
            // identity.
            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            // A missing list gives zero pages instead of an exception.
            return images == null ? 0 : images.size();
        }

    }

    ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The number shown is one-based while arg0 is zero-based. currentPosition is also
            // stored here, and share and download depend on it.
            indicatorText.setText(buildIndicatorText(String.valueOf(arg0+1),images.get(arg0).getAlt()));
            currentPosition=arg0;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


}
