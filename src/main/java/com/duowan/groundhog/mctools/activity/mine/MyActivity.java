/*
 * Shows a user's follow lists in a pager whose first page is a UserListFragment and whose optional
 * second page is a WorkRoomListFragment. myType picks the list (following, fans or friends), and
 * tabCount sets how many pages the adapter reports. onCreate reads the intent and wires the add
 * button and list-type switchers only when the user is the signed-in one. It then builds the pager
 * and calls updateTitle, which needs pager, adapter and, for the own user, editList already set.
 * Later type switches go through refreshFragments, which grows or shrinks the page count and
 * reloads the first page's fragment in place.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.ResourceSwitcher.OnToggleListener;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.core.prefs.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心关注好友列表Activity
 *
 */
public class MyActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener,OnToggleListener{

    private CustomViewPager pager;
    private MyHorizontalScrollView topBar;
    private int myType = 0; //0我的关注,1我的粉丝,6我的好友
    private long userId;
    private String userNickname;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Returned by the adapter's getCount, so changing it and then calling notifyDataSetChanged
     * adds or removes the second page. It is 2 only when myType is 0.
     */
    private int tabCount = 2;  //个人tab数
    private String[] tabTitles = new String[]{
            "关注的人", "工作室"
    };
    /**
     * Maps a page position to the fragment the pager actually holds. Both getItem and
     * instantiateItem fill it, and refreshFragments reads key 0 from it.
     */
    private Map<Integer ,Fragment> fragments = new HashMap<Integer, Fragment> ();
    /**
     * Passed to the first page as an argument. A value of 0 from the intent counts as absent and
     * falls back to the stored time for userId.
     */
    private long lastAttendedTime; //最新关注的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_layout);
        // Without a user_id extra the signed-in user's id is used, so isSelf is then true.
        userId = getIntent().getLongExtra("user_id", MyApplication.getInstance().getSsoUserId());
        userNickname = getIntent().getStringExtra("user_nickname");
        myType = getIntent().getIntExtra("my_type", 0);
        lastAttendedTime = getIntent().getLongExtra("last_attended_time_for_id_", 0l);
        if (lastAttendedTime == 0) {
            lastAttendedTime = AppPreferences.getLastAttendedTime(this, userId);
        }
        // The add button, tab switchers and arrow listener exist only for the own user.
        // bindTabClickListeners must run before updateTitle, because updateTitle calls
        // resetEditList, which uses the editList set there.
        if (isSelf()) {
            setReflashButton("添加", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyActivity.this, UserMixtureSearchActivity.class));
                }
            });
            bindTabClickListeners();
            setArrowListener(this);
        }
        initViews();
        updateTitle();
    }

    private boolean isSelf() {
        return userId == MyApplication.getInstance().getSsoUserId();
    }

    /**
     * 初始化
     */
    private void initViews(){
        pager = (CustomViewPager) findViewById(R.id.pageview);
        topBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
        pager.setOnPageChangeListener(this);
        // The adapter reads userId, userNickname, myType, lastAttendedTime and tabCount from this
        // activity, so those must be set before the first page is built.
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The top bar is set up with two titles even when a tabCount of 1 later hides it.
        topBar.setup(this, 2, tabTitles, pager);
        pager.setCanScroll(true);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 根据关注类型设置标题与顶部tab数
     */
    public void updateTitle() {
        // Any type other than 0 leaves a single page, and a type outside 0, 1 and 6 also leaves
        // the title unchanged.
        tabCount = 1;
        if(isSelf()) {
            if(myType == 0) {
                setTitleText("我的关注");
                tabCount = 2;
            } else if(1 == myType){
                setTitleText("我的粉丝");
            } else if(6 == myType){
                setTitleText("我的好友");
            }
            resetEditList();
            collapseArrow();
        } else {
            if(myType == 0) {
                setTitleText(userNickname + "的关注");
                tabCount = 2;
            } else if(1 == myType){
                setTitleText(userNickname + "的粉丝");
            } else if(6 == myType){
                setTitleText(userNickname + "的好友");
            }
        }
        //刷新list并重置到第一个tab
        pager.setCurrentItem(0);
        // Notifying makes the pager reread getCount, so a fans or friends type drops the studio
        // page.
        pagerAdapter.notifyDataSetChanged();
        //刷新自己的topbar
        updateTopBarVisibility();
    }

    public void updateTopBarVisibility() {
        // The top bar is hidden when only one page exists, since there is nothing to switch to.
        if(tabCount == 1) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    private View editList;

    /**
     * Each switcher hides the edit list, collapses the arrow and sets myType, title and tabCount
     * before calling refreshFragments, which relies on those new values.
     */
    private void bindTabClickListeners() {
        if(editList == null) {
            editList = findViewById(R.id.edit_list);
        }
        findViewById(R.id.my_attentions).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关注的人
                editList.setVisibility(View.GONE);
                collapseArrow();
                myType = 0;
                setTitleText("我的关注");
                tabCount = 2;
                refreshFragments();
            }
        });
        findViewById(R.id.my_fans).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editList.setVisibility(View.GONE);
                collapseArrow();
                myType = 1;
                setTitleText("我的粉丝");
                tabCount = 1;
                refreshFragments();
            }
        });
        findViewById(R.id.my_friends).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editList.setVisibility(View.GONE);
                collapseArrow();
                myType = 6;
                setTitleText("我的好友");
                tabCount = 1;
                refreshFragments();
            }
        });
    }

    /**
     * The first notify applies the new tabCount, and a second notify follows the move to page 0.
     * The fragment already at position 0 is then cleared and given the new type, so the list is
     * reused rather than recreated. Any exception here, such as no fragment yet at key 0, is
     * printed and ignored.
     */
    public void refreshFragments() {
        //刷新list并重置到第一个tab
        try {
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(0);
            pagerAdapter.notifyDataSetChanged();
            updateTopBarVisibility();
            //更新第一个tab
            UserListFragment fgmt = (UserListFragment) fragments.get(0);
            fgmt.resetList();
            fgmt.updateFriendTip();
            // setListType must come before loadData so the reload fetches the newly chosen list.
            fgmt.setListType(myType);
            fgmt.loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetEditList() {
        editList.setVisibility(View.GONE);
        collapseArrow();
    }

    @Override
    public void onCollapse() {
        editList.setVisibility(View.GONE);
    }

    @Override
    public void onExpand() {
        editList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        topBar.setCurrentItem(position);

    }

    /**
     * 页面Adapter
     *
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A cached fragment is reused, so its arguments are fixed when that position is first
            // built. Later type changes reach the first page only through refreshFragments.
            Fragment fragment = fragments.get(position);
            if(fragment == null ) {
                // Position 0 is the user list, given id, nickname, type and last attended time.
                // Any other position is the studio list, which gets only the user id.
                if (position == 0) {
                    fragment = new UserListFragment();
                    Bundle data = new Bundle();
                    data.putLong("user_id", userId);
                    data.putString("user_nickname", userNickname);
                    data.putInt("my_type", myType);
                    data.putLong("last_attended_time_for_id_", lastAttendedTime);
                    fragment.setArguments(data);
                } else {
                    fragment = new WorkRoomListFragment();
                    Bundle data = new Bundle();
                    data.putLong("user_id", userId);
                    fragment.setArguments(data);
                }
            }
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment restored by the FragmentManager instead of
            // calling getItem, so recording the returned item keeps the map pointing at the
            // attached fragment.
            Object item = super.instantiateItem(container, position);
            fragments.put(position, (Fragment) item);
            return item;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

}
