/*
 * Shows a paged list of past ranking periods and opens one period's ranking when a row is tapped.
 * onCreate binds HistoryAdapter to the LoadMoreListview and loads page 1. loadHistory then fetches
 * one page through ChargeRankingApi.loadPeriods. The fields page, hasMore and items are shared by
 * the load-more listener, the API callbacks and the adapter. Page 1 replaces the list and later
 * pages are appended. A failed or offline load moves page back by one, so the next load-more asks
 * for the same page again.
 */
package com.duowan.groundhog.mctools.activity.wallet.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.netapi.ChargeRankingApi;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;

/**
 * 土豪充值排行历史记录界面。
 */
public class ActivityRankingHistory extends BaseActionBarActivity {

  /**
   * 当前加载的页数。
   */
  private int page = 1;
  /**
   * 是否有更多页数。
   */
  private boolean hasMore;

  /**
   * 历史期数列表数据。
   */
  private ArrayList<ChargeRankingApi.PeriodsItem> items = new ArrayList<ChargeRankingApi.PeriodsItem>();

  private HistoryAdapter adapter;
  private LoadMoreListview listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_ranking_history_main);
    setTitleText("土豪充值历史记录");

    listView = (LoadMoreListview) findViewById(R.id.load_more_view);
    adapter = new HistoryAdapter();
    listView.setAdapter(adapter);
    listView.setOnLoadMoreListener(new LoadMoreListview.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // hasMore is set from the previous response and is true whenever that page returned at
        // least one item. After the last full page, one more request is sent, and its empty result
        // ends paging.
        if (hasMore) {
          page++;
          loadHistory();
        } else {
          // No request is sent, so finishLoading must be called here or the load-more indicator
          // stays visible.
          listView.finishLoading();
        }
      }
    });

    // page is still 1 at this point, so the success callback clears items before adding the first
    // page.
    loadHistory();
    StatisticsUtil.onEvent(getApplicationContext(), "event_ranking_enter/@item:history", null);
  }

  private void loadHistory() {
    if (!NetToolUtil.isNetworkAvailable(ActivityRankingHistory.this)) {
      ToastUtil.showToast(this, R.string.connect_net);
      // Undoes the increment made in onLoadMore, so the next load-more asks for the same page
      // again. Page 1 never drops to 0.
      if (page > 1) {
        page--;
      }
      return;
    }

    ChargeRankingApi.loadPeriods(page, new ChargeRankingApi.ChargeRankingApiListener<ChargeRankingApi.PeriodsListResult>() {
      @Override
      public void onSuccess(ChargeRankingApi.PeriodsListResult result, Object... objects) {
        // The loading state ends before any early return below, so the list accepts further
        // load-more requests.
        listView.finishLoading();
        // A null result or a null list stops paging but leaves the rows and the tips layout
        // unchanged.
        if (result == null || result.items == null) {
          hasMore = false;
          return;
        }

        // A first-page result replaces the rows, while any later page is appended after them.
        if (page == 1) {
          items.clear();
        }

        if (result.items.size() > 0) {
          hasMore = true;
          items.addAll(result.items);
          adapter.notifyDataSetChanged();
        } else {
          hasMore = false;
        }

        updateTipsVisibility();
      }

      @Override
      public void onError(int errorNo, String errorMsg, Object... objects) {
        ToastUtil.showToast(ActivityRankingHistory.this, errorMsg);
        // Same rollback as in the offline case: for example, a failed request for page 3 sets page
        // back to 2.
        if (page > 1) {
          page--;
        }
        listView.finishLoading();
      }

      @Override
      public boolean isCanceled() {
        // The request counts as cancelled once the activity is finishing.
        return isFinishing();
      }
    });
  }

  /**
   * Shows the tips layout only while the adapter has no rows. It is called only after a
   * successful, non-null load.
   */
  private void updateTipsVisibility() {
    if (adapter.getCount() == 0) {
      findViewById(R.id.tips_layout).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.tips_layout).setVisibility(View.GONE);
    }
  }

  class HistoryAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int i) {
      return null;
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
      HistoryViewHolder holder = null;
      if (convertView==null){
        // The row is inflated against the parent with attachToRoot set to false, because the
        // ListView adds the row itself.
        convertView = getLayoutInflater().inflate(R.layout.item_ranking_list_history_week,viewGroup,false);
        holder = new HistoryViewHolder();
        holder.numberView =(TextView)convertView.findViewById(R.id.number);
        convertView.setTag(holder);
      }else{
        holder = (HistoryViewHolder)convertView.getTag();
      }

      // item is captured final, and the click listener is replaced on every bind, so a reused row
      // opens the period it currently shows.
      final ChargeRankingApi.PeriodsItem item = items.get(i);
      holder.numberView.setText(item.periodsName);

      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(ActivityRankingHistory.this, ActivityRankingHistoryWeekDetails.class);
          // ActivityRankingHistoryWeekDetails reads these two keys back: the id goes to its
          // fragment and the name becomes its title.
          intent.putExtra("extra_periods_id", item.id);
          intent.putExtra("extra_periods_title", item.periodsName);
          startActivity(intent);
        }
      });
      return convertView;
    }
  }

  /**
   * Stored as the row's tag, so a recycled row reuses its TextView without calling findViewById
   * again.
   */
  static class HistoryViewHolder{
    protected TextView numberView;
  }
}
