/*
 * Shows a comic reader as a full-screen activity. It takes a JSON description of a comic from the
 * "result" intent extra, or else from a file in app storage, and parses it on a background
 * executor. Every chapter's images are flattened into one list of page items shown by a swipeable
 * pager. Selecting a page updates the chapter and page labels and saves reading progress through
 * the shared resource cache. Tapping a page swaps the top and bottom bars for a slim status bar; a
 * once-a-second thread refreshes its clock and wifi label, and a battery broadcast receiver keeps
 * its battery level current. Buttons open comments, share the comic, or save the current page
 * image to external storage.
 */
package com.duowan.groundhog.mctools.activity.caricature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.web.ViewAnimationHelper;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.ZoomSupportViewPager.photoview.HackyViewPager;
import com.selbezo.app.widget.ZoomSupportViewPager.photoview.PhotoView;
import com.selbezo.app.widget.ZoomSupportViewPager.photoview.PhotoViewAttacher;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.caricature.CaricatureImage;
import com.selbezo.model.entity.caricature.CaricatureResult;
import com.selbezo.model.entity.caricature.CaricatureShare;
import com.selbezo.model.entity.caricature.CaricatureTujiAll;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * 漫画阅读页面
 */
public class CaricatureReadActivity extends Activity {

    private ViewPager viewPager;
    private ImageView backButton;
    private ImageView downloadButton;
    private ImageView shareButton;
    private TextView commentText;

    private View topBar;
    private View bottomBar;
    private View bottomStateBar;
    private int screenWidth;
    private int screenHeight;
    LayoutInflater inflater;
    DisplayMetrics metrics;
    CaricaturePagerAdapter pagerAdapter;
    /**
     * Comic id from the parsed result; it is the key for saved progress and the id passed to
     * comments.
     */
    int objectId;
    /**
     * Chapter number and 1-based page index of the page being read, refreshed by loadCaricature
     * and then by each page selection.
     */
    int curSerialNum;
    int curImageIndex;
    TextView tujiText;
    TextView zhangText;
    TextView powerText;
    TextView wifiText;
    TextView sysTimeText;
    Button commentButton;
    String commentTarget;
    CaricatureShare share;
    CaricatureResult result;
    /**
     * Shared singleton that persists progress on every page change.
     */
    CaricatureResourceCache resourceCache;
    /**
     * current image page position.
     */
    int currentPosition = 0;

    /**
     * Flattened pages of all chapters in reading order, so a pager position indexes this list
     * directly; it is appended to only on the UI thread.
     */
    private ArrayList<PageItem> imageItems = new ArrayList<PageItem>();
    /**
     * True while the top and bottom bars are shown and the status strip is hidden; toggleBars
     * flips it on each tap.
     */
    boolean bottomBarVisible = true;
    int defaultScaleMode = 2;
    int defaultImageIndex = 1;
    boolean commentsOpened = false;
    boolean hasError = false;
    boolean isSwipeEnabled = true;
    boolean isAutoPlay = true;
    /**
     * -1 marks that no touch-down origin is recorded for the current gesture.
     */
    float touchDownX = -1;
    int resultObjectId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_caricature_read);

        // Without the "result" extra, the last saved JSON is read off the main thread from the
        // "caricature_json" file in the app's files directory.
        String json = getIntent().getStringExtra("result");
        if (json == null) {
            ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                public void run() {
                    final String json = FileUtils.readFileLines(new File(
                            getFilesDir().getPath() + File.separator + "caricature_json"));
                    // An empty file loads nothing, so the pager stays empty.
                    if (TextUtil.isEmpty(json) == false) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadCaricature(json);
                            }
                        });
                    }
                }
            });
        } else {
            // loadCaricature only starts background parsing, and its UI update is posted to the
            // main looper, so that update runs after onCreate has finished finding the views
            // below.
            loadCaricature(json);
        }

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        inflater = LayoutInflater.from(this);
        tujiText = (TextView) findViewById(R.id.caricature_tuji);
        zhangText = (TextView) findViewById(R.id.caricature_zhang);

        powerText = (TextView) findViewById(R.id.power);
        wifiText = (TextView) findViewById(R.id.wifi);
        sysTimeText = (TextView) findViewById(R.id.sys_time);
        commentButton = (Button) findViewById(R.id.caricature_read_comment);
        commentButton.setOnClickListener(clickListener);
        findViewById(R.id.go_comment).setOnClickListener(clickListener);
        // The count passed in by the caller gives an initial label until loadCommentCount returns
        // a fresh one.
        String commentCount = getIntent().getStringExtra("comment_count");
        if (commentCount != null) {
            commentButton.setText(
                    commentCount + getResources().getString(R.string.comment_count_number));
        }

        commentText = (TextView) findViewById(R.id.comment_text);
        backButton = (ImageView) findViewById(R.id.back);
        downloadButton = (ImageView) findViewById(R.id.download_iv);
        shareButton = (ImageView) findViewById(R.id.share_iv);

        commentText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        topBar = findViewById(R.id.top_view);
        bottomBar = findViewById(R.id.bottom_view);
        bottomStateBar = findViewById(R.id.bottom_state_view);

        // The bars start visible, so the status strip starts hidden; toggleBars keeps the two sets
        // opposite.
        ViewAnimationHelper.slideOut(bottomStateBar, 0);

        viewPager = (HackyViewPager) findViewById(R.id.view_pager);

        // Detects swipes past either end only to show a toast; returning false lets the pager
        // still handle paging and zoom.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                // If a move or up event arrives without a recorded down, its x is taken as the
                // origin.
                if (touchDownX == -1) {
                    touchDownX = event.getX();
                }

                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        touchDownX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        // A 30 px threshold decides direction. For example, down at x=400 and up
                        // at x=350 gives -50, a swipe toward the next page, which toasts "last
                        // chapter" when already on the final item.
                        if (event.getX() - touchDownX < -30) {
                            if (currentPosition == imageItems.size() - 1) {
                                ToastUtil.showToast(getApplicationContext(), "已到最后一话");
                            }
                        } else if (event.getX() - touchDownX > 30) {
                            if (currentPosition == 0) {
                                ToastUtil.showToast(getApplicationContext(), "没有上一话");
                            }
                        }
                        // Clears the origin so the next gesture records its own.
                        touchDownX = -1;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        resourceCache = CaricatureResourceCache.getInstance();

        viewPager.setOnPageChangeListener(pageChangeListener);

        // Restores the pager's lock state saved under "isLocked".
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }

        pagerAdapter = new CaricaturePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);

        // Runs until onDestroy sets finished.
        new StatusRefreshThread().start();
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onDestroy() {
        // Ends the status thread's loop after its current sleep; the receiver is unregistered to
        // match its registration in onCreate.
        finished = true;
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    /**
     * Parses the JSON on the executor into a CaricatureResult and copies ids, chapter, page and
     * share data into fields. It builds the page list, then on the UI thread appends it, refreshes
     * the adapter, sets the labels and jumps to the saved page. A NullPointerException from
     * missing fields is caught and printed.
     */
    private void loadCaricature(final String json) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                final Gson gson = new Gson();
                try {
                    result = gson.fromJson(json, new TypeToken<CaricatureResult>() {
                    }.getType());
                    resultObjectId = result.objectId;
                    share = result.share;
                    objectId = result.objectId;
                    curSerialNum = result.curSerialNum;
                    curImageIndex = result.curImageIndex;
                    // Page indices are 1-based, so an index of 0 is read as the first page.
                    curImageIndex = curImageIndex == 0 ? 1 : curImageIndex;
                    // When the current chapter has no images, the method returns before stats, the
                    // comment count request and page building, leaving the pager empty.
                    if (result.images == null || result.images.size() <= 0) {
                        return;
                    }
                    GameUtils.reportResourceStat(CaricatureReadActivity.this, 1, objectId, 2, 100,
                            null);
                    StatisticsUtil.onEvent(CaricatureReadActivity.this,
                            "news_detail_click", null);
                    if (commentTarget == null) {
                        loadCommentCount(String.valueOf(objectId));
                    }

                    // Each chapter in result.all adds its images in order, numbered from 1 within
                    // that chapter. For example, chapters of 3 and 2 images give positions 0 to 4
                    // with pageIndex 1,2,3,1,2.
                    final ArrayList<PageItem> list = new ArrayList<CaricatureReadActivity.PageItem>();
                    for (CaricatureTujiAll tuji : result.all) {
                        if (tuji.images == null || tuji.images.size() <= 0) {
                            continue;
                        }
                        int imageIndex = 1;
                        for (CaricatureImage image : tuji.images) {
                            PageItem item = new PageItem();
                            // Each stored image path is relative and is appended to a fixed image
                            // host.
                            item.imageUrl = "http://img.comics.example" + image.imageUrl;
                            item.pageIndex = imageIndex++;
                            // A chapter without metadata leaves serialNum and totalPages at 0 and
                            // title null for its pages.
                            if (tuji.tuji != null) {
                                item.serialNum = tuji.tuji.serialNum;
                                item.totalPages = tuji.tuji.total;
                                item.title = tuji.tuji.title;
                            }
                            list.add(item);
                        }
                    }
                    // Records the starting point right away, so progress is saved even if the user
                    // never turns a page.
                    CaricatureResourceCache.getInstance().saveProgress(objectId, curSerialNum, curImageIndex);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list changes only here, on the UI thread, and the adapter is
                            // notified right after, because a PagerAdapter's count must be
                            // announced before the pager lays out again.
                            imageItems.addAll(list);

                            viewPager.getAdapter().notifyDataSetChanged();
                            tujiText.setText("第" + String.valueOf(curSerialNum) + "话 "
                                    + result.tuji.title);
                            zhangText.setText(
                                    ((result.curImageIndex == 0 ? 1 : result.curImageIndex)) + "/"
                                            + result.tuji.total);

                            // Finds the pager position whose chapter and page match the saved
                            // ones; if nothing matches, currentPosition keeps its earlier value.
                            int size = imageItems.size();
                            for (int i = 0; i < size; i++) {
                                PageItem pageItem = imageItems.get(i);
                                if (pageItem.serialNum == result.curSerialNum
                                        && pageItem.pageIndex == (result.curImageIndex == 0 ? 1
                                        : result.curImageIndex)) {
                                    currentPosition = i;
                                    break;
                                }
                            }

                            // false jumps straight to the page without a scroll animation.
                            viewPager.setCurrentItem(currentPosition, false);
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Swaps the full bars for the status strip or back, and bottomBarVisible records which set is
     * showing so each tap alternates.
     */
    private void toggleBars() {
        if (bottomBarVisible) {
            ViewAnimationHelper.slideOut(bottomBar, 0);
            ViewAnimationHelper.slideOut(topBar, 3);
            ViewAnimationHelper.slideIn(bottomStateBar, 3);
            bottomBarVisible = false;
        } else {
            ViewAnimationHelper.slideIn(bottomBar, 3);
            ViewAnimationHelper.slideIn(topBar, 0);
            ViewAnimationHelper.slideOut(bottomStateBar, 0);
            bottomBarVisible = true;
        }
    }

    /**
     * Loop-exit flag for StatusRefreshThread, set in onDestroy.
     */
    private boolean finished = false;
    /**
     * Wakes every second and sends a what=1 message to timeHandler, so the clock and wifi labels
     * are updated on the main thread.
     */
    class StatusRefreshThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    if (timeHandler != null) {
                        timeHandler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (finished == false);
        }
    }

    /**
     * Built while the activity object is constructed on the main thread, so it binds to the main
     * looper and may touch views.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CharSequence sysTimeStr;
                // The 24-hour branch formats "%H:%M" in a fixed named time zone. The 12-hour
                // branch formats "hh:mm" in the device zone with no AM/PM marker, so 14:05 shows
                // as 02:05.
                if (DateFormat.is24HourFormat(CaricatureReadActivity.this)) {
                    Time timeobj = new Time("Asia/Hong_Kong");
                    timeobj.setToNow();
                    sysTimeStr = timeobj.format("%H:%M");
                    sysTimeText.setText(sysTimeStr);
                } else {
                    sysTimeStr = DateFormat.format("hh:mm", System.currentTimeMillis());
                    sysTimeText.setText(sysTimeStr);
                }
                if (NetToolUtil.isWifiConnected(CaricatureReadActivity.this)) {
                    wifiText.setText("WIFI");
                } else {
                    wifiText.setText("");

                }
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Routes clicks by view id.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                // go_comment opens comments with focus true; comment_text falls through to the
                // caricature_read_comment branch, so both of those open comments with focus false.
                case R.id.go_comment:
                    openComments(true);
                    break;
                case R.id.comment_text:

                case R.id.caricature_read_comment:
                    openComments(false);
                    break;
                case R.id.download_iv:
                    // Download and file writes run on the executor, since network and disk I/O
                    // must stay off the main thread.
                    ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            // Skips the save when no pages are loaded or the position is past the
                            // list.
                            if (imageItems.size() < 1) {
                                return;
                            }
                            if (currentPosition > imageItems.size() - 1) {
                                return;
                            }
                            // Creates Pictures and then Pictures/mctools one level at a time,
                            // because mkdir does not create missing parents.
                            File f = new File(Environment.getExternalStorageDirectory(), "Pictures");
                            if (!f.exists()) {
                                f.mkdir();
                            }
                            String cacheDir = Environment.getExternalStorageDirectory()
                                    + File.separator + "Pictures"
                                    + File.separator + "mctools"
                                    + File.separator;
                            f = new File(cacheDir);
                            if (!f.exists()) {
                                f.mkdir();
                            }

                            String url = imageItems.get(currentPosition).imageUrl;
                            // The file is named after the URL's last path segment, so
                            // ".../b/12.jpg" is saved as 12.jpg, and saving the same page again
                            // overwrites it.
                            String fileName = url.substring(url.lastIndexOf("/") + 1);
                            File image = new File(f, fileName);

                            FileOutputStream fos;
                            try {
                                fos = new FileOutputStream(image);

                                // Copies the image in 1 KB chunks until read returns -1.
                                BufferedInputStream bis = new BufferedInputStream(new URL(url)
                                        .openStream(), 1024);
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = bis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                                bis.close();
                                fos.close();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Asks the media scanner to index the file so it appears in gallery
                            // apps, then posts the success toast to the UI thread.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + image.getAbsolutePath())));
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.showToast(getApplicationContext(),
                                            getResources().getString(
                                                    R.string.toast_save_image_success));
                                }
                            });

                        }
                    });

                    break;
                case R.id.share_iv:
                    shareCaricature();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * listener to checking position of current page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // Keeps currentPosition, the chapter and page fields, the saved progress and the labels in
        // step with the page shown, so downloads and the edge toasts act on the right page.
        @Override
        public void onPageSelected(int position) {
            PageItem item = imageItems.get(position);
            curSerialNum = item.serialNum;
            curImageIndex = item.pageIndex;

            resourceCache.saveProgress(objectId, curSerialNum, curImageIndex);
            tujiText.setText("第" + String.valueOf(curSerialNum) + "话 " + item.title);
            // For example, page 3 of a 20-page chapter shows "3/20".
            zhangText.setText(item.pageIndex + "/" + item.totalPages);
            currentPosition = position;
        }
    };

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Converts the raw level to a percentage; level 45 with scale 50 gives 45*100/50 =
                // 90%.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                powerText.setText("电量:" + (level * 100 / scale) + "%");
            }
        }
    };

    /**
     * Opens comments for this comic with resource type 1 and the id as a string; focus is true
     * only from go_comment.
     */
    private void openComments(boolean focus) {
        Intent commentIntent = new Intent(this, CommentActivity.class);
        commentIntent.putExtra("resourceType", 1);
        commentIntent.putExtra("objectId", String.valueOf(objectId));
        commentIntent.putExtra("focus", focus);
        startActivity(commentIntent);

    }

    private void shareCaricature() {
        ShareEntity shareEntity = new ShareEntity();
        shareEntity
                .setTitle(getResources().getString(R.string.public_mctools_image_share));
        // share is still null if loading has not finished or the JSON had none, and then only the
        // title is set.
        if (share != null) {
            shareEntity.setTagUrl(share.shareUrl);
            shareEntity.setImgUrl(share.coverImage);
            shareEntity.setContent(share.introduction);
        }
        Intent shareIntent = new Intent(CaricatureReadActivity.this,
                SharePlaformActivity.class);
        shareIntent.putExtra("ShareEntity", shareEntity);
        startActivity(shareIntent);
    }

    /**
     * Asks the list API for comment and like counts, passing the app's request headers, nickname,
     * SSO user id, the object id and type "2". isCancelled drops the request once the activity is
     * finishing, and both callbacks return early in that case too.
     */
    private void loadCommentCount(String objectId) {
        Map<String, String> headers = ((MyApplication) getApplicationContext()).getRequestHeaders();
        String accountName = ((MyApplication) getApplicationContext()).getNickName();
        long userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        ServiceRegistry.getListApi().getCommentLikeCount(headers, accountName,
                userId, objectId, "2",
                new ValueCallback2<CommentLikeNumResult>() {
                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(CommentLikeNumResult result) {
                        if (isFinishing()) {
                            return;
                        }
                        int commentCount = result.getComment();
                        commentButton.setText(
                                commentCount + getResources().getString(R.string.comment_count_number));
                    }

                    @Override
                    public void onFailure(int flag, String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                });

    }

    /**
     * One pager page: chapter number, chapter page count, 1-based page index within the chapter,
     * chapter title and full image URL.
     */
    class PageItem {
        public int serialNum;
        public int totalPages;
        public int pageIndex;
        public String title;
        public String imageUrl;
    }

    /**
     * Each page object is the inflated view itself, so isViewFromObject compares by identity and
     * destroyItem removes that view from the pager.
     */
    class CaricaturePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);

        }

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPageView(ViewGroup container, int position) {
            // Inflated with a null parent, so the layout params are given explicitly when the view
            // is added below.
            View pageView = inflater.inflate(R.layout.caricature_reed_item, null);
            final View loadingText = pageView.findViewById(R.id.loading_text);
            PhotoView imageView = (PhotoView) pageView.findViewById(R.id.image);
            // Taps reach toggleBars through both the PhotoView tap callback and a plain click
            // listener.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleBars();
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBars();
                }
            });

            final PageItem item = imageItems.get(position);
            if (item != null) {

                // The loading text is hidden on both success and error, so it never stays after
                // the load ends.
                ImageLoader.displayImage(container.getContext(), item.imageUrl,
                        imageView,
                        new ImageLoader.ImageCallback() {
                            @Override
                            public void onError() {
                                loadingText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess() {
                                loadingText.setVisibility(View.GONE);
                            }
                        });
            }
            container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return pageView;
        }
    }
}
