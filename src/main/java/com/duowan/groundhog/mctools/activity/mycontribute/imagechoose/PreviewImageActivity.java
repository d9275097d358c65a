/*
 * Full-screen pager that previews a list of images and lets the user tick or untick the one on
 * show, within the "pickNum" limit. onCreate copies the starting selection and the list to page
 * through from the "filelist" bundle. After that, the page listener and the check button keep the
 * tick icon and the "n/max" label in step with selectedPaths. GIFs are fetched on a background
 * executor and played once their bytes arrive. Other images go through ImageLoader, from a URL
 * when the path starts with "http" and from a local file otherwise. Every exit sets a result
 * holding the selection, code 1 from done and RESULT_CANCELED otherwise.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.gifsupport.GifImageView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.util.FileUtils;
import com.selbezo.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class PreviewImageActivity extends Activity implements View.OnClickListener {

    private PreviewImageActivity activity;
    private ViewPager viewPager;
    private ImageView checkButton;
    private ImageView backButton;
    private Button uploadButton;
    private TextView countView;

    private boolean firstShow;

    /**
     * Working copy of the caller's selection; returnResult sends it back.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();// 已选的选
    /**
     * Images to page through, which can differ from the selection, e.g. a whole folder.
     */
    private ArrayList<String> allPaths = new ArrayList<String>();
    private int maxCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contribute_image_preview);
        // Stretches the window to fill the screen, with no decor padding, and applies the mydialog
        // animation style.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);

        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.windowAnimations = R.style.mydialog;
        window.setAttributes(attributes);
        activity = this;
        firstShow = true;
        maxCount = getIntent().getIntExtra("pickNum", -1);

        int pos = getIntent().getIntExtra("pos", 0);

        Bundle b = getIntent().getBundleExtra("filelist");

        // A missing bundle or a missing list leaves the matching list empty instead of failing.
        if (b != null) {
            selectedPaths.clear();
            if (b.getStringArrayList("filelist") != null) {
                selectedPaths.addAll(b.getStringArrayList("filelist"));
            }
            allPaths.clear();
            if (b.getStringArrayList("allfilelist") != null) {
                allPaths.addAll(b.getStringArrayList("allfilelist"));
            }

        }
        uploadButton = (Button)findViewById(R.id.upload_bt);
        uploadButton.setOnClickListener(this);

        countView = (TextView)findViewById(R.id.show_tv);
        countView.setText(selectedPaths.size() + "/" + maxCount);
        backButton = (ImageView)findViewById(R.id.back_iv);
        checkButton = (ImageView)findViewById(R.id.check_iv);

        backButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.viewpager);

        PreviewPagerAdapter pa = new PreviewPagerAdapter();
        viewPager.setAdapter(pa);

        viewPager.setOnPageChangeListener(pageListener);
        // Staying on page 0 fires no page change, so the listener is called directly to set the
        // tick icon. It is skipped for an empty list because it indexes allPaths. Any other start
        // page is reached through setCurrentItem, which fires the listener.
        if (pos == 0) {
            if (!allPaths.isEmpty()) {
                pageListener.onPageSelected(pos);
            }
        } else {
            viewPager.setCurrentItem(pos);
        }

    }

    /**
     * Copies every byte from input to output in 1024-byte chunks until read returns -1; neither
     * stream is closed here.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Puts the current selection into a "filelist" bundle under the "filelist" extra, the layout
     * AImgFileListActivity reads, and sets the given code.
     */
    private void returnResult(int result) {
        Intent it = new Intent();
        Bundle bb = new Bundle();
        bb.putStringArrayList("filelist", selectedPaths);
        it.putExtra("filelist", bb);
        setResult(result, it);
    }

    public void onBackPressed() {
        returnResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            String item = allPaths.get(index);
            if (selectedPaths.contains(item)) {
                checkButton.setImageResource(R.drawable.contribute_photo_selected);
            } else {
                checkButton.setImageResource(R.drawable.contribute_photo_unchecked);
            }
        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    class PreviewPagerAdapter extends PagerAdapter {
        public PreviewPagerAdapter() {

        }

        /**
         * Builds each page as a new view that is added to the pager and returned as the page key,
         * which isViewFromObject compares by identity. A path ending in ".gif" (case-sensitive)
         * gets a GifImageView filled asynchronously; any other path gets a plain ImageView.
         */
        public Object instantiateItem(View view, final int position) {
            final String path = allPaths.get(position);

            ImageView imageView = null;
            if (path.endsWith(".gif")) {
                imageView = new GifImageView(activity);
                final ImageView gifView = imageView;
                ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Runs off the UI thread: a path starting with "http" is downloaded whole
                        // into memory, and any other path is read as a local file. The bytes are
                        // then handed to the view on the UI thread, since views may only be
                        // touched there. On an IOException the stack trace is printed and the page
                        // stays empty.
                        try {
                            byte[] bts = null;
                            if (path.startsWith("http")) {
                                URL imageUrl = new URL(path);
                                InputStream inputStream = new BufferedInputStream(imageUrl.openStream(), 1024);
                                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                                OutputStream outputStream = new BufferedOutputStream(dataStream, 1024);
                                copyStream(inputStream, outputStream);
                                // Flushes the buffered stream so its last partial chunk reaches
                                // dataStream before the bytes are taken.
                                outputStream.flush();
                                bts = dataStream.toByteArray();
                            } else {
                                bts = FileUtils.readFileBytes(path);
                            }
                            final byte[] bytes = bts;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((GifImageView) gifView).setBytes(bytes);
                                        ((GifImageView) gifView).startPlaying();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                imageView = new ImageView(activity);
                if (path.startsWith("http")) {
                    ImageLoader.displayImageFlagged(activity, path, imageView, true);
                } else {
                    // Reads only the image bounds, without decoding pixels, to pick a load size.
                    // When either side exceeds 480, both sides are halved once: 1920x1080 loads at
                    // 960x540, 4000x3000 at 2000x1500, and 400x300 keeps its size.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int w = options.outWidth;
                    int h = options.outHeight;
                    if (w > 480 || h > 480) {
                        w = (int) (w * 0.5F);
                        h = (int) (h * 0.5F);
                    }
                    ImageLoader.displayFileRotated(activity, new File(path), imageView, null, w, h, new ImageLoader.ImageCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }

            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (firstShow) {
                firstShow = false;
            }
            ((ViewPager) view).addView(imageView);
            return imageView;
        }

        public int getCount() {
            return allPaths == null ? 0 : allPaths.size();
        }

        /**
         * Removes the page's view when the pager drops that page.
         */
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((ImageView) object);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both this button and system back report RESULT_CANCELED but still return the
            // selection, so ticks changed here are kept.
            case R.id.back_iv:
                returnResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.check_iv:
                // With nothing to page through, the check button does nothing.
                if (allPaths.isEmpty()) break;
                // Toggles the image on show. Removing always succeeds, while adding works only
                // while the selection is below maxCount. With maxCount 9 and 9 images ticked, the
                // add is refused with a toast and the icon stays unchecked. The label is refreshed
                // either way.
                String item = allPaths.get(viewPager.getCurrentItem());
                if (selectedPaths.contains(item)) {
                    selectedPaths.remove(item);
                    checkButton.setImageResource(R.drawable.contribute_photo_unchecked);

                } else {
                    if (selectedPaths.size() < maxCount) {
                        selectedPaths.add(item);
                        checkButton.setImageResource(R.drawable.contribute_photo_selected);
                    } else {
                        // 超过大小时。弹出提示不添加
                        ToastUtil.showToast(activity,
                                String.format(getResources().getString(R.string.contribute_choose_image_warning),
                                        maxCount));
                    }
                }
                countView.setText(selectedPaths.size() + "/" + maxCount);
                break;
            case R.id.upload_bt:
                // 点击完成按钮
                returnResult(1);
                finish();
                break;
        }

    }
}
