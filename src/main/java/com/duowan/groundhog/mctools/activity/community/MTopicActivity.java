/*
 * Shows a paged list of topics with pull-to-refresh and load-more, requesting pages of 20 from the
 * cache store. The topics list, page and hasMore are shared between the request callbacks and the
 * list handlers. loadTopics asks for the current page; on success the items are appended, and page
 * advances only if the page was non-empty. onRefresh rewinds to page 1 and clears the list before
 * loading, and onLoadMore loads only while hasMore holds. With no network the list is swapped for
 * a retry view whose button calls loadTopics again, and tapping a row opens the detail screen for
 * that topic.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.MTopic;
import com.selbezo.model.entity.community.MTopicResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MTopicActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, PullToRefreshListView.OnLoadMoreListener {
    private Context context;
    private PullToRefreshListView pullToRefreshView;
    private PullToRefreshListView.MyListView listView;
    private TopicAdapter adapter;

    private LinearLayout emptyView;
    private Button retryButton;

    /**
     * Backing list of the adapter; request callbacks append to it and onRefresh clears it.
     */
    private List<MTopic> topics = new ArrayList<MTopic>();
    /**
     * One-based number of the next page to request.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Gates onLoadMore; the success callback clears it and sets it again only when a page returns
     * items.
     */
    private boolean hasMore = true;
    private int contentWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.topic_title));
        setContentView(R.layout.activity_topic);
        this.context = this;
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.listview);
        listView = pullToRefreshView.getrefreshableView();

        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(this);
        pullToRefreshView.setOnRefreshListener(this);

        emptyView = (LinearLayout) findViewById(R.id.connect);
        retryButton = (Button) findViewById(R.id.btn_connect);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadTopics();
            }
        });
        // Screen width minus 16dp in pixels, e.g. 1080 px at density 3 gives 1080 - 48 = 1032; row
        // cover heights derive from it.
        contentWidth = (int) (DisplayUtil.getScreenWidth(context) - 16 * DisplayUtil.getDensity(context));
        loadTopics();
        StatisticsUtil.onEvent(context, "m_mTopic_list_onclick", (String) null);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            loadTopics();
        } else {
            // No request is made here, so the list's loading state is ended directly before the
            // toast.
            listView.resetLoading();
            ToastUtil.showToast(context.getApplicationContext(), R.string.no_more_data);
        }
    }

    @Override
    public void onRefresh() {
        // Page must be 1 again before loading, so the callback ends the pull-to-refresh indicator.
        // Clearing first leaves the list empty until the response arrives.
        page = 1;
        hasMore = true;
        topics.clear();
        adapter.notifyDataSetChanged();
        loadTopics();
    }

    public void loadTopics() {
        // Offline, no request is sent; the retry view replaces the list instead.
        if (NetToolUtil.isNetworkAvailable(this)) {
            emptyView.setVisibility(View.GONE);
            pullToRefreshView.setVisibility(View.VISIBLE);
            ServiceRegistry.getCacheStore().getTopicList(page,
                    pageSize, new ValueCallback2<ApiResponse<MTopicResult>>() {
                        @Override
                        public boolean isCancelled() {
                            // Once the activity is finishing the request counts as cancelled; both
                            // callbacks also return early in that case.
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(ApiResponse<MTopicResult> res) {
                            if (isFinishing()) return;
                            listView.resetLoading();
                            // Page is still 1 on the first load and after a refresh, so only those
                            // end the pull indicator; load-more requests only reset the list's
                            // loading state.
                            if (page == 1) {
                                pullToRefreshView.onRefreshComplete();
                            }
                            // Starts false and turns true only for a non-empty page. E.g. page 3
                            // returning 20 items sets page to 4 and keeps loading on; returning 0
                            // items leaves page at 3 and makes the next onLoadMore show the
                            // no-more toast.
                            hasMore = false;
                            if (res != null && res.getResult() != null && res.getResult().items != null) {
                                topics.addAll(res.getResult().items);
                                if (res.getResult().items.size() > 0) {
                                    hasMore = true;
                                    page++;
                                }
                                adapter.notifyDataSetChanged();
                            } else if (res != null && !StringUtil.isEmpty(res.getMsg())) {
                                hasMore = false;
                                ToastUtil.showToast(context.getApplicationContext(), res.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            if (isFinishing()) return;
                            listView.resetLoading();
                            if (page == 1) {
                                pullToRefreshView.onRefreshComplete();
                            }
                            if (!StringUtil.isEmpty(strMsg)) {
                                ToastUtil.showToast(context.getApplicationContext(), strMsg);
                            }
                        }

                    });
        } else {
            pullToRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the activity's topics list directly, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    class TopicAdapter extends BaseAdapter {

        @Override
        public Object getItem(int arg0) {
            return getTopic(arg0);
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        public MTopic getTopic(int arg0) {
            return topics.get(arg0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicViewHolder holder;
            // Rows are inflated once and their child views cached in the tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_topic_item, null);
                holder = new TopicViewHolder();
                holder.viewCountView = (TextView) convertView.findViewById(R.id.tv_check);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.postCountView = (TextView) convertView.findViewById(R.id.tv_post);
                holder.replyCountView = (TextView) convertView.findViewById(R.id.tv_reply);
                holder.coverView = (ImageView) convertView.findViewById(R.id.tv_img);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                // Cover height is contentWidth / 3.4, e.g. 1032 / 3.4 = 303.5, truncated to 303
                // px.
                android.widget.LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (contentWidth / 3.4));
                holder.coverView.setLayoutParams(ll);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            MTopic topic = getTopic(position);
            if (topic != null) {
                holder.titleView.setText(topic.title);
                holder.viewCountView.setText(GameUtils.formatLongCount(topic.pv, "%1$s"));
                holder.replyCountView.setText(GameUtils.formatLongCount(topic.comment, "%1$s"));
                holder.postCountView.setText(GameUtils.formatCount(topic.total,"%1$s"));
                holder.descView.setText(topic.introduction);
                // Both branches set visibility because a recycled row may have had its cover
                // hidden for an earlier topic.
                if (StringUtil.isEmpty(topic.coverImage)) {
                    holder.coverView.setVisibility(View.GONE);
                } else {
                    holder.coverView.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(context, topic.coverImage, holder.coverView);
                }
            }

            return convertView;
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as its id.
            return arg0;
        }

    }

    /**
     * Child views of one row, kept in the row's tag.
     */
    class TopicViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView postCountView;
        TextView replyCountView;
        TextView viewCountView;
        TextView descView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MTopic topic = adapter.getTopic(position);
        if (topic != null) {
            // The topic id goes under "articleGroupId", which the detail screen reads as a long
            // and then as an int.
            Intent it = new Intent(context, MTopicDetailActivity.class);
            it.putExtra("articleGroupId", topic.id);
            startActivity(it);
        }
    }
}
