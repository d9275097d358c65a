/*
 * Lets the user pick a topic from a forum: at start it loads the forum's topics page by page, and
 * once a query is entered it shows paged search results instead. The showingDefaultList flag
 * chooses which list the adapter reads and which request loadData sends. Each list keeps its own
 * next-page counter and has-more flag, and a page holds up to 20 items. The list's load-more
 * callback comes in through onLoadMore and goes back into loadData. Tapping a row ends the
 * activity with RESULT_OK and the chosen topic in the "selectedTopic" extra.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.MTopic;
import com.selbezo.model.entity.community.MTopicResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchActivity extends AppCompatActivity implements LoadMoreListview.OnLoadMoreListener{

    private EditText searchEditText;
    private LoadMoreListview listView;
    private TopicAdapter adapter;
    /**
     * Forum topics and search results are kept apart, so switching back to the default list needs
     * no new request; both stay null until their first successful page.
     */
    private List<MTopic> topics;
    private List<MTopic> searchResults;
    /**
     * Shared switch read by loadData, onLoadMore and the adapter; each success callback sets it
     * again to match the list it filled.
     */
    private boolean showingDefaultList;
    /**
     * Next page to request for each list, starting at 1; while it is 1, the next result replaces
     * that list instead of appending.
     */
    private int pageNumber = 1;
    /**
     * Set after each successful page: true only when the page held at least 20 items.
     */
    private boolean hasMore = true;
    private int searchPage = 1;
    private boolean hasMoreSearch = true;
    private View connectView;
    private View loadingView;
    private View loadingImage;
    /**
     * Taken from the launching intent, -1 when absent; sent with both kinds of request.
     */
    private long forumId;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity only receives touches that no child view handled, so this hides the keyboard
        // on taps outside the views.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forumId = getIntent().getLongExtra("forumId", -1L);
        setContentView(R.layout.topic_search_layout);
        // Must run before loadData, because it looks up the list and status views that loading
        // shows and hides.
        initActionBar();
        showingDefaultList = true;
        loadData();
        PushAgent.getInstance(this).onAppStart();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_search, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionBarView, layoutParams);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        View searchButton = actionBarView.findViewById(R.id.search_action);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        View spinnerVIew = actionBarView.findViewById(R.id.spinner_parent_layout);
        spinnerVIew.setVisibility(View.GONE);

        View back = actionBarView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEditText = (EditText) actionBarView.findViewById(R.id.search_txt);
        searchEditText.setHint(R.string.search_topic_hint);
        searchEditText.requestFocus();
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning true consumes every editor action, not only search.
                return true;
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        connectView = findViewById(R.id.connect);
        // Retry searches again only when the field has text; with an empty field the button does
        // nothing, even if the error came from loading the default list.
        connectView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetToolUtil.isNetworkAvailable(TopicSearchActivity.this)) {
                    if (!StringUtil.isEmpty(searchEditText.getText().toString())) {
                        search();
                    }
                }
            }

        });
        loadingView = findViewById(R.id.loading);
        loadingImage = loadingView.findViewById(R.id.img);
        listView = (LoadMoreListview) findViewById(R.id.topic_list);
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        // Hidden until a load makes it visible.
        listView.setVisibility(View.GONE);
        listView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the list still handle the touch and scroll.
                return false;
            }
        });
    }

    private void hideKeyboard() {
        // getCurrentFocus can be null when no view has focus, so both it and its window token are
        // checked.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        connectView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showLoading() {
        connectView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.round_loading);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(loadingAnimation);
    }

    private void hideLoading() {
        listView.setVisibility(View.VISIBLE);
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }
    private void showListOnly(){
        connectView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Empty text switches back to the forum topics already held, without a request. Otherwise the
     * page counters are reset so the new search replaces old results. Because pageNumber is reset
     * too, a later load of the default list starts again from page 1 and clears what it held.
     */
    private void search() {
        if (StringUtil.isEmpty(searchEditText.getText().toString())) {
            showingDefaultList = true;
            adapter.notifyDataSetChanged();
        } else {
            pageNumber = 1;
            hasMore = true;
            searchPage = 1;
            hideKeyboard();
            showingDefaultList = false;
            loadData();
        }
    }

    /**
     * Entry point for first and later pages alike. Offline shows the error screen, and the
     * full-screen spinner appears only for page 1, so later pages load beneath the visible list.
     */
    private void loadData() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            listView.finishLoading();
            showError();
            ToastUtil.showToast(this, getString(R.string.connect_net));
            return;
        }
        // The default list needs no query; only search requires text.
        if (!showingDefaultList && StringUtil.isEmpty(searchEditText.getText().toString())) {
            ToastUtil.showToast(this, "请输入搜索内容");
            return;
        } else {
            showListOnly();
            if (showingDefaultList) {
                if (pageNumber == 1) {
                    showLoading();
                }
                loadTopics();
            } else {
                if (searchPage == 1) {
                    showLoading();
                }
                searchTopics();
            }
        }
    }
    private void loadTopics() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            listView.finishLoading();
            showError();
            ToastUtil.showToast(this, getString(R.string.connect_net));
            return;
        }else{
            showListOnly();
        }
        if(pageNumber == 1){
            showLoading();
        }
        // Requests the next page of 20 topics for forumId.
        ServiceRegistry.getCacheStore().getForumTopics(pageNumber,20,forumId,new ValueCallback2<ApiResponse<MTopicResult>>() {

            @Override
            public boolean isCancelled() {
                // Reports cancelled once the activity is finishing; the callbacks below also
                // return early in that case.
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse<MTopicResult> mTopicResultApiResponse) {
                if (isFinishing()) {
                    return;
                }
                if (topics == null) {
                    topics = new ArrayList<>();
                }
                // Page 1 replaces the list, and later pages append to it.
                if (pageNumber == 1) {
                    topics.clear();
                }
                MTopicResult result = mTopicResultApiResponse.getResult();
                // Example: 20 items sets hasMore; 13 items, or a missing result, clears it.
                hasMore = result != null && result.items != null && result.items.size() >= 20;
                if (result!=null&&result.items != null && result.items.size() > 0) {
                    topics.addAll(result.items);
                    // The counter moves only when items arrived, so an empty page is requested
                    // again next time.
                    pageNumber = pageNumber + 1;
                }
                showingDefaultList = true;
                adapter.notifyDataSetChanged();
                // pageNumber is 2 only right after the first page was added, so a fresh list
                // scrolls to its top while later pages keep the position.
                if(pageNumber==2&&topics.size()>0) {
                    listView.setSelection(0);
                }
                hideLoading();
                // Ends the list's load-more round so it can ask again.
                listView.finishLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                if (isFinishing()) {
                    return;
                }
                // Counters stay unchanged on failure, so the next load retries the same page.
                hideLoading();
                listView.finishLoading();
                ToastUtil.showToast(TopicSearchActivity.this, message);
            }
        });
    }

    private void searchTopics() {
        // Read each time a page is requested, so editing the field without searching changes what
        // later pages ask for.
        String keyword = searchEditText.getText().toString();
        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.showToast(this, "请输入搜索内容");
            return;
        }
        if (!NetToolUtil.isNetworkAvailable(this)) {
            listView.finishLoading();
            showError();
            ToastUtil.showToast(this, getString(R.string.connect_net));
            return;
        }else{
            showListOnly();
        }
        if(searchPage == 1){
            showLoading();
        }
        ServiceRegistry.getCacheStore().searchTopics(searchPage,20,keyword,forumId,new ValueCallback2<ApiResponse<MTopicResult>>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse<MTopicResult> mResult) {
                if (isFinishing()) {
                    return;
                }
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                if (searchPage == 1) {
                    searchResults.clear();
                }
                MTopicResult result = mResult.getResult();
                // Same rule as hasMore: a full page of 20 means more may follow.
                hasMoreSearch = result != null && result.items != null && result.items.size() >= 20;
                if (result!=null&&result.items != null && result.items.size() > 0) {
                    searchResults.addAll(result.items);
                    searchPage = searchPage + 1;
                }
                showingDefaultList = false;
                adapter.notifyDataSetChanged();
                // Scrolls to the top only after the first search page.
                if(searchPage==2&&searchResults.size()>0) {
                    listView.setSelection(0);
                }
                hideLoading();
                listView.finishLoading();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                listView.finishLoading();
                ToastUtil.showToast(TopicSearchActivity.this, message);
            }
        });
    }

    /**
     * Called by the list when it wants another page. Unlike loadData, being offline here only
     * shows a message and leaves the list in place.
     */
    @Override
    public void onLoadMore() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            listView.finishLoading();
            ToastUtil.showToast(this, getString(R.string.connect_net));
            return;
        }
        // Only the list currently shown is paged, each by its own has-more flag; when nothing is
        // left, the list's loading state is ended with a message.
        if (showingDefaultList) {
            if (hasMore) {
                loadData();
            } 
            else {
            	listView.finishLoading();
                ToastUtil.showToast(this, "没有更多了");
            }
        } else {
            if (hasMoreSearch) {
                loadData();
            } 
            else {
            	listView.finishLoading();
                ToastUtil.showToast(this, "没有更多了");
            }
        }
    }

    private class TopicAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reads whichever list showingDefaultList selects; a list not yet loaded counts as
            // empty.
            List<MTopic> items = showingDefaultList ? topics : searchResults;
            return items == null ? 0 : items.size();
        }
        @Override
        public Object getItem(int i) {
            List<MTopic> items = showingDefaultList ? topics : searchResults;
            // Out-of-range positions and unloaded lists give null, which getView shows as an empty
            // title.
            if (items != null && i >= 0 && i < items.size()) {
                return items.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final MTopic topic = (MTopic) getItem(i);
            TopicViewHolder holder = null;
            // A recycled view is reused only when its tag is a holder; otherwise a new row is
            // inflated.
            if (view == null || !(view.getTag() instanceof TopicViewHolder)) {
                view = getLayoutInflater().inflate(R.layout.topic_search_item, null);
                holder = new TopicViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.txt_title);
                view.setTag(holder);
            } else {
                holder = (TopicViewHolder) view.getTag();
            }
            // The title is shown wrapped in '#'; a null topic or title gives an empty row.
            String showName = topic!=null&&topic.title!=null?"#"+topic.title+"#":"";
            holder.titleView.setText(showName);
            // A new listener is set on each bind, so a recycled row returns the topic it now
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithTopic(topic);
                }
            });
            return view;
        }
    }
    private class TopicViewHolder {
        TextView titleView;
    }
    /**
     * Returns the tapped topic to the caller with RESULT_OK and closes the activity; a null topic
     * is still passed back.
     */
    private void finishWithTopic(MTopic topic) {
        Intent intent = new Intent();
        intent.putExtra("selectedTopic", topic);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
