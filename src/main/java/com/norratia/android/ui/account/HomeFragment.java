/*
 * Builds a tabbed pager of video feeds once the feed list has been fetched. onCreateView inflates
 * the layout, wires the tab bar, shows a loading indicator over the pager container and starts a
 * FeedInfoTask with this fragment as listener. The task reports back through onFeedInfoSuccess or
 * onFeedInfoFailure. The success path creates one page per feed plus a final profile page; the
 * failure path replaces the indicator with an error text. Both callbacks reach into rootView, and
 * onDestroyView detaches the task and cleans up the tab bar.
 */
package com.norratia.android.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import norratia.support.lib.app.BaseFragment;
import app.media.util.MediaUtils;

import com.norratia.android.server.model.sdk.FeedInfoModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.FeedInfoTask;
import com.norratia.android.ui.views.CustomViewPager;
import com.norratia.android.ui.views.NorratiaTabBar;

import java.util.ArrayList;
import java.util.List;

/**
 * First screen of the SDK: a tab per feed of the game (from the feed info list) showing that
 * feed's videos, and a last tab with the signed-in account's own videos.
 */
public final class HomeFragment extends BaseFragment implements FeedInfoTask.FeedInfoListener {
    private View rootView;
    private CustomViewPager pager;
    private NorratiaTabBar tabBar;
    /**
     * Kept so onDestroyView can detach it.
     */
    private FeedInfoTask feedInfoTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_fragment_home"), container, false);
        pager = (CustomViewPager) rootView.findViewById(MediaUtils.getResourceId("id", "pager"));
        tabBar = new NorratiaTabBar(this, rootView.findViewById(MediaUtils.getResourceId("id", "tabbar_container")),
                MediaUtils.getColorResource("norratiaButtonActive"), Color.GRAY);
        // The indicator stays until one of the two callbacks hides it.
        WebPageHelper.showLoading((ViewGroup) rootView.findViewById(MediaUtils.getResourceId("id", "pager_container")));
        feedInfoTask = new FeedInfoTask(this);
        feedInfoTask.execute();
        return rootView;
    }

    @Override
    public void onFeedInfoSuccess(List<FeedInfoModel> feedInfoList) {
        WebPageHelper.hideLoading((ViewGroup) rootView.findViewById(MediaUtils.getResourceId("id", "pager_container")));
        final List<Fragment> pages = new ArrayList<Fragment>();
        final List<String> titles = new ArrayList<String>();
        // A null list is handled like an empty one, and the pager then holds only the profile
        // page.
        if (feedInfoList != null) {
            for (FeedInfoModel feedInfo : feedInfoList) {
                // pages and titles are filled in step, so index i of one matches index i of the
                // other. With feeds A and B, the pager gets A, B and then the profile tab at
                // position 2.
                pages.add(new VideoListFragment(feedInfo));
                titles.add(feedInfo.name);
            }
        }
        pages.add(new ProfileVideosFragment());
        titles.add(MediaUtils.getStringResource("norratiaProfile"));
        // The child fragment manager holds these pages because they live inside this fragment. The
        // adapter serves the final lists captured above.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // The pager is handed to the tab bar only after its adapter is set, so it already has all
        // its pages and titles.
        tabBar.setViewPager(pager);
    }

    @Override
    public void onFeedInfoFailure(StatusModel status) {
        ViewGroup container = (ViewGroup) rootView.findViewById(MediaUtils.getResourceId("id", "pager_container"));
        WebPageHelper.hideLoading(container);
        TextView error = new TextView(getActivity());
        error.setText(MediaUtils.getStringResource("norratiaErrorRetrievingFeed"));
        error.setTextColor(Color.BLACK);
        error.setGravity(Gravity.CENTER);
        // The error text goes, centered, into the same container that held the indicator. No retry
        // is started.
        container.addView(error, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (feedInfoTask != null) {
            feedInfoTask.detach();
        }
        if (tabBar != null) {
            tabBar.cleanUp();
        }
    }
}
