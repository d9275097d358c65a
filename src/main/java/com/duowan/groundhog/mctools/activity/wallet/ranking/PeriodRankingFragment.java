/*
 * Reuses BaseRankingFragment for one past period. The period id is stored in the arguments, and
 * the list URL has two %d slots for the period and the page. There is no user position URL, no
 * user layout and no pull-to-refresh. The base class checks for this list URL to skip loading the
 * user's position.
 */
package com.duowan.groundhog.mctools.activity.wallet.ranking;

import android.os.Bundle;

/**
 * 历史期数排行榜界面。
 */
public class PeriodRankingFragment extends BaseRankingFragment {

  public static PeriodRankingFragment newInstance(int periodsId) {
    Bundle args = new Bundle();
    args.putInt("extra_periods_id", periodsId);
    PeriodRankingFragment fragment = new PeriodRankingFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getPeriodsId() {
    // Reads the id stored by newInstance. Bundle.getInt returns 0 if the key is absent.
    return getArguments().getInt("extra_periods_id");
  }

  @Override
  protected String getListUrl() {
    // The base class compares against this exact string to skip loadUserPosition.
    return "/pay/rank/week/list-%d-%d-20.html";
  }

  @Override
  protected String getUserPosUrl() {
    return null;
  }

  @Override
  protected boolean showUserLayout() {
    return false;
  }

  @Override
  protected boolean canRefresh() {
    return false;
  }
}
