/*
 * Full-screen pager that only shows a list of local images, with a page counter and no selection.
 * onCreate reads the paths from the "allfilelist" entry of the "filelist" bundle, the start page
 * from "pos" and the counter's total from "pickNum". On leaving it returns the page on show: done
 * sets code 1 with that index in "pos", and back sets RESULT_CANCELED with "pos" set to -1.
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
import com.selbezo.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;

public class PreviewImageContributeActivity extends Activity implements View.OnClickListener {

    private PreviewImageContributeActivity activity;
    private ViewPager viewPager;
    private ImageView backButton;
    private Button uploadButton;
    private TextView countView;

    private boolean firstShow;

    private ArrayList<String> allPaths = new ArrayList<String>();
    /**
     * Printed as the counter's denominator; it is -1 when the extra is missing.
     */
    private int maxCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contribute_image_preview_custom);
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

        if (b != null) {
            allPaths.clear();
            if (b.getStringArrayList("allfilelist") != null) {
                allPaths.addAll(b.getStringArrayList("allfilelist"));
            }

        }
        uploadButton = (Button)findViewById(R.id.upload_bt);
        uploadButton.setOnClickListener(this);

        countView = (TextView)findViewById(R.id.show_tv);
        // Interim label with the raw start index; onPageSelected soon overwrites it with the
        // one-based number.
        countView.setText(pos + "/" + maxCount);
        backButton = (ImageView)findViewById(R.id.back_iv);

        backButton.setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.viewpager);

        ContributePagerAdapter pa = new ContributePagerAdapter();
        viewPager.setAdapter(pa);

        viewPager.setOnPageChangeListener(pageListener);
        // Staying on page 0 fires no page change, so the listener is called directly to show
        // "1/max"; other start pages reach it through setCurrentItem. This listener does not read
        // allPaths, so an empty list is no problem here.
        if (pos == 0) {
            pageListener.onPageSelected(pos);
        } else {
            viewPager.setCurrentItem(pos);
        }

    }



    /**
     * The returned index is zero-based, e.g. 2 for the third image, while the label shows that
     * same page as "3/max".
     */
    private void returnResult(int result) {
        Intent it = new Intent();
        if (result == Activity.RESULT_CANCELED) {
            it.putExtra("pos", -1);
        } else {
            it.putExtra("pos", viewPager.getCurrentItem());
        }
        
        setResult(result, it);
    }

    public void onBackPressed() {
        returnResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            // Page number shown one-based: with maxCount 5, index 0 shows "1/5".
            countView.setText((index + 1) + "/" + maxCount);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    class ContributePagerAdapter extends PagerAdapter {
        public ContributePagerAdapter() {

        }

        /**
         * Each page is a new full-size ImageView, added to the pager and returned as its own key.
         * Every path is treated as a local file.
         */
        public Object instantiateItem(View view, final int position) {

            ImageView imageView = new ImageView(activity);

            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            String path = allPaths.get(position);
            if (firstShow) {
                firstShow = false;
            }
            // Sizes the load from the image bounds, read without decoding pixels. The height is
            // fixed at 200 dp, converted to pixels, and the width keeps the aspect ratio. A
            // 1200x800 image whose height converts to 400 px gets a width of 1.5 × 400 = 600.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            float rate = (float)options.outWidth / (float)options.outHeight;
            int height = DisplayUtil.dip2px(PreviewImageContributeActivity.this, 200);
            int width = (int)(rate * (float)height);
            ImageLoader.displayFileRotated(activity, new File(path), imageView, null, width, height, new ImageLoader.ImageCallback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });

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
            case R.id.back_iv:
                returnResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.upload_bt:
                // 点击完成按钮
                returnResult(1);
                finish();
                break;
        }

    }
}
