/*
 * Shows who has given coins to one user, the user passed in the "user" extra, as a paged list
 * under a header with the user's avatar and name, the total giver count and up to seven tag labels
 * with their counts. onCreate builds the views and calls refresh. refresh checks the network and
 * then calls fetchRank. fetchRank's callback updates the shared fields page, hasMore, tags, users
 * and userMoneySwitch, which RankAdapter and onLoadMore then read. Scrolling to the end of the
 * list calls onLoadMore, which calls refresh again while hasMore holds.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.reward.RewardLevelResult;
import com.selbezo.model.entity.reward.RewardRankResult;
import com.selbezo.model.entity.reward.RewardRankUser;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the header views, the tag label views and the ranked list. It acts as the list's load-more
 * listener so that reaching the end of the list fetches the next page.
 */
public class RewardRankActivity extends BaseActionBarActivity implements LoadMoreListview.OnLoadMoreListener{
    private View connectLayout = null;
    private TextView label1, label2, label3, label4, label5, label6, label7;
    private TextView label1Num, label2Num, label3Num, label4Num, label5Num, label6Num, label7Num;
    private List<TextView> labelViews = new ArrayList<TextView>();
    private List<TextView> labelNumViews = new ArrayList<TextView>();
    private LoadMoreListview rankList;
    private List<RewardRankUser> users = new ArrayList<RewardRankUser>();
    private BaseAdapter adapter;
    /**
     * Set by each successful fetch: it becomes true only when that response carried tags, and
     * onLoadMore requests another page only while it is true.
     */
    private boolean hasMore = true;
    /**
     * The page number sent to the server, starting at 1. It goes up by one only after a successful
     * response that carried tags.
     */
    private int page = 1;
    /**
     * Filled from the latest response that had tags. Each entry is shown in the label pair with
     * the same index.
     */
    private List<RewardLevelResult.MoneyLabel> tags;
    private ImageView profileImage;
    private TextView nameText;
    private TextView countText;
    private UserInfo user;
    private View noDataView;
    /**
     * Controls the "no more" and no-network toasts in onLoadMore, which are shown only when
     * checkExpired() returns false.
     */
    private RateLimiter clickThrottle = new RateLimiter(3000L);
    /**
     * Taken from each successful response. When it equals 1, each row also shows the amount that
     * user paid.
     */
    private int userMoneySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_rank_activity);
        setTitleText("投币排行榜");
        try {
            // A missing or wrong-typed extra leaves user null; with no user whose ranking to show
            // the screen closes, as its callers open it only with one.
            user = (UserInfo) getIntent().getSerializableExtra("user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user == null) {
            finish();
            return;
        }
        initViews();
        refresh();
    }

    private void initViews() {
        noDataView = findViewById(R.id.no_data);
        label1 = (TextView) findViewById(R.id.reward_rank_label1);
        label2 = (TextView) findViewById(R.id.reward_rank_label2);
        label3 = (TextView) findViewById(R.id.reward_rank_label3);
        label4 = (TextView) findViewById(R.id.reward_rank_label4);
        label5 = (TextView) findViewById(R.id.reward_rank_label5);
        label6 = (TextView) findViewById(R.id.reward_rank_label6);
        label7 = (TextView) findViewById(R.id.reward_rank_label7);
        // The order of these views matters: index i of labelViews and labelNumViews shows tag i.
        labelViews.add(label1);
        labelViews.add(label2);
        labelViews.add(label3);
        labelViews.add(label4);
        labelViews.add(label5);
        labelViews.add(label6);
        labelViews.add(label7);

        label1Num = (TextView) findViewById(R.id.reward_rank_label1_num);
        label2Num = (TextView) findViewById(R.id.reward_rank_label2_num);
        label3Num = (TextView) findViewById(R.id.reward_rank_label3_num);
        label4Num = (TextView) findViewById(R.id.reward_rank_label4_num);
        label5Num = (TextView) findViewById(R.id.reward_rank_label5_num);
        label6Num = (TextView) findViewById(R.id.reward_rank_label6_num);
        label7Num = (TextView) findViewById(R.id.reward_rank_label7_num);
        labelNumViews.add(label1Num);
        labelNumViews.add(label2Num);
        labelNumViews.add(label3Num);
        labelNumViews.add(label4Num);
        labelNumViews.add(label5Num);
        labelNumViews.add(label6Num);
        labelNumViews.add(label7Num);

        profileImage = (ImageView) findViewById(R.id.reward_rank_profile);
        nameText = (TextView) findViewById(R.id.reward_rank_name);
        countText = (TextView) findViewById(R.id.reward_rank_count);
        // The avatar and nickname are set only when non-empty, so the layout's defaults stay
        // otherwise.
        if (user != null) {
            if (!TextUtils.isEmpty(user.avatarUrl)) {
                ImageLoader.displayImage(this, user.avatarUrl, profileImage);
            }
            if (!TextUtils.isEmpty(user.nickName)) {
                nameText.setText(user.nickName);
            }
        }

        connectLayout = findViewById(R.id.connect_layout);
        // The retry button on the no-connection layout runs the same refresh as the first load.
        findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        rankList = (LoadMoreListview) findViewById(R.id.rank_list);
        rankList.setOnLoadMoreListener(this);
        adapter = new RankAdapter();
        rankList.setAdapter(adapter);
    }

    /**
     * Hides the no-connection layout before each attempt. Without network it stops the load-more
     * footer and the loading indicator, and it shows the no-connection layout only while still on
     * page 1, so a failed load-more keeps the rows already shown.
     */
    private void refresh() {
        connectLayout.setVisibility(View.GONE);
        if (!NetToolUtil.isNetworkAvailable(this)) {
            adapter.notifyDataSetChanged();
            rankList.finishLoading();
            hideLoading();
            if (page == 1) {
                connectLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        fetchRank();
    }

    /**
     * Asks for 20 entries of the current page for this user. Only the successful-response branch
     * changes page, hasMore or the list.
     */
    public void fetchRank() {
        ApiClient.getInstance().getOrderRank(MyApplication.getInstance().getRequestHeaders(), user.userId, page, 20, new ResultCallback<ApiResponse<RewardRankResult>>() {
            @Override
            public void onSuccess(ApiResponse<RewardRankResult> rewardRankResultApiResponse) {
                // Drops the result if the activity is closing, so no views of a finishing screen
                // are touched.
                if (isFinishing()) return;
                rankList.finishLoading();
                if (rewardRankResultApiResponse != null && rewardRankResultApiResponse.isSuccess() && rewardRankResultApiResponse.getResult() != null) {
                    // hasMore starts false and is set back to true, with page advanced, only when
                    // the response has a non-empty tags list. A response without tags therefore
                    // ends paging.
                    hasMore = false;
                    userMoneySwitch=rewardRankResultApiResponse.getResult().userMoneySwitch;
                    if (rewardRankResultApiResponse.getResult().tags != null && rewardRankResultApiResponse.getResult().tags.size() > 0) {
                        hasMore = true;
                        page++;
                        tags = rewardRankResultApiResponse.getResult().tags;
                        showTags();
                    }
                    // Shows orderCount from the response, e.g. 12 gives "已有12人投币".
                    countText.setText(String.format("已有%d人投币", rewardRankResultApiResponse.getResult().orderCount));
                    // Checked after the tags branch, so when tags arrived page is already 2 or
                    // more and the old rows are kept. The list is cleared only while page is still
                    // 1.
                    if (page == 1) {
                        users.clear();
                    }
                    // New users are added after the rows already held. An empty page shows the
                    // no-data view only while page is 1, so a later empty page keeps the list
                    // visible.
                    if (rewardRankResultApiResponse.getResult().users != null && rewardRankResultApiResponse.getResult().users.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        users.addAll(rewardRankResultApiResponse.getResult().users);
                        adapter.notifyDataSetChanged();
                    }else{
                        if(page==1){
                            noDataView.setVisibility(View.VISIBLE);
                        }else{
                            noDataView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                if (isFinishing()) return;
                rankList.finishLoading();
                ToastUtil.showToast(getApplicationContext(), s);
            }

            @Override
            public boolean isDone() {
                return isFinishing();
            }
        });
    }


    /**
     * Makes visible and fills the label and count views for each tag index from 0 to
     * tags.size()-1. Label views past the tag count are left as they are.
     */
    private void showTags() {
        if (tags != null && tags.size() > 0) {
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                labelViews.get(i).setVisibility(View.VISIBLE);
                labelViews.get(i).setText(tags.get(i).name);

                labelNumViews.get(i).setVisibility(View.VISIBLE);
                labelNumViews.get(i).setText(String.valueOf(tags.get(i).tagCount));
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            if (hasMore) {
                refresh();
            } else {
                rankList.finishLoading();
                if (!clickThrottle.checkExpired()) {
                    ToastUtil.showToast(getApplicationContext(), "没有更多");
                }
            }
        } else {
            rankList.finishLoading();
            if (!clickThrottle.checkExpired()) {
                ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            }
        }
    }

    /**
     * Shows the users list in order. Row position + 1 is the rank shown.
     */
    class RankAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        public RewardRankUser getUser(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RewardRankUser rankUser;
            final RankViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(RewardRankActivity.this).inflate(R.layout.signin_rank_item, null);
                holder = new RankViewHolder();
                holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
                holder.head = (ImageView) convertView.findViewById(R.id.head);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.signCount = (TextView) convertView.findViewById(R.id.sign_count);
                convertView.setTag(holder);
                convertView.setClickable(true);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            // The top three ranks each get their own colour and every later rank shares one.
            if (position == 0) {
                holder.rankNum.setTextColor(0xffeb3f1d);
            } else if (position == 1) {
                holder.rankNum.setTextColor(0xfffa960f);
            } else if (position == 2) {
                holder.rankNum.setTextColor(0xfffcbd07);
            } else {
                holder.rankNum.setTextColor(0xff724719);
            }
            // Positions 0 to 98 (ranks "1." to "99.") use size 18. From position 99 the text is
            // "100." or longer and drops to 13.
            if (position < 99) {
                holder.rankNum.setTextSize(18);
            } else {
                holder.rankNum.setTextSize(13);
            }
            holder.rankNum.setText(String.format("%d.", position + 1));
            rankUser = getUser(position);
            if (rankUser != null) {
                try {
                    // payMoney is divided by 100 before formatting, e.g. 1250 becomes 12.5. When
                    // the switch is not 1 the signCount text is not set here.
                    if(userMoneySwitch==1){
                        //显示投币
                        double payMoneyNum = rankUser.payMoney;
                        payMoneyNum = payMoneyNum / 100;
                        holder.signCount.setText(Html.fromHtml(String.format("投币%s￥%s</font>","<font color='#f66248'>", McLauncherUtil.formatMoney(payMoneyNum))));
                    }

                    // The listener captures this row's rankUser and opens that user's home page by
                    // userId. It is set again on each bind, so a recycled row opens the right
                    // user.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RewardRankActivity.this, UserHomePageActivity.class);
                            intent.putExtra("userId", rankUser.userId);
                            startActivity(intent);
                        }
                    });

                    ImageLoader.displayImage(RewardRankActivity.this, rankUser.avatarUrl, holder.head);
                    holder.nickname.setText(rankUser.nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        class RankViewHolder {
            TextView rankNum;
            ImageView head;
            TextView nickname;
            TextView signCount;
        }

    }
}
