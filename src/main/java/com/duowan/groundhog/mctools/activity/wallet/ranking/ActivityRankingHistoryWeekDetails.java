/*
 * Shows the ranking of one past period. The period id and title are read from the launching
 * intent, the title is set, and a PeriodRankingFragment for that id is added to the container
 * before an entry event is logged.
 */
package com.duowan.groundhog.mctools.activity.wallet.ranking;

import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.util.StatisticsUtil;

/**
 * 土豪充值历史期数排行界面。
 */
public class ActivityRankingHistoryWeekDetails
    extends BaseActionBarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_ranking_history_week_details);
    setTitleText(getIntent().getStringExtra("extra_periods_title"));

    // If the id extra is missing, -1 is passed to the fragment unchanged. The fragment is added on
    // every onCreate call.
    getSupportFragmentManager().beginTransaction().add(R.id.container,
                                                       PeriodRankingFragment.newInstance(getIntent().getIntExtra(
                                                           "extra_periods_id",
                                                           -1))).commit();
    StatisticsUtil.onEvent(getApplicationContext(), "event_ranking_enter/@item:history_details", null);
  }
}
