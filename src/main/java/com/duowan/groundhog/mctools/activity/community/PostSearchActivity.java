/*
 * Runs a post search screen. A keyword comes from the action-bar field, a saved history entry or a
 * hot-word chip, and is sent with an optional forum id to a paged keyword search whose posts fill
 * a load-more list. Three panels share the content area (history, results and a connection-error
 * view), and the show* helpers switch between them, with a spinner covering the result list during
 * first-page requests. Paging state lives in page and hasMore: a fresh search resets them before
 * searchPosts runs, and each successful response advances page so onLoadMore fetches the next
 * slice. Hot words come from a cached file and a network refresh, and the forum picker loads its
 * list once and keeps it in forums.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.app.widget.SearchHistoryAdapter;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HotWordItem;
import com.selbezo.model.entity.HotWordResult;
import com.selbezo.model.entity.HotWordSub;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.ForumList;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the list's load-more callback, so reaching the end of postList calls onLoadMore,
 * which reuses searchPosts with the page already advanced by the last response.
 */
public class PostSearchActivity extends AppCompatActivity implements LoadMoreListview.OnLoadMoreListener {
    private EditText searchInput;
    private View historyLayout, resultLayout, loadingView, loadingImage, connectLayout,hotWordLayout;
    private ListView historyList;
    private LoadMoreListview postList;
    private PostAdapter postAdapter;
    private TextView forumText, postCountText;
    /**
     * Result rows shared by PostAdapter and the item click handler. The field stays null until the
     * first successful response, and a first-page response clears it before appending.
     */
    private List<Post> posts;
    /**
     * Forum list kept after the picker first loads it, with an all-forums entry (id -1) inserted
     * at index 0. Null means not loaded yet, so the picker fetches again; a failed fetch leaves it
     * null.
     */
    private List<Forum> forums;
    /**
     * Selected forum, first taken from the launching intent and later replaced from the picker.
     * Both null and the all-forums entry send -1 as the forum id.
     */
    private Forum forum;

    /**
     * Next page index to request. Each new search resets it to 1; after a success it becomes the
     * server's page index plus one, so an index of 2 gives 3.
     */
    private int page = 1;
    /**
     * Becomes false once the returned page index reaches the server's count; onLoadMore then shows
     * a toast instead of requesting.
     */
    private boolean hasMore = true;
    private LinearLayout hotWordLine1,hotWordLine2,hotWordLine3;

    private SearchHistoryAdapter historyAdapter = null;
    /**
     * Backing list of the history adapter, newest first and capped at ten entries by searchPosts.
     * Any change to it must be followed by notifyDataSetChanged so the list matches.
     */
    private ArrayList<String> searchHistory = new ArrayList<String>();
    /**
     * Flattened keywords from every hot-word group. Both the cache reader thread and the network
     * callback in loadHotWords fill it, and showHotWords reads it.
     */
    private List<HotWordItem> hotWords = new ArrayList<HotWordItem>();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that reaches the activity without being consumed by a child dismisses the
        // keyboard. Returning the super result keeps the default touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Selects the post flow. A value of 2 hides the forum chooser and opens posts in
     * VFansTopicDetailActivity; any other value (default 1) uses TopicDetailActivity with a forum
     * id.
     */
    int barType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Optional preselected forum. When it is absent, the search covers all forums with id -1.
        forum = (Forum) intent.getSerializableExtra("forum");
        barType = intent.getIntExtra("barType", 1);
        setContentView(R.layout.post_search_layout);
        // initViews looks every view up in this layout, so the content view has to be set first.
        initViews();
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Wires the hot-word rows, custom action bar, history list and result list, then opens on the
     * history panel. loadHotWords is started first, so the cache read runs in the background while
     * the rest is built.
     */
    private void initViews() {
        hotWordLayout=findViewById(R.id.hot_word_layout);
        hotWordLine1=(LinearLayout)findViewById(R.id.hot_word_line1);
        hotWordLine2=(LinearLayout)findViewById(R.id.hot_word_line2);
        hotWordLine3=(LinearLayout)findViewById(R.id.hot_word_line3);
        loadHotWords();
        ActionBar mActionBar = getSupportActionBar();
        View customActionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_search, null);
        // The custom bar fills the whole action bar, so its search field, back and search buttons
        // replace the title and home items switched off below.
        mActionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        View search = customActionBarView.findViewById(R.id.search_action);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearch();
            }
        });


        View spinnerParentLayout = customActionBarView.findViewById(R.id.spinner_parent_layout);
        // The spinner area of the shared search bar layout is hidden on this screen.
        spinnerParentLayout.setVisibility(View.GONE);

        View back = customActionBarView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput = (EditText) customActionBarView.findViewById(R.id.search_txt);
        searchInput.setHint(R.string.search_post_hint);
        searchInput.requestFocus();
        // Every editor action returns true, so the keyboard's default handling never runs; only
        // the search action starts a query.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return true;
            }
        });
        // Tapping the field brings back the history panel, even while results are shown.
        searchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearchHistory();
            }
        });

        connectLayout = findViewById(R.id.connect);
        View connect = connectLayout.findViewById(R.id.btn_connect);
        // The retry button does nothing while offline. Once online, it re-runs the query if the
        // field has text and shows history otherwise.
        connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetToolUtil.isNetworkAvailable(PostSearchActivity.this)) {
                    if (StringUtil.isEmpty(searchInput.getText().toString())) {
                        showSearchHistory();
                    } else {
                        startSearch();
                    }
                }
            }
        });

        loadingView = findViewById(R.id.loading);
        loadingImage = loadingView.findViewById(R.id.img);
        // ///////////search history///////////
        historyLayout = findViewById(R.id.search_history_layout);
        findViewById(R.id.search_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });
        historyList = (ListView) findViewById(R.id.search_history_list);
        // The same 111 key is used here, in saveSearchHistory and in clearSearchHistory, so
        // loading, saving and clearing all act on one stored list.
        searchHistory.addAll(AppUtil.getSearchHistory(111));
        historyAdapter = new SearchHistoryAdapter(this, R.layout.search_history_item, searchHistory);
        historyList.setItemsCanFocus(true);
        // Picking a history entry starts a fresh first-page search. The text is written into the
        // field first because searchPosts reads its keyword from there.
        historyList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                page = 1;
                hasMore = true;
                searchInput.setText(searchHistory.get(position));
                searchPosts();
            }
        });
        historyList.setAdapter(historyAdapter);

        // ///////////search result///////////
        resultLayout = findViewById(R.id.search_result_layout);
        forumText = (TextView) findViewById(R.id.txt_forum);
        // barType 2 hides the forum chooser, but a forum passed in the intent still filters the
        // query.
        if (barType==2){
            forumText.setVisibility(View.GONE);
        }
        if (forum != null) {
            forumText.setText(forum.name);
        }
        // Opens the side forum picker; choosing a forum there re-runs the search when text is
        // present.
        forumText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showForumDialog();
            }
        });
        postCountText = (TextView) findViewById(R.id.txt_post_num);
        postCountText.setText("");
        postList = (LoadMoreListview) findViewById(R.id.post_list);
        postAdapter = new PostAdapter();
        postList.setAdapter(postAdapter);
        postList.setOnLoadMoreListener(this);
        postList.setVisibility(View.GONE);
        // The click position is used directly as an index into posts.
        postList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Post post = posts.get(position);
                if (post != null) {
                    openPost(post);
                }

            }
        });
        // Returning false lets the list still scroll and handle clicks after the keyboard is
        // hidden.
        postList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        // The screen starts on the history panel; results appear only after a search.
        showSearchHistory();
    }


    /**
     * Fills hotWords from two sources. A background task reads the cached JSON file, and a network
     * request rewrites that file and, only when hotWords is still empty, also parses the fresh
     * data. Either path flattens every group's items into hotWords and posts showHotWords to the
     * UI thread, so whichever source delivers words first draws the chips.
     */
    private void loadHotWords(){
        // Cache file in app-private storage that holds the last raw hot-word response.
        final String path=getFilesDir().getPath()+File.separator+"key_words_community";
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String result;
                // The reader and the writer both capture the local path string, so locking on it
                // stops the file read from overlapping the write in the network callback.
                synchronized (path){
                    result= FileUtils.readFileLines(new File(path));
                }
                // An empty or missing cache skips parsing, and the network callback can still
                // supply words.
                if (!StringUtil.isEmpty(result)){
                    Type type = new TypeToken<ApiResponse<HotWordResult>>(){}.getType();
                    ApiResponse<HotWordResult> response = new Gson().fromJson(result, type);
                    if (response.isSuccess() && response.getResult() != null) {
                        hotWords.clear();
                        List<HotWordSub> hotWordList = response.getResult().hotSearchKeyword;
                        if (hotWordList != null && hotWordList.size() > 0) {
                            for (HotWordSub item:hotWordList){
                                if(item.items!=null && item.items.size()>0){
                                    hotWords.addAll(item.items);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showHotWords();
                                }
                            });
                        }
                    }
                }

            }
        });

        // The raw response string is passed through unchanged: it is saved to the cache file and
        // parsed the same way as the file contents.
        ServiceRegistry.getStatsReporter().getResourceTypeName(602, new ValueCallback2<String>() {
            @Override
            public void onSuccess2(String data) {
                // A response that arrives after the activity starts finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                // The file is overwritten with the newest response even when words are already
                // shown, so the next launch reads fresher data.
                if (data != null) {
                    synchronized (path){
                        FileUtils.writeToFile(path, data, false);
                    }
                    // Parsing is skipped when the cache already supplied words, so the chips are
                    // not rebuilt a second time.
                    if(hotWords==null || hotWords.size()==0){
                        Type type = new TypeToken<ApiResponse<HotWordResult>>(){}.getType();
                        ApiResponse<HotWordResult> response = new Gson().fromJson(data, type);
                        if (response.isSuccess() && response.getResult() != null) {
                            hotWords.clear();
                            List<HotWordSub> hotWordList = response.getResult().hotSearchKeyword;
                            if (hotWordList != null && hotWordList.size() > 0) {
                                for (HotWordSub item:hotWordList){
                                    if(item.items!=null && item.items.size()>0){
                                        hotWords.addAll(item.items);
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showHotWords();
                                    }
                                });
                            }
                        }
                    }
                }
            }

            // Failures are ignored, and whatever the cache produced stays on screen.
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public boolean isCancelled() {
                // Lets the service drop the result once the activity is finishing.
                return isFinishing();
            }
        });
    }

    /**
     * Rebuilds the three chip rows from hotWords. Chips are placed left to right, and the next row
     * starts when a chip would overflow the available width.
     */
    private void showHotWords(){
        hotWordLine1.removeAllViews();
        hotWordLine2.removeAllViews();
        hotWordLine3.removeAllViews();


        if(hotWords!=null && hotWords.size()>0){
            float columnWidth=0;//当前行已填充的宽度
            // The usable width is the screen width minus 32dp. On a 360dp screen that leaves
            // 328dp, so 100dp chips with a 5dp margin fit three to a row (3 × 105 = 315); a fourth
            // would need 420 > 328 and wraps.
            int totalWidth=DisplayUtil.getScreenWidth(this)-DisplayUtil.dip2px(this,32);
            int horizontalMargin=DisplayUtil.dip2px(this,5);
            int horizontalPadding=DisplayUtil.dip2px(this,5);
            int verticalMargin=DisplayUtil.dip2px(this,3);
            int lineHeight=DisplayUtil.dip2px(this,25);
            // Extra width added to each chip on top of the measured text and both paddings.
            int realWidthHelp=DisplayUtil.dip2px(this,10);
            int row=0;
            for(final HotWordItem item:hotWords){
                // Blank keywords get no chip and take up no row width.
                if(TextUtil.isEmpty(item.keyword)){
                    continue;
                }
                TextView tv=new TextView(this);
                tv.setTextColor(0xffb28850);
                tv.setText(item.keyword);
                tv.setSingleLine();
                tv.setBackgroundResource(R.drawable.hot_search_bg);
                tv.setGravity(Gravity.CENTER);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plays a scale animation on the tapped chip and puts its keyword in the
                        // field before the delayed search.
                        v.startAnimation(AnimationUtils.loadAnimation(PostSearchActivity.this, R.anim.hot_word_scale_out));
                        searchInput.setText(item.keyword);
                        // The search runs 500 ms after the tap, after the scale animation has had
                        // time to play. page and hasMore are reset inside the delayed task because
                        // searchPosts reads them.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                page = 1;
                                hasMore = true;
                                searchPosts();
                            }
                        }, 500);
                        // The keyboard is hidden and the field loses focus only once the window's
                        // decor view exists.
                        if (getWindow().peekDecorView() != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                            searchInput.clearFocus();
                        }
                    }
                });
                // Chip width is the measured text plus 5dp of padding on each side plus 10dp, so
                // 60dp of text gives an 80dp chip.
                float textWidth= (McLauncherUtil.measureTextWidth(tv, item.keyword)+horizontalPadding*2+realWidthHelp);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)textWidth,lineHeight);
                params.rightMargin=horizontalMargin;
                // The overflow check includes the right margin. When the third row is already in
                // use the method returns, so later keywords are dropped and the invalidate calls
                // at the end are skipped.
                if((columnWidth+textWidth+horizontalMargin)>totalWidth){
                    if(row>=2){
                        return;
                    }
                    row++;
                    // A wrapped chip opens the new row, so the running width restarts at this
                    // chip's width alone.
                    columnWidth=textWidth;
                }else{
                    columnWidth+=(textWidth+horizontalMargin);
                }
                switch (row){
                    case 0:
                        // A row is made visible only when it gets a chip; a row with no chips
                        // keeps the visibility set by the layout.
                        if(hotWordLine1.getVisibility()!=View.VISIBLE){
                            hotWordLine1.setVisibility(View.VISIBLE);
                        }
                        hotWordLine1.addView(tv,params);
                        break;
                    case 1:
                        if(hotWordLine2.getVisibility()!=View.VISIBLE){
                            hotWordLine2.setVisibility(View.VISIBLE);
                        }
                        hotWordLine2.addView(tv,params);
                        break;
                    case 2:
                        if(hotWordLine3.getVisibility()!=View.VISIBLE){
                            hotWordLine3.setVisibility(View.VISIBLE);
                        }
                        hotWordLine3.addView(tv,params);
                        break;
                }
            }
        }

        // Requests a redraw of all three rows after their children change.
        hotWordLine1.invalidate();
        hotWordLine2.invalidate();
        hotWordLine3.invalidate();
    }

    /**
     * Uses whichever view holds focus, and does nothing when no view is focused or it has no
     * window token.
     */
    private void hideKeyboard() {
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Replaces both content panels with the retry view and stops the spinner animation.
     */
    private void showConnectError() {
        loadingView.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        connectLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the result list behind the spinner. The linear interpolator keeps the spinner turning
     * at a constant speed.
     */
    private void showLoading() {
        connectLayout.setVisibility(View.GONE);
        postList.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnim.setInterpolator(lin);
        loadingImage.startAnimation(loadingAnim);
    }

    /**
     * Shows the list again; both success and failure of a search call this.
     */
    private void hideLoading() {
        postList.setVisibility(View.VISIBLE);
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hides the error and result panels and shows the history list.
     */
    private void showSearchHistory() {
        connectLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the result panel and hides the error and history panels.
     */
    private void showSearchResult() {
        connectLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a left-aligned side dialog 60% of the screen width wide that lists forums. Picking one
     * updates forum and the label, and re-runs the search if the field has text. The list is
     * fetched only while forums is null; otherwise the cached list is shown at once.
     */
    private void showForumDialog() {
        final Dialog dialog = new Dialog(this, R.style.version_dialog);
        dialog.setContentView(R.layout.dialog_forum_select);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.gravity = Gravity.LEFT;
        attr.width = (int)(DisplayUtil.getScreenWidth(this) * 0.6);
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        attr.windowAnimations = R.style.res_version_dialog;
        dialog.getWindow().setAttributes(attr);
        dialog.show();
        View close=dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        final ForumAdapter forumAdapter = new ForumAdapter();
        listView.setAdapter(forumAdapter);
        final View loading = dialog.findViewById(R.id.loading);
        final View loadingImg = dialog.findViewById(R.id.img);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own list, which after a failed fetch is the one-entry
                // fallback list rather than forums.
                Forum item = forumAdapter.forums.get(position);
                if (item != null) {
                    forum = item;
                    forumText.setText(item.name);
                    String keyword = searchInput.getText().toString();
                    if (!StringUtil.isEmpty(keyword)) {
                        startSearch();
                    }
                }
                dialog.dismiss();
            }
        });
        // The first time the picker opens, or any time after a failed fetch, the spinner shows
        // while the forum list loads.
        if (forums == null) {
            loading.setVisibility(View.VISIBLE);
            Animation loadingAnim = AnimationUtils.loadAnimation(PostSearchActivity.this, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnim.setInterpolator(lin);
            loadingImg.startAnimation(loadingAnim);
            // Requests page 1 with up to 100 forums.
            ServiceRegistry.getCacheStore().getForumList(1, 100, new ValueCallback2<ForumList>() {

                @Override
                public void onSuccess2(ForumList forumList) {
                    if (isFinishing()) {
                        return;
                    }
                    loadingImg.clearAnimation();
                    loading.setVisibility(View.GONE);
                    if (forumList != null) {
                        forums = forumList.items;
                    }
                    // A null result still gives a list, so the all-forums entry can be added.
                    if (forums == null) {
                        forums = new ArrayList<Forum>();
                    }
                    // Puts an all-forums entry with id -1 first, matching the id sent when no
                    // forum is chosen. It is added only once, because later openings reuse the
                    // cached forums.
                    Forum startForum=new Forum();
                    startForum.id=-1L;
                    startForum.name="全部社区";
                    forums.add(0,startForum);
                    forumAdapter.forums = forums;
                    forumAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (isFinishing()) {
                        return;
                    }
                    loadingImg.clearAnimation();
                    loading.setVisibility(View.GONE);
                    // On failure the dialog lists only the all-forums entry, and forums stays null
                    // so the next opening retries.
                    List<Forum> defaultSelect=new ArrayList<Forum>();
                    Forum startForum=new Forum();
                    startForum.id=-1L;
                    startForum.name="全部社区";
                    defaultSelect.add(0,startForum);
                    forumAdapter.forums = defaultSelect;
                    forumAdapter.notifyDataSetChanged();
                }

                @Override
                public boolean isCancelled() {
                    return PostSearchActivity.this.isFinishing();
                }

            });
        } else {
            forumAdapter.forums = forums;
            forumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation before wiping history. The negative button has no listener, so it only
     * closes the dialog.
     */
    private void confirmClearHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否确认清空?");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored history and the in-memory list together, so storage and the
                // adapter stay in step.
                AppUtil.clearSearchHistory(111);
                searchHistory.clear();
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
            }
        }).show();
    }

    /**
     * Entry point for the search button, the keyboard action and a forum change. It rejects empty
     * input, resets paging to the first page and hides the keyboard before searching.
     */
    private void startSearch() {
        if (StringUtil.isEmpty(searchInput.getText().toString())) {
            ToastUtil.showToast(this, "请输入搜索内容");
            return;
        }
        page = 1;
        hasMore = true;
        hideKeyboard();
        searchPosts();
    }

    /**
     * With barType 2, every post opens in the VFans detail screen. Otherwise posts without a tieba
     * are ignored, and the rest are counted, marked read and opened with their forum id.
     */
    private void openPost(Post post) {
        if (post != null) {
            if (barType==2){
                Intent intent = new Intent(PostSearchActivity.this, VFansTopicDetailActivity.class);
                intent.putExtra("postId", String.valueOf(post.id));
                startActivity(intent);
            }else{
                if (post.tieba != null) {
                    StatisticsUtil.onEvent(this, "m_all_view_post", (Map) null);
                    PostReadManager.getInstance().markRead(post);
                    Intent intent = new Intent(PostSearchActivity.this, TopicDetailActivity.class);
                    intent.putExtra("postId", String.valueOf(post.id));
                    intent.putExtra("forumId", post.tieba.id);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Sends the query for the current page and merges the result into posts. Callers set page
     * first: 1 for a fresh search, or the value advanced by the previous response for load-more.
     */
    private void searchPosts() {
        final String keyword = searchInput.getText().toString();

        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.showToast(this, "请输入搜索内容");
            return;
        }
        // New keywords go to the front. When ten entries are already stored, the one at index 9 is
        // removed first, so the list never grows past ten. A repeated keyword keeps its old
        // position.
        if (!searchHistory.contains(keyword)) {
            if (searchHistory.size() > 9) {
                searchHistory.remove(9);
            }
            searchHistory.add(0, keyword);
            historyAdapter.notifyDataSetChanged();
            AppUtil.saveSearchHistory(searchHistory, 111);
        }
        if (NetToolUtil.isNetworkAvailable(this)) {
            showSearchResult();
            // Only a first-page request shows the spinner and clears the count; load-more requests
            // keep the current rows visible.
            if (page == 1) {
                showLoading();
                postCountText.setText("");
            }
            long fid = forum == null ? -1l : forum.id;
            // Requests 20 posts per page, filtered by fid, where -1 covers all forums.
            ServiceRegistry.getCacheStore().getPostsByKeyword(page, 20, keyword, fid, new ValueCallback2<ApiResponse<PostList>>() {

                @Override
                public void onSuccess2(ApiResponse<PostList> response) {
                    if (isFinishing()) {
                        return;
                    }
                    if (posts == null) {
                        posts = new ArrayList<Post>();
                    }
                    // A first-page response replaces earlier results; later pages append to them.
                    if (page == 1) {
                        posts.clear();
                    }
                    PostList postList = response.getResult();
                    if (postList != null && postList.items != null && postList.items.size() > 0) {
                        posts.addAll(postList.items);
                    }
                    postAdapter.notifyDataSetChanged();
                    // A new search jumps back to the top rather than keeping the previous scroll
                    // position.
                    if (page == 1 && posts.size() > 0) {
                        PostSearchActivity.this.postList.setSelection(0);
                    }
                    if (response == null || response.getPage() == null) {
                        postCountText.setText("");
                    } else {
                        // With a page index of 1 and a count of 3, page becomes 2 and hasMore
                        // stays true; at index 3, hasMore becomes false.
                        page = response.getPage().getPageIndex() + 1;
                        hasMore = response.getPage().getPageIndex() < response.getPage().getCount();
                        postCountText.setText(String.format("共有%d条结果", response.getPage().getCount()));
                    }
                    // Loading ends last, after the list and count have been updated.
                    hideLoading();
                    PostSearchActivity.this.postList.finishLoading();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (isFinishing()) {
                        return;
                    }
                    // A failure leaves posts and page unchanged, so a later load-more asks for the
                    // same page again.
                    hideLoading();
                    PostSearchActivity.this.postList.finishLoading();
                    ToastUtil.showToast(PostSearchActivity.this, errorMsg);
                }

                @Override
                public boolean isCancelled() {
                    return PostSearchActivity.this.isFinishing();
                }
            });

        } else {
            // Offline, the load-more state is ended and the error panel replaces history and
            // results.
            postList.finishLoading();
            this.showConnectError();
            ToastUtil.showToast(this, getString(R.string.connect_net));
        }
    }

    /**
     * Called by the list when it reaches the end. It continues with the page set by the last
     * response, or ends loading with a toast when hasMore is false or the network is down.
     */
    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            if (hasMore) {
                searchPosts();
            } else {
                this.postList.finishLoading();
                ToastUtil.showToast(this, "没有更多了");
            }
        } else {
            this.postList.finishLoading();
            ToastUtil.showToast(this, getString(R.string.connect_net));
        }
    }

    /**
     * Lists forums in the picker dialog and checks the row whose id equals the current forum's id.
     * When no forum is chosen, -1 is used, so the all-forums entry shows as checked.
     */
    private class ForumAdapter extends BaseAdapter {
        private List<Forum> forums;

        @Override
        public int getCount() {

            return forums == null ? 0 : forums.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ForumHolder holder = null;
            // A recycled row is reused only when its tag is a ForumHolder; otherwise a new row is
            // inflated.
            if (convertView != null) {
                if (convertView.getTag() != null && convertView.getTag() instanceof ForumHolder) {
                    holder = (ForumHolder) convertView.getTag();
                }
            }
            if (holder == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_version_choose, null);
                holder = new ForumHolder();
                holder.versionName = (TextView) convertView.findViewById(R.id.version_name);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
                convertView.setTag(holder);
            }
            long fid = forum == null ? -1l : forum.id;
            Forum item = forums.get(position);
            holder.versionName.setText(item.name);
            holder.checkIcon.setVisibility(fid == item.id ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }

    class ForumHolder {
        protected TextView versionName;
        protected ImageView checkIcon;
    }

    /**
     * Binds posts to rows inflated from post_item, reading the activity's posts list directly.
     */
    private class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return posts == null ? 0 : posts.size();
        }

        @Override
        public Object getItem(int position) {
            if (posts == null || position < 0 || position >= posts.size()) {
                return null;
            }
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Taken through getItem, which returns null for an index outside posts.
            final Post item = (Post) this.getItem(position);
            PostHolder holder = null;
            if (convertView != null) {
                if (convertView.getTag() instanceof PostHolder) {
                    holder = (PostHolder) convertView.getTag();
                }
            }
            if (holder == null) {
                convertView = getLayoutInflater().inflate(R.layout.post_item, null);
                holder = new PostHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
                holder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                holder.replyNumText = (TextView) convertView.findViewById(R.id.txt_reply_num);
                holder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
                convertView.setTag(holder);
            }
            // The post flags become title badges; the hot badge appears only on posts that are not
            // also marked best.
            ForumPostListFragment.applyTitleTags(PostSearchActivity.this, holder.titleText, item.title, false, item.best == 1, item.recommend == 1,
                    item.image == 1, item.hotest == 1 && item.best != 1, item.referenceResourceFlag == 1);
            TopicSpanHelper.appendTopics(PostSearchActivity.this, holder.titleText, item.topics);
            // The line count is read after the title text is set. A two-line title leaves one line
            // for the preview; any other count leaves two.
            if (holder.titleText.getLineCount() == 2) {
                holder.contentText.setMaxLines(1);
            } else {
                holder.contentText.setMaxLines(2);
            }
            // Plain text is set first and then replaced by the emoticon-rendered version when that
            // is non-empty. The author's perm flag is passed to the converter.
            holder.contentText.setText(item.blankContent);
            SpannableString contents = EmoticonManager.getInstance().toSpannableAll(PostSearchActivity.this, item.blankContent,
                    item.user != null && !TextUtils.isEmpty(item.user.permItemCodeStr));
            if (contents != null && contents.length() > 0) {
                holder.contentText.setText(contents);
            }
            // Posts already opened, as recorded by markRead in openPost, use the dimmer read
            // colours.
            if (PostReadManager.getInstance().isRead(item)) {
                holder.titleText.setTextColor(getResources().getColor(R.color.post_title_color_read));
                holder.contentText.setTextColor(getResources().getColor(R.color.post_brief_color_read));
            } else {
                holder.titleText.setTextColor(getResources().getColor(R.color.post_title_color));
                holder.contentText.setTextColor(getResources().getColor(R.color.post_brief_color));
            }
            // The first image is the cover, with the small URL preferred and the full URL as
            // fallback. With neither URL, the cover is hidden.
            if (item.imageList != null && item.imageList.size() > 0) {
                holder.coverImage.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(item.imageList.get(0).smallImageUrl)) {

                    ImageLoader.displayImageFlagged(PostSearchActivity.this, item.imageList.get(0).smallImageUrl, holder.coverImage, true);
                } else if (!StringUtil.isEmpty(item.imageList.get(0).imageUrl)) {
                    ImageLoader.displayImageFlagged(PostSearchActivity.this, item.imageList.get(0).imageUrl, holder.coverImage, true);
                } else {
                    holder.coverImage.setVisibility(View.GONE);
                }

            } else {
                holder.coverImage.setVisibility(View.GONE);
            }
            // A publish time of zero or less leaves the time empty.
            if (item.publishTime > 0) {
                holder.timeText.setText(DateFormatUtils.formatRelativeDate(item.publishTime));
            } else {
                holder.timeText.setText("");
            }
            if (item.user == null) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setText(item.user.getNickName());
                holder.nameText.setVisibility(View.VISIBLE);
            }
            // Authors with a non-empty perm code get a different name colour.
            if (item.user != null && !TextUtils.isEmpty(item.user.permItemCodeStr)) {
                holder.nameText.setTextColor(0xfff63d18);
            } else {
                holder.nameText.setTextColor(0xffddc4a2);
            }
            holder.replyNumText.setText(GameUtils.formatCount(item.replyCounts, "%s"));

            // Clicking the row itself opens the post, besides the list's item listener.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPost(item);
                }
            });

            return convertView;
        }
    }

    private class PostHolder {
        TextView titleText;
        TextView contentText;
        TextView nameText;
        TextView replyNumText;
        TextView timeText;
        ImageView coverImage;
    }
}
