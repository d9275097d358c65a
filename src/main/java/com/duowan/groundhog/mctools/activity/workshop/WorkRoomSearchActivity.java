/*
 * Searches studios by name and shows the matches in a paged list. The search field or button in
 * the custom action bar calls performSearch, which resets paging, stores the keyword and calls
 * loadPage. loadPage checks hasMore and the network before calling requestResults, while scrolling
 * to the end calls requestResults directly through onLoadMore. Each successful response adds to
 * results, advances pageIndex and sets hasMore from the returned Page. Tapping a row opens
 * WorkshopHomePageActivity with that studio's id.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.Page;
import com.selbezo.model.entity.workshop.WorkRoomListResult;
import com.selbezo.model.entity.workshop.WorkRoomSimpleItems;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;

public class WorkRoomSearchActivity extends BaseActionBarActivity implements LoadMoreListview.OnLoadMoreListener {

    private Activity activity;
    private EditText searchEdit;
    private View emptyTip;
    private LoadMoreListview listView;
    /**
     * Last non-blank keyword that was submitted; every later page request uses it.
     */
    private String keyword;
    private ArrayList<WorkRoomSimpleItems> results = new ArrayList<WorkRoomSimpleItems>();
    private SearchResultAdapter adapter;
    private View connectView;
    private Button reloadButton;
    /**
     * Next page to request. hasMore starts false, so the reload button pressed before any search
     * only shows the no-more-data toast.
     */
    private int pageIndex = 1;
    private boolean hasMore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workroom_search_list);

        activity = this;

        emptyTip = findViewById(R.id.no_work_tip);
        listView = (LoadMoreListview) findViewById(R.id.listview);
        adapter = new SearchResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        setupActionBar();

        connectView = findViewById(R.id.connect_view);
        reloadButton = (Button)findViewById(R.id.reflash);

        // Retries loadPage with the stored keyword and the current pageIndex.
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPage();
            }
        });

    }

    /**
     * Replaces the standard action bar with the inflated search layout, hides its spinner part,
     * and wires the back, search-button and keyboard-search actions.
     */
    public void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        View searchBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_search, null);
        View customNav = searchBarView.findViewById(R.id.spinner_parent_layout);
        customNav.setVisibility(View.GONE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        searchEdit = (EditText) searchBarView.findViewById(R.id.search_txt);
        searchEdit.setHint("工作室名称");
        View searchBtn = searchBarView.findViewById(R.id.search_action);
        bar.setCustomView(searchBarView, layout);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        View backView = searchBarView.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Every editor action is consumed by returning true, but only IME_ACTION_SEARCH starts
            // a search.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        performSearch();
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    private void performSearch() {
        // Paging is reset before the keyword check, so a blank entry also resets pageIndex and
        // hasMore. In that case it only shows a toast and refocuses the field, and nothing is
        // requested.
        pageIndex = 1;
        hasMore = true;
        String keyword = searchEdit.getText().toString();
        if (keyword == null || keyword.trim().length() == 0) {
            ToastUtil.showToast(getApplicationContext(), R.string.label_search_null);
            searchEdit.requestFocus();
            return;
        }
        // Hides the soft keyboard and clears focus before results load.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.clearFocus();
        this.keyword = keyword;
        loadPage();
    }

    private void loadPage() {
        if (!hasMore) {
            ToastUtil.showToast(getApplicationContext(), R.string.no_more_data);
            // finishLoading stops the list's load-more indicator even though no request is made.
            listView.finishLoading();
            return;
        }
        if (NetToolUtil.isNetworkAvailable(this)) {
            connectView.setVisibility(View.GONE);
            showLoading();
            requestResults();
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            hideLoading();
            connectView.setVisibility(View.VISIBLE);
        }
    }

    private void requestResults() {
        // Requests page pageIndex for the stored keyword; the callbacks run only while the
        // activity is not finishing.
        ServiceRegistry.getUpdateChecker().getWorkRoomListByName(keyword, -1L, pageIndex, new ValueCallback2<ApiResponse<WorkRoomListResult>>() {

            @Override
            public boolean isCancelled() {
                return WorkRoomSearchActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse<WorkRoomListResult> result) {
                listView.finishLoading();
                hideLoading();
                if (result != null) {
                    WorkRoomListResult data = result.getResult();
                    // A response without data leaves pageIndex and the list unchanged.
                    if (data == null || data.items == null) {
                        return;
                    }


                    Page page = result.getPage();
                    // pageIndex is incremented first, so it equals 2 exactly when page 1 has just
                    // arrived. A new search therefore replaces the old results, and later pages
                    // append to them.
                    pageIndex++;
                    if (pageIndex == 2)
                        results.clear();
                    results.addAll(result.getResult().items);

                    // The empty tip shows only when no results are held after this page.
                    if (results.size() > 0) {
                        emptyTip.setVisibility(View.GONE);
                    } else {
                        emptyTip.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // More pages exist while the server's page count exceeds the returned index.
                    // For example, count 3 with index 2 keeps hasMore true, and count 2 with index
                    // 2 sets it false.
                    if (page.getPageCount() > page.getPageIndex()) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }

            }

            @Override
            public void onFailure(int code, final String msg) {
                // pageIndex is not advanced on failure, so the next attempt asks for the same
                // page.
                ToastUtil.showToast(activity, msg);
                hideLoading();
                listView.finishLoading();
            }
        });

    }

    @Override
    public void onLoadMore() {
        // Calls requestResults directly, so neither the hasMore check nor the connect view in
        // loadPage applies here.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            requestResults();
        } else {
            ToastUtil.showToast(activity, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * Reads the activity's results list directly; row ids are the positions.
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        public WorkRoomSimpleItems getSearchItem(int position) {
            return results == null ? null : results.get(position);
        }

        @Override
        public Object getItem(int position) {

            return getSearchItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class SearchViewHolder {
            TextView numberView, titleView, fansView, hotView, briefView;

            ImageView iconView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_workroom_main_hot_list, null);
                holder = new SearchViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.numberView = (TextView) view.findViewById(R.id.number);
                holder.fansView = (TextView) view.findViewById(R.id.fans_num);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.hotView = (TextView) view.findViewById(R.id.hot_num);
                holder.briefView = (TextView) view.findViewById(R.id.brief);
                view.setTag(holder);
            } else {
                holder = (SearchViewHolder) view.getTag();
            }
            final WorkRoomSimpleItems item = results.get(position);
            // Icon, name and brief are written only when non-empty, while the member and download
            // counts are written for every non-null item.
            if (item != null) {
                if (!StringUtil.isEmpty(item.iconUrl)) {

                    String url = item.iconUrl;
                    // The icon URL is turned into an absolute URL before loading.
                    url = ImageLoader.toAbsoluteUrl(url);
                    ImageLoader.displayImageFlagged(activity, url, holder.iconView, true);
                }
                if (!StringUtil.isEmpty(item.name)) {
                    holder.titleView.setText(item.name);
                }
                holder.fansView.setText("" + item.memberCounts);
                holder.hotView.setText(GameUtils.formatLongCount(item.dlCounts, "%1$s"));
                if (!StringUtil.isEmpty(item.brief)) {
                    holder.briefView.setText(item.brief);
                }
                // A new click listener is set on each bind so it captures this row's item and
                // opens its studio home page.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, WorkshopHomePageActivity.class).putExtra("workshopId", item.id));
                    }
                });
            }
            return view;
        }


    }

}
