/*
 * Hosts the two-tab charge ranking screen. RankingPagerAdapter supplies the weekly fragment and
 * the total fragment to a ViewPager, and the MyHorizontalScrollView tab bar is bound to the same
 * pager. Page changes reach onPageSelected, which moves the tab highlight and logs an event when
 * the total tab is shown. With no network, only a toast is shown and the pager is still built.
 */
package com.duowan.groundhog.mctools.activity.wallet.ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

/**
 * 土豪充值排行主界面。
 */
public class ActivityRankingMain
    extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {

  private MyHorizontalScrollView tabBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_ranking_charge_main);
    setTitleText(getResources().getString(R.string.ranking_list_title_charge));

    // This is only a warning. BaseRankingFragment checks the network again when it builds its own
    // view.
    if (!NetToolUtil.isNetworkAvailable(this)) {
      ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
    }
    setupPager();
    StatisticsUtil.onEvent(getApplicationContext(), "event_ranking_enter/@item:week", null);
  }

  private void setupPager() {
    pagerAdapter = new RankingPagerAdapter(getSupportFragmentManager());
    ViewPager mPager = (ViewPager) findViewById(R.id.pager);
    mPager.setAdapter(pagerAdapter);
    mPager.setOnPageChangeListener(this);
    mPager.setCurrentItem(0);

    tabBar = (MyHorizontalScrollView) findViewById(R.id.tab_bar);
    // The count 2 and the title order must match getCount and getItem: title 0 goes with
    // BaseRankingFragment and title 1 with TotalRankingFragment.
    tabBar.setup(this, 2, new String[]{"本周榜单", "累计榜单"}, mPager);
  }

  class RankingPagerAdapter
      extends FragmentPagerAdapter {

    public RankingPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      switch (position) {
        case 0:
          fragment = BaseRankingFragment.newInstance();
          break;
        case 1:
          fragment = TotalRankingFragment.newInstance();
          break;
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return 2;
    }
  }

  private RankingPagerAdapter pagerAdapter;

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int page) {
    // Keeps the tab bar in step when the page changes by swiping.
    tabBar.setCurrentItem(page);

    // The weekly tab's event is already logged in onCreate, so only position 1 logs here.
    if (page == 1) {
      StatisticsUtil.onEvent(getApplicationContext(), "event_ranking_enter/@item:total", null);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
