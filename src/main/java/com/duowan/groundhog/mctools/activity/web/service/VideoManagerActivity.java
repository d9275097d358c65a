/*
 * Hosts two pages of video lists in a swipeable pager with a tab bar, plus a summary of the
 * storage used for videos. The pager adapter builds VideoListFragment2 for page 0 and
 * VideoListFragment for page 1. onPageSelected keeps the tab bar in step with swipes and logs an
 * event when the recordings page opens. updateStorageInfo runs once in onCreate and fills the size
 * labels and the capacity bar from the volume that holds the videos.
 */
package com.duowan.groundhog.mctools.activity.web.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.StatisticsUtil;

import java.util.List;

public class VideoManagerActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Activity activity;

    private CustomViewPager viewPager;
    private MyHorizontalScrollView topBar;

    private VideoPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manager);
        activity = this;
        TextView titleTextView = (TextView) this.findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.my_video));
        topBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
        viewPager = (CustomViewPager) this.findViewById(R.id.detail_viewpager);
        availableSizeView = (TextView) this.findViewById(R.id.tv_available_size);
        totalSizeView = (TextView) this.findViewById(R.id.tv_total_size);
        capacityBar = (ProgressBar) this.findViewById(R.id.pb_capacity);
        pagerAdapter = new VideoPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCanScroll(true);

        viewPager.setOnPageChangeListener(this);
        topBar.setup(activity, 2, new String[] {"", ""}, null, viewPager, null);
        updateStorageInfo();
    }

    private TextView availableSizeView;
    private TextView totalSizeView;
    private ProgressBar capacityBar;

    /**
     * Uses the first mounted removable volume when the preference asks for it (default true) and a
     * writable volume exists, and otherwise the first mounted non-removable one; both totals stay
     * 0 when no volume matches.
     */
    public void updateStorageInfo() {
        boolean videoStoreSd = PreferenceHolder.VideoPrefs.getVideoStoreSd(this, true);
        if (!StorageUtil.hasWritableVolume(this)) {
            videoStoreSd = false;
        }
        long totalBytes = 0;
        long availableBytes = 0;
        List<StorageUtil.StorageVolume> volumes = StorageUtil.getVolumes(this);
        if (volumes != null && volumes.size() > 0) {
            if (videoStoreSd) {
                for (StorageUtil.StorageVolume storage : volumes) {
                    if (storage.isMounted() && storage.isRemovable()) {
                        totalBytes = storage.getTotalBytes();
                        availableBytes = storage.getAvailableBytes();
                        break;
                    }
                }
            } else {
                for (StorageUtil.StorageVolume storage : volumes) {
                    if (storage.isMounted() && !storage.isRemovable()) {
                        totalBytes = storage.getTotalBytes();
                        availableBytes = storage.getAvailableBytes();
                        break;
                    }
                }
            }
        }
        totalSizeView.setText(getResources().getString(R.string.video_download_internal_total,
                Formatter.formatFileSize(this, totalBytes)));
        availableSizeView.setText(getResources().getString(R.string.video_download_internal_available,
                Formatter.formatFileSize(this, availableBytes)));
        long use = availableBytes * 100;
        // Shows the used share: with 8 GB total and 2 GB free, 200/8 gives 25 percent free and the
        // bar shows 75. The long quotient becomes an int through its decimal text, and a zero
        // total shows 0.
        int availablePrecent = totalBytes > 0 ? 100 - Integer.valueOf("" + use / totalBytes) : 0;
        capacityBar.setProgress(availablePrecent);
    }

    /**
     * These empty handlers exist only because the implemented listener interfaces require them.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        topBar.setCurrentItem(position);
        // Only the recordings page logs a statistics event when it is selected.
        if (position == 1) {
            StatisticsUtil.onEvent((Context) activity, "mine_record", null);
        }  
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class VideoPagerAdapter extends FragmentPagerAdapter {

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int arg0) {
            // getCount returns 2, so only positions 0 and 1 are ever requested; the fragment
            // manager keeps each fragment after this first creation.
            if (arg0 == 0) {
                return new VideoListFragment2();
            } else if (arg0 == 1) {
                return new VideoListFragment();
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
