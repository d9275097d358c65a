/*
 * Hosts the online hall screen: a paging view filled by NetHallPagerAdapter, a download-complete
 * receiver that lives as long as the activity, and a fetch of server tag names into the static
 * tagNames map. onCreate sets the layout and title, hides the top bar, wires the pager, starts the
 * tag fetch, registers the receiver and logs an "online_detail" event. onDestroy unregisters the
 * receiver. NetServerListFragment rows read tagNames to label each server's game mode.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.appwall.CompleteReceiver;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McOnlineServerEntityRespone;
import com.selbezo.model.entity.McOnlineServerTagEntity;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class NetHallActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener  {
    private NetHallActivity activity;
    private CustomViewPager viewPager;
    /**
     * Static and shared across screens; keys are tag ids as strings and values are display names.
     * Once filled, later activities skip the fetch.
     */
    public static WeakHashMap<String, String> tagNames;
    /**
     * Holds the same key String objects that are put into tagNames, so the WeakHashMap entries
     * stay strongly reachable and are not cleared.
     */
    private static final List<String> tagKeys = new ArrayList<String>();
    private String url;
    private int currentPage = 0;
    private NetHallPagerAdapter pagerAdapter;
    private CompleteReceiver downloadReceiver;
    private String[] tags;


    /**
     * Position 0 gives NetServerListFragment, 1 gives NetRecommendFragment, and any other position
     * gives null.
     */
    class NetHallPagerAdapter extends FragmentPagerAdapter {

        public NetHallPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new NetServerListFragment();
                    break;
                case 1:
                    fragment = new NetRecommendFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // With a count of 1 only position 0, the server list, is ever created or shown.
            return 1;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tool_resource_main_activity);
        this.setTitleText(getResources().getString(R.string.online_hall_title));
        url = "http://www.sample-portal.example/box/article/app/70837.html?t=" + System.currentTimeMillis();
        activity = this;
        tags = getResources().getString(R.string.online_hall_tag).split(",");
        findViewById(R.id.top_bar_frame).setVisibility(View.GONE);
        viewPager = (CustomViewPager) findViewById(R.id.detail_viewpager);

        pagerAdapter = new NetHallPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCanScroll(true);
        loadTagNames();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new CompleteReceiver();
        // Registered in onCreate and paired with the unregister in onDestroy.
        activity.registerReceiver(downloadReceiver, intentFilter);
        StatisticsUtil.onEvent((Context) activity, "online_detail", (String) null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
    }



    /**
     * Returns early when tagNames already holds entries. Otherwise it installs an empty map,
     * clears the keys and starts an asynchronous fetch. On failure or empty data the map stays
     * empty, so the next call fetches again.
     */
    public void loadTagNames() {
        if (tagNames != null && tagNames.size() > 0) {
            return;
        }
        tagNames = new WeakHashMap<String, String>();
        tagKeys.clear();
        ServiceRegistry.getAppInfoProvider().fetchTagList(new ValueCallback2<McOnlineServerEntityRespone>() {

            @Override
            public void onSuccess2(McOnlineServerEntityRespone data) {
                // A null response or null data list adds nothing.
                if (data != null && data.data != null) {
                    for (McOnlineServerTagEntity server : data.data) {
                        String key = String.valueOf(server.id);
                        tagKeys.add(key);
                        tagNames.put(key, server.name);
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public boolean isCancelled() {
                // Never cancelled, so results are stored in the static map even if this activity
                // has already been destroyed.
                return false;
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Records the selected page index.
        currentPage = arg0;
    }



}
