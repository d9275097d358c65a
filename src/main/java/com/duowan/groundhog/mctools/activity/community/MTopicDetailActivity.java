/*
 * Shows one topic: a header with host, introduction and counts, over a two-tab pager of post lists
 * (latest and recommended), each a TopicPostListFragment for the topic id from the intent.
 * showTopic fills the header and stores the topic, which writing a post depends on. Mostly
 * vertical drags are caught in dispatchTouchEvent to collapse or expand the header by changing its
 * top padding before the inner list scrolls. The write button checks login, network and a server
 * permission, then fetches the forum's post types and opens the editor for a result. A successful
 * post switches to the latest tab and refreshes it.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.MTopic;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.entity.community.PostType;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTopicDetailActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private Activity activity;
    private MTopic topic;
    private ImageView avatarView;
    private TextView introView;
    private TextView hostNameView;
    private ImageView writeButton;


    private LinearLayout headerLayout;
    private LinearLayout topLayout;

    private TextView postCountText;
    private TextView replyCountText;
    private TextView viewCountText;
    private ImageView authTypeView;

    private long topicId;
    /**
     * Same value as the literal request code passed in startWritePost.
     */
    public final int REQUEST_WRITE_POST = 77;

    private TopicPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    /**
     * Blocks repeat taps while the permission check is in flight; both of its callbacks clear it.
     */
    private boolean submitting;


    private MyHorizontalScrollView tabBar;
    public final int TAB_LATEST = 0;
    public final int TAB_RECOMMEND = 1;
    /**
     * Mirrors the pager's page; scrollHeader uses it to pick the fragment whose list it checks.
     */
    private int currentTab = 0;

    /**
     * Fragments by page position, filled by the pager adapter's getItem; scrollHeader and
     * onActivityResult look them up here.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        activity = this;

        // A Bundle returns the default when the stored type differs, so an id stored as an int
        // reads as 0 here and is read again as an int.
        topicId = getIntent().getLongExtra("articleGroupId", 0);
        if (topicId == 0) {
            topicId = getIntent().getIntExtra("articleGroupId", 0);
        }

        avatarView = (ImageView) findViewById(R.id.icon);
        introView = (TextView) findViewById(R.id.tv_introduce);
        hostNameView = (TextView) findViewById(R.id.tv_title);
        writeButton = (ImageView) findViewById(R.id.post_write);
        headerLayout = (LinearLayout) findViewById(R.id.lr_view);
        topLayout = (LinearLayout) findViewById(R.id.rl_top);

        authTypeView = (ImageView) findViewById(R.id.auth_type_image);
        postCountText = (TextView) findViewById(R.id.tv_post);
        replyCountText = (TextView) findViewById(R.id.tv_reply);
        viewCountText = (TextView) findViewById(R.id.tv_check);

        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        tabBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
        // Tab order matches TAB_LATEST (0) and TAB_RECOMMEND (1).
        tabBar.setup(activity, 2, new String[]{"最新","推荐"}, viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With two pages and a limit of 2, both fragments are created and kept, so both map
        // entries stay filled once the pager lays out.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCanScroll(true);
        viewPager.setOnPageChangeListener(this);

        writeButton.setOnClickListener(this);
        StatisticsUtil.onEvent((Context) activity, "m_mTopic_detail_list_onclick", (String) null);
    }

    /**
     * A null topic is ignored; until a topic is set, writePost returns without doing anything.
     */
    public void showTopic(MTopic topic) {
        if (topic != null) {
            this.topic = topic;
            setTitleText(topic.title);
            topLayout.setVisibility(View.VISIBLE);
            writeButton.setVisibility(View.VISIBLE);
            // With no avatar URL the image view is left as it was.
            if (topic.userSimple != null && !StringUtil.isEmpty(topic.userSimple.getAvatarUrl())) {
                ImageLoader.displayAvatar(activity, topic.userSimple.getAvatarUrl(), avatarView);
            }
            // The host name is prefixed with a fixed label.
            hostNameView.setText("主持人:" + topic.authorName);
            introView.setText(topic.introduction);
            if (topic.userSimple!=null && topic.userSimple.authTypeImgUrl != null) {
                authTypeView.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(activity, topic.userSimple.authTypeImgUrl, authTypeView);
            } else {
                authTypeView.setVisibility(View.GONE);
            }


            viewCountText.setText(GameUtils.formatLongCount(topic.pv, "%1$s"));
            replyCountText.setText(GameUtils.formatLongCount(topic.comment, "%1$s"));
            postCountText.setText(GameUtils.formatCount(topic.total, "%1$s"));
        }
    }

    public MTopicDetailActivity() {
    }

    /**
     * Previous touch point; each move measures its delta from here.
     */
    float lastX;
    float lastY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            // The delta is from the last event, not from the down point, so the header follows the
            // finger step by step.
            int offsetX = (int) (ev.getX() - lastX);
            int offsetY = (int) (ev.getY() - lastY);
            lastX = ev.getX();
            lastY = ev.getY();
            // Only mostly vertical moves reach the header, e.g. dx 3 and dy -10 gives
            // scrollHeader(-10). Returning true consumes the event, so the list does not also
            // scroll.
            if (Math.abs(offsetY) > Math.abs(offsetX)) {
                if (scrollHeader(offsetY)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Collapses the header with negative top padding clamped to the range from -tabBar.getTop() to
     * 0, so at most it hides everything above the tab bar. E.g. tab bar top 300, padding -250,
     * move -80 gives -330, clamped to -300. Returns true only when the padding changed; any
     * exception, such as a fragment not yet in the map, is caught and gives false.
     */
    private boolean scrollHeader(int offetY) {
        try {


            if (offetY != 0 && headerLayout.getVisibility() == View.VISIBLE) {
                PullToRefreshListView listview = ((TopicPostListFragment) fragments.get(currentTab)).getRefreshListView();
                if(listview ==null){
                    return  false;
                }
                // A non-zero scroll means the pull-to-refresh view is being pulled, so the header
                // is left alone.
                if(listview.getScrollY()==0) {
                    int top = tabBar.getTop();//滑动值控制在topbar顶部时
                    int newTopPadding = offetY + headerLayout.getPaddingTop();
                    if (newTopPadding < -top) {
                        newTopPadding = -top;
                    } else if (newTopPadding > 0) {
                        newTopPadding = 0;
                    }

                    // Upward moves always collapse first; once fully collapsed the padding no
                    // longer changes, false is returned and the list scrolls normally.
                    if (offetY < 0) { // slide up
                        if (newTopPadding != headerLayout.getPaddingTop()) {
                            headerLayout.setPadding(0, newTopPadding, 0, 0);
                            return true;
                        }
                    } else {
                        View pull = ((TopicPostListFragment) fragments.get(currentTab)).getListView();
                        if (pull != null) {
                            View view = null;
                            int count = ((ListView) pull).getChildCount();
                            // The loop only takes the first child, if there is one.
                            for (int i = 0; i < count; i++) {
                                view = ((ListView) pull).getChildAt(i);
                                break;
                            }
                            // Downward moves expand the header only when the list is at its very
                            // top: first position visible and its first child flush with the top.
                            if (((ListView) pull).getFirstVisiblePosition() == 0 && view != null && view.getTop() == 0) {
                                // slide down
                                if (newTopPadding != headerLayout.getPaddingTop()) {
                                    headerLayout.setPadding(0, newTopPadding, 0, 0);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(writeButton)) {
            writePost();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled; a cancelled editor changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_WRITE_POST:
                    try {
                        // Shows the latest tab and refreshes its fragment, if one was created.
                        viewPager.setCurrentItem(0);
                        TopicPostListFragment fragment = (TopicPostListFragment) fragments.get(TAB_LATEST);
                        if (fragment != null) {
                            fragment.onRefresh();
                        }
                        StatisticsUtil.onEvent((Context) activity, "m_mTopic_detail_writePost_success", (String) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void startWritePost(long tiebaId, MTopic topic, List<PostType> paramForumTypes) {
        Intent intent = new Intent(activity, WritePostActivity.class);
        intent.putExtra("forumId", tiebaId);
        // Post types are attached only when the list is non-empty; the cast requires the list
        // object to be Serializable.
        if (paramForumTypes != null && paramForumTypes.size() > 0) {
            intent.putExtra("postTypes", (Serializable) paramForumTypes);
        }
        intent.putExtra("topic", topic);
        startActivityForResult(intent, 77);
    }

    /**
     * Order: the click event is logged on every tap, then the submitting guard, login (otherwise
     * the login screen opens), network and topic checks, and only then the server check.
     */
    private void writePost() {
        StatisticsUtil.onEvent((Context) activity, "m_mTopic_detail_writePost_onclick", (String) null);
        if (submitting) {
            return;
        }
        if (MyApplication.getInstance().isLoggedIn()) {
            if (!NetToolUtil.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, this.getString(R.string.connect_net));
                return;
            }
            if(topic ==null){
                return;
            }

            // Set before the async call so taps made while it is running return early.
            submitting = true;

            ServiceRegistry.getCacheStore().canSubmitPost(topic.tiebaId, 0, new ValueCallback2<PostCanComment>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(PostCanComment paramPostCanComment) {
                    if (isFinishing()) return;
                    submitting = false;
                    if (paramPostCanComment != null) {
                        // Code 1 means posting is allowed; the forum is then fetched for its post
                        // types. Its success and failure both open the editor, failure without
                        // types. Other codes only show the server's message, if there is one.
                        if (paramPostCanComment.canSubmitCode == 1) {
                            ServiceRegistry.getCacheStore().getForum(1, topic.tiebaId, new ValueCallback2<Forum>() {
                                @Override
                                public boolean isCancelled() {
                                    return isFinishing();
                                }

                                @Override
                                public void onSuccess2(Forum form) {
                                    if (isFinishing()) return;
                                    startWritePost(topic.tiebaId, topic, form != null ? form.tieTypes : null);
                                }

                                @Override
                                public void onFailure(int paramInt, String paramString) {
                                    if (isFinishing()) return;
                                    startWritePost(topic.tiebaId, topic, null);
                                }

                            });
                        } else if (paramPostCanComment.canSubmitMsg != null) {
                            ToastUtil.showToast(activity, paramPostCanComment.canSubmitMsg);
                        }
                    }
                }

                @Override
                public void onFailure(int paramInt, String paramString) {
                    if (isFinishing()) return;
                    submitting = false;
                    ToastUtil.showToast(activity, paramString);
                }

            });
        } else {
            McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "M社-话题-发帖");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar and currentTab in step with swipes; only the recommended tab logs a
        // stats event.
        tabBar.setCurrentItem(position);
        currentTab = position;
        if (position == TAB_RECOMMEND) {
            StatisticsUtil.onEvent((Context) activity, "m_mTopic_detail_list_recommdTab_onclick", (String) null);
        }
    }


    /**
     * Caches each fragment in the activity's map on first request, so later lookups by position
     * find the same instance.
     */
    class TopicPagerAdapter extends FragmentPagerAdapter {
        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                if (position == TAB_RECOMMEND) {
                    // The recommended tab passes 1 and the latest tab 2 as the first constructor
                    // argument, both with the topic id.
                    fragment = new TopicPostListFragment(1, topicId);
                } else if (position == TAB_LATEST) {
                    fragment = new TopicPostListFragment(2, topicId);
                }
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
