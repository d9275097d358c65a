/*
 * Lets a reviewer search submitted maps or skins by keyword and open one for review. onCreate
 * reads the starting resource type from the intent, and initViews wires the custom action bar
 * (type spinner, search box, back button), the history list, the hot-word tag rows and the paged
 * result list. Every search path (search button, IME search key, history item, hot-word tag,
 * spinner change, retry, load-more) ends in searchReviews, which records the keyword in history
 * and requests one page of 20; pageIndex and hasMore carry the paging state between calls. Hot
 * words come from a cache file read on a background thread and from a service call that refreshes
 * that file; they are filtered by the current type and laid out in up to three rows. A detail
 * screen opened for a review reports its verdict back through onActivityResult, which updates the
 * selected row's counts in place.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.review;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.app.widget.SimpleTextAdapter;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HotWordItem;
import com.selbezo.model.entity.HotWordResult;
import com.selbezo.model.entity.HotWordSub;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.resource.ResourceReviewEntity;
import com.selbezo.model.entity.resource.ResourceReviewListEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 审核搜索页面
 *
 */
public class ReviewSearchActivity extends AppCompatActivity implements LoadMoreListview.OnLoadMoreListener {
    /**
     * 1-based number of the next page to request. It is reset to 1 before a new query and set from
     * the server's reply to the returned page plus one.
     */
    private int pageIndex = 1;

    /**
     * Resource type searched and shown, chosen by the spinner and defaulting to Map when the
     * intent carries none. Its code filters hot words and is sent with each search.
     */
    private McResourceBaseTypeEnums resType;
    /**
     * Type before the latest spinner change, compared with resType so that hot words reload only
     * on a real change.
     */
    private McResourceBaseTypeEnums lastResType;
    /**
     * Whether the server reported more pages; onLoadMore stops requesting when this is false.
     */
    private boolean hasMore = true;

    private View searchHistoryLayout;
    private ListView searchHistoryList;
    private SimpleTextAdapter<String> historyAdapter = null;
    /**
     * Recent keywords, newest first, capped at ten by searchReviews and handed to historyAdapter;
     * persisted under key 112.
     */
    private ArrayList<String> searchHistory = new ArrayList<String>();
    private EditText searchEdit;

    private View searchResultLayout;
    private TextView reviewCountText;
    private LoadMoreListview postList;
    private ReviewAdapter reviewAdapter;
    /**
     * Accumulated results for the current query. Null means nothing is loaded yet, and getCount
     * then returns 0.
     */
    private List<ResourceReviewEntity> reviewList;
    /**
     * Review most recently opened, so onActivityResult knows which row's counts to update.
     */
    private ResourceReviewEntity selectedReview;
    private View loadingLayout;
    private View loadingImage;
    private View connectLayout;

    /**
     * Parsed hot-word response, set from the cache file on a background thread. When it already
     * holds keywords, loadHotWords only re-filters it.
     */
    HotWordResult hotWordResult;
    private View hotWordLayout;
    private LinearLayout hotWordLine1;
    private LinearLayout hotWordLine2;
    private LinearLayout hotWordLine3;
    /**
     * Keywords for the current type, rebuilt by loadHotWordItems and drawn by layoutHotWordTags.
     */
    private List<HotWordItem> hotWordItems = new ArrayList<HotWordItem>();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resType = (McResourceBaseTypeEnums) getIntent().getSerializableExtra("resType");
        setContentView(R.layout.review_search_layout);
        initViews();
    }

    /**
     * Builds all views in one pass. The hot-word rows are looked up before loadHotWords because it
     * may lay tags into them, and the method ends by showing the history panel.
     */
    private void initViews() {
        hotWordLayout = this.findViewById(R.id.hot_word_layout);
        hotWordLine1 = (LinearLayout) this.findViewById(R.id.hot_word_line1);
        hotWordLine2 = (LinearLayout) this.findViewById(R.id.hot_word_line2);
        hotWordLine3 = (LinearLayout) this.findViewById(R.id.hot_word_line3);
        loadHotWords();

        // Replaces the action bar content with a custom search bar filling its full width, with
        // the title, home and up affordances hidden.
        ActionBar actionBar = getSupportActionBar();
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_search, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar
                .LayoutParams.MATCH_PARENT, Gravity.CENTER);

        actionBar.setCustomView(v, params);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        View spinnerLayout = v.findViewById(R.id.spinner_parent_layout);
        spinnerLayout.setVisibility(View.VISIBLE);
        searchEdit = (EditText) v.findViewById(R.id.search_txt);
        Spinner resTypeSpinner = (Spinner) v.findViewById(R.id.action_bar_spinner);
        // Spinner position 0 is Map and 1 is Skin; onItemSelected and the setSelection calls below
        // both rely on this order.
        List<String> typeDatas = new ArrayList<String>();
        typeDatas.add(McResourceBaseTypeEnums.Map.getName());
        typeDatas.add(McResourceBaseTypeEnums.Skin.getName());
        SimpleTextAdapter<String> resTypeAdapter = new SimpleTextAdapter<String>(this, R.layout
                .search_spinner_layout,
                typeDatas);
        resTypeAdapter.setDropDownViewResource(R.layout.search_spinner_item);
        resTypeSpinner.setAdapter(resTypeAdapter);
        resTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous type is saved before it is overwritten. For example, Map then Skin
                // selected gives lastResType Map and resType Skin, which triggers a hot-word
                // reload.
                lastResType = resType;
                if (position == 0) {
                    resType = McResourceBaseTypeEnums.Map;
                } else {
                    resType = McResourceBaseTypeEnums.Skin;
                }

                if (lastResType != null && resType != null && lastResType != resType) {
                    loadHotWords();// 切换资源类型时再请求一次热搜
                }

                // A type change re-runs the current query from page 1, but only when the box has
                // text, so no empty-input toast appears.
                if (!StringUtil.isEmpty(searchEdit.getText().toString())) {
                    startSearch();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        resTypeSpinner.setAdapter(resTypeAdapter);
        // Falls back to Map when the intent has no type. setSelection then syncs the spinner, and
        // because lastResType equals resType on that selection, no extra hot-word load starts.
        resType = (McResourceBaseTypeEnums) this.getIntent().getSerializableExtra("resType");
        if (resType == null) {
            resType = McResourceBaseTypeEnums.Map; // 假如页面初始化时为null,默认
        }
        if (resType == McResourceBaseTypeEnums.Map) {
            resTypeSpinner.setSelection(0);
        } else {
            resTypeSpinner.setSelection(1);
        }

        View searchText = v.findViewById(R.id.search_action);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        View backBtn = v.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The box gets focus on open. The editor listener returns true for every action, so the
        // IME search key runs a search and other actions are consumed without effect.
        searchEdit.requestFocus();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return true;
            }
        });
        // Tapping the box brings the history panel back over any results.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchHistory();
            }
        });

        // 初始化网络连接失败视图
        connectLayout = findViewById(R.id.connect);
        // Retry acts only when the network is back: with an empty box it shows history, otherwise
        // it re-runs the search from page 1.
        connectLayout.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetToolUtil.isNetworkAvailable(ReviewSearchActivity.this)) {
                    if (StringUtil.isEmpty(searchEdit.getText().toString())) {
                        showSearchHistory();
                    } else {
                        startSearch();
                    }
                }
            }
        });
        // 初始化加载中视图
        loadingLayout = findViewById(R.id.loading);
        loadingImage = loadingLayout.findViewById(R.id.img);

        searchHistoryLayout = findViewById(R.id.search_history_layout);
        findViewById(R.id.search_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });
        searchHistoryList = (ListView) findViewById(R.id.search_history_list);
        // History is loaded once here under key 112, the same key used by saveSearchHistory and
        // clearSearchHistory.
        searchHistory.addAll(AppUtil.getSearchHistory(112));
        historyAdapter = new SimpleTextAdapter<String>(this, R.layout.search_history_item, searchHistory);
        searchHistoryList.setItemsCanFocus(true);
        // A history pick fills the box and searches from page 1. searchReviews then leaves the
        // history order unchanged because the keyword is already present.
        searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                pageIndex = 1;
                hasMore = true;
                searchEdit.setText(searchHistory.get(position));
                searchReviews();
            }
        });
        searchHistoryList.setAdapter(historyAdapter);

        searchResultLayout = findViewById(R.id.search_result_layout);
        reviewCountText = (TextView) findViewById(R.id.txt_review_num);
        reviewCountText.setText("");
        // The result list stays hidden until hideLoading reveals it when a reply arrives.
        postList = (LoadMoreListview) findViewById(R.id.post_list);
        reviewAdapter = new ReviewAdapter();
        postList.setAdapter(reviewAdapter);
        postList.setOnLoadMoreListener(this);
        postList.setVisibility(View.GONE);
        // The position indexes reviewList directly. The title is recoloured to the read color at
        // once, so the row looks visited without waiting for a rebind.
        postList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceReviewEntity review = reviewList.get(position);
                if (review != null) {
                    TextView tmpTxt = (TextView) view.findViewById(R.id.txt_title);
                    if (tmpTxt != null) {
                        tmpTxt.setTextColor(getResources().getColor(R.color.commend_text));
                    }
                    openReviewDetail(review);
                }
            }
        });
        // Returning false hides the keyboard on any touch while leaving scrolling and clicks to
        // the list.
        postList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // 初始显示搜索记录
        showSearchHistory();
    }

    /**
     * Shows hot words for resType. With keywords already in memory it only re-filters them.
     * Otherwise it starts two independent loads: a background read of the cache file, which is
     * parsed with Gson and laid out on the UI thread on success, and a service request whose raw
     * reply overwrites the cache file for later reads.
     */
    private void loadHotWords() {
        if (hotWordResult != null && hotWordResult.hotSearchKeyword != null && hotWordResult.hotSearchKeyword.size() >
                0) {
            loadHotWordItems();
            return;
        }
        final String cachePath = getFilesDir().getPath() + File.separator + "key_words_review_res";
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String jsonStr;
                // The reader here and the writer in the callback below lock the same cachePath
                // object, so within one call the file is not read while it is being written.
                synchronized (cachePath) {
                    jsonStr = FileUtils.readFileLines(new File(cachePath));
                }
                if (!StringUtil.isEmpty(jsonStr)) {
                    // The TypeToken keeps the generic argument, so Gson builds an
                    // ApiResponse<HotWordResult> rather than a raw map.
                    Type type1 = new TypeToken<ApiResponse<HotWordResult>>() {
                    }.getType();
                    ApiResponse<HotWordResult> result = new Gson().fromJson(jsonStr, type1);
                    hotWordResult = result.getResult();
                    if (result.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadHotWordItems();
                            }
                        });
                    }
                }
            }
        });

        // Both callbacks check isFinishing, so a reply that arrives after the activity closes is
        // dropped. Failures are ignored and the cached words stay.
        ServiceRegistry.getStatsReporter().getResourceTypeName(700, new ValueCallback2<String>() {
            @Override
            public boolean isCancelled() {
                return ReviewSearchActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(String result) {
                if (ReviewSearchActivity.this.isFinishing())
                    return;
                if (result != null) {
                    synchronized (cachePath) {
                        FileUtils.writeToFile(cachePath, result, false);
                    }
                    if (hotWordResult == null)
                        loadHotWordItems();
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {

            }
        });
    }

    /**
     * Copies the items of the first keyword group whose subType equals resType's code. For
     * example, with groups for codes 1 and 2 and a resType code of 2, only the second group's
     * items are kept. With no matching group the list stays empty and layoutHotWordTags clears the
     * rows.
     */
    private void loadHotWordItems() {
        if (hotWordResult != null) {
            hotWordItems.clear();
            List<HotWordSub> subList = hotWordResult.hotSearchKeyword;
            if (subList != null && subList.size() > 0) {
                for (HotWordSub sub : subList) {
                    if (sub.subType != resType.getCode())
                        continue;
                    if (sub.items != null && sub.items.size() > 0) {
                        hotWordItems.addAll(sub.items);
                    }
                    break;
                }
                layoutHotWordTags();
            }
        }
    }

    /**
     * Packs tags left to right into at most three rows, each no wider than the screen minus 32dp.
     * Each tag is its measured text width plus 5dp of padding on each side and 10dp extra, with a
     * 5dp right margin.
     */
    private void layoutHotWordTags() {
        hotWordLine1.removeAllViews();
        hotWordLine2.removeAllViews();
        hotWordLine3.removeAllViews();

        if (hotWordItems == null || hotWordItems.size() <= 0) {
            hotWordLine1.invalidate();
            hotWordLine2.invalidate();
            hotWordLine3.invalidate();
            return;
        }

        // sumWidth tracks the used width of the current row. At 1080px wide and density 3, rows
        // hold 984px. A tag with 100px of text is 160px wide, so five such tags use 875px, and the
        // sixth (875+160+15 > 984) opens the next row with sumWidth 160.
        float sumWidth = 0;
        int maxTotalWidth = DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 32);
        int MARGIN = DisplayUtil.dip2px(this, 5);
        int PADDING = DisplayUtil.dip2px(this, 5);
        int ITEM_PADDING_TOP_BOTTOM = DisplayUtil.dip2px(this, 3);
        int TAG_HEIGHT = DisplayUtil.dip2px(this, 25);
        int EXTRA_WIDTH = DisplayUtil.dip2px(this, 10);
        int currentLineCount = 0;
        // Blank keywords are skipped and take no space.
        for (final HotWordItem item : hotWordItems) {
            if (TextUtil.isEmpty(item.keyword))
                continue;
            TextView tagItem = new TextView(ReviewSearchActivity.this);
            tagItem.setTextColor(0xffb28850);
            tagItem.setText(item.keyword);
            tagItem.setSingleLine();
            tagItem.setBackgroundResource(R.drawable.hot_search_bg);
            tagItem.setGravity(Gravity.CENTER);
            // A tag tap animates the tag, fills the box and delays the page-1 search by 500 ms so
            // the animation plays before the loading view appears; the keyboard is hidden at once.
            tagItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Animation animation = AnimationUtils.loadAnimation(ReviewSearchActivity.this, R.anim
                            .hot_word_scale_out);
                    v.startAnimation(animation);

                    searchEdit.setText(item.keyword);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageIndex = 1;
                            hasMore = true;
                            searchReviews();
                        }
                    }, 500);

                    //收起键盘
                    if (ReviewSearchActivity.this.getWindow().peekDecorView() != null) {
                        InputMethodManager inputmanger = (InputMethodManager) ReviewSearchActivity.this.getSystemService(ReviewSearchActivity.this.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        searchEdit.clearFocus();
                    }
                }
            });

            float tagWidth = McLauncherUtil.measureTextWidth(tagItem, item.keyword) + PADDING * 2 + EXTRA_WIDTH;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) tagWidth, TAG_HEIGHT);
            lp.rightMargin = MARGIN;
            // Overflow moves to the next row. Once the third row is full the method returns,
            // dropping all later tags.
            if (sumWidth + tagWidth + MARGIN > maxTotalWidth) {
                if (currentLineCount >= 2)
                    return;
                currentLineCount++;
                sumWidth = tagWidth;
            } else {
                sumWidth += tagWidth + MARGIN;
            }
            // Each row is made visible the first time it receives a tag.
            switch (currentLineCount) {
                case 0:
                    if (hotWordLine1.getVisibility() != View.VISIBLE)
                        hotWordLine1.setVisibility(View.VISIBLE);
                    hotWordLine1.addView(tagItem, lp);
                    break;
                case 1:
                    if (hotWordLine2.getVisibility() != View.VISIBLE)
                        hotWordLine2.setVisibility(View.VISIBLE);
                    hotWordLine2.addView(tagItem, lp);
                    break;
                case 2:
                    if (hotWordLine3.getVisibility() != View.VISIBLE)
                        hotWordLine3.setVisibility(View.VISIBLE);
                    hotWordLine3.addView(tagItem, lp);
                    break;
            }
        }
        hotWordLine1.invalidate();
        hotWordLine2.invalidate();
        hotWordLine3.invalidate();
    }

    /**
     * Hides the keyboard for whichever view has focus. HIDE_NOT_ALWAYS leaves it up if the user
     * opened it explicitly, and nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Swaps every panel for the retry view and stops the spinner.
     */
    private void showNetworkError() {
        loadingLayout.setVisibility(View.GONE);
        loadingImage.clearAnimation();

        connectLayout.setVisibility(View.VISIBLE);
        searchHistoryLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the list and starts the loading spinner; the linear interpolator keeps its rotation at
     * a constant speed.
     */
    private void showLoading() {
        connectLayout.setVisibility(View.GONE);
        postList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        Animation anim = null;
        anim = AnimationUtils.loadAnimation(ReviewSearchActivity.this, R.anim.round_loading);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        loadingImage.startAnimation(anim);
    }

    /**
     * Reveals the list that showLoading hid and hides the loading view.
     */
    private void hideLoading() {
        postList.setVisibility(View.VISIBLE);
        loadingLayout.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Each of showSearchHistory, showResults and showNetworkError leaves exactly one of the
     * history, results or retry panels visible; the loading view is managed separately.
     */
    private void showSearchHistory() {
        connectLayout.setVisibility(View.GONE);
        searchHistoryLayout.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.GONE);
    }

    private void showResults() {
        connectLayout.setVisibility(View.GONE);
        searchHistoryLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Asks before wiping history. Confirming clears both the stored list under key 112 and the
     * in-memory list, then refreshes the adapter.
     */
    private void confirmClearHistory() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ReviewSearchActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("是否确认清空?");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.clearSearchHistory(112);
                searchHistory.clear();
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
            }
        }).show();
    }

    /**
     * Entry point for explicit searches: it rejects empty input with a toast, resets paging to
     * page 1 and hides the keyboard before searching.
     */
    private void startSearch() {
        if (StringUtil.isEmpty(searchEdit.getText().toString())) {
            ToastUtil.showToast(ReviewSearchActivity.this, "请输入搜索内容");
            return;
        }
        pageIndex = 1;
        hasMore = true;
        hideKeyboard();
        searchReviews();
    }

    /**
     * Marks the review read in ReviewCache, which getView checks to colour titles. It then opens
     * the Map or Skin detail screen with the review id as a string, using request code 0, which
     * onActivityResult matches.
     */
    private void openReviewDetail(final ResourceReviewEntity review) {
        selectedReview = review;
        ReviewCache.getInstance().markRead(review, resType);
        if (resType == McResourceBaseTypeEnums.Map) {
            Intent intent = new Intent(ReviewSearchActivity.this, MapDetailActivity.class);
            intent.putExtra("detailId", String.valueOf(review.id));
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(ReviewSearchActivity.this, SkinDetailActivity.class);
            intent.putExtra("detailId", String.valueOf(review.id));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to request 0 that carries a verify extra counts. True sets verify to 1 and
        // bumps approvedCounts; false sets verify to 0 and bumps unapprovedCounts. The change is
        // made on selectedReview itself, so notifyDataSetChanged shows the new counts when that
        // object is in reviewList.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.hasExtra("verify")) {
            boolean verify = data.getBooleanExtra("verify", false);
            boolean isPassed = false;
            if (verify) {
                isPassed = true;
            }
            if (selectedReview != null) {
                selectedReview.verify = isPassed ? 1 : 0;
                if (isPassed) {
                    selectedReview.approvedCounts = selectedReview.approvedCounts + 1;
                } else {
                    selectedReview.unapprovedCounts = selectedReview.unapprovedCounts + 1;
                }
                reviewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests page pageIndex, 20 results, for the box text and resType's code. Callers set
     * pageIndex and hasMore first: startSearch and history or tag picks reset to page 1, while
     * onLoadMore keeps the value left by the last reply.
     */
    private void searchReviews() {
        String text = searchEdit.getText().toString();
        if (StringUtil.isEmpty(text)) {
            ToastUtil.showToast(ReviewSearchActivity.this, "请输入搜索内容");
            return;
        }
        // New keywords go to the front. With ten stored, index 9 (the oldest) is dropped first, so
        // history never exceeds ten; an existing keyword is not moved.
        if (!searchHistory.contains(text)) {
            if (searchHistory.size() > 9) {
                searchHistory.remove(9);
            }
            searchHistory.add(0, text);
            historyAdapter.notifyDataSetChanged();
            AppUtil.saveSearchHistory(searchHistory, 112);
        }

        if (NetToolUtil.isNetworkAvailable(this)) {
            showResults();
            // A first page clears the old count and results before the request, so stale rows
            // never show under the new query.
            if (pageIndex == 1) {
                showLoading();

                reviewCountText.setText("");
                reviewList = null;
                reviewAdapter.notifyDataSetChanged();
            }

            ServiceRegistry.getStatsReporter().getResourceReviewPage(text, resType.getCode(), 20, pageIndex, new ValueCallback2<ApiResponse<ResourceReviewListEntity>>() {
                @Override
                public boolean isCancelled() {
                    return ReviewSearchActivity.this.isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse<ResourceReviewListEntity> response) {
                    if (ReviewSearchActivity.this.isFinishing())
                        return;
                    hideLoading();
                    postList.finishLoading();
                    // pageIndex becomes the returned page plus one, and hasMore compares that page
                    // with getCount, the same value shown as the total. For example, page 2 with a
                    // count of 5 gives pageIndex 3 and hasMore true.
                    if (response != null && response.getPage() != null) {
                        pageIndex = response.getPage().getPageIndex() + 1;
                        hasMore = response.getPage().getPageIndex() < response.getPage().getCount();
                        reviewCountText.setText(String.format("共有%d条结果", response.getPage().getCount()));
                    } else {
                        reviewCountText.setText("");
                    }
                    ResourceReviewListEntity list = response != null ? response.getResult() : null;
                    // The first non-empty page becomes reviewList and later pages are appended; an
                    // empty page leaves the list as it is.
                    if (list != null && list.dataItems != null && list.dataItems.size() > 0) {
                        if (reviewList == null) {
                            reviewList = list.dataItems;
                        } else {
                            reviewList.addAll(list.dataItems);
                        }
                        reviewAdapter.notifyDataSetChanged();
                    }
                }

                // On failure the loading view is hidden and the list's load-more state is ended.
                // Paging state is untouched, so load-more retries the same page.
                @Override
                public void onFailure(int errorCode, String errMsg) {
                    if (ReviewSearchActivity.this.isFinishing())
                        return;
                    hideLoading();
                    postList.finishLoading();
                    ToastUtil.showToast(ReviewSearchActivity.this, errMsg);
                }
            });
        } else {
            // Offline: ends any load-more in progress and shows the retry view; history was
            // already updated above.
            postList.finishLoading();
            showNetworkError();
            ToastUtil.showToast(ReviewSearchActivity.this, getString(R.string.connect_net));
        }
    }

    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            if (hasMore) {
                searchReviews();
            } else {
                postList.finishLoading();
                ToastUtil.showToast(ReviewSearchActivity.this, "没有更多了");
            }
        } else {
            postList.finishLoading();
            ToastUtil.showToast(ReviewSearchActivity.this, getString(R.string.connect_net));
        }
    }

    /**
     * Holds a row's views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView icon;
        TextView titleText;
        TextView typeText;
        TextView reviewText;
        TextView sizeText;
        TextView passText;
        TextView noPassText;
    }

    /**
     * Binds reviewList rows. getItem returns null outside the list range, and getItemId is always
     * 0.
     */
    private class ReviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reviewList != null ? reviewList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (reviewList != null && position >= 0 && position < reviewList.size()) {
                return reviewList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view without a ViewHolder tag is not reused; a fresh row is inflated
            // instead.
            if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))) {
                convertView = getLayoutInflater().inflate(
                        R.layout.review_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
                holder.typeText = (TextView) convertView.findViewById(R.id.txt_type);
                holder.reviewText = (TextView) convertView.findViewById(R.id.txt_review);
                holder.sizeText = (TextView) convertView.findViewById(R.id.txt_size);
                holder.passText = (TextView) convertView.findViewById(R.id.txt_pass);
                holder.noPassText = (TextView) convertView.findViewById(R.id.txt_nopass);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Icon size is set on every bind from resType: 110x65dp for maps and 70x70dp for
            // skins, so rows recycled after a type change are resized.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon
                    .getLayoutParams();
            if (resType == McResourceBaseTypeEnums.Map) {
                params.width = DensityUtil.dip2px(ReviewSearchActivity.this, 110);
                params.height = DensityUtil.dip2px(ReviewSearchActivity.this, 65);
            } else {
                params.width = DensityUtil.dip2px(ReviewSearchActivity.this, 70);
                params.height = DensityUtil.dip2px(ReviewSearchActivity.this, 70);
            }
            holder.icon.setLayoutParams(params);

            ResourceReviewEntity entity = (ResourceReviewEntity) getItem(position);
            if (entity != null) {
                // Cover paths starting with a slash are prefixed with a fixed image host, and
                // other values are loaded as given. A missing cover falls back to a per-type
                // placeholder.
                if (!StringUtil.isEmpty(entity.coverImage)) {
                    if (entity.coverImage.startsWith("/")) {
                        ImageLoader.displayImage(ReviewSearchActivity.this, "http://img.mcres.example" + entity.coverImage,
                                holder.icon);
                    } else {
                        ImageLoader.displayImage(ReviewSearchActivity.this, entity.coverImage, holder.icon);
                    }
                } else {
                    if (resType == McResourceBaseTypeEnums.Map) {
                        holder.icon.setImageResource(R.drawable.review_resource_map);
                    } else {
                        holder.icon.setImageResource(R.drawable.review_resource_skin);
                    }
                }
                holder.titleText.setText(entity.title);

                // Reviews opened earlier, as recorded by openReviewDetail, get the read color;
                // others are black.
                boolean markRead = ReviewCache.getInstance().isMarkedRead(entity, resType);
                if (markRead) {
                    holder.titleText.setTextColor(getResources().getColor(R.color.commend_text));
                } else {
                    holder.titleText.setTextColor(getResources().getColor(R.color.black));
                }
                // The review badge shows only when verify is exactly 0 or 1; null or any other
                // value hides it.
                if (entity.verify == null || (entity.verify != null && entity.verify != 0 && entity.verify != 1)) {
                    holder.reviewText.setVisibility(View.GONE);
                } else {
                    holder.reviewText.setVisibility(View.VISIBLE);
                }
                holder.typeText.setText(entity.mcType == null ? "" : entity.mcType.getTypeName());
                holder.sizeText.setText(FileSizeFormatUtil
                        .formatFileSize(ReviewSearchActivity.this, entity.objectSize));
                // Counts are read from the entity, so the increments made in onActivityResult
                // appear here after notifyDataSetChanged.
                holder.passText.setText(GameUtils.formatCount(entity.approvedCounts, "%s"));
                holder.noPassText.setText(GameUtils.formatCount(entity.unapprovedCounts, "%s"));
            }

            return convertView;
        }

    }
}
