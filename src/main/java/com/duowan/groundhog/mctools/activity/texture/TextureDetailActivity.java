/*
 * Shows one texture's detail screen as two swipeable pages: page 0 is a TextureDetailFragment and
 * page 1 a CommentFragment, both built from the personalWorkId, resourceId and hasDownloaded
 * values of ResourceDetailActivity. The ScrollTabpage tab bar and the ViewPager mirror each other:
 * tapping a tab moves the pager, and onPageSelected moves the tab highlight. The adapter keeps the
 * comment fragment in mapFragment so that bindContentView, setMapIndex and loadRewardInfo can
 * forward to it, and each of them does nothing while that page has not been created yet.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.CommentFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.util.StatisticsUtil;

public class TextureDetailActivity extends ResourceDetailActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ScrollTabpage tabBar;
    private TabPagerAdapter pagerAdapter;
    /**
     * Set both in getItem and in instantiateItem, because a FragmentPagerAdapter can return a
     * fragment the FragmentManager restored without calling getItem again.
     */
    private CommentFragment mapFragment;

    @Override
    protected void bindContentView() {
        // Skipped while the activity is finishing; otherwise it switches to the comment page and
        // flags that fragment's rating as pending.
        if(!isFinishing()){
            if(viewPager!=null){
                viewPager.setCurrentItem(1);
            }
            if(mapFragment!=null){
                mapFragment.setRatingPending();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fragment_map);
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        pagerAdapter = new TextureDetailActivity.TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // A limit of 2 covers both pages, so neither fragment is destroyed while swiping and
        // mapFragment keeps pointing at a live fragment.
        viewPager.setOffscreenPageLimit(2);


        tabBar = (ScrollTabpage)findViewById(R.id.tab_bar);
        // Kept hidden while the tabs are populated, then shown again below.
        tabBar.setVisibility(View.GONE);
        tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage sender, int index) {
                viewPager.setCurrentItem(index);
            }
        });

        // The labels are in pager order, so the index from onTabSelected goes straight to
        // setCurrentItem.
        tabBar.populateTabs(new String[]{"详情介绍","玩家评论"},2);
        tabBar.setVisibility(View.VISIBLE);

        StatisticsUtil.onEvent(hostContext, "texture_detail", (String) null);
    }


    public void setMapIndex(int index){
        if(mapFragment!=null){
            mapFragment.setCommentMode(index);
        }
    }

    public void loadRewardInfo(long id){
        if(mapFragment!=null){
            mapFragment.setUserId(id);
        }
    }


    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super hands back the existing fragment when the FragmentManager already holds one
            // for this position, so capturing it here keeps mapFragment valid after a restore.
            Object object = super.instantiateItem(container,position);
            if (object instanceof CommentFragment) {
                mapFragment = (CommentFragment) object;
            }
            return object;
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;

            if (index == 0) {// 详情介绍
                fragment = new TextureDetailFragment(personalWorkId, resourceId,hasDownloaded);
            } else if(index==1){//玩家评论
                // Comments are keyed by resourceId when it is positive, otherwise by
                // personalWorkId, as a string; for example resourceId 0 and personalWorkId 57 give
                // "57".
                mapFragment = new CommentFragment(resourceId>0?resourceId+"":personalWorkId+"",2,false);
                fragment = mapFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public void onPageSelected(int index) {
        tabBar.setCurrentItemIndex(index);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Shows or hides the tag_layout view, which belongs to the detail_fragment_map layout set in
     * onCreate.
     */
    public void setTagLayoutVisible(boolean isVisible){
        if(isVisible){
            findViewById(R.id.tag_layout).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tag_layout).setVisibility(View.GONE);
        }
    }
}
