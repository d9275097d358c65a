/*
 * Hosts a three-page swipe pager for the community section, with a top bar kept in sync with it
 * and a red dot on the page-1 tab that signals new activity from followed users.
 * LazyLoadFragment's loadData builds the pager on the first call and afterwards forwards reloads
 * to the page-2 fragment. The page-1 fragment gets a reference to this tab so it can hide the red
 * dot once it shows fresh content.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.util.StatisticsUtil;

public class CommunityTabFragment extends LazyLoadFragment implements ViewPager.OnPageChangeListener  {
    LayoutInflater inflater;
    private MainActivity activity;
    CommunityPagerAdapter pagerAdapter;
    private ImageView attentionRedDot;
    /**
     * Holds the page-2 fragment, set when the pager adapter creates it; null until then.
     */
    private AddCommunityFragment attentionFragment;
    private CommunityHotFragment hotFragment;
    private MyHorizontalScrollView topBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        inflater = LayoutInflater.from(activity);
        attentionRedDot = (ImageView) getView().findViewById(R.id.attention_red);
    }

    /**
     * When this tab becomes visible, the dot is only ever shown here, never hidden; hiding is left
     * to the page-1 fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (activity.hasAttentionUpdate()) {
                showAttentionRedDot();
            }
            EmoticonManager.buildPacks();
        }
    }

    @Override
    public boolean loadData(boolean isPrepared) {
        if (!isPrepared) {
            initPager();
        } else {
            if(attentionFragment != null){
                attentionFragment.loadData(isPrepared);
            }

        }
        return true;
    }

    private void initPager() {
        // The null check keeps repeated calls from rebuilding the pager.
        if (pagerAdapter == null) {
            pagerAdapter = new CommunityPagerAdapter(getChildFragmentManager());
            CustomViewPager pager = (CustomViewPager) getView().findViewById(R.id.pager);
            topBar = (MyHorizontalScrollView) getView().findViewById(R.id.top_bar);
            topBar.setup(activity, 3, new String[] { "热帖", "关注", "社区" }, pager);
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(this);
            pager.setCurrentItem(0);
            // A limit of 3 keeps all pages alive, so pages keep their lists and scroll position
            // when the user swipes between them.
            pager.setOffscreenPageLimit(3);
            pager.setCanScroll(true);
        }
    }

    class CommunityPagerAdapter extends FragmentPagerAdapter {
        public CommunityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager adapter calls this only for pages not already in the child fragment manager,
         * which is also when the hotFragment and attentionFragment references are captured.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                hotFragment = new CommunityHotFragment();
                fragment = hotFragment;
            } else if (position == 1) {
                fragment = new CommunityAttentionFragment(CommunityTabFragment.this);
            } else if (position == 2) {
                attentionFragment = new AddCommunityFragment();
                fragment = attentionFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public void showAttentionRedDot(){
        attentionRedDot.setVisibility(View.VISIBLE);
    }

    public void hideAttentionRedDot(){
        attentionRedDot.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Logs a statistics event per page, with every index above 1 counted as the third tab, then
     * moves the top bar to match and asks the activity to recount unread items.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            StatisticsUtil.onEvent(activity,"click_tab_hot","M社_热帖tab点击");
        } else if (position == 1) {
            StatisticsUtil.onEvent(activity,"click_tab_attention","M社_关注tab点击");
        } else {
            StatisticsUtil.onEvent(activity,"click_tab_add_community","M社_入社tab点击");
        }
        topBar.setCurrentItem(position);
        if (activity != null){
            activity.checkUnreadCounts();
        }

    }
    /**
     * Does nothing until page 0 has been created.
     */
    public void refreshHotFragment(){
        if (hotFragment != null) {
            hotFragment.refreshRecommend();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
