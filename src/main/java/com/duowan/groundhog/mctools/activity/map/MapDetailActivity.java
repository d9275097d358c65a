/*
 * Adds two ViewPager pages to the resource detail screen, a detail fragment and a comment
 * fragment, with a tab bar that follows the pager and drives it. The pager adapter saves the
 * CommentFragment in currentFragment whether getItem creates it or instantiateItem returns an
 * existing one. setSortType, loadRewardInfo and bindContentView forward to that fragment only when
 * it is set, and bindContentView also moves to the comment page.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.util.StatisticsUtil;

public class MapDetailActivity extends ResourceDetailActivity
  implements ViewPager.OnPageChangeListener
{
  private ViewPager viewPager;
  private ScrollTabpage tabBar;
  private MapPagerAdapter pagerAdapter;
  /**
   * Null until the comment page is instantiated; forwards made before then are dropped.
   */
  private CommentFragment currentFragment;

  @Override
  protected void onCreate(Bundle savedBundle)
  {
    super.onCreate(savedBundle);
    setContentView(R.layout.detail_fragment_map);
    this.viewPager = ((ViewPager)findViewById(R.id.detail_viewpager));
    this.pagerAdapter = new MapPagerAdapter(getSupportFragmentManager());
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    this.viewPager.setCurrentItem(0);
    // A limit of 2 covers both pages, so neither is torn down and currentFragment keeps pointing
    // to a live fragment.
    this.viewPager.setOffscreenPageLimit(2);
    this.tabBar = ((ScrollTabpage)findViewById(R.id.tab_bar));
    // Hidden while the tabs are populated and shown afterwards.
    this.tabBar.setVisibility(View.GONE);
    this.tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
      @Override
      public void onTabSelected(ScrollTabpage tabpage, int index) {
        MapDetailActivity.this.viewPager.setCurrentItem(index);
      }
    });
    // Two tabs, in the order of getItem positions 0 (details) and 1 (comments).
    this.tabBar.populateTabs(new String[] { "详情介绍", "玩家评论" }, 2);
    this.tabBar.setVisibility(View.VISIBLE);
    StatisticsUtil.onEvent(this.hostContext, "map_detail", (String) null);
  }

  public void setSortType(int sortType)
  {
    if (this.currentFragment != null)
      this.currentFragment.setCommentMode(sortType);
  }

  public void loadRewardInfo(long userId)
  {
    if (this.currentFragment != null)
      this.currentFragment.setUserId(userId);
  }

  public void setTagLayoutVisible(boolean b)
  {
    if (b) {
      findViewById(R.id.tag_layout).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.tag_layout).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    GameUtils.resumeFloatWindow(this.hostContext);
  }

  @Override
  public void onPageSelected(int arg0)
  {
    // Keeps the tab bar in step when the user swipes; onTabSelected handles the other direction.
    this.tabBar.setCurrentItemIndex(arg0);
  }

  @Override
  public void onPageScrollStateChanged(int arg0)
  {
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2)
  {
  }

  @Override
  protected void bindContentView()
  {
    // Skipped while the activity is finishing, so a finishing screen is not switched to the
    // comment page.
    if (!isFinishing()) {
      if (this.viewPager != null) {
        this.viewPager.setCurrentItem(1);
      }
      if (this.currentFragment != null)
        this.currentFragment.setRatingPending();
    }
  }

  class MapPagerAdapter extends FragmentPagerAdapter
  {
    public MapPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      // FragmentPagerAdapter can return a fragment already held by the FragmentManager without
      // calling getItem, for example after re-creation; checking here keeps currentFragment on the
      // fragment actually shown.
      Object obj = super.instantiateItem(container, position);
      if ((obj instanceof CommentFragment))
        MapDetailActivity.this.currentFragment = ((CommentFragment)obj);
      return obj;
    }

    @Override
    public Fragment getItem(int arg0) {
      BaseLoadingFragment fragment = null;
      if (arg0 == 0) {
        fragment = new ResourceDetailFragment(MapDetailActivity.this.personalWorkId, MapDetailActivity.this.resourceId);
      } else if (arg0 == 1) {
        // The id is resourceId when it is positive, else personalWorkId; for example, resourceId 0
        // and personalWorkId 42 give "42".
        MapDetailActivity.this.currentFragment = new CommentFragment((MapDetailActivity.this.resourceId > 0L ? MapDetailActivity.this.resourceId + "" : MapDetailActivity.this.personalWorkId + "") + "", 2, false);
        fragment = MapDetailActivity.this.currentFragment;
      }

      // Returns null for positions other than 0 and 1; getCount limits the pager to those two.
      return fragment;
    }

    @Override
    public int getCount()
    {
      return 2;
    }
  }
}
