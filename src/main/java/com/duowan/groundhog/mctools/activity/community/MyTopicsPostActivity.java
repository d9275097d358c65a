/*
 * Two-tab screen listing a user's posts and replies, each tab a MyPostReplyFragment for the user
 * id. The id comes from the "userId" extra and defaults to the logged-in SSO user; when it is that
 * user, the title and tab labels use first-person wording. Otherwise the title is built from the
 * "userName" extra, with a generic fallback. The tab bar receives the pager in setup, and
 * onPageSelected passes swipes back to the bar.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.widget.MyHorizontalScrollView;

public class MyTopicsPostActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {

    private MyHorizontalScrollView tabBar;

    private MyTopicsPagerAdapter pagerAdapter;
    private long userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_my_topics_post);
        setTitleText(getResources().getString(R.string.community_my_topics_post));
        // With no "userId" extra the screen shows the logged-in user's own lists.
        userId=getIntent().getLongExtra("userId", MyApplication.getInstance().getSsoUserId());
        if(userId==MyApplication.getInstance().getSsoUserId()) {
            TextView titleTxv = (TextView) findViewById(R.id.title);
            titleTxv.setText(getResources().getString(R.string.community_my_topics_post));
        } else {
            String userName = getIntent().getStringExtra("userName");
            // A missing name falls back to a generic third-person title.
            String title = userName == null ? "Ta的主题帖" : userName + "的主题帖";
            TextView titleTxv = (TextView) findViewById(R.id.title);
            titleTxv.setText(title);
        }
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupPager() {
        pagerAdapter = new MyTopicsPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(0);

        tabBar = (MyHorizontalScrollView) findViewById(R.id.tab_bar);
        // Same check as in onCreate, choosing first-person or third-person tab labels.
        if(userId==MyApplication.getInstance().getSsoUserId()) {
            tabBar.setup(this, 2, new String[]{"我发表的", "我的回帖"}, pager);
        }
        else {
            tabBar.setup(this, 2, new String[]{"Ta发表的", "Ta的回帖"}, pager);
        }
    }

    class MyTopicsPagerAdapter extends FragmentPagerAdapter {

        public MyTopicsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A new fragment is built on each call; FragmentPagerAdapter asks only when no fragment
         * for that page is already held by the FragmentManager. Index 0 is posts and 1 is replies,
         * matching getCount of 2.
         */
        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;

            switch (index) {
                case 0:
                    //我发表的
                    fragment = new MyPostReplyFragment(MyPostReplyFragment.ContentType.Post, userId);
                    break;
                case 1:
                    //我的回帖
                    fragment = new MyPostReplyFragment(MyPostReplyFragment.ContentType.Reply, userId);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabBar.setCurrentItem(position);
    }
}
