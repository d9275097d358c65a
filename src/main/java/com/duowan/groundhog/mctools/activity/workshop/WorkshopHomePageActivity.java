/*
 * Drives a workshop's home page: a header with icon, background, name, up to six attribute tags,
 * description, and fan and download counts, above a three-tab pager built from
 * PersonalWorksFragment, WorkshopMemberFragment and WorkshopBulletinFragment. onCreate resolves
 * the workshop id, wires the views and draws empty placeholders. It then requests the workshop
 * info, whose callback stores it in workshopInfo and redraws through updateViews. Following,
 * sharing and settings results read or change that shared workshopInfo and reload cached tabs
 * through the fragments map. dispatchTouchEvent turns vertical drags into handleScroll calls,
 * which collapse or expand the header by moving topBarImg's top padding.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.mine.PersonalWorksFragment;
import com.duowan.groundhog.mctools.share.ShareAndMenuActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.app.widget.ReadMoreTextView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.workshop.WorkShopMemeberEnums;
import com.selbezo.model.entity.workshop.WorkshopAttribute;
import com.selbezo.model.entity.workshop.WorkshopInfo;
import com.selbezo.model.entity.workshop.WorkshopInfoResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page-change and click listener; onClick dispatches on the clicked view's id.
 */
public class WorkshopHomePageActivity extends FragmentActivity implements  ViewPager.OnPageChangeListener, View.OnClickListener{

    private CustomViewPager viewPager;
    private MyHorizontalScrollView tapBar;
    /**
     * Cache of tab fragments by page index, filled lazily by WorkshopPagerAdapter.instantiateItem. Code
     * that reads it by index may get null before a page has been built.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    /**
     * -1 means no id could be resolved; the value is passed unchanged to every tab fragment and to
     * the info request.
     */
    private long workshopId;
    private View topBar, topBarButtonLayout, shade,topBarMore;
    private View topBarImg,workshopLayout;
    private ImageView workshopBg, face;
    private TextView nameText,workshopNameText;
    private ReadMoreTextView brief;
    private LinearLayout attrLayout;
    /**
     * Pixels the header can collapse; 0 means not yet measured, and handleScroll computes it on
     * first use from workshopLayout's height.
     */
    int scrollRange;
    /**
     * Margin in pixels near full collapse that decides when the shade and the top-bar name are
     * shown or hidden.
     */
    int scrollThreshold;
    TextView attrName;
    View returnBack;
    TextView fansNum;
    TextView downloadNum;
    View attendLayout;
    View manageDiv;
    TextView attentionBtn;
    TextView manageBtn;
    /**
     * Stops the fade animation from restarting on every move while the header stays collapsed.
     */
    boolean shadeVisible;
    private WorkshopInfo workshopInfo;
    /**
     * True when the id came from the intent's data URI; leaving then opens MainActivity first.
     */
    boolean fromUri;

    /**
     * Previous touch position in event-local coordinates, used to turn each move into a delta;
     * -1000 in both means none recorded.
     */
    private float lastX;
    private float lastY;
    /**
     * Obtained on the first ACTION_DOWN, cleared on later downs, and recycled only on
     * ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workshop_homepage_activity);
        // getLongExtra falls back to -1 when no long is stored under the key, and the next two
        // steps run only while the id is still -1.
        try {
        	workshopId = getIntent().getLongExtra("workshopId", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
        if(workshopId == -1){
        	// Retries the same key as a string extra, for callers that pass the id as text; an
        	// unparsable string leaves -1.
        	workshopId = StringUtil.parseLongOrDefault(getIntent().getStringExtra("workshopId"), -1L);
        }
        if(workshopId == -1){
        	// Last fallback reads the workshopId query parameter of the data URI; fromUri is set
        	// whenever a URI is present, even if parsing fails.
        	Uri data = getIntent().getData();
            if (data != null) {
            	workshopId = StringUtil.parseLongOrDefault(data.getQueryParameter("workshopId"), -1L);
                fromUri = true;
            }
        }
        topBarImg = findViewById(R.id.top_bar_img);
        workshopLayout = findViewById(R.id.workshop_layout);
        // 20dp in pixels, e.g. 40 at density 2.
        scrollThreshold = DisplayUtil.dip2px(this, 20);
        topBar = findViewById(R.id.top_bar);
        topBarButtonLayout = findViewById(R.id.top_bar_btn_layout);
        shade=findViewById(R.id.shade);
        topBarMore=findViewById(R.id.top_bar_more);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        WorkshopPagerAdapter adapter = new WorkshopPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 3 covers both other pages, so once the pager lays out, all three tabs are
        // built and stay in the fragments map for handleScroll and onActivityResult.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);

        workshopBg = (ImageView) findViewById(R.id.workshop_bg);
        nameText = (TextView) findViewById(R.id.name);
        workshopNameText = (TextView) findViewById(R.id.workshop_name);
        attrLayout = (LinearLayout) findViewById(R.id. attr_layout);
        brief = (ReadMoreTextView) findViewById(R.id.brief);
        tapBar = (MyHorizontalScrollView) findViewById(R.id.tap_bar);
        findViewById(R.id.fans_num_layout).setOnClickListener(this);
        findViewById(R.id.top_bar_more).setOnClickListener(this);
        findViewById(R.id.attention_btn).setOnClickListener(this);
        findViewById(R.id.manage_btn).setOnClickListener(this);
        face = (ImageView) findViewById(R.id.face);
        face.setOnClickListener(this);
        attrName = (TextView) findViewById(R.id.attr_name);
        returnBack = findViewById(R.id.returnBack);
        returnBack.setOnClickListener(this);
        fansNum = (TextView) findViewById(R.id.fans_num);
        downloadNum = (TextView) findViewById(R.id.download_num);
        attendLayout=findViewById(R.id.attend_layout);
        attentionBtn = (TextView)findViewById(R.id.attention_btn);
        manageDiv=findViewById(R.id.manage_div);
        manageBtn = (TextView)findViewById(R.id.manage_btn);
        manageBtn.setOnClickListener(this);

        // Binds three tab labels to the pager; updateViews later rewrites each label with its
        // count appended.
        tapBar.setup(this,3,new String[]{"作品","成员","公告"},viewPager);
        int pageIndex = getIntent().getIntExtra("pageIndex", 0);
        // An index outside 0..2 falls back to the first tab, e.g. 5 becomes 0.
        if(pageIndex < 0 || pageIndex > 2) pageIndex = 0;
        viewPager.setCurrentItem(pageIndex);

        brief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescriptionDialog();
            }
        });
        brief.setOnReadMoreClickListener(new ReadMoreTextView.OnReadMoreClickListener() {
            @Override
            public void onReadMoreClick(View readMore) {
                showDescriptionDialog();
            }
        });

        // workshopInfo is still null here, so this draws the placeholder state and hides the
        // follow and manage row until data arrives.
        updateViews();
        loadWorkshopInfo();
        StatisticsUtil.onEvent((Context) this, "workshop_homepage", (String) null);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // With fromUri, MainActivity is started before finishing; the finish override may also
            // start it when this is the task root.
            case R.id.returnBack:
                if (fromUri) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            case R.id.top_bar_more:
                shareWorkshop();
                break;
            case R.id.attention_btn:
                toggleFollow();
                break;
            // Only members (member == 1) who are logged in reach the settings screen; its result
            // comes back under request code 3.
            case R.id.manage_btn:
                if(workshopInfo != null && workshopInfo.member == 1){
                    if(!MyApplication.getInstance().isLoggedIn()){
                        McLauncherUtil.gotoLogin(this,getResources().getString(R.string.comment_need_login_tips),"工作室");
                        return;
                    }
                    startActivityForResult(new Intent(this,WorkRoomSettingActivity.class).putExtra("studioId", workshopInfo.id).putExtra("memberType",workshopInfo.memberType), 3);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For any key code, when opened from a URI, MainActivity is started and this screen
        // finishes before the key is passed on to super.
        if (fromUri) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // When this activity is the root of its task, MainActivity is started so that closing
        // lands on the main screen instead of leaving the task.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    /**
     * Decrements the bulletin count only for the loaded workshop and only while it is above 1, so
     * it never drops below 1: 3 becomes 2, but 1 stays 1 and the tab label is left unchanged.
     */
    public void decreaseNoticeCount(long workShopId){
        if(workshopInfo != null && workShopId == workshopInfo.id && workshopInfo.noticeCounts > 1){
            workshopInfo.noticeCounts--;
            tapBar.setTabText(2, "公告 " + workshopInfo.noticeCounts);
        }
    }

    /**
     * Redraws the whole header from workshopInfo. The non-null branch fills every field from the
     * loaded data, and the null branch resets each view to its placeholder. It runs both before
     * loading and after every response.
     */
    private void updateViews() {
        if(workshopInfo != null){
            // The literal text "null" is treated like a missing URL; the circle background is
            // applied only after the icon loads.
            if(!StringUtil.isEmpty(workshopInfo.iconUrl) && !workshopInfo.iconUrl.equals("null")){
                ImageLoader.displayImage(this, ImageLoader.toAbsoluteUrl(workshopInfo.iconUrl), face, new ImageLoader.ImageCallback() {
                    @Override
                    public void onSuccess() {
                        face.setBackgroundResource(R.drawable.circle);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }else{
                face.setImageResource(R.drawable.user_profile_default);
            }

            // Same missing-URL rule as the icon; otherwise the bundled default background is
            // shown.
            if(!StringUtil.isEmpty(workshopInfo.borderImage) && !workshopInfo.borderImage.equals("null")){
                ImageLoader.displayImageFlagged(this, ImageLoader.toAbsoluteUrl(workshopInfo.borderImage), workshopBg, true);
            }else{
                workshopBg.setImageResource(R.drawable.workshop_homepage_top_bg);
            }

            nameText.setText(workshopInfo.name);
            workshopNameText.setText(workshopInfo.name);
            // Clearing first keeps repeated redraws after refetches from stacking duplicate tags.
            attrLayout.removeAllViews();
            if(workshopInfo.studioAttrs != null && workshopInfo.studioAttrs.size() > 0){
                attrLayout.setVisibility(View.VISIBLE);
                // Tags get 8dp horizontal and 2dp vertical padding and a right margin of half of
                // 8dp, i.e. 4dp.
                int padding1 = DisplayUtil.dip2px(this, 8);
                int padding2 = DisplayUtil.dip2px(this, 2);
                int i = 0;
                // at most 6 attribute tags are shown
                for(WorkshopAttribute attribute: workshopInfo.studioAttrs){
                    TextView tv = new TextView(this);
                    tv.setText(attribute.attributeName);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(padding1, padding2, padding1, padding2);
                    tv.setBackgroundResource(R.drawable.workshop_attr_bg);
                    tv.setTextColor(Color.parseColor("#ff8c3e"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, padding1 / 2, 0);
                    attrLayout.addView(tv, layoutParams);
                    i++;
                    if(i >= 6) break;
                }
            }else{
                attrLayout.setVisibility(View.GONE);
            }

            brief.setText(workshopInfo.description);
            fansNum.setText(GameUtils.formatCount(workshopInfo.fansCounts, "%s"));
            downloadNum.setText(GameUtils.formatCount(workshopInfo.dlCounts, "%s"));
            // Labels gain their counts, e.g. a resource count of 12 appends " 12" to the first
            // tab's label.
            tapBar.setTabText(0, "作品 " + workshopInfo.resourcesCounts);
            tapBar.setTabText(1,"成员 " + workshopInfo.memberCounts);
            tapBar.setTabText(2,"公告 " + workshopInfo.noticeCounts);
            attendLayout.setVisibility(View.VISIBLE);
            updateFollowButton();
            // The manage button and its divider are shown only for members (member == 1), matching
            // the check in onClick.
            if(workshopInfo.member == 1){
                manageDiv.setVisibility(View.VISIBLE);
                manageBtn.setVisibility(View.VISIBLE);
            }else{
                manageDiv.setVisibility(View.GONE);
                manageBtn.setVisibility(View.GONE);
            }
            // Chief and second chief may delete bulletins; the flag reaches the bulletin tab only
            // if it is already cached, otherwise this step is skipped.
            boolean isManager = workshopInfo.memberType == WorkShopMemeberEnums.chief.getCode() || workshopInfo.memberType == WorkShopMemeberEnums.secondChief.getCode();
            Fragment f = fragments.get(2);
            if(f != null && f instanceof WorkshopBulletinFragment){
                ((WorkshopBulletinFragment) f).setCanDelete(isManager);
            }
        }else{
            // Placeholder state: default images, empty texts, zero counts, bare tab labels, and
            // the follow and manage row hidden.
            face.setImageResource(R.drawable.user_profile_default);
            workshopBg.setImageResource(R.drawable.workshop_homepage_top_bg);
            nameText.setText("");
            workshopNameText.setText("");
            attrLayout.removeAllViews();
            attrLayout.setVisibility(View.GONE);
            brief.setText("");
            fansNum.setText("0");
            downloadNum.setText("0");
            tapBar.setTabText(0,"作品");
            tapBar.setTabText(1,"成员");
            tapBar.setTabText(2,"公告");
            attendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * subscribe == 1 shows the followed look with white text; any other value, or no info, shows
     * the follow look with yellow text. The icon goes on the start side.
     */
    private void updateFollowButton(){
        if(workshopInfo != null && workshopInfo.subscribe == 1){
            attentionBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.auth_type_icon, 0, 0, 0);
            attentionBtn.setText("已关注");
            attentionBtn.setTextColor(0xFFFFFFFF);
        }else{
            attentionBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.homepage_follow, 0, 0, 0);
            attentionBtn.setText("关注");
            attentionBtn.setTextColor(0xFFFFE93D);
        }
    }

    /**
     * Does nothing until info is loaded. The dialog is shown first and then given its content with
     * layout params whose width is 85% of the screen, e.g. 918 pixels on a 1080-pixel screen.
     */
    private void showDescriptionDialog(){
        if(workshopInfo == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_workshop_description, null);
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(DisplayUtil.getScreenWidth(this)*0.85f);
        dialog.setContentView(view,lp);
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView message = (TextView)view.findViewById(R.id.message);
        title.setText(workshopInfo.name);
        message.setText(workshopInfo.description);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks network, then login, then loaded info, in that order, so offline users get a toast
     * rather than the login screen. subscribe == 1 calls restoreById and otherwise deleteRecord.
     * Each callback is ignored once the activity is finishing.
     */
    private void toggleFollow(){
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            return;
        }

        if(!MyApplication.getInstance().isLoggedIn()){
        	McLauncherUtil.gotoLogin(this,getResources().getString(R.string.comment_need_login_tips),"工作室");
            return;
        }
        if(workshopInfo == null) return;
        if(workshopInfo.subscribe == 1){
            StatisticsUtil.onEvent((Context) this, "workshop_homepage_unattend", (String) null);
            // On success the local state is updated without a refetch: the fan count drops by one
            // but not below zero, subscribe becomes 0 and the button redraws.
            ServiceRegistry.getUpdateChecker().restoreById(workshopInfo.id, new ValueCallback2<ApiResponse>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse value){
                    // A null response is ignored silently; a failed one shows its message only if
                    // it has one.
                    if(value != null){
                        if(value.isSuccess()) {
                            ToastUtil.showToast(getApplicationContext(), "已取消关注");
                            if (workshopInfo.fansCounts > 0) {
                                workshopInfo.fansCounts --;
                                fansNum.setText(GameUtils.formatCount(workshopInfo.fansCounts, "%s"));
                            }
                            workshopInfo.subscribe = 0;
                            updateFollowButton();
                        }else if (!StringUtil.isEmpty(value.getMsg())) {
                            ToastUtil.showToast(getApplicationContext(), value.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (!StringUtil.isEmpty(strMsg)) {
                        ToastUtil.showToast(getApplicationContext(), strMsg);
                    }
                }
            });
        }else{
            StatisticsUtil.onEvent((Context) this, "workshop_homepage_attend", (String) null);
            // On success the fan count rises by one, subscribe becomes 1 and the button redraws,
            // all locally.
            ServiceRegistry.getUpdateChecker().deleteRecord(workshopInfo.id, new ValueCallback2<ApiResponse>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse value){
                    if(value != null){
                        if(value.isSuccess()) {
                            ToastUtil.showToast(getApplicationContext(), "关注成功");
                            workshopInfo.fansCounts ++;
                            fansNum.setText(GameUtils.formatCount(workshopInfo.fansCounts, "%s"));
                            workshopInfo.subscribe = 1;
                            updateFollowButton();
                        }else if (!StringUtil.isEmpty(value.getMsg())) {
                            ToastUtil.showToast(getApplicationContext(), value.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (!StringUtil.isEmpty(strMsg)) {
                        ToastUtil.showToast(getApplicationContext(), strMsg);
                    }
                }
            });
        }
    }

    /**
     * Only works once info is loaded. The share text uses the workshop's brief field rather than
     * its description, and report and delete are turned off in the share screen.
     */
    private void shareWorkshop(){
        if(workshopInfo != null) {
            ShareEntity shareEntity = new ShareEntity();
            shareEntity.setTitle(String.format(getResources().getString(R.string.label_share_workshop_title),
                    workshopInfo.name));
            shareEntity.setImgUrl(ImageLoader.toAbsoluteUrl(workshopInfo.iconUrl));
            shareEntity.setContent(workshopInfo.brief);
            Intent i = new Intent(this, ShareAndMenuActivity.class);
            i.putExtra("ShareEntity", shareEntity);
            i.putExtra("report", false);
            i.putExtra("delete", false);
            // Request code 0 marks the share screen in onActivityResult.
            startActivityForResult(i, 0);
        }
    }

    /**
     * When offline, the name field shows a load-error text plus a toast, and nothing retries
     * later.
     */
    private void loadWorkshopInfo(){
        if (NetToolUtil.isNetworkAvailable(this)) {
            requestWorkshopInfo();
        } else {
            nameText.setText(R.string.userhome_resource_load_error);
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }
    /**
     * A success with a null result leaves workshopInfo and the views unchanged. A failure redraws
     * from whatever info is already held, which means placeholders if none ever loaded.
     */
    private void requestWorkshopInfo(){
        ServiceRegistry.getUpdateChecker().getWorkshopInfo(workshopId, new ValueCallback2<ApiResponse<WorkshopInfoResult>>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse<WorkshopInfoResult> value){
                if (value != null && value.getResult() != null) {
                    // Replaces the whole shared info object, so any local follow or fan-count
                    // changes are overwritten by the server's values.
                    workshopInfo = value.getResult().studio;
                    updateViews();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                updateViews();
            }
        });
    }

    /**
     * Exceptions in this handler are caught and printed, so a bad result only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 0) {
                MyApplication.getInstance().isLoggedIn();
            } else if(requestCode == 3){
                if(NetToolUtil.isNetworkAvailable(this) && data != null){
                    requestWorkshopInfo();
                    if(data.hasExtra("recommendWorks")){
                        // The recommendWorks extra reloads the works tab if it is cached.
                        Fragment f = fragments.get(0);
                        if(f != null && f instanceof PersonalWorksFragment){
                            ((PersonalWorksFragment) f).reloadIfNetworkAvailable();
                        }
                    }

                    if(data.hasExtra("memberType") || data.hasExtra("hasChangeMemberJob")){
                        // Either the memberType or the hasChangeMemberJob extra reloads the member
                        // tab; instanceof is false for null, so no separate null check is needed.
                        Fragment f = fragments.get(1);
                        if(f instanceof WorkshopMemberFragment){
                            ((WorkshopMemberFragment) f).reload();
                        }
                    }

                    // The newBulletin extra refreshes the bulletin tab.
                    if(data.hasExtra("newBulletin")){
                        Fragment f = fragments.get(2);
                        if(f != null && f instanceof WorkshopBulletinFragment){
                            ((WorkshopBulletinFragment) f).refresh();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the three tabs by position, each built with workshopId, and records each one in the
     * shared fragments map.
     */
    class WorkshopPagerAdapter extends FragmentPagerAdapter {

        public WorkshopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a cached fragment when present, so each position is built at most once per
            // map.
            Fragment fragment = fragments.get(position);
            if(fragment == null){
                switch (position){
                    case 0:
                        fragment = new PersonalWorksFragment(workshopId, true);
                        break;
                    case 1:
                        fragment = new WorkshopMemberFragment(workshopId);
                        break;
                    case 2:
                        fragment = new WorkshopBulletinFragment(workshopId);
                        break;
                }
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments skip getItem, so the cache is filled here as well.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, matching the tab bar setup and the pageIndex clamp in onCreate.
            return 3;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the tab bar highlight in step with swipes; selecting page 1 also logs an analytics
        // event.
        tapBar.setCurrentItem(arg0);
        if(arg0 == 1)
        	StatisticsUtil.onEvent((Context) this, "m_TopicsPost", (String) null);
    }

    /**
     * Builds the view's rectangle in screen coordinates, so it can be compared with raw touch
     * coordinates.
     */
    public static RectF getViewRect(View view){
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new RectF(loc[0],loc[1],loc[0]+view.getWidth(),loc[1]+view.getHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float touchRawX = event.getRawX();
        float touchRawY = event.getRawY();
        // Touches on the more button skip drag tracking and go straight to children.
        if(getViewRect(topBarMore).contains(touchRawX,touchRawY)){
            // -1000 marks the last position as unset
            lastX=-1000;
            lastY=-1000;
            return super.dispatchTouchEvent(event);
        }
        // Example: a move from (200,400) to (205,380) gives disX 5 and disY -20. Since the move is
        // mostly vertical, handleScroll(-20) collapses the header by 20 pixels. The event is
        // swallowed only if handleScroll consumed it and the Y velocity exceeds 50 px/s, which an
        // upward drag with its negative velocity never does.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
            velocityTracker.addMovement(event);
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            // After a reset, the first move records its position and yields a delta of 0.
            if (lastX == -1000 && lastY == -1000) {
                lastX = event.getX();
                lastY = event.getY();
            }
            int disX = (int) (event.getX() - lastX);
            int disY = (int) (event.getY() - lastY);
            lastX=event.getX();
            lastY=event.getY();
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
                // Units of 1000 give velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
            }
            if (Math.abs(disY) > Math.abs(disX)) {
                if (handleScroll(disY)) {
                    if (velocityTracker != null && velocityTracker.getYVelocity() > 50) {
                        return true;
                    }
                }
            }
        } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            // ACTION_UP keeps the tracker for reuse; the next ACTION_DOWN clears it.
            releaseVelocityTracker();
        }
        return super.dispatchTouchEvent(event);
    }

    // Collapses or expands the header by dy; returns true when the move was consumed.
    private boolean handleScroll(int dy) {
        try {
            if(dy != 0 && topBarImg.getVisibility() == View.VISIBLE){
                if(scrollRange == 0){
                    // Measured once, e.g. a 400-pixel layout minus 50dp at density 3 (150 pixels)
                    // gives 250.
                    scrollRange = workshopLayout.getHeight() - DisplayUtil.dip2px(WorkshopHomePageActivity.this,50);
                }
                int paddingTop = topBarImg.getPaddingTop();
                int moveY = paddingTop + dy;
                // Clamped to the range, e.g. padding -240 with dy -20 gives -260, which becomes
                // -250.
                if(moveY < -scrollRange) moveY = -scrollRange;
                else if(moveY > 0) moveY = 0;
                if(dy < 0){
                    // Returns as soon as the padding moves, so the shade check below runs only
                    // once the header is pinned at full collapse.
                    if(moveY != topBarImg.getPaddingTop()){
                        topBarImg.setPadding(0,moveY,0,0);
                        return true;
                    }
                    if(moveY < -scrollRange + scrollThreshold && !shadeVisible){
                        shadeVisible = true;
                        shade.setVisibility(View.VISIBLE);
                        Animation a = AnimationUtils.loadAnimation(this, R.anim.topbar_faded);
                        shade.startAnimation(a);
                        workshopNameText.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Picks the current tab's list; a tab not yet in the map ends in the
                    // NullPointerException catch and a false result.
                    int pageIndex = viewPager.getCurrentItem();
                    ListView listView = null;
                    if(pageIndex == 2){
                        listView = ((WorkshopBulletinFragment)fragments.get(2)).getListView();
                    }else if(pageIndex == 1){
                        listView = ((WorkshopMemberFragment)fragments.get(1)).getListView();
                    }else if (pageIndex == 0){
                        listView = ((PersonalWorksFragment)fragments.get(0)).getCurrentListView();
                    }
                    if(listView != null){
                        View c = listView.getChildAt(0);
                        // The list counts as at its top only when position 0 is first and its
                        // first child sits at offset 0.
                        if (listView.getFirstVisiblePosition() == 0 && c != null && c.getTop() == 0) {
                            // With range 250 and threshold 40, the shade hides once moveY rises
                            // above -210.
                            if(moveY > -scrollRange + scrollThreshold){
                                shadeVisible = false;
                                shade.setVisibility(View.GONE);
                                shade.clearAnimation();
                                workshopNameText.setVisibility(View.GONE);
                            }

                            // On the works tab, that fragment's offsetRootPadding gets the first
                            // chance to take the drag; if it does, the header stays put.
                            if(viewPager.getCurrentItem() == 0 && ((PersonalWorksFragment)fragments.get(0)).offsetRootPadding(dy)){
                                return true;
                            }
                            if(moveY != topBarImg.getPaddingTop()){
                                topBarImg.setPadding(0,moveY,0,0);
                                return true;
                            }
                        }
                    }else{
                        // When no list is found, the header expands without the top-of-list check.
                        if(moveY > -scrollRange + scrollThreshold){
                            shadeVisible = false;
                            shade.setVisibility(View.GONE);
                            shade.clearAnimation();
                            workshopNameText.setVisibility(View.GONE);
                        }
                        if(moveY != topBarImg.getPaddingTop()){
                            topBarImg.setPadding(0,moveY,0,0);
                            return true;
                        }
                    }
                }
            }

            // Once the header is fully collapsed, further upward drags on the works tab go to its
            // offsetRootPadding.
            if(dy < 0
                    && -scrollRange == topBarImg.getPaddingTop()
                    && viewPager.getCurrentItem() == 0 && ((PersonalWorksFragment)fragments.get(0)).offsetRootPadding(dy)){
                return true;
            }
        } catch (NullPointerException e) {
            // The exception is printed and the drag is reported as not consumed.
            e.printStackTrace();
        }
        return false;
    }

    private void releaseVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
