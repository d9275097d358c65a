/*
 * Shows one forum: a header with icon, counts and description, a tab row (all posts plus one tab
 * per post type, sorted by orderNum) and a ViewPager with one post-list fragment per tab. The
 * forum arrives either serialized in the intent, so it is shown at once and refreshed, or as an id
 * that is loaded before anything is built. The tabs and the pager follow each other through their
 * listeners. fragmentsByIndex caches the fragments so that sort changes, new posts and the header
 * collapse can reach them. dispatchTouchEvent turns vertical drags into top padding, so the header
 * slides away before the list scrolls.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.entity.community.PostType;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ForumActivity extends BaseActionBarActivity {

    private View connectView;
    private View forumContentView;
    private Forum forum;
    /**
     * Used only when the intent carries no forum object; -1 if that extra is missing too.
     */
    private int forumId;
    /**
     * Last touch position, updated on every down, move and up, so each move yields the change
     * since the previous event.
     */
    private float lastTouchX;
    private float lastTouchY;
    private ViewGroup forumHeaderView;
    private ImageView forumIconImage;
    private TextView postNumText;
    private TextView replyNumText;
    private TextView descText;
    private View tabLayoutView;
    private ScrollTabpage tabPage;
    private Button tabMoreButton;
    private ViewPager postViewPager;
    private ForumPagerAdapter pagerAdapter;
    /**
     * Fragments created by the pager, keyed by page index; page 0 lists all posts and page i lists
     * post type i-1.
     */
    private Map<Integer, ForumPostListFragment> fragmentsByIndex = new HashMap<Integer, ForumPostListFragment>();
    /**
     * Current sort order shared by all lists; getItem applies it to each fragment it returns, and
     * applyPostStatus pushes changes to the cached ones.
     */
    private ForumPostListFragment.PostStatus postStatus = ForumPostListFragment.PostStatus.NewestReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_layout);
        Intent intent = this.getIntent();
        forum = (Forum) intent.getSerializableExtra("forum");
        // With a forum in the intent the screen is built at once and refreshed in the background;
        // otherwise nothing is built until loadForumById returns.
        if (forum != null) {
            this.setTitleText(forum.name);
            initViews();
            updateHeader();
            refreshForum();
        } else {
            forumId = intent.getIntExtra("forumId", -1);
            loadForumById();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Selecting the tab uses the current forum and its tabs, which a forum still loading by
        // id does not have yet.
        int postType = intent.getIntExtra("postType", -1);
        if (forum != null)
            selectTabByPostType(postType);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            int distanceX = (int) (event.getX() - lastTouchX);
            int distanceY = (int) (event.getY() - lastTouchY);
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            // Only moves that are more vertical than horizontal can be consumed, so sideways
            // swipes still reach the ViewPager.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // Returning true consumes the event, so the list does not scroll while the header
                // is sliding.
                if (handleListScroll(distanceY))
                    return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the write-post screen counts one more post locally and reloads every
        // cached list, so the new post shows without refetching the forum.
        if (resultCode == RESULT_OK) {
            forum.tieCounts++;
            postNumText.setText("帖子:" + this.forum.tieCounts);
            for (Map.Entry<Integer, ForumPostListFragment> entry : fragmentsByIndex.entrySet()) {
                entry.getValue().refreshList();
            }
        }
    }

    private void sortTieTypes() {
        if (forum.tieTypes != null && forum.tieTypes.size() > 0) {
            // Sorts ascending by orderNum, so orders 3, 1, 2 become 1, 2, 3; tab i+1 and page i+1
            // then follow this sorted order.
            Collections.sort(forum.tieTypes, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return this.compareOrder((PostType)o, (PostType)o2);
                }

                public int compareOrder( PostType o1,  PostType o2) {
                    return o1.orderNum - o2.orderNum;
                }

            });
        }
    }

    private void initViews() {
        connectView = findViewById(R.id.connect);
        connectView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryConnect();
            }
        });
        forumContentView = findViewById(R.id.forum);
        forumHeaderView = (ViewGroup) this.findViewById(R.id.forum_header);
        forumIconImage = (ImageView) forumHeaderView.findViewById(R.id.img_icon);
        postNumText = (TextView) forumHeaderView.findViewById(R.id.txt_post_num);
        replyNumText = (TextView) forumHeaderView.findViewById(R.id.txt_reply_num);
        descText = (TextView) forumHeaderView.findViewById(R.id.txt_desc);
        // Opens the owners screen; the owner list and rule text are added only when a forum is
        // present.
        forumHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ForumActivity.this, ForumOwnerActivity.class);
                intent.putExtra("forum", forum);
                if (ForumActivity.this.forum != null) {
                    intent.putExtra("owner_list", (Serializable) ForumActivity.this.forum.apiTiebaRoleUserList);
                    intent.putExtra("rule_desc", ForumActivity.this.forum.tiebaManagerRule);
                }
                startActivity(intent);
            }
        });
        tabLayoutView = forumHeaderView.findViewById(R.id.tab_layout);
        tabMoreButton = (Button) forumHeaderView.findViewById(R.id.tab_more_btn);
        // The button label shows the current sort order, and tapping it opens the sort dialog.
        tabMoreButton.setText(postStatus.getName());
        tabMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
        tabPage = (ScrollTabpage) forumHeaderView.findViewById(R.id.scr_tabs);
        // Tabs are populated before the adapter is set, because the adapter's page count is read
        // from the tab row.
        setupTabs();
        tabPage.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage tabpage, int index) {
                postViewPager.setCurrentItem(index);
            }
        });
        postViewPager = (ViewPager) this.findViewById(R.id.post_viewpager);
        pagerAdapter = new ForumPagerAdapter(getSupportFragmentManager());
        postViewPager.setAdapter(pagerAdapter);
        postViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab row in step when the user swipes pages; the tab listener above
                // handles the other direction.
                tabPage.setCurrentItemIndex(position);
                // Only post-type tabs are logged, with the tab label; page 0, the all-posts tab,
                // is not.
                if (position > 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("tag", tabPage.getTabText(position));
                    StatisticsUtil.onEvent(ForumActivity.this, "click_forum_tag_tab", map);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.post_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWritePost();
            }
        });
        this.setRightIcon(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtil.onEvent(ForumActivity.this, "click_forum_search", "M社_搜索点击");
                openSearch();
            }
        });

        // Without network the content is replaced by the retry view, which shows the content again
        // only once the network is back.
        if (!NetToolUtil.isNetworkAvailable(this)) {
            showConnectError();
        }
    }

    private void updateHeader() {
        if (forum != null) {
            if (!StringUtil.isEmpty(forum.iconUrl)) {
                // Paths starting with a slash are relative to a fixed image host, which is
                // prefixed to them; full URLs are used as they are.
                if (forum.iconUrl.startsWith("/")) {
                    ImageLoader.displayImage(this, "http://img.community.example" + forum.iconUrl, forumIconImage);
                } else {
                    ImageLoader.displayImage(this, forum.iconUrl, forumIconImage);
                }
            }
            postNumText.setText("帖子:" + forum.tieCounts);
            // A reply count of zero or less shows an empty label instead of the count.
            replyNumText.setText((forum.replyCounts > 0) ? ("回帖:" + forum.replyCounts) : "");
            descText.setText(forum.brief);
        } else {
            postNumText.setText("");
            replyNumText.setText("");
            descText.setText("");
        }
    }

    private void setupTabs() {
        sortTieTypes();
        String[] labels;
        android.util.DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // Number of tabs visible at once, by screen width: under 480 px shows 2, 480 to 719 px
        // shows 3, 720 px and more shows 4.
        int itemNum = 4;
        if (width < 480)
            itemNum = 2;
        else if (width < 720)
            itemNum = 3;
        ArrayList<String> tabLabels = new ArrayList<String>();
        // Tab 0 is always the all-posts tab, so a forum with three post types gets four tabs.
        tabLabels.add("帖子");
        if (forum.tieTypes != null && forum.tieTypes.size() > 0) {
            for (PostType p : forum.tieTypes) {
                tabLabels.add(p.name);
            }
        }
        labels = tabLabels.toArray(new String[tabLabels.size()]);
        tabPage.populateTabs(labels, itemNum);
    }

    private boolean handleListScroll(int distanceY) {
        //处理交互的整个页面随listview的滚动而滚动
        try {
            // Nothing to do for a zero change or while the retry view hides the content.
            if (distanceY == 0 || forumContentView.getVisibility() != View.VISIBLE)
                return false;
            int pos = tabPage.getCurrentItemIndex();
            // Works only on the cached fragment for the current tab; a page the pager has not
            // created yet has no entry.
            if (pos >= 0 && pos < fragmentsByIndex.size()) {
                ForumPostListFragment fragment = fragmentsByIndex.get(pos);
                if (fragment != null && fragment.getRefreshView() != null) {
                    PullToRefreshListView listView = fragment.getRefreshView();
                    ListView listView1 = fragment.getPostListView();
                    View firstView = null;
                    if (listView1 != null) {
                        firstView = listView1.getChildAt(0);
                    }
                    // The header moves only while the pull-to-refresh view itself is not scrolled.
                    if (listView.getScrollY() == 0) {
                        int tabTopY = tabLayoutView.getTop();
                        int contentPaddingY = forumContentView.getPaddingTop();
                        // The top padding ranges from 0 (header fully shown) down to minus the tab
                        // row's top (header gone, tabs at the top). Example: tab row top 200 and
                        // padding -30; a 50 px drag up gives -80, and a 50 px drag down gives 20,
                        // which is clamped to 0.
                        int pullDown = distanceY + contentPaddingY;
                        if (pullDown < (-tabTopY)) {
                            pullDown = -tabTopY;
                        } else if (pullDown > 0) {
                            pullDown = 0;
                        }
                        // Dragging up collapses the header first; once the padding reaches its
                        // limit it stops changing, and the list scrolls instead.
                        if (distanceY < 0) {
                            if (pullDown != contentPaddingY) {
                                forumContentView.setPadding(0, pullDown, 0, 0);
                                return true;
                            }
                        } else if (listView1 != null && listView1.getFirstVisiblePosition() == 0 && firstView != null) {
                            if (firstView.getTop() == 0 && pullDown != contentPaddingY) {
                                forumContentView.setPadding(0, pullDown, 0, 0);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception falls through to false, so the event takes the normal dispatch path.
            e.printStackTrace();
        }
        return false;
    }

    private void loadForumById() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            ServiceRegistry.getCacheStore().getForum(1, forumId, new ValueCallback2<Forum>() {

                @Override
                public void onSuccess2(Forum forum) {
                    if (isFinishing())
                        return;
                    // A null forum or a failed request leaves the screen unbuilt; onFailure shows
                    // nothing.
                    if (forum != null) {
                        ForumActivity.this.forum = forum;
                        // Views are built here for the first time, because onCreate skipped them
                        // for a launch with only an id.
                        initViews();
                        updateHeader();
                        setupTabs();
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                        // The postType extra from the launching intent picks the first tab shown,
                        // now that the post types are known.
                        int postType = getIntent().getIntExtra("postType", -1);
                        selectTabByPostType(postType);
                    }
                }

                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
    }

    private void refreshForum() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            ServiceRegistry.getCacheStore().getForum(1, forum.id, new ValueCallback2<Forum>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(Forum forum) {
                    if (isFinishing())
                        return;
                    if (forum != null) {
                        // The fresh forum replaces the one from the intent; the tabs are rebuilt
                        // and the adapter notified, so the page count follows the new type list.
                        ForumActivity.this.forum = forum;
                        updateHeader();
                        setupTabs();
                        pagerAdapter.notifyDataSetChanged();
                        int postType = getIntent().getIntExtra("postType", -1);
                        selectTabByPostType(postType);
                    }
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
    }


    private void selectTabByPostType(int postType) {
        // A negative postType (the default when the extra is missing) or a forum without types
        // leaves the page unchanged. A matching type id selects tab i+1, and an unmatched id falls
        // back to tab 1. Example: types with ids 7 and 9 and postType 9 give tab 2.
        if (postType >= 0 && forum.tieTypes != null && forum.tieTypes.size() > 0) {
            int tabIndex = 1;
            for (int i = 0; i < forum.tieTypes.size(); i++) {
                if (forum.tieTypes.get(i).id == postType) {
                    tabIndex = i + 1;
                    break;
                }
            }
            postViewPager.setCurrentItem(tabIndex);
        }
    }

    private void showConnectError() {
        forumContentView.setVisibility(View.GONE);
        connectView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        connectView.setVisibility(View.GONE);
        forumContentView.setVisibility(View.VISIBLE);

    }

    private void onRetryConnect() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            showContent();
        } else {
            ToastUtil.showToast(this.getApplicationContext(), R.string.connect_net);
        }
    }

    private void openSearch() {
        Intent intent = new Intent(this, PostSearchActivity.class);
        intent.putExtra("forum", forum);
        startActivity(intent);
    }

    /**
     * Set while the can-post check is in flight, so repeated taps do not start a second request;
     * either callback clears it unless the activity is finishing.
     */
    boolean posting = false;

    private void openWritePost() {
        if (posting) {
            return;
        }
        StatisticsUtil.onEvent(this, "write_post", null);
        // Logged-out users are sent to the login screen with a prompt instead of running the
        // check.
        if (MyApplication.getInstance().isLoggedIn()) {
            if (!NetToolUtil.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, this.getString(R.string.connect_net));
                return;
            }
            posting = true;
            ServiceRegistry.getCacheStore().canSubmitPost(forum.id, 0, new ValueCallback2<PostCanComment>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(PostCanComment canComment) {
                    if (isFinishing())
                        return;
                    posting = false;
                    if (canComment != null) {
                        // Only code 1 opens the editor; any other code shows the server's message
                        // if there is one. The editor is started for a result, so onActivityResult
                        // can update the count and the lists.
                        if (canComment.canSubmitCode == 1) {
                            Intent intent = new Intent(ForumActivity.this, WritePostActivity.class);
                            intent.putExtra("forumId", forum.id);
                            intent.putExtra("postTypes", (Serializable) forum.tieTypes);
                            intent.putExtra("forumName", (Serializable) forum.name);
                            intent.putExtra("canChangeForum", true);
                            startActivityForResult(intent, 0);
                        } else {
                            if (canComment.canSubmitMsg != null) {
                                ToastUtil.showToast(ForumActivity.this, canComment.canSubmitMsg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    if (isFinishing())
                        return;
                    posting = false;
                    ToastUtil.showToast(ForumActivity.this, s);
                }
            });
        } else {
            McLauncherUtil.gotoLogin(ForumActivity.this, getResources().getString(R.string.comment_need_login_tips), "M社-板块-发帖");
        }
    }

    private void showSortDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_post_status, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_full);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog gets a transparent background and is three quarters of the screen width wide.
        lp.width = (int) (DisplayUtil.getScreenWidth(this) * 0.75f);// 定义宽度
        dialog.getWindow().setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        RadioGroup rgGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
        // Pre-checks the radio button that matches the current sort order.
        if (postStatus == ForumPostListFragment.PostStatus.NewestReply) {
            rgGroup.check(R.id.radio_newest_reply);
        } else if (postStatus == ForumPostListFragment.PostStatus.NewestPublish) {
            rgGroup.check(R.id.radio_newest_publish);
        } else if (postStatus == ForumPostListFragment.PostStatus.Best) {
            rgGroup.check(R.id.radio_best);
        } else if (postStatus == ForumPostListFragment.PostStatus.Recommend) {
            rgGroup.check(R.id.radio_recommend);
        } else if (postStatus == ForumPostListFragment.PostStatus.Hot) {
            rgGroup.check(R.id.radio_hot);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.radio_newest_reply:
                        applyPostStatus(ForumPostListFragment.PostStatus.NewestReply);
                        StatisticsUtil.onEvent(ForumActivity.this, "click_forum_newest_reply", null);
                        break;
                    case R.id.radio_newest_publish:
                        applyPostStatus(ForumPostListFragment.PostStatus.NewestPublish);
                        StatisticsUtil.onEvent(ForumActivity.this, "click_forum_newest_post", null);
                        break;
                    case R.id.radio_best:
                        applyPostStatus(ForumPostListFragment.PostStatus.Best);
                        StatisticsUtil.onEvent(ForumActivity.this, "click_forum_best_post", null);
                        break;
                    case R.id.radio_recommend:
                        applyPostStatus(ForumPostListFragment.PostStatus.Recommend);
                        StatisticsUtil.onEvent(ForumActivity.this, "click_forum_recommend_post", null);
                        break;
                    case R.id.radio_hot:
                        applyPostStatus(ForumPostListFragment.PostStatus.Hot);
                        StatisticsUtil.onEvent(ForumActivity.this, "click_forum_week_hotest", null);
                        break;
                    default:
                        break;
                }
                // Any tap, even on the option already selected, applies that order and closes the
                // dialog.
                dialog.dismiss();
            }
        };
        contentView.findViewById(R.id.radio_newest_reply).setOnClickListener(clickListener);
        contentView.findViewById(R.id.radio_newest_publish).setOnClickListener(clickListener);
        contentView.findViewById(R.id.radio_best).setOnClickListener(clickListener);
        contentView.findViewById(R.id.radio_recommend).setOnClickListener(clickListener);
        contentView.findViewById(R.id.radio_hot).setOnClickListener(clickListener);
    }

    private void applyPostStatus(ForumPostListFragment.PostStatus status) {
        postStatus = status;
        tabMoreButton.setText(postStatus.getName());
        // Only fragments already created are updated; fragments created later get the order from
        // getItem.
        for (Map.Entry<Integer, ForumPostListFragment> entry : fragmentsByIndex.entrySet()) {
            ForumPostListFragment fragment = entry.getValue();
            if (fragment != null) {
                fragment.setStatus(status);
            }
        }
    }

    private class ForumPagerAdapter extends FragmentPagerAdapter {

        public ForumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Reuses the cached fragment for this page, so each index is created once and later
            // lookups from handleListScroll and applyPostStatus find it.
            ForumPostListFragment fragment = fragmentsByIndex.get(i);
            if (fragment == null) {
                int typeId = getTieTypeId(i);
                fragment = new ForumPostListFragment(forum.id, typeId);
                fragmentsByIndex.put(i, fragment);
            }
            fragment.setStatus(postStatus);
            return fragment;
        }

        private int getTieTypeId(int i) {
            // Page 0 maps to -1 (all posts), and page i maps to the id of sorted type i-1; an
            // index past the type list also gives -1.
            if (i >= 1 && forum.tieTypes != null && i <= forum.tieTypes.size()) {
                return forum.tieTypes.get(i - 1).id;
            }
            return -1;
        }

        @Override
        public int getCount() {
            // The page count equals the tab count, keeping pages and tabs one to one.
            return tabPage.getTabCount();
        }

    }
}
