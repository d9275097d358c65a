/*
 * Hosts the five home pages in a ViewPager whose positions line up with the tab views in TAB_IDS,
 * so a tab click sets the pager item and a page change marks the matching tab selected. Launch and
 * new intents from notifications are routed to the message screens. On every resume, if a user is
 * logged in, two requests update the unread message count and a followed-users flag, and each
 * reply redraws the red dots on the community and mine tabs. The public methods let other code
 * show the mine dot, the start button or the world name.
 */
package com.duowan.groundhog.mctools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.community.CommunityTabFragment;
import com.duowan.groundhog.mctools.activity.fragment.ResourceManagerFragment;
import com.duowan.groundhog.mctools.activity.fragment.ToolResourceFragment;
import com.duowan.groundhog.mctools.activity.headlines.HeadlinesFragment;
import com.duowan.groundhog.mctools.activity.mine.MineFragment;
import com.duowan.groundhog.mctools.activity.message.MessageCenterActivity;
import com.duowan.groundhog.mctools.activity.message.MessageCommentAllReplyActivity;
import com.duowan.groundhog.mctools.activity.message.PrivateChatMainActivity;
import com.duowan.groundhog.mctools.activity.message.SystemMessageActivity;
import com.duowan.groundhog.mctools.activity.setting.SystemSettings;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.entity.MessageGlobalCounts;
import com.selbezo.model.entity.UserRelaCount;
import com.selbezo.netapi.response.ApiResponse;

/**
 * The home screen: five pages (tools, my game, headlines, community, mine) over a bottom bar.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Order matters: index i is both the pager position and the slot in pages, so onClick,
     * onPageSelected and the adapter all translate by index. Index 4 is the page that shows the
     * settings button.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_tool, R.id.main_tab_game, R.id.main_tab_headlines,
            R.id.main_tab_community, R.id.main_tab_mine};

    private ViewPager pager;
    /**
     * Built once in onCreate. The adapter hands back these same instances, and onActivityResult
     * reaches the game page through slot 1.
     */
    private final Fragment[] pages = new Fragment[TAB_IDS.length];
    /**
     * Written by the followed-users reply in checkUnreadCounts and read by refreshRedDotState. It
     * stays false until a logged-in check succeeds.
     */
    private boolean attentionUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        pages[0] = new ToolResourceFragment();
        pages[1] = new ResourceManagerFragment();
        pages[2] = new HeadlinesFragment();
        pages[3] = new CommunityTabFragment();
        pages[4] = new MineFragment();
        pager = (ViewPager) findViewById(R.id.main_pager);
        // A limit of length minus one, 4 here, keeps all five pages attached, so no page is torn
        // down when swiping and views inside them stay findable from this activity.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        pager.addOnPageChangeListener(this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.main_start_game).setOnClickListener(this);
        findViewById(R.id.main_system_setting).setOnClickListener(this);
        // Called by hand because the listener does not report the initial page. This marks tab 0
        // selected and hides the settings button before anything is shown.
        onPageSelected(0);
        // Handles a launch from a notification. onNewIntent covers the case where this activity
        // already exists.
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromIntent(intent);
    }

    /**
     * Opens the screen that a status bar notification stands for.
     */
    private void openFromIntent(Intent intent) {
        // Intents without an action, including a plain launcher start, open nothing.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        Intent open = null;
        if ("action_status_bar_click_notify".equals(action)) {
            open = new Intent(this, MessageCenterActivity.class);
        } else if ("action_status_bar_click_system".equals(action)) {
            open = new Intent(this, SystemMessageActivity.class);
        } else if ("action_status_bar_click_reply".equals(action)) {
            open = new Intent(this, MessageCommentAllReplyActivity.class);
        } else if ("action_status_bar_click_private".equals(action)) {
            open = new Intent(this, PrivateChatMainActivity.class);
            // A missing sender id is passed on as -1, and the nickname may be null.
            open.putExtra("sendUserId", intent.getLongExtra("sendUserId", -1));
            open.putExtra("nickName", intent.getStringExtra("nickName"));
        }
        // An unknown action leaves open null, and nothing is started.
        if (open != null) {
            startActivity(open);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the dots follow messages read elsewhere.
        checkUnreadCounts();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_start_game) {
            // Switches to the game page, then clicks its open button. The button is looked up
            // across the whole window, so it has to exist in the game page's view, which the
            // offscreen limit keeps attached.
            pager.setCurrentItem(1);
            findViewById(R.id.btn_open_game).performClick();
            return;
        }
        if (v.getId() == R.id.main_system_setting) {
            startActivity(new Intent(this, SystemSettings.class));
            return;
        }
        // Every tab id is compared, and a view that matches none of them changes nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                pager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == position);
        }
        // The settings button is visible only while the page at index 4 is shown.
        findViewById(R.id.main_system_setting).setVisibility(position == 4 ? View.VISIBLE : View.GONE);
        if (position == 4) {
            // Opening that page clears the mine dot. The next refreshRedDotState shows it again if
            // messages are still unread.
            findViewById(R.id.main_mine_dot).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 666 is passed on, and only to the page in slot 1.
        if (requestCode == 666) {
            pages[1].onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean hasAttentionUpdate() {
        return attentionUpdate;
    }

    /**
     * Asks for the unread message count and the time of the newest post of the users followed.
     */
    public void checkUnreadCounts() {
        final MyApplication app = MyApplication.getInstance();
        // With nobody logged in, no request is made and both dots keep whatever state they had.
        if (!app.isLoggedIn()) {
            return;
        }
        // The two requests run independently, and each reply calls refreshRedDotState. So the dots
        // are redrawn twice, in whichever order the replies arrive, and a failure leaves the
        // previous values in place.
        ServiceRegistry.getMessageBus().getGlobalCounts(new ValueCallback2<ApiResponse<MessageGlobalCounts>>() {
            @Override
            public void onSuccess2(ApiResponse<MessageGlobalCounts> response) {
                if (response != null && response.getResult() != null) {
                    app.unreadMessageCount = response.getResult().unReadCounts;
                    refreshRedDotState();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once this activity is finishing.
                return isFinishing();
            }
        });
        ServiceRegistry.getAccountService().fetchUserRelaCount(app.getSsoUserId(), new ValueCallback2<ApiResponse<UserRelaCount>>() {
            @Override
            public void onSuccess2(ApiResponse<UserRelaCount> response) {
                if (response != null && response.getResult() != null) {
                    long seen = AppPreferences.getLastAttendedTime(MainActivity.this, app.getSsoUserId());
                    // For a reply time of 1500 and a stored seen time of 1200, 1500 > 1200 gives
                    // true and the community dot shows. Equal times give false and hide it.
                    attentionUpdate = response.getResult().lastAttendedTime > seen;
                    refreshRedDotState();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
        });
    }

    /**
     * Shows the community dot while followed users posted something unseen, the mine dot while
     * messages are unread.
     */
    public void refreshRedDotState() {
        MyApplication app = MyApplication.getInstance();
        findViewById(R.id.main_community_dot).setVisibility(attentionUpdate ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_mine_dot).setVisibility(app.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Forces the mine dot on regardless of counts. A later refreshRedDotState with zero unread
     * hides it again.
     */
    public void showMineTip() {
        findViewById(R.id.main_mine_dot).setVisibility(View.VISIBLE);
    }

    public void setStartButtonVisible(boolean visible) {
        findViewById(R.id.main_start_game).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The current world was read: the game page's tab shows its name.
     */
    public void onLevelDataLoad() {
        // An empty stored path keeps the default tab label. Otherwise only the last path segment
        // is shown, so a path ending in /worlds/World1 gives World1.
        String world = AppPreferences.getWorldLocation(this);
        ((TextView) findViewById(R.id.main_tab_game)).setText(world.isEmpty()
                ? getString(R.string.main_tab_game) : new java.io.File(world).getName());
    }

    /**
     * No supported game is installed: the start button leads to the game page, which offers the
     * download.
     */
    public void onGameUnavailable() {
        setStartButtonVisible(true);
    }
}
