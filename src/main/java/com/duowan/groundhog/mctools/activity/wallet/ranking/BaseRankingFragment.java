/*
 * Shows a charge ranking list with pull-to-refresh and paged load-more, plus the signed-in user's
 * own rank and, for the default weekly list, a banner header. Subclasses change what it shows
 * through getListUrl, getUserPosUrl, getPeriodsId, canRefresh and showUserLayout. The class also
 * compares getListUrl against fixed format strings to decide which extras appear. onCreateView
 * always builds the list, but loading starts only if the network is available; otherwise a later
 * pull starts it. page, hasMore, rankingItems and delayDone are shared by the list listeners, a
 * delayed tips runnable and the API callbacks.
 */
package com.duowan.groundhog.mctools.activity.wallet.ranking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletChargeActivity;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.netapi.ChargeRankingApi;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜。
 */
public class BaseRankingFragment
    extends BaseLoadingFragment {

  private PullToRefreshListView listView;

  private View userLayout;
  private View tipsLayout;

  private BaseAdapter adapter;
  /**
   * 服务端是否有更多数据
   */
  private boolean hasMore;

  /**
   * Rows are kept in server order, and a row's list position decides the rank it displays.
   */
  private List<ChargeRankingApi.RankingItem> rankingItems = new ArrayList<ChargeRankingApi.RankingItem>();

  /**
   * The arguments bundle is empty because the base weekly list needs no parameters.
   */
  public static BaseRankingFragment newInstance() {
    Bundle args = new Bundle();
    BaseRankingFragment fragment = new BaseRankingFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_ranking_charge_week, container, false);
    // The network is checked once here. The result decides whether loading starts and how initList
    // sets the user and tips layouts.
    boolean isNetWorkAvailable = NetToolUtil.isNetworkAvailable(getContext());
    initList(rootView, isNetWorkAvailable);
    if (isNetWorkAvailable) {
      //如果网络可用
      initView(rootView);
    }
    return rootView;
  }

  private void initView(View rootView) {
    // Only the period list format skips this step, because PeriodRankingFragment returns null from
    // getUserPosUrl.
    if (!getListUrl().equals("/pay/rank/week/list-%d-%d-20.html")) { //非历史排行榜需加载个人位置排名。
      loadUserPosition(rootView);
    }
    loadRankingList();//加载排行榜列表。
  }

  /**
   * Becomes true one second after the weekly list is built. Until then, loadRankingList leaves the
   * tips layout to the delayed runnable.
   */
  private boolean delayDone;
  private void initList(final View rootView,boolean isNetWorkAvailable) {
    // Reset on every view build, so a rebuilt view waits for its own delay again.
    delayDone = false;
    tipsLayout = rootView.findViewById(R.id.tips_layout);
    userLayout = rootView.findViewById(R.id.user_layout);
    adapter = new BaseAdapter(){
      @Override
      public int getCount() {
        return rankingItems.size();
      }

      @Override
      public Object getItem(int i) {
        return null;
      }

      @Override
      public long getItemId(int i) {
        return 0;
      }

      class RankingItemViewHolder{
       public ImageView avatarView;
        public TextView descView;
        public TextView rankView;
        public TextView nameView;

        public ImageView changeView;
        public RecyclerView recyclerView;
      }

      @Override
      public View getView(int i, View convertView, ViewGroup viewGroup) {
        RankingItemViewHolder holder = null;
        if (convertView==null){
          convertView = getActivity().getLayoutInflater().inflate(R.layout.item_ranking_list_charge,null);
          holder = new RankingItemViewHolder();
          holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
          holder.descView = (TextView) convertView.findViewById(R.id.desc);
          holder.rankView = (TextView) convertView.findViewById(R.id.ranking);
          holder.changeView = (ImageView)convertView.findViewById(R.id.change);
          holder.nameView = (TextView) convertView.findViewById(R.id.name);
          holder.recyclerView = (RecyclerView)convertView.findViewById(R.id.recycler_view);
          convertView.setTag(holder);

        }else{
          holder = (RankingItemViewHolder)convertView.getTag();
        }

        // Captured final so the click listener set below refers to the row's current item.
        final ChargeRankingApi.RankingItem item = rankingItems.get(i);
        if (item.userMini != null) {
          ImageLoader.displayImage(getContext(), item.userMini.avatarUrl, holder.avatarView);
        } else {
          // A row without a user shows none of the user this reused view showed before.
          holder.avatarView.setImageResource(R.drawable.placeholder_image);
          holder.nameView.setText("");
        }
        holder.rankView.setText(String.valueOf(i));
        // Set on every bind, because a reused row may come from any earlier position.
        holder.changeView.setVisibility(View.VISIBLE);
        holder.descView.setVisibility(View.GONE);

        //根据变化的名次来设置更换图片。
        if (item.rank.rankChange > 0) {
          holder.changeView.setImageResource(R.drawable.ranking_up);
        } else if (item.rank.rankChange == 0) {
          holder.changeView.setImageResource(R.drawable.ranking_normal);
        } else {
          holder.changeView.setImageResource(R.drawable.ranking_down);
        }

        // Compares user ids to highlight the signed-in user's own row. Rows without a user get the
        // normal colour.
        if (item.userMini != null && MyApplication.getInstance().getSsoUserId() == item.userMini.getUserId()) {
          convertView.setBackgroundColor(Color.parseColor("#faeed9"));
        } else {
          convertView.setBackgroundColor(Color.parseColor("#fffbe9"));
        }

        // Maps position to rank display. Positions 0 to 2 get medal drawables with no text.
        // Positions 3 to 9 show i+1, so position 5 shows "6", on one background. Position 10 and
        // later show i+1 on the other background.
        if (i == 0) {
          holder.rankView.setText("");
          holder.rankView.setBackgroundResource(R.drawable.ranking_number_one);
        } else if (i == 1) {
          holder.rankView.setText("");
          holder.rankView.setBackgroundResource(R.drawable.ranking_number_two);
        } else if (i == 2) {
          holder.rankView.setText("");
          holder.rankView.setBackgroundResource(R.drawable.ranking_number_three);
        } else if (i < 10) {
          holder.rankView.setText(String.valueOf(i + 1));
          holder.rankView.setBackgroundResource(R.drawable.drawable_bg_ranking_number);
        } else {
          holder.rankView.setText(String.valueOf(i + 1));
          holder.rankView.setBackgroundResource(R.drawable.drawable_bg_ranking_number_other);
        }

        // The flag is false when userMini is null, as the lines above also allow for.
        UserIconHelper.applyUserStyle(getContext(), holder.nameView, item.userMini,
                                              item.userMini!=null&&!TextUtils.isEmpty(item.userMini.permItemCodeStr),
                                              false, false, true, null);


        // The listener is replaced on every bind. A row without a user ignores taps.
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (item.userMini == null) {
              return;
            }
            Intent intent = new Intent(getActivity(), UserHomePageActivity.class);
            intent.putExtra("userId", item.userMini.getUserId());
            startActivity(intent);
          }
        });
        return convertView;
      }
    };
    listView = (PullToRefreshListView)rootView.findViewById(R.id.list);
    // The banner header is added only for the default weekly list format.
    if (getListUrl().equals("/pay/rank/week/list--%d-20.html")) {
      initHeader();
    }
    // The footer is always added. Load-more puts the end-of-list text in it, and a refresh empties
    // it.
    initFooter();
    listView.getrefreshableView().setAdapter(adapter);
    // A subclass returning false, such as PeriodRankingFragment, turns pull-to-refresh off.
    if (!canRefresh()) {
      listView.setCanRefresh(false);
    }
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // With no rows yet, for example after building offline, a pull reruns initView, which
        // loads the user position too. Otherwise the pull clears the end text and reloads from
        // page 1.
        if (tipsLayout==null||rankingItems.size() == 0) {
          if (NetToolUtil.isNetworkAvailable(getContext())) {
            initView(rootView);
          } else {
            // Offline, the refresh animation is ended here because no request will call
            // onRefreshComplete.
            listView.onRefreshComplete();
            ToastUtil.showToast(getContext(), R.string.connect_net);
          }
        } else {
          footerLayout.removeAllViews();
          page = 1;
          loadRankingList();
        }
      }
    });

    listView.getrefreshableView().setQuickLoadMore(true);
    listView.getrefreshableView().setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        if (tipsLayout==null){
          return;
        }
        // hasMore is true after any non-empty page. So one more request follows the last page, and
        // its empty result sets hasMore to false.
        if (hasMore) {
          page++;
          loadRankingList();
        } else {
          listView.getrefreshableView().resetLoading();
          listView.getrefreshableView().resetLoading();
          // The child-count check adds the end text only once across repeated load-more calls. A
          // refresh empties the footer so the text can return.
          if (rankingItems.size() > 0&&footerLayout.getChildCount()==0) {
            TextView noneView = new TextView(getContext());
            noneView.setText("土豪太多，显示不下啦");
            noneView.setGravity(Gravity.CENTER_HORIZONTAL);
            noneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            noneView.setTextColor(Color.parseColor("#dcb688"));
            noneView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // The text row is 50 dp high, converted to pixels for the current screen.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 50));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            footerLayout.addView(noneView, params);
          }
        }
      }
    });

    // The total list format hides the history and info entries. Every other list shows them, and
    // the history entry opens ActivityRankingHistory.
    if (getListUrl().equals("/pay/rank/total/list-%d-20.html")) {
      rootView.findViewById(R.id.history).setVisibility(View.INVISIBLE);
      rootView.findViewById(R.id.info).setVisibility(View.INVISIBLE);
    } else {
      rootView.findViewById(R.id.history).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.info).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(new Intent(getActivity(), ActivityRankingHistory.class));
        }
      });
    }
    rootView.findViewById(R.id.go_charge).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), MyWalletChargeActivity.class);
        // The extra and the event both mark the charge screen as opened from the ranking.
        intent.putExtra("extra_umeng_params", "/@from:ranking");
        startActivity(intent);
        StatisticsUtil.onEvent(getActivity().getApplicationContext(), "mywallet_charge_click/@from:ranking", null);
      }
    });
    // The user layout is shown only if the subclass allows it and the network was up at build
    // time. loadUserPosition may show it later.
    if (showUserLayout() && isNetWorkAvailable) {
      userLayout.setVisibility(View.VISIBLE);
    } else {
      userLayout.setVisibility(View.GONE);
    }
    // For the weekly list, tips are shown first. After 1000 ms the runnable sets delayDone and
    // keeps the tips only if no rows arrived. From then on, each successful load updates the tips
    // directly.
    if (!isNetWorkAvailable) {
      tipsLayout.setVisibility(View.GONE);
    } else if (getListUrl().equals("/pay/rank/week/list--%d-20.html")) {
      tipsLayout.setVisibility(View.VISIBLE);
      tipsLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
          delayDone = true;
          if (rankingItems.size() > 0) {
            tipsLayout.setVisibility(View.GONE);
          } else {
            tipsLayout.setVisibility(View.VISIBLE);
          }
        }
      }, 1000);
    }
  }


  private RelativeLayout headerLayout;
  /**
   * The banner is loaded into a header view, so it scrolls with the list above the first row.
   */
  private void initHeader() {
    headerLayout =  new RelativeLayout(getActivity());
    listView.getrefreshableView().addHeaderView(headerLayout);
    AdLoader adLoader = new AdLoader();
    adLoader.showBannerAd(this, getActivity(), 145, headerLayout, 67, 10, 10, 10, 10, 10);
  }

  private RelativeLayout footerLayout;
  private void initFooter() {
    footerLayout = new RelativeLayout(getActivity());
    listView.getrefreshableView().addFooterView(footerLayout);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Called only for the weekly list, and only after delayDone is set.
   */
  private void updateTipsVisibility() {
    if (rankingItems.size() == 0) {
      tipsLayout.setVisibility(View.VISIBLE);
    } else {
      tipsLayout.setVisibility(View.GONE);
    }
  }

  /**
   * -1 means no period. PeriodRankingFragment returns its stored id, which loadRankingList passes
   * to ChargeRankingApi.
   */
  protected int getPeriodsId() {
    return -1;
  }

  /**
   * This format string goes to ChargeRankingApi.loadRankingList with the period id and page. It is
   * also compared with fixed strings in this class, so changing it in a subclass changes which
   * extras appear.
   */
  protected String getListUrl() {
    return "/pay/rank/week/list--%d-20.html";
  }

  protected String getUserPosUrl() {
    return "/pay/rank/week/get-%s.html";
  }

  /**
   * When false, initList turns off pull-to-refresh.
   */
  protected boolean canRefresh() {
    return true;
  }

  /**
   * Checked both at build time and when the user position arrives.
   */
  protected boolean showUserLayout() {
    return true;
  }

  /**
   * 当前加载的页数。
   */
  private int page = 1;

  /**
   * 加载个人的当前排行。
   */
  private void loadUserPosition(final View rootView) {
    //加载个人位置信息
    ChargeRankingApi.loadUserPos(MyApplication.getInstance().getRequestHeaders(), getUserPosUrl(), String.valueOf(MyApplication.getInstance().getSsoUserId()),
                                 new ChargeRankingApi.ChargeRankingApiListener<ChargeRankingApi.UserPosResult>() {
                                   @Override
                                   public void onSuccess(ChargeRankingApi.UserPosResult result, Object... objects) {
                                     if (rootView == null) {
                                       return;
                                     }
                                     // If the result, item or rank is missing, nothing is updated
                                     // and the user layout stays as it was.
                                     if (result == null || result.item == null || result.item.rank == null) {
                                       return;
                                     }
                                     // Shows the layout here too, in case it was hidden when the
                                     // view was built.
                                     if (showUserLayout()) {
                                       if (BaseRankingFragment.this.userLayout.getVisibility() != View.VISIBLE) {
                                         BaseRankingFragment.this.userLayout.setVisibility(View.VISIBLE);
                                       }
                                     }
                                     ChargeRankingApi.Ranking rank = result.item.rank;
                                     ImageView profileView = (ImageView) rootView.findViewById(R.id.profile);
                                     ImageLoader.displayImage(BaseRankingFragment.this.getContext(),
                                                              MyApplication.getInstance().getAvatarUrl(), profileView);

                                     TextView hebiView = (TextView) rootView.findViewById(R.id.charge);
                                     TextView rankView = (TextView) rootView.findViewById(R.id.ranking);
                                     TextView upgradeView = (TextView) rootView.findViewById(R.id.upgrade);
                                     // setText clears the previous text first, so repeated
                                     // successes don't pile up. A curRank of 12 gives "排名  " plus
                                     // curRankFormat plus "  名". A curRank of 0 or less gives
                                     // "未上榜".
                                     rankView.setText("排名  ");
                                     if (rank.curRank > 0) {
                                       appendClickableText(rankView, rank.curRankFormat, "  名");
                                     } else {
                                       appendClickableText(rankView, "未上榜", "");
                                     }
                                     upgradeView.setText(rank.descn);
                                     hebiView.setText("已充 ");
                                     // The charged hebi amount is shown as a plain number followed
                                     // by " 盒币".
                                     appendClickableText(hebiView, String.valueOf(rank.hebi), " 盒币");
                                   }

                                   @Override
                                   public void onError(int errorNo, String errorMsg, Object... objects) {
                                     ToastUtil.showToast(getActivity(), errorMsg);
                                   }

                                   @Override
                                   public boolean isCanceled() {
                                     // The request counts as cancelled once the fragment is no
                                     // longer added to its activity.
                                     return !BaseRankingFragment.this.isAdded();
                                   }
                                 }
    );
  }

  /**
   * 在TextView的原有文字后边添加可点击的文字。
   *
   * @param textView     目标TextView。
   * @param clickText    可点击的文字。
   * @param appendedText 追加在可点击文字后的文字。
   */
  private void appendClickableText(final TextView textView, final String clickText, final String appendedText) {
    // An empty clickText appends nothing, not even appendedText. So an empty curRankFormat leaves
    // only "排名  ".
    if (StringUtil.isEmpty(clickText)) {
      return;
    }

    SpannableString spanString = new SpannableString(clickText);
    // onClick is empty. The span only gives the text the colour #ffc44b with no underline.
    ClickableSpan clickableSpan = new ClickableSpan() {

      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#ffc44b"));
        ds.setUnderlineText(false);
      }

      @Override
      public void onClick(View widget) {

      }
    };
    spanString.setSpan(clickableSpan, 0, clickText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.append(spanString);
    // Needed for a ClickableSpan to receive touches inside a TextView.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.append(appendedText);
  }

  /**
   * 加载服务端排行榜数据。
   */
  private void loadRankingList() {
    // Offline, BaseLoadingFragment's network error is shown and no request is sent.
    if (!NetToolUtil.isNetworkAvailable(getContext())) {
      showNetError();
      return;
    }
    ChargeRankingApi.loadRankingList(getListUrl(), getPeriodsId(),page, new ChargeRankingApi.ChargeRankingApiListener<ChargeRankingApi.RankingListResult>() {
      @Override
      public void onSuccess(ChargeRankingApi.RankingListResult result, Object... objects) {
        // Both indicators are reset first, so a pull or a load-more always ends whatever the
        // result.
        listView.getrefreshableView().resetLoading();
        listView.onRefreshComplete();
        // A null result stops paging and leaves the current rows shown.
        if (result == null || result.items == null) {
          hasMore = false;
        } else {
          // Page 1 replaces the list, so a refresh does not duplicate rows.
          if (page == 1) {
            rankingItems.clear();
          }

          if (result.items.size() > 0) {
            rankingItems.addAll(result.items);
            hasMore = true;
          } else {
            hasMore = false;
          }
          adapter.notifyDataSetChanged();
        }
        // Tips follow the row count only for the weekly list, and only after the delayed runnable
        // has run.
        if (getListUrl().equals("/pay/rank/week/list--%d-20.html")) {
          if (delayDone) {
            updateTipsVisibility();
          }
        }
      }

      @Override
      public void onError(int errorNo, String errorMsg, Object... objects) {
        // A failed load-more takes back its page, so the next load-more asks for it again.
        if (page > 1) {
          page--;
        }
        ToastUtil.showToast(getActivity(), errorMsg);
        listView.getrefreshableView().resetLoading();
        listView.onRefreshComplete();
      }

      @Override
      public boolean isCanceled() {
        // The request counts as cancelled once the fragment is detached from its activity.
        return !BaseRankingFragment.this.isAdded();
      }
    });
  }
}
