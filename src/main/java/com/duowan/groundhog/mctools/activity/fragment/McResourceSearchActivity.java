/*
 * Runs a search screen for downloadable game resources and, when baseTypeId is 10086, for
 * articles. The action-bar text box, the type spinner, the search history list and the hot-word
 * chips all feed a keyword into performSearch. performSearch picks the resource type from the
 * spinner position and asks the remote service for results, or hands article searches to
 * loadHeadlines. Results come back through onSuccess2 and onFailure, since this activity is its
 * own callback, and are pushed into one or two ResourceSearchFragment pages that
 * SearchPagerAdapter creates. Shared fields such as keyword, baseTypeId, searching and the two
 * fragment references tie these paths together. While the screen is resumed, one broadcast
 * receiver for the current type sends download progress to a type-specific Handler, which updates
 * local state and refreshes the pages.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.plug.PluginManager;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.activity.texture.TextureManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ArrayItemAdapter;
import com.selbezo.app.widget.McViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.model.entity.HotWordItem;
import com.selbezo.model.entity.HotWordResult;
import com.selbezo.model.entity.HotWordSub;
import com.selbezo.model.entity.ResourceSearchRespone;
import com.selbezo.model.entity.SearchClassify;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 *
 */
public class McResourceSearchActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        ValueCallback2<ResourceSearchRespone> {
    /**
     * Holds this activity from onCreate until onDestroy clears it. Several callbacks and handlers
     * test it for null so they ignore results that arrive after the screen is destroyed.
     */
    private McResourceSearchActivity hostActivity;
    private ActionBar actionBar;
    private EditText searchEdit;
    private Spinner typeSpinner;
    /**
     * Spinner display names, filled once in setupActionBar. For resources, their index order is
     * what performSearch and the spinner listener map back to a type code.
     */
    private List<String> typeNames = new ArrayList<String>();
    /**
     * Spinner position seen last. A listener compares it with the new position to decide whether
     * hot words must be filtered again for the new type.
     */
    int selectedTypeIndex = 0;
    ArrayItemAdapter historyAdapter = null;
    /**
     * Backing list of historyAdapter, newest keyword first and capped at 10 entries by
     * performSearch. It is loaded, saved and cleared through AppUtil with the same argument 6, so
     * all three calls work on one stored list.
     */
    ArrayList<String> searchHistory = new ArrayList<String>();
    private ListView historyList;
    private View resultContainer;
    /**
     * Type code from the "baseTypeId" intent extra, defaulting to -1. It drives the tabs, the
     * hint, the download receiver and the hot-word subset. In resource mode, performSearch and the
     * spinner listener overwrite it from the spinner position.
     */
    private int baseTypeId;
    /**
     * typeId, attributeId, title, sortId and showTime are only carried through onSaveInstanceState
     * and onCreate in this class. sortId is also handed to the resource fragments that
     * SearchPagerAdapter builds.
     */
    private String typeId;

    /**
     * js插件已打开列表
     */
    private ArrayList<String> openedJsIds = new ArrayList<>();
    private String attributeId;
    private String title;
    /**
     * Current search text. It is restored from the "search" key and set by submitSearch, history
     * taps and hot-word taps. Both search paths read it, and the fragments receive it along with
     * results.
     */
    private String keyword;
    private String sortId;
    private boolean showTime;
    private LinearLayout connectLayout;
    private TextView connectDesc;
    /**
     * Download-progress receiver for the current type; this class keeps at most one registered.
     * Assigning a new one without calling unregisterDownloadReceiver first would leave the old
     * receiver registered.
     */
    private ResourceDownloadBrocast downloadReceiver;//资源下载推送
    private boolean reloadFlag = true;
    /**
     * Set back to 1, together with reloadFlag set to true, on restore and before each new search.
     */
    private int pageNum = 1;
    /**
     * 已加载皮肤,在线数据
     */
    public Map<Long, String> skinTitles = new HashMap<Long, String>();
    /**
     * 已加载材质,在线数据
     */
    public Map<Long, String> textureTitles = new HashMap<Long, String>();
    /**
     * 已加载plugin插件数据
     */
    public Map<Long, String> addonTitles = new HashMap<Long, String>();
    /**
     * Created lazily by performSearch when the skin entry is chosen. skinHandler only applies a
     * downloaded skin once this exists.
     */
    public SkinManager skinHelper;
    /**
     * Obtained lazily by performSearch when the texture entry is chosen. textureHandler only
     * applies a downloaded texture once this exists.
     */
    public TextureManager textureHelper;
    /**
     * Local resource store that onResume and collectDownloadedIds query by base type. It is built
     * in onCreate, so it exists before onResume uses it.
     */
    public com.selbezo.persistence.McResourcesDao resourceStore;//资源
    /**
     * Taken from the "selectMode" intent extra and passed unchanged into the resource fragments.
     */
    private boolean selectMode;//是否管理模式

    //资源搜索
    private View loadingView;
    private ImageView loadingImage;
    //资源搜索框上方提示 或 删除搜索历史
    TextView searchTip;
    TextView searchClear;

    /*---当前分类下面的结果数目---*/
    private int resultCount = 0;

    /*** 防止连续点搜索按钮 */
    boolean searching = false;
    /*** 搜索按钮 */
    private View searchButton;
    /*** 当前资讯类型id */
    int headlineTypeId = 0;
    private MyHorizontalScrollView tabBar;
    private SearchPagerAdapter pagerAdapter;
    private View hotWordLayout;
    private LinearLayout hotWordLine1, hotWordLine2, hotWordLine3;
    private List<HotWordItem> hotWordItems = new ArrayList<HotWordItem>();
    /**
     * Hot-word response holding the lists for every sub-type. It is loaded once from the file
     * cache or the network, and applyHotWords picks the sub-list for the current type from it.
     */
    HotWordResult hotWords;
    /**
     * performSearch sets this back to true on every non-forward search. While it is false, a
     * forward search only shows the no-more-data toast.
     */
    boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        // Restores the fields written by onSaveInstanceState. The page number is not saved, so
        // paging restarts at 1.
        if (null != savedInstanceState) {
            typeId = savedInstanceState.getString("typeId");
            attributeId = savedInstanceState.getString("attributeId");
            title = savedInstanceState.getString("title");
            keyword = savedInstanceState.getString("search");
            sortId = savedInstanceState.getString("sortId");
            showTime = savedInstanceState.getBoolean("isShowTime");
            pageNum = 1;
        }
        // Read before setContentView and setupActionBar because the hint text, the spinner
        // contents and the tab visibility all depend on it.
        baseTypeId = getIntent().getIntExtra("baseTypeId", -1);
        selectMode = getIntent().getBooleanExtra("selectMode", false);
        setContentView(R.layout.map_detail_seach_activity);
        setupActionBar();
        hotWordLayout = findViewById(R.id.hot_word_layout);
        hotWordLine1 = (LinearLayout) findViewById(R.id.hot_word_line1);
        hotWordLine2 = (LinearLayout) findViewById(R.id.hot_word_line2);
        hotWordLine3 = (LinearLayout) findViewById(R.id.hot_word_line3);

        // Runs after setupActionBar because, for baseTypeId 10086, it reads typeSpinner and
        // typeNames, which are created there.
        loadHotWords();

        loadingView = findViewById(R.id.loading);
        loadingImage = (ImageView) findViewById(R.id.img);
        topTip = findViewById(R.id.top_tip);
        forbiddenLayer = findViewById(R.id.forbiden_layer);
        // Covers the content while a resource search runs: performSearch shows it and onSuccess2
        // or onFailure hides it. Taps on it only show a loading toast, so the UI underneath cannot
        // be used mid-request.
        forbiddenLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(McResourceSearchActivity.this, "加载中。。。");
            }
        });
        searchTip = (TextView) findViewById(R.id.search_tip);
        searchClear = (TextView) findViewById(R.id.search_clear);
        searchClear.setClickable(true);
        // Retry button of the no-network panel. It re-runs performSearch as a fresh search with
        // the current keyword.
        findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新网络
                performSearch(false);
            }
        });
        // Asks for confirmation first; cancel does nothing.
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder build = new AlertDialog.Builder(hostActivity);
                build.setTitle("提示");
                build.setMessage("是否确认清空?");
                build.setNegativeButton("取消", null);
                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清空历史
                        AppUtil.clearSearchHistory(6);
                        searchHistory.clear();
                        if (historyAdapter != null)
                            historyAdapter.notifyDataSetChanged();

                    }
                }).show();
            }
        });
        historyList = (ListView) findViewById(R.id.search_history_list);
        resultContainer = findViewById(R.id.search_fragment_view);
        // Loads the saved history into the list that historyAdapter wraps, so the adapter must be
        // created after this line.
        searchHistory.addAll(AppUtil.getSearchHistory(6));
        historyAdapter = new ArrayItemAdapter<String>(this, R.layout.search_history_item, searchHistory);
        historyList.setItemsCanFocus(true);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 隐藏键盘
                if (getWindow().peekDecorView() != null) {
                    InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    searchEdit.clearFocus();
                }
                pageNum = 1;
                reloadFlag = true;
                // A history tap searches directly with the chosen word and bypasses submitSearch.
                // No statistics event is logged and the trim check is skipped, which works because
                // stored words were already validated.
                keyword = searchHistory.get(position);
                searchEdit.setText(keyword);
                performSearch(false);
            }
        });
        historyList.setAdapter(historyAdapter);
        connectLayout = (LinearLayout) findViewById(R.id.connect);
        connectDesc = (TextView) findViewById(R.id.connnet_desc);
        resourceStore = new com.selbezo.persistence.McResourcesDao(hostActivity);
        // The adapter reads baseTypeId each time getCount runs, so the page count follows later
        // type changes once notifyDataSetChanged is called.
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        pager = (McViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(this);

        tabBar = (MyHorizontalScrollView) findViewById(R.id.tab_bar);
        // Only codes 1 and 2 get the two-tab layout with swiping. Every other type shows one page,
        // with the tab bar hidden and swiping off.
        if (baseTypeId == 1 || baseTypeId == 2) {
            tabBar.setVisibility(View.VISIBLE);
            pager.setCanScroll(true);
        } else {
            tabBar.setVisibility(View.GONE);
            pager.setCanScroll(false);
        }
        // The tab bar always gets both titles. When only one page exists it is hidden rather than
        // rebuilt.
        tabBar.setup(this, 2, new String[]{"官方收录", "个人发布"}, pager);
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Shows the result area and starts the loading spinner. Views are looked up again if the
     * fields are null, and the linear interpolator keeps the rotation at a steady speed.
     */
    public void showLoading() {
        resultContainer.setVisibility(View.VISIBLE);
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView) findViewById(R.id.img);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            loadingImage.startAnimation(operatingAnim);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            // Stops the rotation as well as hiding the view, so no animation keeps running on the
            // hidden image.
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    /**
     * 加载资讯
     */
    private void loadHeadlines() {
        // Article search used when baseTypeId is 10086. It always asks for page 1 of the
        // headlineTypeId category and sets searching so performSearch ignores repeat taps. On
        // success it moves the pager to page 0 and hands the items to primaryFragment. Both
        // outcomes end in showSearchResults, and failure shows no toast, unlike onFailure for
        // resources.
        showLoading();
        searching = true;
        ServiceRegistry.getResourceStore().searchArticles(headlineTypeId,
                1, keyword, new ValueCallback2<HeadlineItemsListEntity>() {
                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(HeadlineItemsListEntity data) {
                        // Ignores the result once onDestroy has cleared hostActivity, so no views
                        // of a destroyed screen are touched.
                        if (hostActivity == null) return;
                        hideLoading();
                        searching = false;
                        historyList.setVisibility(View.GONE);
                        connectLayout.setVisibility(View.GONE);
                        hotWordLayout.setVisibility(View.GONE);
                        if (data != null && data.dataItems != null) {
                            if (primaryFragment != null) {
                                pager.setCurrentItem(0);
                                primaryFragment.showHeadlines(data.dataItems, keyword,
                                        headlineTypeId);
                            }
                        }
                        showSearchResults();
                    }

                    @Override
                    public void onFailure(int errcode, String msg) {
                        hideLoading();
                        searching = false;
                        showSearchResults();
                    }
                });
    }

    private void loadHotWords() {
        String url = null;
        // Cache files live in the app files directory. Articles and resources use separate files,
        // and getResourceTypeName is called with statusType 2 for articles and 100 otherwise.
        final String path = getFilesDir().getPath() + File.separator;
        int statusType = 100;
        if (baseTypeId == 10086) {
            url = path + "key_words_headline";
            MyApplication.getInstance();
            for (SearchClassify search : MyApplication.searchClassifies) {
                if (search.title.equals(typeNames.get(typeSpinner
                        .getSelectedItemPosition()))) {
                    break;
                }
            }
            statusType = 2;
        } else {
            url = path + "key_words_res";
        }
        // Fetches only when no usable response is held. Otherwise the held response is filtered
        // again for the current type by applyHotWords, which is what a later spinner change relies
        // on.
        if (hotWords == null
                || hotWords.hotSearchKeyword == null
                || hotWords.hotSearchKeyword.size() <= 0) {
            // Captured by both the background reader and the network callback. Both lock on this
            // same String instance, so the read and the write from one call do not overlap on the
            // file.
            final String cachePath = url;
            //先加载缓存
            com.selbezo.base.ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String re = null;
                    synchronized (cachePath) {
                        re = FileUtils.readFileLines(new File(cachePath));
                    }
                    if (!StringUtil.isEmpty(re)) {
                        Type type = new TypeToken<ApiResponse<HotWordResult>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ApiResponse<HotWordResult> apiResponse = gson.fromJson(re, type);
                        // A cached response that is not a success is ignored and leaves hotWords
                        // unchanged, so the network result can still fill it.
                        if (apiResponse.isSuccess()) {
                            hotWords = apiResponse.getResult();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyHotWords();
                                }
                            });
                        }
                    }
                }
            });

            // Started at the same time as the cache read; whichever fills hotWords first wins.
            ServiceRegistry.getStatsReporter().getResourceTypeName(statusType,
                    new ValueCallback2<String>() {
                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(String result) {
                            if (hostActivity == null) {
                                return;
                            }
                            if (result != null) {
                                synchronized (cachePath) {
                                    // Every non-null response overwrites the cache file, even when
                                    // hotWords was already filled from cache, so the next visit
                                    // reads the newest copy.
                                    FileUtils.writeToFile(cachePath, result, false);
                                }
                                // Parses only if the cache read has not already filled hotWords.
                                // The result is stored even when isSuccess is false, but only a
                                // successful one is applied.
                                if (hotWords == null) {
                                    Type type = new TypeToken<ApiResponse<HotWordResult>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    ApiResponse<HotWordResult> apiResponse = gson.fromJson(result, type);
                                    hotWords = apiResponse.getResult();
                                    if (apiResponse.isSuccess()) {
                                        applyHotWords();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(int errcode, String msg) {

                        }
                    }
            );
        } else {
            applyHotWords();
        }

    }

    /**
     * 应用热词推荐
     */
    private void applyHotWords() {
        // Copies the items of the first HotWordSub whose subType equals headlineTypeId in article
        // mode, or baseTypeId otherwise. The loop stops at that first match even if its item list
        // is empty. When no sub-type matches, hotWordItems stays empty and layoutHotWords clears
        // the rows.
        if (hotWords == null) return;
        hotWordItems.clear();
        List<HotWordSub> items = hotWords.hotSearchKeyword;
        // A missing or empty list returns before layoutHotWords, so the rows keep whatever they
        // already showed.
        if (items == null || items.size() <= 0) return;
        if (baseTypeId == 10086) {
            for (HotWordSub hotWordSub : items) {
                if (hotWordSub.subType != headlineTypeId) continue;
                if (hotWordSub.items != null && hotWordSub.items.size() > 0) {
                    hotWordItems.addAll(hotWordSub.items);
                }
                break;
            }
        } else {
            for (HotWordSub hotWordSub : items) {
                if (hotWordSub.subType != baseTypeId) continue;
                if (hotWordSub.items != null && hotWordSub.items.size() > 0) {
                    hotWordItems.addAll(hotWordSub.items);
                }
                break;
            }
        }

        layoutHotWords();
    }

    /**
     * 布置热词
     */
    private void layoutHotWords() {
        // Rebuilds up to three rows of tappable keyword chips, filling each row left to right
        // until the next chip would pass the usable width.
        hotWordLine1.removeAllViews();
        hotWordLine2.removeAllViews();
        hotWordLine3.removeAllViews();
        if (hotWordItems == null || hotWordItems.size() <= 0) {
            hotWordLine1.invalidate();
            hotWordLine2.invalidate();
            hotWordLine3.invalidate();
            return;
        }
        int columnSpace = 0;
        int rowSpace = 0;
        int rowHeight = -1;
        columnSpace = DisplayUtil.dip2px(this, 5);
        rowSpace = DisplayUtil.dip2px(this, 5);
        int textPadding = DisplayUtil.dip2px(this, 3);
        rowHeight = DisplayUtil.dip2px(this, 25);
        // Usable row width is the screen width minus 32dp.
        int totalLineWidth = DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 32);
        float textPadding2 = DisplayUtil.dip2px(this, 10);
        float leftSpace = 0;
        int rowIndex = 0;
        for (final HotWordItem item : hotWordItems) {
            // Empty keywords are skipped and take no space in the row.
            if (TextUtil.isEmpty(item.keyword)) continue;
            TextView tv = new TextView(this);
            tv.setTextColor(0xffb28850);
            tv.setText(item.keyword);
            tv.setSingleLine();
            tv.setBackgroundResource(R.drawable.hot_search_bg);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(McResourceSearchActivity.this, R.anim.hot_word_scale_out));
                    searchEdit.setText(item.keyword);
                    keyword = item.keyword;
                    // Waits 500 ms so the scale-out animation stays visible before results replace
                    // the view. keyword is set at once, so the delayed search uses this word.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNum = 1;
                            reloadFlag = true;
                            performSearch(false);
                        }
                    }, 500);
                    // 隐藏键盘
                    if (getWindow().peekDecorView() != null) {
                        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        methodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        searchEdit.clearFocus();
                    }
                }
            });
            float wordWidth = McLauncherUtil.measureTextWidth(tv, item.keyword);
            // Chip width is the measured text width plus two rowSpace gaps plus the 10dp text
            // padding. At a density where 5dp is 10px and 10dp is 20px, a 100px word gives 100 +
            // 20 + 20 = 140px.
            float realWidth = wordWidth + rowSpace * 2 + textPadding2;

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)realWidth, rowHeight);
            param.rightMargin = columnSpace;
            // With totalLineWidth 1000 and columnSpace 10, 340px chips move leftSpace from 0 to
            // 350 to 700. The third test gives 700 + 340 + 10 = 1050, so that chip starts row 1
            // with leftSpace 340, which does not yet count its own margin. An overflow while on
            // row 2 returns, so later words are dropped.
            if (leftSpace + realWidth + columnSpace > totalLineWidth) {//超过总宽度
                if (rowIndex >= 2) return;
                rowIndex++;
                leftSpace = realWidth;
            } else {
                leftSpace += realWidth + columnSpace;
            }
            switch (rowIndex) {
                case 0:
                    // A row is made visible only once it receives its first chip.
                    if (hotWordLine1.getVisibility() != View.VISIBLE)
                        hotWordLine1.setVisibility(View.VISIBLE);
                    hotWordLine1.addView(tv, param);
                    break;
                case 1:
                    if (hotWordLine2.getVisibility() != View.VISIBLE)
                        hotWordLine2.setVisibility(View.VISIBLE);
                    hotWordLine2.addView(tv, param);
                    break;
                case 2:
                    if (hotWordLine3.getVisibility() != View.VISIBLE)
                        hotWordLine3.setVisibility(View.VISIBLE);
                    hotWordLine3.addView(tv, param);
                    break;
            }
        }
        hotWordLine1.invalidate();
        hotWordLine2.invalidate();
        hotWordLine3.invalidate();
    }

    /**
     * 显示搜索历史
     */
    private void showSearchHistory() {
        // Switches to the idle view: the tip row, clear button, history list and hot words are
        // shown and the result area is hidden. It is triggered by tapping the search box.
        topTip.setVisibility(View.VISIBLE);
        searchTip.setText(R.string.search_history);
        searchClear.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.VISIBLE);
        hotWordLayout.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResults() {
        // Hides the idle widgets and shows the result area. The tip text is formatted with
        // resultCount.
        topTip.setVisibility(View.GONE);
        searchTip.setText(getResources().getString(
                R.string.search_result_count, resultCount));
        searchClear.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        hotWordLayout.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
    }

    public void unregisterDownloadReceiver() {
        // Nulls the field after unregistering, so a second call does nothing and onResume knows it
        // must register a new receiver.
        if (downloadReceiver != null) {
            hostActivity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read in onCreate; keyword is stored under "search".
        outState.putString("typeId", typeId);
        outState.putString("attributeId", attributeId);
        outState.putString("title", title);
        outState.putString("search", keyword);
        outState.putString("sortId", sortId);
        outState.putBoolean("isShowTime", showTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set up the action bar.
     */
    public void setupActionBar() {
        actionBar = getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Replaces the action bar contents with a custom search layout holding the back button,
        // the text box, the search button and the type spinner.
        View searchView = inflater.inflate(R.layout.action_bar_search, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        searchEdit = (EditText) searchView.findViewById(R.id.search_txt);
        // Only the five listed resource types get this hint; other types keep the hint from the
        // layout.
        if (baseTypeId == McResourceBaseTypeEnums.Map.getCode() || baseTypeId == McResourceBaseTypeEnums.Script.getCode()
                || baseTypeId == McResourceBaseTypeEnums.Texture.getCode() || baseTypeId == McResourceBaseTypeEnums.Addon.getCode()
                || baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
            searchEdit.setHint("请输入要搜索的资源");
        }
        searchButton = searchView.findViewById(R.id.search_action);
        actionBar.setCustomView(searchView, lp);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        searchView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Search button and keyboard search both go through submitSearch, so both get the same
        // empty-text check and statistics event.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returns true for every editor action, so the default handling never runs. Only
                // IME_ACTION_SEARCH submits.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                }
                return true;
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchHistory();
            }
        });

        //Set up spinner
        searchView.findViewById(R.id.spinner_parent_layout).setVisibility(
                View.VISIBLE);
        typeSpinner = (Spinner) searchView.findViewById(R.id.action_bar_spinner);
        // In article mode the spinner lists the category titles held by
        // MyApplication.searchClassifies.
        if (baseTypeId == 10086) {
            MyApplication.getInstance();
            for (SearchClassify search : MyApplication.searchClassifies) {
                typeNames.add(search.title);
            }
        } else {
            // This order fixes spinner positions 0 to 4 as Map, Script, Texture, Skin and Addon.
            // The setSelection chain below, the listener and performSearch all assume this order.
            typeNames.add(McResourceBaseTypeEnums.Map.getName());
            typeNames.add(McResourceBaseTypeEnums.Script.getName());
            typeNames.add(McResourceBaseTypeEnums.Texture.getName());
            typeNames.add(McResourceBaseTypeEnums.Skin.getName());
            typeNames.add(McResourceBaseTypeEnums.Addon.getName());
        }
        ArrayItemAdapter<String> adapter_spinner = new ArrayItemAdapter<String>(this, R.layout.search_spinner_layout, typeNames);
        adapter_spinner.setDropDownViewResource(R.layout.search_spinner_item);
        typeSpinner.setAdapter(adapter_spinner);

        if (baseTypeId == 10086) {
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Finds the category whose title equals the chosen name and stores its typeId
                    // in headlineTypeId; if no title matches, the old id stays. Swiping is turned
                    // off, hot words are filtered again only when the position changed, and a
                    // non-empty search box triggers a new search.
                    MyApplication.getInstance();
                    for (SearchClassify search : MyApplication.searchClassifies) {
                        if (search.title.equals(typeNames.get(position))) {
                            headlineTypeId = search.typeId;
                            break;
                        }
                    }
                    pager.setCanScroll(false);
                    if (selectedTypeIndex != position) {
                        loadHotWords();
                    }
                    selectedTypeIndex = position;
                    String key = searchEdit.getText().toString();
                    if (key != null && !key.equals("")) {
                        submitSearch();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // Preselects the spinner entry that matches the type passed in the intent.
            if (baseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
                typeSpinner.setSelection(0);
            } else if (baseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
                typeSpinner.setSelection(1);
            } else if (baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
                typeSpinner.setSelection(2);
            } else if (baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                typeSpinner.setSelection(3);
            } else if (baseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
                typeSpinner.setSelection(4);
            }
            typeSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Maps the spinner position back to a type code using the same 0 to 4
                            // order as the typeNames list.
                            int typeSelected = typeSpinner.getSelectedItemPosition();
                            int tempType = baseTypeId;
                            if (typeSelected == 0) {
                                baseTypeId = McResourceBaseTypeEnums.Map.getCode();
                            } else if (typeSelected == 1) {
                                baseTypeId = McResourceBaseTypeEnums.Script.getCode();
                            } else if (typeSelected == 2) {
                                baseTypeId = McResourceBaseTypeEnums.Texture.getCode();
                            } else if (typeSelected == 3) {
                                baseTypeId = McResourceBaseTypeEnums.Skin.getCode();
                            } else if (typeSelected == 4) {
                                baseTypeId = McResourceBaseTypeEnums.Addon.getCode();
                            }
                            // Only a real type change updates the pager's page count and swaps the
                            // download receiver. The switch sends codes 1, 2, 4, 6 and 77 to the
                            // map, skin, texture, JS and addon handlers with the matching
                            // broadcast action.
                            if (tempType != baseTypeId) {
                                pagerAdapter.notifyDataSetChanged();
                                unregisterDownloadReceiver();
                                String processName = null;
                                switch (baseTypeId) {
                                    case 1:
                                        downloadReceiver = new ResourceDownloadBrocast(mapHandler);
                                        processName = "PROGRESS_DOWNLOAD_MAP";
                                        break;
                                    case 2:
                                        downloadReceiver = new ResourceDownloadBrocast(skinHandler);
                                        processName = "PROGRESS_DOWNLOAD_SKIN";
                                        break;
                                    case 4:
                                        downloadReceiver = new ResourceDownloadBrocast(textureHandler);
                                        processName = "PROGRESS_DOWNLOAD_TEXTURE";
                                        break;
                                    case 6:
                                        downloadReceiver = new ResourceDownloadBrocast(jsHandler);
                                        processName = "PROGRESS_DOWNLOAD_JS";
                                        break;
                                    case 77:
                                        downloadReceiver = new ResourceDownloadBrocast(addonHandler);
                                        processName = "PROGRESS_DOWNLOAD_ADDON";
                                        break;
                                }
                                IntentFilter filter = new IntentFilter(
                                        processName);
                                hostActivity.registerReceiver(downloadReceiver, filter);
                            }
                            // Re-runs the search for the new type when the box already holds text.
                            String key = searchEdit.getText().toString();
                            if (key != null && !key.equals("")) {
                                //重新搜素
                                submitSearch();
                            }
                            // Tabs and swiping are shown again only for codes 1 and 2, matching
                            // the two-page count in SearchPagerAdapter.
                            if (baseTypeId == 1 || baseTypeId == 2) {
                                tabBar.setVisibility(View.VISIBLE);
                                pager.setCanScroll(true);
                            } else {
                                tabBar.setVisibility(View.GONE);
                                pager.setCanScroll(false);
                            }
                            if (selectedTypeIndex != position) {
                                loadHotWords();
                            }
                            selectedTypeIndex = position;
                            // Both pages are then told the new type with null data and the current
                            // keyword, and the pager jumps back to page 0.
                            if (primaryFragment != null) {
                                pager.setCurrentItem(0);
                                primaryFragment.showResources(baseTypeId, null, keyword);
                            }
                            if (secondaryFragment != null) {
                                secondaryFragment.showResources(baseTypeId, null, keyword);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
        }
    }

    public ResourceSearchFragment primaryFragment;//默认首页
    public ResourceSearchFragment secondaryFragment;//个人发布
    public View topTip;
    public View forbiddenLayer;
    McViewPager pager;

    /**
     * 提交搜索
     */
    public void submitSearch() {
        // Rejects empty or whitespace-only text, for example three spaces, with a toast. Otherwise
        // it hides the keyboard, stores the text as keyword, runs a fresh search and logs a
        // statistics event named after the search mode.
        pageNum = 1;
        reloadFlag = true;
        String key = searchEdit.getText().toString();
        if (key == null || key.trim().length() == 0) {
            ToastUtil.showToast(getApplicationContext(),
                    R.string.label_search_null);
            searchEdit.requestFocus();
            return;
        }
        // 隐藏键盘
        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        methodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.clearFocus();
        keyword = key;
        performSearch(false);
        if (baseTypeId == 10086) {
            StatisticsUtil.onEvent((Context) hostActivity, "headline_search", (String) null);
        } else {
            StatisticsUtil.onEvent((Context) hostActivity, "resource_search", (String) null);
        }

    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so callbacks that arrive later find null and return
        // early.
        hostActivity = null;
        super.onDestroy();
    }

    /**
     * 执行资源搜索
     */
    public void performSearch(boolean isForward) {
        // isForward false marks a new search, which makes hasMoreData true again.
        if (!isForward) {
            hasMoreData = true;
        }
        // Falls back to the box text when keyword is empty, for example after a restore with no
        // saved keyword.
        if (StringUtil.isEmpty(keyword)) {
            keyword = searchEdit.getText().toString();
        }
        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.showToast(getApplicationContext(),
                    R.string.label_search_null);
            searchEdit.requestFocus();
            return;
        }

        historyList.setVisibility(View.GONE);
        hotWordLayout.setVisibility(View.GONE);
        // New keywords go to the front. A list already holding 10 drops the entry at index 9
        // first, so its size stays 10. A keyword already present is neither added again nor moved,
        // and history is recorded before the network and busy checks.
        if (!searchHistory.contains(keyword)) {
            if (searchHistory.size() > 9) {
                searchHistory.remove(9);
            }
            searchHistory.add(0, keyword);
            historyAdapter.notifyDataSetChanged();
            AppUtil.saveSearchHistory(searchHistory, 6);
        }
        if (!hasMoreData) {
            showToast(R.string.no_more_data);
            return;
        }
        // Without a network connection, the result and history views are replaced by the retry
        // panel and no request is sent.
        if (!NetToolUtil.isNetworkAvailable(hostActivity)) {
            hideLoading();
            historyList.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);
            showToast(R.string.connect_net);
            topTip.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDesc != null) {
                connectDesc.setText(hostActivity.getResources().getString(
                        R.string.no_wifi_map));
            }
            return;
        } else {
            connectLayout.setVisibility(View.GONE);
        }

        // A request already in flight makes this call return silently, after history and
        // visibility have already been updated.
        if (searching) {
            return;
        }
        // Article mode leaves at this point and hands over to loadHeadlines, which manages its own
        // busy flag and views.
        if (baseTypeId == 10086) {
            //loading headlines now.
            loadHeadlines();
            return;
        }
        showLoading();
        searching = true;
        // Recomputes baseTypeId from the spinner and lazily creates the texture or skin helper
        // that the download handlers use on finished downloads.
        int typeSelected = typeSpinner.getSelectedItemPosition();
        if (typeSelected == 0) {
            baseTypeId = McResourceBaseTypeEnums.Map.getCode();
        } else if (typeSelected == 1) {
            baseTypeId = McResourceBaseTypeEnums.Script.getCode();
        } else if (typeSelected == 2) {
            baseTypeId = McResourceBaseTypeEnums.Texture.getCode();
            if (textureHelper == null) {
                textureHelper = TextureManager.getInstance(hostActivity);
            }
        } else if (typeSelected == 3) {
            baseTypeId = McResourceBaseTypeEnums.Skin.getCode();
            if (skinHelper == null) {
                skinHelper = new SkinManager(this);
                skinHelper.loadSettings();
            }
        } else if (typeSelected == 4) {
            baseTypeId = McResourceBaseTypeEnums.Addon.getCode();
        }
        forbiddenLayer.setVisibility(View.VISIBLE);

        // Requests page 1 for baseTypeId and keyword, with this activity receiving the result in
        // onSuccess2 or onFailure.
        ServiceRegistry.getStatsReporter().searchResources(baseTypeId, 0,
                keyword, 1, this);
    }

    protected void showToast(int resId) {
        ToastUtil.showToast(getApplicationContext(), resId);
    }

    @Override
    public boolean isCancelled() {
        return isFinishing();
    }

    @Override
    public void onSuccess2(ResourceSearchRespone resourceSearchRespone) {
        // Hidden before the null check, so the covering layer is removed even if the screen is
        // already destroyed.
        forbiddenLayer.setVisibility(View.GONE);
        if (hostActivity == null) return;
        hideLoading();
        searching = false;
        historyList.setVisibility(View.GONE);
        connectLayout.setVisibility(View.GONE);
        // The outer test allows one of mc or perw to be null, so each part is checked before it
        // is used below.
        if (resourceSearchRespone != null
                && (resourceSearchRespone.mc != null || resourceSearchRespone.perw != null)) {
            //默认全部
            if (resourceSearchRespone.mc != null && resourceSearchRespone.mc.getDataItems() != null) {
                // Official results (mc) go to page 0, and the pager is moved there so they are
                // visible.
                if (primaryFragment != null) {
                    pager.setCurrentItem(0);
                    primaryFragment.showResources(baseTypeId, resourceSearchRespone.mc.getDataItems(), keyword);
                }
            }
            //个人发布
            if (resourceSearchRespone.perw != null && resourceSearchRespone.perw.getDataItems() != null
                    && (baseTypeId == McResourceBaseTypeEnums.Map.getCode() || baseTypeId == McResourceBaseTypeEnums.Skin.getCode())) {
                // Personal results (perw) are only used for Map or Skin, the two types that have a
                // second page.
                if (secondaryFragment != null) {
                    secondaryFragment.showResources(baseTypeId,
                            resourceSearchRespone.perw.getDataItems(), keyword);
                }
            }
        }
        // Runs whether or not any data arrived, so an empty response still leaves the result view
        // showing.
        showSearchResults();
    }

    @Override
    public void onFailure(int errcode, String msg) {
        // Resets the same busy state as onSuccess2 and shows the server message as a toast.
        forbiddenLayer.setVisibility(View.GONE);
        hideLoading();
        searching = false;
        showSearchResults();
        ToastUtil.showToast(getApplicationContext(), msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen. Other keys return false without reaching
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is dropped on every pause, and onResume registers a fresh one for the
        // current type.
        unregisterDownloadReceiver();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchEdit.clearFocus();
        MobclickAgent.onResume(this);
        try {
            // Registers only when none is held and the screen is not in article mode. Each branch
            // first rebuilds the local state its handler updates: the downloaded map ids, the
            // id-to-title maps read from resourceStore, or the opened script ids.
            if (downloadReceiver == null && baseTypeId != 10086) {
                String processName = null;
                switch (baseTypeId) {
                    case 1:
                        collectDownloadedIds();
                        downloadReceiver = new ResourceDownloadBrocast(mapHandler);
                        processName = "PROGRESS_DOWNLOAD_MAP";
                        break;
                    case 2:
                        List<McResources> skinDatas = resourceStore.findByBaseType(2);
                        skinTitles.clear();
                        if (skinDatas != null) {
                            for (McResources m : skinDatas) {
                                skinTitles.put(m.getId(), m.getTitle());
                            }
                        }
                        downloadReceiver = new ResourceDownloadBrocast(skinHandler);
                        processName = "PROGRESS_DOWNLOAD_SKIN";
                        break;
                    case 4:
                        List<McResources> textureDatas = resourceStore.findByBaseType(4);
                        textureTitles.clear();
                        if (textureDatas != null) {
                            for (McResources m : textureDatas) {
                                textureTitles.put(m.getId(), m.getTitle());
                            }
                        }
                        downloadReceiver = new ResourceDownloadBrocast(textureHandler);
                        processName = "PROGRESS_DOWNLOAD_TEXTURE";
                        break;
                    case 6:
                        // Opened script ids come from the comma-separated "js_opened" preference.
                        // Any non-empty string splits into at least one id, so the plugin flag is
                        // set on whenever such a string is stored. An empty preference leaves
                        // openedJsIds and the flag unchanged.
                        SharedPreferences sp_js = ToolUtils.getPreferences(0);
                        String json = null;
                        if (sp_js != null) {
                            json = sp_js.getString("js_opened", null);
                        }
                        if (!StringUtil.isEmpty(json)) {
                            openedJsIds.clear();
                            for (String j : json.split(",")) {
                                openedJsIds.add(j);
                            }
                            if (openedJsIds.size() > 0) {
                                AppPreferences.setPluginEnable(hostActivity, true);
                            } else {
                                AppPreferences.setPluginEnable(hostActivity, false);
                            }
                        }
                        downloadReceiver = new ResourceDownloadBrocast(jsHandler);
                        processName = "PROGRESS_DOWNLOAD_JS";
                        break;
                    case 77:
                        List<McResources> addonDatas = resourceStore.findByBaseType(77);
                        addonTitles.clear();
                        if (addonDatas != null) {
                            for (McResources m : addonDatas) {
                                addonTitles.put(m.getId(), m.getTitle());
                            }
                        }
                        downloadReceiver = new ResourceDownloadBrocast(addonHandler);
                        processName = "PROGRESS_DOWNLOAD_ADDON";
                        break;

                }
                // A type outside the five cases leaves processName null when the filter is built.
                IntentFilter filter = new IntentFilter(processName);
                hostActivity.registerReceiver(downloadReceiver, filter);
            }
        } catch (Exception e) {
            // Any exception while loading or registering is printed and swallowed, so the float
            // window below is still resumed.
            e.printStackTrace();
        }
        GameUtils.resumeFloatWindow(hostActivity);
    }

    Handler idleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    //js下载完成回调
    Handler jsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.arg1 carries the status, -1 for failure and 1 for success, and msg.obj carries
            // "id;name;path". For example "15;Fly;fly.js" gives id 15, name Fly and path fly.js.
            // The script is enabled with openedJsIds, and the success toast shown, only when all
            // three parts are present.
            if (hostActivity == null || msg == null) return;
            int status = msg.arg1;
            switch (status) {
                case -1:
                    ToastUtil.showToast(hostActivity,
                            getResources().getString(R.string.toast_download_faild));
                    break;
                case 1:
                    Long jsId = null;
                    String name = null;
                    String path_js = null;
                    String msgString_js = msg.obj != null ? msg.obj.toString() : "";
                    String[] msgContent = msgString_js.split(";");
                    if (msgContent != null && msgContent.length > 0) {
                        jsId = StringUtil.parseLongOrDefault(msgContent[0], (Long) null);
                        name = msgContent.length > 1 ? msgContent[1] : null;
                        path_js = msgContent.length > 2 ? msgContent[2] : null;
                    }
                    if (jsId != null && name != null && path_js != null) {
                        PluginManager.getInstance().enableScript(hostActivity, jsId, name, openedJsIds, path_js);
                        ToastUtil.showToast(hostActivity, getResources().getString(R.string.toast_download_success));
                    }
                    break;
                default:
                    break;
            }
            // The page is refreshed for every status, including failure, so download state shown
            // in the list stays current.
            if (primaryFragment != null) {
                primaryFragment.refresh();
            }
        }
    };
    /**
     * Map ids wrapped in ';' on both sides, for example ";12;34;". Looking for ";12;" then matches
     * id 12 and not 112.
     */
    public String downloadedIds = ";";

    Handler mapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the id is appended in the delimiter format. Both pages refresh for any
            // status because maps have two pages.
            if (hostActivity == null || msg == null) return;
            int status = msg.arg1;
            String msgString = msg.obj != null ? msg.obj.toString() : "";
            Long id = null;
            String[] msgContent = msgString.split(";");
            if (msgContent != null && msgContent.length > 0) {
                id = StringUtil.parseLongOrDefault(msgContent[0], (Long) null);
            }
            switch (status) {
                case -1:
                    ToastUtil
                            .showToast(getApplicationContext(), R.string.toast_download_faild);
                    break;
                case 1:
                    // 记录已下载资源id
                    if (id != null) {
                        downloadedIds = downloadedIds + id + ";";
                    }
                    ToastUtil.showToast(getApplicationContext(), R.string.toast_download_success);
                    break;
                default:
                    break;

            }
            if (primaryFragment != null) {
                primaryFragment.refresh();
            }
            if (secondaryFragment != null) {
                secondaryFragment.refresh();
            }

        }
    };

    Handler skinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the downloaded skin is selected through skinHelper if one exists, and
            // id-to-name is recorded in skinTitles. name is null when the message has no second
            // field.
            if (hostActivity == null || msg == null) return;
            int status = msg.arg1;
            Long skinId = null;
            String name = null;
            String path = null;
            String msgString = msg.obj != null ? msg.obj.toString() : "";
            String[] msgContent = msgString.split(";");
            if (msgContent != null && msgContent.length > 0) {
                skinId = StringUtil.parseLongOrDefault(msgContent[0], (Long) null);
                name = msgContent.length > 1 ? msgContent[1] : null;
                path = msgContent.length > 2 ? msgContent[2] : null;
            }
            switch (status) {
                case -1:
                    ToastUtil
                            .showToast(getApplicationContext(), R.string.toast_download_faild);
                    break;
                case 1:
                    // 记录已下载资源id
                    if (skinHelper != null && skinId != null)
                        skinHelper.selectSkinForVersion(skinId, path);
                    if (skinTitles != null && skinId != null) {
                        skinTitles.put(skinId, name);
                    }
                    ToastUtil.showToast(getApplicationContext(), R.string.toast_download_success);
                    break;
                default:
                    break;
            }
            if (primaryFragment != null) {
                primaryFragment.refresh();
            }
            if (secondaryFragment != null) {
                secondaryFragment.refresh();
            }
        }
    };

    Handler textureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the texture is passed to applyIfCompatible when the helper exists, and
            // its name is recorded. Only page 0 is refreshed because textures have a single page.
            if (hostActivity == null || msg == null) return;
            int status = msg.arg1;
            Long textureId = null;
            String name = null;
            String path = null;
            String msgString = msg.obj != null ? msg.obj.toString() : "";
            String[] msgContent = msgString.split(";");
            if (msgContent != null && msgContent.length > 0) {
                textureId = StringUtil.parseLongOrDefault(msgContent[0], (Long) null);
                name = msgContent.length > 1 ? msgContent[1] : null;
                path = msgContent.length > 2 ? msgContent[2] : null;
            }
            switch (status) {
                case -1:
                    ToastUtil
                            .showToast(getApplicationContext(), R.string.toast_download_faild);
                    break;
                case 1:
                    if (textureHelper != null && textureId != null) {
                        textureHelper.applyIfCompatible(textureId, path);
                    }
                    if (textureTitles != null && textureId != null) {
                        textureTitles.put(textureId, name);
                    }
                    ToastUtil.showToast(getApplicationContext(), R.string.toast_download_success);
                    break;
                default:
                    break;
            }
            if (primaryFragment != null) {
                primaryFragment.refresh();
            }
        }
    };
    //附加资源
    Handler addonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Besides -1 and 1, status 0 is ignored. Any other status is turned into text by
            // DownloadResultType.getName and shown when that text is not empty.
            int status = msg.arg1;
            Long mcId = null;
            String title = null;
            String path = null;
            String msgString = msg.obj != null ? msg.obj.toString() : "";
            String[] msgContent = msgString.split(";");
            if (msgContent != null && msgContent.length > 0) {
                mcId = StringUtil.parseLongOrDefault(msgContent[0], (Long) null);
                title = msgContent.length > 1 ? msgContent[1] : null;
                path = msgContent.length > 2 ? msgContent[2] : null;
            }
            switch (status) {
                case -1:
                    ToastUtil.showToast(hostActivity.getApplicationContext(),
                            R.string.toast_download_faild);
                    break;
                case 0:
                    break;
                case 1:
                    if (mcId != null) {
                        addonTitles.put(mcId, title);
                    }
                    ToastUtil.showToast(hostActivity.getApplicationContext(),
                            R.string.toast_download_success);
                    break;
                default:
                    String msgInfo = ResourceDownloadTask.DownloadResultType.getName(status);
                    if (!StringUtil.isEmpty(msgInfo)) {
                        ToastUtil.showToast(hostActivity.getApplicationContext(), msgInfo);
                    }
                    break;
            }
            if (primaryFragment != null) {
                primaryFragment.refresh();
            }
        }
    };

    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Refreshes both pages whenever it receives a message, whatever the message holds.
            if (primaryFragment != null) {
                primaryFragment.refresh();
            }
            if (secondaryFragment != null) {
                secondaryFragment.refresh();
            }
        }
    };

    /**
     * 收集下载过数据
     */
    public void collectDownloadedIds() {
        // Rebuilds downloadedIds from scratch. For the ChinaGame install type it uses all stored
        // resources of base type 1, otherwise the world items from GameInstallUtil. A null list
        // leaves just ";".
        downloadedIds = ";";
        if (com.selbezo.core.prefs.GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
            List<McResources> data = resourceStore.findAllByBaseType(1);
            if (data == null) return;
            for (McResources r : data) {
                downloadedIds = downloadedIds + r.getId() + ";";
            }
        } else {
            List<WorldItem> data = com.selbezo.core.prefs.GameInstallUtil.getWorldItems(hostActivity);
            if (data == null) return;
            for (WorldItem r : data) {
                downloadedIds = downloadedIds + r.getId() + ";";
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the tab highlight in step with swipes between pages.
        tabBar.setCurrentItem(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Creates pages on demand and records them in primaryFragment and secondaryFragment, which the
     * search callbacks and handlers write to. A fragment is known only after the pager has asked
     * for it, so every use checks for null.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages for Map or Skin, one for every other type.
            return baseTypeId == McResourceBaseTypeEnums.Map.getCode()
                    || baseTypeId == McResourceBaseTypeEnums.Skin.getCode() ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // The article page is built with headlineTypeId. Resource pages get selectMode
                    // and sortId, and page 1 also gets the extra argument 2.
                    if (baseTypeId == 10086) {
                        fragment = new ResourceSearchFragment(baseTypeId, headlineTypeId);
                        primaryFragment = (ResourceSearchFragment) fragment;
                    } else {
                        fragment = new ResourceSearchFragment(baseTypeId, selectMode, sortId);
                        primaryFragment = (ResourceSearchFragment) fragment;
                    }
                    break;
                case 1:
                    fragment = new ResourceSearchFragment(baseTypeId, selectMode, sortId, 2);
                    secondaryFragment = (ResourceSearchFragment) fragment;
                    break;
            }
            return fragment;
        }

    }
}
