/*
 * Shows one fan group, identified by the "groupId" intent extra, as a header of group details
 * above four tab pages held in a view pager that stays in step with a scrolling tab strip.
 * fetchVfansInfo loads the group through the cache store into vfansInfo, and bindForumInfo copies
 * it into the header; the load runs on the first onResume and again after the settings screen
 * returns OK. The join button sends a join or leave request and flips the cached membership flag.
 * Vertical drags are caught in dispatchTouchEvent and collapse or expand the header by changing
 * the top padding of the content view. The lazily filled fragments array is shared by the pager
 * adapter, header binding and drag handling.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.VfansScrollTabpage;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.VfansInfoResult;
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
 * 粉丝圈
 *
 */
public class VFansActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, OnClickListener {
    /**
     * id为forumId的圈子信息
     */
    VfansInfoResult vfansInfo;
    /**
     * Group id from the "groupId" extra, or -1 when the extra is absent; every info, join and
     * leave request and the write-post intent use it.
     */
    long forumId;
    ImageView forumIcon;
    ImageView userAvatar;
    ImageView borderImage;
    TextView nameText;
    TextView memberCountText;
    TextView dynamicCountText;
    /**
     * Set in onCreate and cleared in onDestroy; the network callbacks test it for null so a late
     * response does not touch a destroyed screen.
     */
    Context activityContext;
    TabPagerAdapter pagerAdapter;
    /**
     * Its top padding is the header collapse offset, kept between -maxPullOffset and 0 by
     * handleVerticalScroll.
     */
    View contentView;
    /**
     * Largest collapse distance in pixels, 200dp converted for the screen; at density 2 it is 400.
     */
    int maxPullOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vfans_acitivity);
        forumId = getIntent().getLongExtra("groupId", -1);
        initViews();
        // Computed after initViews, which is fine because only touch handling reads it.
        maxPullOffset = DisplayUtil.dip2px(this, 200);
        //统计应用启动数据
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * With no network it shows a toast and sends nothing. Otherwise the response is stored in
     * vfansInfo and bound to the header on success; an error message is toasted on failure, and
     * the callback reports itself cancelled once the activity is finishing.
     */
    public void fetchVfansInfo() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, getString(R.string.connect_net));
            return;
        }
        ServiceRegistry.getCacheStore().getVfansInfo(forumId, new ValueCallback2<ApiResponse<VfansInfoResult>>() {
            @Override
            public void onSuccess2(ApiResponse<VfansInfoResult> apiResponse) {
                // Drops the response when the activity is gone or closing, or when there is no
                // response object.
                if (activityContext == null || apiResponse == null || isFinishing()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    vfansInfo = apiResponse.getResult();
                    bindForumInfo();
                } else {
                    ToastUtil.showToast(VFansActivity.this, apiResponse.getMsg());
                }
            }

            @Override
            public void onFailure(int tag, String error) {
                if (activityContext == null || isFinishing()) {
                    return;
                }
                ToastUtil.showToast(VFansActivity.this, error);
            }

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh starts true, so only the first resume loads; clearing it stops later resumes
        // from refetching, and after that only onActivityResult reloads.
        if (needRefresh) {
            needRefresh = false;
            fetchVfansInfo();
        }
    }

    /**
     * Does nothing until vfansInfo has loaded. The settings button is shown only when isEditable
     * is set, and the search button only when the forum object exists.
     */
    private void bindForumInfo() {
        if (vfansInfo == null) {
            return;
        }
        if (vfansInfo.isEditable) {
            findViewById(R.id.vfans_setting).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.vfans_setting).setVisibility(View.GONE);
        }
        Forum object = vfansInfo.tieba;
        if (object != null) {
            findViewById(R.id.vfans_search).setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(object.name)) {
                nameText.setText(object.name);
            }
            if (!StringUtil.isEmpty(object.iconUrl)) {
                // A relative path gets the image host prefix and is written back into the Forum,
                // so a later bind sees a full URL and does not add the prefix again.
                if (!object.iconUrl.startsWith("http")) {
                    object.iconUrl = "http://img.assets.example" + object.iconUrl;
                }
                ImageLoader.displayImageFlagged(this, object.iconUrl, forumIcon, true);
            }
            // The background image loads only on the first bind that has one, because headerLoaded
            // is set at the end; a refetch after editing settings does not reload it.
            if (!StringUtil.isEmpty(object.borderImage) && !headerLoaded) {
                if (!object.borderImage.startsWith("http")) {
                    object.borderImage = "http://img.assets.example" + object.borderImage;
                }
                ImageLoader.displayImageFlagged(this, object.borderImage, borderImage, true);
            }
            // The label falls back to a default word when memberName is empty; a name "X" with 12
            // members gives "X 12".
            memberCountText.setText(String.format("%s %d", StringUtil.isEmpty(object.memberName) ? "成员" : object.memberName, object.memberCounts));
            dynamicCountText.setText(String.format("%s %d", StringUtil.isEmpty(object.subjectName) ? "动态" : object.subjectName, object.tieCounts));
            TextView joinText = (TextView) findViewById(R.id.join);
            // member is a boxed value where 1 means joined; null or any other value counts as not
            // joined, here and in every membership check.
            if (object.member != null && object.member == 1) {
                joinText.setText("已加入");
            } else {
                joinText.setText("加入该圈");
            }
            // fragments[3] stays null until the adapter creates the fourth page, and in that case
            // this bind does not pass the brief on.
            if (!StringUtil.isEmpty(object.brief) && fragments[3] != null) {
                ((MemberFragment) fragments[3]).showInstruction(object.brief);
            }
        }
        if (vfansInfo.actUser != null && !StringUtil.isEmpty(vfansInfo.actUser.getAvatarUrl())) {
            ImageLoader.displayAvatar(this, vfansInfo.actUser.getAvatarUrl(), userAvatar);
        }
        // Set even when the forum object was null, which also stops later border image loads.
        headerLoaded = true;
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.vfans_setting).setOnClickListener(this);
        forumIcon = (ImageView) findViewById(R.id.v_prefile);
        userAvatar = (ImageView) findViewById(R.id.activity_member_prefile);
        borderImage = (ImageView) findViewById(R.id.v_group_bg);
        nameText = (TextView) findViewById(R.id.v_name);
        memberCountText = (TextView) findViewById(R.id.v_mem_count);
        dynamicCountText = (TextView) findViewById(R.id.v_dynamic_count);
        findViewById(R.id.activity_member_layout).setOnClickListener(this);
        findViewById(R.id.join).setOnClickListener(this);
        contentView = findViewById(R.id.vfans_view);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.pager);
        // Four titles, matching the adapter count of 4 and the length of the fragments array; a
        // tab index doubles as a page index.
        tabPage = (VfansScrollTabpage) findViewById(R.id.vfans_scrollview);
        tabTitles = new String[]{"最新", "只看圈主", "作品", "成员"};
        tabPage.setTabs(tabTitles, 4);
        tabPage.setOnSelectedListener(new VfansScrollTabpage.OnTabSelectedListener() {

            @Override
            public void onTabSelected(VfansScrollTabpage scrollview, int position) {
                // Tab selection moves the pager, and onPageSelected moves the tab strip back,
                // keeping the two in step.
                viewPager.setCurrentItem(position);
                //统计标签点击
                Map<String, String> param = new HashMap<String, String>();
                String eventID = "";
                // The statistics param is "name(id)", for example "Foo(42)", and is left out when
                // the name is empty or the info has not loaded.
                if (vfansInfo != null && vfansInfo.tieba != null && !StringUtil.isEmpty(vfansInfo.tieba.name)) {
                    param.put("forum", String.format("%s(%d)", vfansInfo.tieba.name, vfansInfo.tieba.id));
                }
                // A position outside 0 to 3 leaves eventID as the empty string it started with.
                switch (position) {
                    case 0:
                        eventID = "vfan_tab_newest_click";
                        break;
                    case 1:
                        eventID = "vfan_tab_master_click";
                        break;
                    case 2:
                        eventID = "vfan_tab_work_click";
                        break;
                    case 3:
                        eventID = "vfan_tab_member_click";
                        break;
                }
                StatisticsUtil.onEvent(VFansActivity.this, eventID, param);
            }
        });
        // Fragment slots are filled lazily by TabPagerAdapter and read by bindForumInfo
        // and handleVerticalScroll; an index stays null until that page is created.
        fragments = new Fragment[4];
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A limit of 4 covers the other three pages, so each fragment stays alive once created and
        // its fragments slot stays valid for the drag handling.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCanScroll(true);
        // The same view as the settings button wired at the top of initViews; the listener is set
        // again here and the view is kept in a field.
        settingButton = findViewById(R.id.vfans_setting);
        settingButton.setOnClickListener(this);
        findViewById(R.id.vfans_search).setOnClickListener(this);
        findViewById(R.id.v_write).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(VFansActivity.this, "vfans_write_post", (String) null);
                Map<String, String> param = new HashMap<String, String>();
                if (vfansInfo != null && vfansInfo.tieba != null && !StringUtil.isEmpty(vfansInfo.tieba.name)) {
                    param.put("forum", String.format("%s(%d)", vfansInfo.tieba.name, vfansInfo.tieba.id));
                }
                StatisticsUtil.onEvent(VFansActivity.this, "vfan_write_click", param);
                // A logged-in user who is not a member gets a toast and no editor; a user who is
                // not logged in is sent to login with a tip and a source label.
                if (MyApplication.getInstance().isLoggedIn()) {
                    if (vfansInfo == null || vfansInfo.tieba == null || vfansInfo.tieba.member == null || vfansInfo.tieba.member != 1) {
                        ToastUtil.showToast(VFansActivity.this, "只有该圈成员才可以发表动态！");
                        return;
                    }
                    Intent intent = new Intent(VFansActivity.this, WritePostActivity.class);
                    intent.putExtra("forumId", forumId);
                    intent.putExtra("fansGroup", true);
                    startActivity(intent);
                } else {
                    McLauncherUtil.gotoLogin(VFansActivity.this, getResources().getString(R.string.comment_need_login_tips), "M社-粉丝圈");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one the settings screen is started with in onClick, so a saved
        // change reloads the header if the network is up.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && NetToolUtil.isNetworkAvailable(this)) {
            fetchVfansInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityContext = null;
    }

    /**
     * Routes header clicks by view id; search and the member list launch new screens carrying the
     * group data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.vfans_setting:
                if (MyApplication.getInstance().isLoggedIn()) {
                    // Settings open only for a logged-in user when info is loaded, editable and
                    // shows membership 1; any missing piece shows a no-permission toast.
                    if (vfansInfo == null || !vfansInfo.isEditable || vfansInfo.tieba == null || vfansInfo.tieba.member == null || vfansInfo.tieba.member != 1) {
                        ToastUtil.showToast(this, "您无权设置该圈信息");
                        break;
                    } else {
                        Intent intent = new Intent(VFansActivity.this, VFansSettingsActivity.class);
                        intent.putExtra("forum", vfansInfo.tieba);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "M社-粉丝圈");
                }
                break;
            case R.id.vfans_search:
                Intent searchIntent = new Intent(this, PostSearchActivity.class);
                // Passes bar type 2 and the forum when loaded; search opens even before the info
                // arrives.
                searchIntent.putExtra("barType", 2);
                if (vfansInfo != null && vfansInfo.tieba != null) {
                    searchIntent.putExtra("forum", vfansInfo.tieba);
                }
                startActivity(searchIntent);
                break;
            case R.id.join:
                toggleMembership();
                break;
            // The click is logged even when no info has loaded; the member list then opens only if
            // a forum id is available.
            case R.id.activity_member_layout:
                Map<String, String> param = new HashMap<String, String>();
                if (vfansInfo != null && vfansInfo.tieba != null && !StringUtil.isEmpty(vfansInfo.tieba.name)) {
                    param.put("forum", String.format("%s(%d)", vfansInfo.tieba.name, vfansInfo.tieba.id));
                }
                StatisticsUtil.onEvent(this, "vfan_activity_member_click", param);
                if (vfansInfo == null || vfansInfo.tieba == null) {
                    return;
                }
                Intent i = new Intent(this, VFansActivitymemberActivity.class);
                i.putExtra("groupId", vfansInfo.tieba.id);
                startActivity(i);
            default:
                break;

        }
    }

    /**
     * For a current member it shows a confirm dialog and sends the leave request through
     * getUserMessages. For anyone else it logs the click, checks network and login, then sends the
     * join request through getJoinedGroups. On success both paths update tieba.member and the join
     * label without refetching.
     */
    private void toggleMembership() {
        if (vfansInfo == null || vfansInfo.tieba == null) {
            return;
        }
        if (vfansInfo.tieba.member != null && vfansInfo.tieba.member == 1) {
            //统计退出操作
            Map<String, String> param = new HashMap<String, String>();
            if (vfansInfo != null && vfansInfo.tieba != null && !StringUtil.isEmpty(vfansInfo.tieba.name)) {
                param.put("forum", String.format("%s(%d)", vfansInfo.tieba.name, vfansInfo.tieba.id));
            }
            StatisticsUtil.onEvent(VFansActivity.this, "vfan_exist_click", param);

            final Dialog customizeDialog = new Dialog(this);
            customizeDialog.requestWindowFeature(
                    Window.FEATURE_NO_TITLE);
            customizeDialog.show();
            WindowManager winMan = (WindowManager) getSystemService("window");
            // Dialog width is the screen width minus 40 pixels, set after show() so the window
            // already exists.
            int popupWidth = winMan.getDefaultDisplay().getWidth() - 40;
            customizeDialog.getWindow().setLayout(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            View root = LayoutInflater.from(this).inflate(R.layout.clean_cache_dialog, null);
            ((TextView) root.findViewById(R.id.tip_txt)).setText("\n您确定要退出该圈吗？\n\n");
            customizeDialog.setContentView(root);
            // The button with id confirm gets the dismissing role and the button with id cancle
            // gets the leave role; their labels and backgrounds are set here to match those roles.
            Button cannel = (Button) root.findViewById(R.id.confirm);
            cannel.setText("取消");
            cannel.setBackgroundResource(R.drawable.grey_dark_btn_style);
            Button confirm = (Button) root.findViewById(R.id.cancle);
            confirm.setText("确定");
            confirm.setBackgroundResource(R.drawable.green_btn_style);
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without network the dialog stays open so the user can retry.
                    if (!NetToolUtil.isNetworkAvailable(VFansActivity.this)) {
                        ToastUtil.showToast(VFansActivity.this, getString(R.string.connect_net));
                        return;
                    }
                    ServiceRegistry.getCacheStore().getUserMessages(forumId, new ValueCallback2<ApiResponse>() {
                        @Override
                        public void onSuccess2(ApiResponse apiResponse) {
                            if (activityContext == null || isFinishing()) {
                                return;
                            }
                            if (apiResponse.isSuccess()) {
                                // Clearing member to null makes every later check treat the user
                                // as not joined.
                                vfansInfo.tieba.member = null;
                                ToastUtil.showToast(getApplicationContext(), "已退出该群");
                                ((TextView) findViewById(R.id.join)).setText("加入该圈");
                            } else {
                                ToastUtil.showToast(getApplicationContext(), apiResponse.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(int tag, String error) {
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtil.showToast(getApplicationContext(), error);
                        }

                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }
                    });
                    // The dialog closes as soon as the request is sent, before any response.
                    customizeDialog.dismiss();
                }
            });
            cannel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    customizeDialog.dismiss();
                }
            });
        } else {
            //统计点击加入操作
            Map<String, String> param = new HashMap<String, String>();
            if (vfansInfo != null && vfansInfo.tieba != null && !StringUtil.isEmpty(vfansInfo.tieba.name)) {
                param.put("forum", String.format("%s(%d)", vfansInfo.tieba.name, vfansInfo.tieba.id));
            }
            StatisticsUtil.onEvent(this, "vfan_join_click", param);
            // The join click is logged before the network and login checks, so a click that sends
            // no request is still counted.
            if (!NetToolUtil.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, getString(R.string.connect_net));
                return;
            }
            if (!MyApplication.getInstance().isLoggedIn()) {
                McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "M社-粉丝圈");
                return;
            }
            ServiceRegistry.getCacheStore().getJoinedGroups(forumId, new ValueCallback2<ApiResponse>() {
                @Override
                public void onSuccess2(ApiResponse apiResponse) {
                    if (activityContext == null || apiResponse == null || isFinishing()) {
                        return;
                    }
                    if (apiResponse.isSuccess()) {
                        // Marks the cached forum as joined so the write-post and settings checks
                        // pass without a refetch.
                        vfansInfo.tieba.member = 1;
                        ((TextView) findViewById(R.id.join)).setText("已加入");
                        ToastUtil.showToast(getApplicationContext(), "成功加入");
                    } else {
                        ToastUtil.showToast(getApplicationContext(), apiResponse.getMsg());
                    }
                }

                @Override
                public void onFailure(int tag, String error) {
                    if (activityContext == null || isFinishing()) {
                        return;
                    }
                    ToastUtil.showToast(getApplicationContext(), error);
                }

                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }
            });
        }
    }

    private View settingButton;
    /**
     * onResume 时是否重新加载圈子信息
     */
    private boolean needRefresh = true;
    /**
     * 顶部信息是否已经加载过
     */
    private boolean headerLoaded;
    /**
     * Tab strip whose current index handleVerticalScroll reads to pick the active page.
     */
    private VfansScrollTabpage tabPage;

    private String[] tabTitles;
    /**
     * One slot per tab, null until the adapter creates or restores that page.
     */
    private Fragment[] fragments;

    /**
     * Makes the four tab pages and records each one in fragments so other code can reach the live
     * instance by index.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            BaseLoadingFragment fragment = null;
            if (i == 0) {
                fragment = new NewestPostFragment();
                fragments[0] = fragment;
            } else if (i == 1) {
                fragment = new OwnerPostFragment();
                fragments[1] = fragment;
            } else if (i == 2) {
                fragment = new VfansWorkFragment();
                fragments[2] = fragment;
            } else if (i == 3) {
                fragment = new MemberFragment();
                fragments[3] = fragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class can return a fragment the FragmentManager already holds, for example
            // after recreation, without calling getItem; storing it here keeps the slot filled
            // either way.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps the tab strip on the page the user swiped to.
     */
    @Override
    public void onPageSelected(int position) {
        tabPage.setCurrentItemIndex(position);
    }
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Movement is measured between consecutive events, not from the first touch. With a previous
     * point (100,300) and a move to (105,280), dx is 5 and dy is -20, so the move is vertical and
     * handleVerticalScroll gets -20.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            int distanceX = (int) (ev.getX() - lastTouchX);
            int distanceY = (int) (ev.getY() - lastTouchY);
            // Updated on every move so the next delta covers only that step.
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (handleVerticalScroll(distanceY)) {
                    // A consumed drag returns true and the event never reaches the pager or lists.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when it changed the header padding, in which case the event is consumed. It
     * applies only while the content view is visible and the current page's fragment and scrolling
     * view exist.
     */
    private boolean handleVerticalScroll(int offset) {
        if (offset == 0) {
            return false;
        }
        if (contentView.getVisibility() != View.VISIBLE) {
            return false;
        }
        int position = tabPage.getCurrentItemIndex();
        if (position < 0 || position >= fragments.length) {
            return false;
        }
        if (fragments[position] == null) {
            return false;
        }
        PullToRefreshListView list = null;
        ScrollView scrollView = null;
        switch (position) {
            case 0:
                list = ((NewestPostFragment) fragments[position]).getListView();
                break;
            case 1:
                list = ((OwnerPostFragment) fragments[position]).getListView();
                break;
            case 2:
                list = ((VfansWorkFragment) fragments[position]).getRefreshList();
                break;
            case 3:
                scrollView = ((MemberFragment) fragments[position]).getScrollView();
                break;
        }
        if (position == 3) {
            if (scrollView == null) {
                return false;
            }
        } else {
            if (list == null) {
                return false;
            }
            // A list page whose pull-to-refresh view has scrolled itself, for example while
            // showing the refresh header, keeps the gesture.
            if (list.getScrollY() != 0) {
                return false;
            }
        }
        // Clamped to the range -maxPullOffset to 0; with max 400, padding -390 and offset -30, the
        // sum -420 becomes -400.
        int newOffset = contentView.getPaddingTop() + offset;
        if (newOffset < -maxPullOffset) {
            newOffset = -maxPullOffset;
        } else if (newOffset > 0) {
            newOffset = 0;
        }
        // A negative offset means the finger moved up, which collapses the header; on list pages
        // it is consumed whenever the padding actually changes.
        if (offset < 0) {
            if (position == 3) {
                // On the members page both bounds are strict, so a step that clamps to 0 or
                // -maxPullOffset is not consumed and goes to the scroll view.
                if (newOffset > -maxPullOffset && newOffset < 0) {
                    contentView.setPadding(0, newOffset, 0, 0);
                    return true;
                } else {
                    return false;
                }
            }
            if (newOffset != contentView.getPaddingTop()) {
                contentView.setPadding(0, newOffset, 0, 0);
                return true;
            } else {
                return false;
            }
        } else {
            // A positive offset means the finger moved down, which expands the header only when
            // the page's content is already at its top, so normal scrolling up through the content
            // takes precedence.
            if (position == 3) {
                if (scrollView.getScrollY() == 0 && newOffset != contentView.getPaddingTop()) {
                    contentView.setPadding(0, newOffset, 0, 0);
                    return true;
                } else {
                    return false;
                }
            }
            ListView refreshableView = list.getrefreshableView();
            if (refreshableView == null) {
                return false;
            }
            View firstChild = refreshableView.getChildAt(0);
            // The list counts as at its top only when the first item is visible and its top edge
            // sits at 0; an empty list, with no child, is never treated as at its top.
            if (refreshableView.getFirstVisiblePosition() == 0 && firstChild != null && firstChild.getTop() == 0 && newOffset != contentView.getPaddingTop()) {
                contentView.setPadding(0, newOffset, 0, 0);
                return true;
            } else {
                return false;
            }
        }
    }
}
