/*
 * Lets the user search for other users by keyword, shows paged results with follow and unfollow
 * toggles, and, when opened with gift extras, turns a tapped result into a gift confirmation
 * instead of opening that user's home page. Keywords come from the action-bar field or the history
 * list into searchUsers, which records the keyword in a capped history list, requests page
 * pageIndex from the account service and passes the response to showResult, which fills userItems
 * and refreshes resultAdapter. pageIndex and hasNextPage are shared paging state: doSearch and
 * history clicks reset them before a first page, showResult advances them, and onLoadMore reads
 * them. lastUserId remembers the last opened profile so onResume can refetch that user's relation
 * and patch the matching row. showHistory and showResults switch between the history panel and the
 * result panel.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.vip.EnumsCardStatus;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.app.widget.SearchHistoryAdapter;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.Page;
import com.selbezo.model.entity.UserItem;
import com.selbezo.model.entity.UserRelative;
import com.selbezo.model.entity.UserRelativeResult;
import com.selbezo.model.entity.UserResult;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list's load-more listener, so reaching the end of the result list calls
 * onLoadMore, which fetches the next page when one exists.
 */
public class UserSearchActivity extends AppCompatActivity implements
        LoadMoreListview.OnLoadMoreListener {

    private ActionBar actionBar;
    private EditText searchEdit;
    private View searchButton;

    private ListView historyList;
    private LoadMoreListview resultList;
    private View resultContainer;
    private LinearLayout connectLayout;
    private TextView connectDescText;

    private View loadingView;
    private ImageView loadingImage;

    TextView searchTipText;
    TextView clearHistoryButton;

    /**
     * Wraps historyItems itself, so every change to that list must be followed by
     * notifyDataSetChanged for the view to match.
     */
    SearchHistoryAdapter historyAdapter = null;
    /**
     * Newest keyword first; searchUsers keeps it at ten entries at most and saves it after each
     * insert.
     */
    ArrayList<String> historyItems = new ArrayList<String>();

    /**
     * searchUsers writes this value into history but sends the field's current text in the
     * request, so callers set both before calling it.
     */
    String searchKeyword;
    private ArrayList<String> pendingKeywords = new ArrayList<String>();

    /**
     * Total match count from the latest page metadata; showResults formats it into the header
     * text.
     */
    private int resultCount = 0;

    /**
     * Gates the "no more" toast in onLoadMore, which shows only when checkExpired returns false.
     */
    RateLimiter rateLimiter;
    /**
     * Gift mode is on when this is greater than -1 and giftName is non-empty; the row click
     * handler checks both.
     */
    long giftId = -1L;
    String giftIconUrl;
    String giftName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_search_layout);
        Intent intent = getIntent();
        if(intent!=null)
        {
            // The -1 default keeps gift mode off when the caller passed no gift id.
            this.giftId = intent.getLongExtra("giftId",-1);
            this.giftName = intent.getStringExtra("giftName");
            this.giftIconUrl = intent.getStringExtra("giftIconUrl");
        }
        // Must exist before any load-more call, since onLoadMore queries it when no next page
        // remains.
        rateLimiter = new RateLimiter();
        loadingView = findViewById(R.id.loading);
        loadingImage = (ImageView)findViewById(R.id.img);

        // Runs early because it assigns searchEdit, which the history click listener and search
        // methods read.
        initActionBar();

        searchTipText = (TextView)findViewById(R.id.search_tip);
        clearHistoryButton = (TextView)findViewById(R.id.search_clear);
        clearHistoryButton.setClickable(true);

        // Reruns searchUsers with the current field text and paging state, for example from the
        // no-network panel.
        findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUsers();
            }
        });
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is confirmed first; only the positive button wipes the saved history
                // and the in-memory list, while the negative button just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(UserSearchActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否确认清空?");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Uses the same slot number as getSearchHistory and saveSearchHistory, so
                        // the saved list and the in-memory one stay in step.
                        AppUtil.clearSearchHistory(110);
                        historyItems.clear();

                        if (historyAdapter != null) {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                }).show();
            }
        });

        historyList = (ListView)findViewById(R.id.search_history_list);
        resultContainer = findViewById(R.id.search_fragment_view);

        // Loaded before the adapter is built so the first layout pass already shows the saved
        // keywords.
        historyItems.addAll(AppUtil.getSearchHistory(110));

        historyAdapter = new SearchHistoryAdapter(this, R.layout.search_history_item, historyItems);
        historyList.setItemsCanFocus(true);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The keyboard is hidden only once the window has a decor view; before that
                // peekDecorView returns null and the step is skipped.
                if (UserSearchActivity.this.getWindow().peekDecorView() != null) {
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    searchEdit.clearFocus();
                }

                // Reset paging so the history keyword is fetched from page 1 and showResult clears
                // the previous rows.
                pageIndex = 1;
                hasNextPage = true;

                // Both the keyword field and the text box are set, because searchUsers records
                // searchKeyword in history but sends the text box content.
                searchKeyword = historyItems.get(i);
                searchEdit.setText(searchKeyword);
                searchUsers();
            }
        });
        historyList.setAdapter(historyAdapter);

        resultList = (LoadMoreListview)findViewById(R.id.map_list);
        resultList.setOnLoadMoreListener(this);
        // resultAdapter is a field initializer, so it already exists when onCreate runs and can be
        // attached here.
        resultList.setAdapter(resultAdapter);

        connectLayout = (LinearLayout)findViewById(R.id.connect);
        connectDescText = (TextView)findViewById(R.id.connnet_desc);

        // The screen opens on the history panel; results appear only after showResult calls
        // showResults.
        showHistory();
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Shows the result container and starts a looping spin on the loading image; searchUsers calls
     * it only for page 1, so later pages rely on the list's finishLoading instead.
     */
    public void showLoading()
    {
        resultContainer.setVisibility(View.VISIBLE);
        // Looks the views up again if they are null, so the spinner still works if this runs
        // before the fields were set.
        if(loadingView == null){
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView)findViewById(R.id.img);
        }

        if(loadingView!=null)
        {
            loadingView.setVisibility(View.VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            loadingImage.startAnimation(operatingAnim);
        }
    }

    /**
     * Undoes showLoading; both search callbacks call it, on success and on failure.
     */
    private void hideLoading()
    {
        if(loadingView!=null)
        {
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    /**
     * Switches to history mode: hides the no-network panel and results, shows the history list and
     * its clear button.
     */
    private void showHistory() {
        connectLayout.setVisibility(View.GONE);
        searchTipText.setText(R.string.search_history);
        clearHistoryButton.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
    }

    private void showResults() {
        connectLayout.setVisibility(View.GONE);
        // The count comes from the last page metadata, so a result of 37 matches shows 37 even
        // while only the first page is loaded.
        searchTipText.setText(getResources().getString(R.string.search_result_count, resultCount));
        clearHistoryButton.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the action bar with a custom search view holding the text field, search button and
     * back button, and hides the default title and home items.
     */
    public void initActionBar() {
        actionBar = getSupportActionBar();
        View actionbar_search = LayoutInflater.from(this).inflate(R.layout.action_bar_search, null);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        searchEdit = (EditText)actionbar_search.findViewById(R.id.search_txt);
        searchButton = actionbar_search.findViewById(R.id.search_action);

        actionBar.setCustomView(actionbar_search, lp);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionbar_search.findViewById(R.id.spinner_parent_layout).setVisibility(View.GONE);
        actionbar_search.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The search button and the keyboard's search key share doSearch, so both validate and
        // reset paging the same way.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        searchEdit.setHint(R.string.search_user_hint);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search, but the method returns true for any
                // action, so every editor action is consumed here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                return true;
            }

        });
        // Tapping the field goes back to the history panel without clearing userItems, so the old
        // results show again on the next showResults.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });

        searchEdit.requestFocus();
    }

    /*submit the search operation*/
    public void doSearch() {
        // Paging is reset before validation so a new keyword always starts at page 1 and
        // showResult replaces the old rows.
        pageIndex = 1;
        hasNextPage = true;
        String keyword = searchEdit.getText().toString();
        // Whitespace-only input is rejected: for example "  " trims to length 0, shows a toast and
        // keeps focus in the field.
        if (keyword == null || keyword.trim().length() == 0) {
            ToastUtil.showToast(getApplicationContext(), R.string.label_search_null);
            searchEdit.requestFocus();
            return;
        }
        // The keyboard is hidden and focus dropped before the request so the results are not
        // covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.clearFocus();
        searchKeyword = keyword;
        searchUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lastUserId stays 0 until a row opens a profile, so the relation refresh runs only after
        // returning from one.
        if(lastUserId>0)
            loadRelation();

    }

    /**
     * Fetches the relation for lastUserId and writes it into the first matching row, so a follow
     * change made on the profile page shows here; it does nothing when offline.
     */
    private void loadRelation() {
        if(!NetToolUtil.isNetworkAvailable(this))
            return;
        if(lastUserId > 0) {
            ServiceRegistry.getAccountService().fetchUserRelative(lastUserId, new ValueCallback2<ApiResponse<UserRelativeResult>>() {
                @Override
                public boolean isCancelled() {
                    // Ends the callback once the activity is finishing, so no list update reaches
                    // a closing screen.
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse<UserRelativeResult> apiResponse) {
                if(isFinishing())
                    return;
                    if(apiResponse.isSuccess())
                    {
                        UserRelativeResult userRelativeResult = apiResponse.getResult();
                        if(userRelativeResult!=null && userRelativeResult.userRelaWrap!=null && userRelativeResult.userRelaWrap.userRela!=null)
                        {
                            UserRelative userRelative = userRelativeResult.userRelaWrap.userRela;
                            // Rows whose id differs are skipped; the first match gets the new
                            // relation, the list refreshes and the loop stops, so later rows with
                            // the same id keep their old relation.
                            for(UserItem item : userItems)
                            {
                                if(item.user.getUserId() == lastUserId)
                                {
                                    item.userRela = userRelative;

                                }else{
                                    continue;
                                }
                                resultAdapter.notifyDataSetChanged();

                                break;
                            }
                        }

                    }
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });

        }
    }

    /**
     * Starts false, so a load-more before any search ends with the "no more" branch.
     */
    boolean hasNextPage= false;

    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            if (hasNextPage) {
                searchUsers();
            } else {
                resultList.finishLoading();
                if(!rateLimiter.checkExpired())
                {
                    Toast.makeText(this,"没有更多了",Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            resultList.finishLoading();
            Toast.makeText(this,getResources().getString(R.string.connect_net),Toast.LENGTH_SHORT).show();
        }
    }

    /* search users */
    int pageIndex = 1;
    /**
     * Validates the field text, adds searchKeyword to history, then requests page pageIndex; both
     * callbacks stop the spinners before handling the response.
     */
    private void searchUsers() {
        String keyword = searchEdit.getText().toString();
        if (StringUtil.isEmpty(keyword)) {
            Toast.makeText(getApplicationContext(), "请输入盒子ID或昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        historyList.setVisibility(View.GONE);
        // A keyword already in the history keeps its position and is not moved to the front.
        if (!historyItems.contains(searchKeyword)) {
            // Trims to nine before adding: with ten items index 9 is removed, then the insert at
            // the front makes ten again.
            if (historyItems.size() > 9) {
                historyItems.remove(9);
            }

            historyItems.add(0, searchKeyword);
            historyAdapter.notifyDataSetChanged();
            AppUtil.saveSearchHistory(historyItems, 110);
        }

        if (NetToolUtil.isNetworkAvailable(this)) {
            // Only the first page shows the full spinner; later pages are driven by the load-more
            // list.
            if(pageIndex == 1)
             showLoading();
            ServiceRegistry.getAccountService().fetchUserResult(999999, keyword, pageIndex, new ValueCallback2<ApiResponse<UserResult>>() {
                @Override
                public boolean isCancelled() {
                    return UserSearchActivity.this.isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse<UserResult> result) {
                    // The activity may be finishing by the time the response arrives; returning
                    // here avoids touching its views.
                    if(isFinishing())
                        return;
                    hideLoading();
                    resultList.finishLoading();
                    if(result.isSuccess())
                    {
                        // A successful response with no result body only stops the spinners and
                        // leaves the list as it was.
                        if(result.getResult()!=null){
                            showResult(result.getResult());
                        }
                    }else{
                        // The server's message is shown when present, otherwise a generic failure
                        // toast.
                        if(!StringUtil.isEmpty(result.getMsg()))
                        {
                            Toast.makeText(getApplicationContext(),result.getMsg(),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(),"数据请求失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    if(isFinishing())
                        return;
                    hideLoading();
                    resultList.finishLoading();
                    Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.connect_net),Toast.LENGTH_SHORT).show();
            // The no-network panel appears only when no rows exist yet, so results already loaded
            // stay visible while offline.
            if(userItems == null || userItems.size() < 1){
                resultContainer.setVisibility(View.VISIBLE);
                connectLayout.setVisibility(View.VISIBLE);
                if(connectDescText!=null){
                    connectDescText.setText(getResources().getString(R.string.no_wifi_map));
                }
            }

        }
    }
    /*list data*/
    private BaseAdapter resultAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Reads userItems live, so any change to that list shows after notifyDataSetChanged.
            return userItems.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new view gets its children looked up once and cached in a ViewHolder tag; recycled
            // views reuse that holder.
            if(convertView == null){
                convertView = LayoutInflater.from(UserSearchActivity.this).inflate(R.layout.my_activity_list_item, null);
                ImageView profileImage = (ImageView)convertView.findViewById(R.id.profile);
                ImageView authTypeImage = (ImageView)convertView.findViewById(R.id.auth_type_image);
                TextView name = (TextView)convertView.findViewById(R.id.name);
                TextView signature = (TextView)convertView.findViewById(R.id.signature);
                View actionView = convertView.findViewById(R.id.action);
                View relationStatus = convertView.findViewById(R.id.relation_status);
                ImageView attendIcon = (ImageView)convertView.findViewById(R.id.attend_icon);
                TextView attendText = (TextView)convertView.findViewById(R.id.attend_txt);
                ImageView loadingImageView = (ImageView)convertView.findViewById(R.id.loading_img);
                TextView myselfText = (TextView)convertView.findViewById(R.id.myself_txt);
                viewHolder = new ViewHolder(profileImage,authTypeImage, name, signature, actionView, relationStatus,
                        attendIcon, attendText, loadingImageView, myselfText);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UserItem item = userItems.get(position);
            // A row with a null item or user keeps whatever its recycled view last showed.
            if(item!=null && item.user!=null)
            {
                final ViewHolder holder = viewHolder;
                UserIconHelper.applyUserStyle(UserSearchActivity.this,
                        holder.nameText,item.user,null!=item.user && !TextUtils.isEmpty(item.user.permItemCodeStr),
                        true,true,true,null);
                // Without an avatar URL the default profile image is set, so a recycled row does
                // not keep another user's picture.
                if(!StringUtil.isEmpty(item.user.getAvatarUrl())){
                    ImageLoader.displayImage(UserSearchActivity.this, item.user.getAvatarUrl(),holder.profileImage);
                }else{
                    holder.profileImage.setImageResource(R.drawable.user_profile_default);
                }
                // The badge shows only for authenticated users with a badge URL and is hidden
                // otherwise, again to clear recycled rows.
                if(item.user.isAuthed() && !StringUtil.isEmpty(item.user.authTypeImgUrl)){
                    ImageLoader.displayImageFlagged(UserSearchActivity.this,item.user.authTypeImgUrl, holder.authTypeImage, true);
                    holder.authTypeImage.setVisibility(View.VISIBLE);
                }else{
                    holder.authTypeImage.setVisibility(View.GONE);
                }
                holder.signatureText.setText(item.user.getSignature());
                // A non-zero attend means the row shows the followed state; relation_status is
                // shown only when attended is exactly 1.
                if(item.userRela!=null && item.userRela.attend != 0)
                {
                    holder.attendIcon.setImageResource(R.drawable.followed);
                    holder.attendText.setText("取消关注");
                    holder.attendText.setTextColor(0xffddc4a2);
                    if(item.userRela.attended == 1)
                    {
                        holder.relationStatus.setVisibility(View.VISIBLE);
                    }else{
                        holder.relationStatus.setVisibility(View.GONE);
                    }
                }else{
                    holder.attendIcon.setImageResource(R.drawable.follow);
                    holder.attendText.setText("关注");
                    holder.attendText.setTextColor(0xff95ca7e);
                    holder.relationStatus.setVisibility(View.GONE);
                }
                // The signed-in user's own row hides the follow button and the spinner and shows
                // the self label instead.
                if(item.user.getUserId() == MyApplication.getInstance().getSsoUserId()){
                    holder.myselfText.setVisibility(View.VISIBLE);
                    holder.actionView.setVisibility(View.GONE);
                    holder.loadingImage.setVisibility(View.GONE);
                }else{
                    holder.myselfText.setVisibility(View.GONE);
                    // The holder's loading flag picks between the follow button and its spinner,
                    // so a recycled row shows the state its holder holds.
                    holder.actionView.setVisibility(holder.loading?View.GONE:View.VISIBLE);
                    holder.loadingImage.setVisibility(holder.loading?View.VISIBLE:View.GONE);
                }

                // With no relation or attend equal to 0, the click calls fetchApiResult and sets
                // attend to 1 on success; otherwise it calls reportUserAction and sets attend to
                // 0.
                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(item.userRela==null || item.userRela.attend == 0)
                        {
                            holder.showLoading();
                            ServiceRegistry.getAccountService().fetchApiResult(1, item.user.getUserId(), new ValueCallback2<ApiResponse>() {
                                @Override
                                public boolean isCancelled() {
                                    return UserSearchActivity.this.isFinishing();
                                }

                                @Override
                                public void onSuccess2(ApiResponse apiResponse) {
                                    if(isFinishing())
                                        return;
                                    if(apiResponse.isSuccess())
                                    {
                                        // A user never followed may have no relation object, so
                                        // one is created before attend is written.
                                        if(item.userRela == null)
                                            item.userRela = new UserRelative();
                                        item.userRela.attend = 1;
                                        holder.attendIcon.setImageResource(R.drawable.followed);
                                        holder.attendText.setText("取消关注");
                                        holder.attendText.setTextColor(0xffddc4a2);
                                        // The relation status view follows attended: 0 hides it,
                                        // any other value shows it.
                                        if(item.userRela.attended == 0)
                                        {
                                            holder.relationStatus.setVisibility(View.GONE);
                                        }else{
                                            holder.relationStatus.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        ToastUtil.showToast(getApplicationContext(),apiResponse.getMsg());
                                    }
                                    // Runs after success and after a rejected response, so the
                                    // follow button returns either way.
                                    holder.hideLoading();
                                }
                                @Override
                                public void onFailure(int i, String s) {
                                    if(isFinishing())
                                        return;
                                    ToastUtil.showToast(getApplicationContext(),s);
                                    holder.hideLoading();
                                }
                            });
                        }else{
                            // userRela is non-null in this branch because it is reached only when
                            // userRela exists and attend is non-zero.
                            ServiceRegistry.getAccountService().reportUserAction(1, item.user.getUserId(), new ValueCallback2<ApiResponse>() {
                                @Override
                                public boolean isCancelled() {
                                    return UserSearchActivity.this.isFinishing();
                                }

                                @Override
                                public void onSuccess2(ApiResponse apiResponse) {
                                    if(isFinishing())
                                        return;
                                    if(apiResponse.isSuccess())
                                    {
                                        item.userRela.attend = 0;
                                        holder.attendIcon.setImageResource(R.drawable.follow);
                                        holder.attendText.setText("关注");
                                        holder.attendText.setTextColor(0xff95ca7e);
                                        holder.relationStatus.setVisibility(View.GONE);

                                    }else{
                                        Toast.makeText(getApplicationContext(), apiResponse.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    holder.hideLoading();
                                }
                                @Override
                                public void onFailure(int i, String s) {
                                    if(isFinishing())
                                        return;
                                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                                    holder.hideLoading();
                                }
                            });
                        }
                    }
                });
            }
            // A row click gives the gift in gift mode and otherwise opens the user's home page.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example giftId 0 with a non-empty giftName counts as gift mode, while
                    // the default -1 does not.
                    if(giftId>-1 && !TextUtils.isEmpty(giftName))
                    {
                        // The gift request is sent only after the user confirms in the dialog from
                        // confirmGift.
                        confirmGift(item.user,new ArgsCallback() {
                            @Override
                            public void handle(Object... args) {
                                PayApi.giveProp(MyApplication.getInstance().getRequestHeaders(), giftId, item.user.userId, new PayApi.PayApiListener() {
                                    @Override
                                    public void onSuccess(PayApi.PayApiResult result, Object... args) {
                                        if(isFinishing())
                                            return;
                                        // On success the gift id and the give status code are
                                        // passed to the listeners, a toast names the receiver and
                                        // the gift, and the screen closes.
                                        McLauncherUtil.notifyListeners(giftId, EnumsCardStatus.give.getCode());
                                        ToastUtil.showLongToast(getApplicationContext(),getString(R.string.give_gift_success,item.user.nickName,giftName));
                                        finish();
                                    }
                                    @Override
                                    public void onError(int code, String errorInfo, Object... args) {
                                        if(isFinishing())
                                            return;
                                        ToastUtil.showLongToast(getApplicationContext(),errorInfo);
                                    }
                                    @Override
                                    public boolean isCanceled() {
                                        // Returning false keeps the callback live, so each handler
                                        // checks isFinishing itself.
                                        return false;
                                    }
                                });
                            }
                        });
                    }else{
                        // Stored so onResume can refresh this user's relation after the profile
                        // page closes.
                        lastUserId = item.user.getUserId();
                        Intent intent = new Intent(UserSearchActivity.this, UserHomePageActivity.class);
                        intent.putExtra("userId", item.user.getUserId());
                        // The relation values go as extras, with 0 used for each when no relation
                        // is known.
                        intent.putExtra("attent",item.userRela==null?0:item.userRela.attend);
                        intent.putExtra("attented",item.userRela==null?0:item.userRela.attended);
                        intent.putExtra("black",item.userRela!=null?item.userRela.black:0);
                        startActivity(intent);//进入用户详细信息页面

                    }
                }
            });
            return convertView;
        }
    };

    /**
     * Caches one row's child views and its spinner state; one holder per inflated row, reused for
     * whatever position that row shows next.
     */
    class ViewHolder {

        ImageView profileImage;
        ImageView authTypeImage;
        TextView nameText;
        TextView signatureText;
        View actionView;
        View relationStatus;
        ImageView attendIcon;
        TextView attendText;
        ImageView loadingImage;
        TextView myselfText;
        /**
         * getView reads this to choose between the follow button and the spinner when a row is
         * rebound.
         */
        boolean loading;

        public ViewHolder(ImageView profileImage, ImageView authTypeImage, TextView nameText, TextView signatureText,
                           View actionView, View relationStatus, ImageView attendIcon, TextView attendText,
                           ImageView loadingImage, TextView myselfText) {
            this.profileImage = profileImage;
            this.authTypeImage = authTypeImage;
            this.nameText = nameText;
            this.signatureText = signatureText;
            this.actionView = actionView;
            this.relationStatus = relationStatus;
            this.attendIcon = attendIcon;
            this.attendText = attendText;
            this.loadingImage = loadingImage;
            this.myselfText = myselfText;
        }

        /**
         * Hides the follow button and spins the row's loading image while a follow request runs.
         */
        public void showLoading()
        {
            if(actionView!=null)
                actionView.setVisibility(View.GONE);
            if(loadingImage!=null)
            {
                loadingImage.setVisibility(View.VISIBLE);
                Animation operatingAnim = AnimationUtils.loadAnimation(UserSearchActivity.this, R.anim.round_loading);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                loadingImage.startAnimation(operatingAnim);
                loading = true;
            }
            loading = false;
        }
        /**
         * Shows the follow button again and stops the row spinner; it leaves the loading flag
         * unchanged.
         */
        public void hideLoading()
        {
            if(actionView!=null)
                actionView.setVisibility(View.VISIBLE);
            if(loadingImage!=null)
            {
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
            }
        }
    }
    //展示结果页面
    private void showResult(UserResult result)
    {
        // Page 1 replaces the list and later pages append, then the panel switches to results and
        // the adapter refreshes.
        if(result!=null)
        {
            // pageIndex still holds the requested page here, because the increment for the next
            // page comes later in this method.
            if(pageIndex ==1)
                userItems.clear();
            Page page = result.page;
            if(page!=null)
            {
                resultCount = page.getCount();
                // For example pageCount 3 with pageIndex 1 sets hasNextPage and moves pageIndex to
                // 2; at pageIndex 3 hasNextPage becomes false and pageIndex stays.
                if(page.getPageCount() > page.getPageIndex())
                {
                    hasNextPage = true;
                    pageIndex++;
                }else {
                    hasNextPage = false;
                }
            }
            List<UserItem> list = result.items;
            // An empty or null item list adds nothing; after page 1 this leaves an empty list
            // under the count header.
            if(list!=null && list.size()>0)
            {
                userItems.addAll(list);//结果
            }
            showResults();
            resultAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Zero until a row opens a profile; onResume and loadRelation act only when it is positive.
     */
    long lastUserId;
    //搜索到的用户列表
    List<UserItem> userItems = new ArrayList<>();

    /**
     * Shows a confirm dialog naming the gift and the receiver; confirming calls the callback with
     * no arguments and then dismisses, while cancel, back or an outside touch only dismisses. A
     * null user or callback shows nothing.
     */
    public void confirmGift(final UserInfo userInfo,final ArgsCallback callback)
    {
        if(userInfo ==null || callback ==null)
            return;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View containerView = layoutInflater.inflate(R.layout.give_gift_confirm_dialog, null);
        final Dialog dialog = new Dialog(UserSearchActivity.this,R.style.loading_dialog);
        ImageView cardImage = (ImageView)containerView.findViewById(R.id.card_icon);
        TextView confirmText = (TextView)containerView.findViewById(R.id.confirm_txt);
        // The message is filled from giftName and the receiver's nickname in that order of the
        // format arguments.
        confirmText.setText(getString(R.string.give_gift_confirm,giftName,userInfo.nickName));
        View cancleButton = containerView.findViewById(R.id.twice_cancle);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View confirmButton = containerView.findViewById(R.id.twice_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the gift request starts while the dialog is
                // still closing.
                if(callback!=null)
                    callback.handle();
                dialog.dismiss();
            }
        });
        // Outside touches and the back key both close the dialog without calling the callback.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(containerView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
