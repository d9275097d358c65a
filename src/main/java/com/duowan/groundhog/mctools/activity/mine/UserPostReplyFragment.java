/*
 * Shows a user's forum posts and replies on two fixed pages under a tab bar that is kept in step
 * with a ViewPager. Pages are MyPostReplyFragment instances cached by position in a map, which
 * PostReplyPagerAdapter fills. The connect retry and getCurrentListView read that map. The tab
 * labels depend on whether the user is the logged-in one. userId and isMine go into the
 * saved-state bundle, so they survive recreation through the no-argument constructor.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.ConnectFragment;
import com.duowan.groundhog.mctools.activity.community.MyPostReplyFragment;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;

import java.util.HashMap;
import java.util.Map;

public class UserPostReplyFragment extends ConnectFragment {

    private ScrollTabpage tabBar;

    private ViewPager viewPager;

    private boolean isOwnProfile;

    private Activity activity;

    private PostReplyPagerAdapter pagerAdapter;

    /**
     * Key is the pager position, 0 for posts and 1 for replies. It is filled by the adapter and
     * read by the retry listener and getCurrentListView.
     */
    private Map<Integer, MyPostReplyFragment> fragments = new HashMap<Integer, MyPostReplyFragment>();

    private long userId;

    private View rootView;

    int headerOffset;

    private boolean isMine;

    private Handler handler;

    public UserPostReplyFragment() {

    }

    public UserPostReplyFragment(long userId, Handler handler, boolean isMine) {
        this.userId = userId;
        this.handler = handler;
        this.isMine = isMine;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before inflating, because isMine picks the layout.
            isMine = savedInstanceState.getBoolean("isMine", isMine);
        }
        return inflater.inflate(isMine ? R.layout.my_works_fragment : R.layout.personal_works_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
        }
        activity = getActivity();
        // True only when userId is the logged-in user. It chooses between first-person and
        // other-user tab labels.
        isOwnProfile = userId == ((MyApplication) activity.getApplication()).getSsoUserId()
                && ((MyApplication) activity.getApplication()).isLoggedIn();
        tabBar = (ScrollTabpage) getView().findViewById(R.id.tab_bar);

        tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {

            @Override
            public void onTabSelected(ScrollTabpage tabpage, int index) {
                viewPager.setCurrentItem(index);

            }
        });

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        pagerAdapter = new PostReplyPagerAdapter(getChildFragmentManager());

        if (isOwnProfile) {
            tabBar.populateTabs(new String[] { "我发表的", "我回复的" }, 4);
        } else {
            tabBar.populateTabs(new String[] { "TA发表的", "TA回复的" }, 4);
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                tabBar.setCurrentItemIndex(position);
            }
        });

        getView().findViewById(R.id.loading).setBackgroundColor(Color.TRANSPARENT);
        getView().findViewById(R.id.connect).setBackgroundColor(Color.TRANSPARENT);
        getView().findViewById(R.id.no_data_tips).setBackgroundColor(Color.TRANSPARENT);
        setConnectButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Retry refreshes both pages directly. Both positions must have been put in the
                // map before then.
                if (NetToolUtil.isNetworkAvailable(activity)) {
                    hideConnect();
                    fragments.get(0).onRefresh();
                    fragments.get(1).onRefresh();
                    tabBar.setVisibility(View.VISIBLE);
                } else {
                    showNetError();
                }

            }
        });

        // No load is started here. When offline, the tabs are hidden and the connect view is
        // shown.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            tabBar.setVisibility(View.GONE);
            showConnect();
        }

        rootView = getView().findViewById(R.id.root_view);
        headerOffset = DisplayUtil.dip2px(activity, 38);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("userId", userId);
        outState.putBoolean("isMine", isMine);
        super.onSaveInstanceState(outState);
    }

    private class PostReplyPagerAdapter extends FragmentPagerAdapter {

        public PostReplyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always two pages, posts at 0 and replies at 1.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The manager may return a fragment it already holds instead of calling getItem.
            // Recording the result here keeps the map pointing at the page that is actually shown.
            Object item = super.instantiateItem(container, position);
            fragments.put(position, (MyPostReplyFragment) item);
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses a cached page. A new one is built and cached only for positions 0 and 1 the
            // first time.
            MyPostReplyFragment postFragment = fragments.get(position);
            if (postFragment == null) {
                switch (position) {
                case 0:
                    postFragment = new MyPostReplyFragment(MyPostReplyFragment.ContentType.Post, userId);
                    break;
                case 1:
                    postFragment = new MyPostReplyFragment(MyPostReplyFragment.ContentType.Reply, userId);
                    break;
                default:
                    break;
                }
                fragments.put(position, postFragment);
            }
            return postFragment;
        }

    }

    /**
     * Reads the page at the pager's current position from the map; null is returned when that
     * position is past the map's size.
     */
    public ListView getCurrentListView() {
        int currentItem = viewPager.getCurrentItem();
        if (fragments.size() >= 1 && currentItem < fragments.size()) {
            MyPostReplyFragment fragment = fragments.get(currentItem);
            return fragment.getListView();
        }
        return null;
    }

    /**
     * Same clamp as the works fragment: top padding is kept between -headerOffset and 0, and the
     * return value is true only when it actually changed.
     */
    public boolean offsetRootPadding(int offset) {
        if (rootView == null) {
            return false;
        }
        int top = offset + rootView.getPaddingTop();
        if (top < -headerOffset) {
            top = -headerOffset;
        } else if (top > 0) {
            top = 0;
        }
        if (top == rootView.getPaddingTop()) {
            return false;
        }
        rootView.setPadding(0, top, 0, 0);
        return true;
    }
}
