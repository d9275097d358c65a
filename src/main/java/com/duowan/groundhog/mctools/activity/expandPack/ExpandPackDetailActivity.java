/*
 * Shows the detail screen for one resource, chosen by its resourceId, as two pager pages: an
 * ExpandPackDetailFragment and a CommentFragment. The pages are tied to a ScrollTabpage tab strip
 * in both directions. Every touch passes through dispatchTouchEvent, which closes the overflow
 * menu on outside taps. It also turns mostly vertical drags into changes of the top bar image's
 * top padding via scrollTopBar, which lets the bar open again only once the current page's content
 * is back at its top. A collected flag, refreshed in onResume for logged-in users, decides whether
 * the menu's collect item calls addFavorite or removeFavorite through the settings service.
 */
package com.duowan.groundhog.mctools.activity.expandPack;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.CommentFragment;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnPageChangeListener so that swiping the pager moves the tab strip's selection.
 */
public class ExpandPackDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerAdapter2 pagerAdapter;
    private CommentFragment mapFragment;
    private ScrollTabpage tabBar;
    /**
     * dispatchMessage itself is overridden, so any message or posted Runnable only sets
     * commentLocked on the comment page, if that page has been built; Runnables are never run.
     */
    public Handler handler;
    /**
     * Filled by PagerAdapter2.getItem under keys 0 and 1, and scrollTopBar casts those entries to
     * their page types, so the keys must match the page positions.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    /**
     * Resolved in onCreate from the long extra, the string extra or saved state, then passed to
     * both pages, the share URL and every favorite request.
     */
    private long resourceId;
    private View topBarImg;
    private View bannerLayout;
    private View shade;
    int scrollThreshold; // 当背景图进入scrollThreshold距离时显示遮罩
    /**
     * Zero means not yet measured; scrollTopBar sets it on first use to the banner height minus
     * 50dp, e.g. a 600px banner with 50dp = 150px gives 450.
     */
    int maxScrollDistance; // topbar滚动的最大距离
    private View menu;
    private View topBarMore;
    /**
     * Mirrors the menu's visibility; changed only by toggleMenu and by the outside-tap branch of
     * dispatchTouchEvent.
     */
    boolean menuShown;
    /**
     * Keeps the fade animation from restarting on every move event once the shade is showing.
     */
    boolean shadeShown;

    /**
     * The server's answer on whether this resource is a favorite; it picks removeFavorite or
     * addFavorite when the collect item is tapped.
     */
    private boolean collected;
    private TextView collectText;
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Lets onCreate recover the id when the restarted intent yields no positive id.
        outState.putLong("resourceId", resourceId);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity_expand_pack);
        final Intent intent = getIntent();
        if (intent != null) {
            // The default of -1 marks a missing long extra so the string form can be tried, e.g.
            // "123" becomes 123; a non-numeric string makes parseLong throw NumberFormatException.
            resourceId = intent.getLongExtra("resourceId", -1);
            if(resourceId < 0){
                String resourceIdStr = intent.getStringExtra("resourceId");
                if(resourceIdStr != null){
                    resourceId = Long.parseLong(resourceIdStr);
                }
            }
        }
        // Saved state is read only when the intent gave nothing above 0, so an id from the intent
        // takes priority.
        if(resourceId < 1 && savedInstanceState != null){
            resourceId = savedInstanceState.getLong("resourceId");
        }
        findViewById(R.id.returnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if(mapFragment!=null){
                    mapFragment.commentLocked = true;
                }
            }
        };
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        pagerAdapter = new PagerAdapter2(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both pages attached once created, so neither is
        // torn down by swiping.
        viewPager.setOffscreenPageLimit(2);
        tabBar = (ScrollTabpage) findViewById(R.id.tab_bar);
        tabBar.setVisibility(View.GONE);
        // Tab taps drive the pager, and onPageSelected drives the tab strip back, keeping the two
        // in step.
        tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage psts, int position) {
                viewPager.setCurrentItem(position);
            }
        });
        tabBar.populateTabs(new String[]{ }, 2);
        tabBar.setVisibility(View.VISIBLE);
        StatisticsUtil.onEvent(this,"map_detail", null);

        topBarImg = findViewById(R.id.top_bar_img);
        bannerLayout = findViewById(R.id.banner_layout);

        scrollThreshold = DisplayUtil.dip2px(this, 20);
        shade = findViewById(R.id.shade);

        menu = findViewById(R.id.menu);
        topBarMore = findViewById(R.id.top_bar_more);
        collectText = (TextView) findViewById(R.id.menu_item_collect);
        topBarMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        findViewById(R.id.menu_item_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                Intent intent = new Intent(ExpandPackDetailActivity.this, MyResourceActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });
        findViewById(R.id.menu_item_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login and the early return skips toggleMenu, so the
                // menu stays open.
                if (!MyApplication.getInstance().isLoggedIn()) {
                    McLauncherUtil.gotoLogin(ExpandPackDetailActivity.this, "", "");
                    return;
                } else {
                    if(collected){
                        removeFavorite();
                    }else{
                        addFavorite();
                    }
                }
                toggleMenu();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favorite state is queried only for logged-in users; coming back from the login screen
        // resumes the activity and refreshes the flag.
        if (MyApplication.getInstance().isLoggedIn()) {
            loadFavoriteState();
        }
    }


    /**
     * getItem builds page 0 with resourceId in its arguments and page 1 as the comment page,
     * recording each one in fragments. Other positions would return null, but getCount keeps
     * positions to 0 and 1.
     */
    class PagerAdapter2 extends FragmentPagerAdapter {

        public PagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            Fragment fragment = null;
            if (arg0 == 0) {
                fragment = new ExpandPackDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("resourceId", resourceId);
                fragment.setArguments(bundle);
                fragments.put(0, fragment);
            } else if (arg0 == 1) {
                mapFragment = new CommentFragment(String.valueOf(resourceId), 2, false);
                // mapFragment is also kept in a field so that selectMapItem and the handler can
                // reach the comment page.
                mapFragment.needPurchase = true;
                fragment = mapFragment;
                fragments.put(1, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Forwards type to the comment page's setCommentMode; it does nothing until page 1 has been
     * built.
     */
    public void selectMapItem(int type) {
        if (mapFragment != null) {
            mapFragment.setCommentMode(type);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden tag layout takes no space in the layout.
     */
    public void setTagLayoutVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.tag_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tag_layout).setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageSelected(int arg0) {
        tabBar.setCurrentItemIndex(arg0);
    }


    /**
     * Fills a ShareEntity with a title formatted from a string resource, the URL from
     * buildShareUrl, the cover image and the brief description; a null resource returns at once.
     */
    public void share(ResourceDetailEntity resourceInfo) {
        if (resourceInfo == null) {
            return;
        }
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setTitle(String.format(getResources().getString(R.string.label_share_expand_package_title), resourceInfo.getTitle()));
        shareEntity.setTagUrl(buildShareUrl(resourceInfo.getId()));
        shareEntity.setImgUrl(resourceInfo.getCoverImage());
        shareEntity.setContent(resourceInfo.getBriefDesc());
    }


    /**
     * The base prefix switches to the test prefix when NetToolUtil.channel equals debugChannel.
     * Ids at or above 10000000000 use the perw path and others the resources path, e.g. 42 gives
     * prefix + "/resources/share/42.html" and 10000000001 gives prefix +
     * "/perw/share/10000000001.html".
     */
    public static String buildShareUrl(long resourceId) {
        String url =Constant.SharePrexUrl;
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            url = Constant.TestSharePrexUrl;
        }
        if (resourceId >= 10000000000L) {
            url += "/perw/share/{id}.html".replace("{id}", resourceId + "");
        } else {
            url += "/resources/share/{id}.html".replace("{id}", resourceId + "");
        }
        return url;
    }

    private VelocityTracker velocityTracker = null;
    /**
     * Holds the previous event's position, not the down position, since each move overwrites it;
     * -1000 in both coordinates marks a reset.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Builds screen coordinates from getLocationOnScreen plus the view size so they compare with
     * getRawX/getRawY, e.g. a 120x100 view at (900,60) gives RectF(900,60,1020,160).
     */
    public static RectF getScreenRect(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float x = event.getRawX();
        final float y = event.getRawY();
        // Touches on the more button skip the outside-tap branch below. Otherwise an open menu
        // would be hidden here and then shown again by the button's own toggleMenu click.
        if (getScreenRect(topBarMore).contains(x, y)) {
            touchDownX = -1000;
            touchDownY = -1000;
            return super.dispatchTouchEvent(event);
        }
        final RectF menuRect = getScreenRect(menu);
        // Any event outside the open menu hides it, but the event is still dispatched, so a tap
        // also reaches the views beneath.
        if (menuShown && !menuRect.contains(x, y)) {
            menu.setVisibility(View.GONE);
            menuShown = false;
            touchDownX = -1000;
            touchDownY = -1000;
            return super.dispatchTouchEvent(event);
        }
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // One tracker is reused across gestures and cleared on each down, so velocities start
            // fresh.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
            velocityTracker.addMovement(event);
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            // After a reset, the first move uses its own point as the origin, giving a delta of 0;
            // without this, y=400 would give distanceY 1400.
            if (touchDownX == -1000 && touchDownY == -1000) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            // Deltas are per event, e.g. y 500 then 480 gives -20 (finger moving up), which
            // scrollTopBar adds straight to the padding.
            int distanceX = (int) (event.getX() - touchDownX);
            int distanceY = (int) (event.getY() - touchDownY);
            touchDownX = event.getX();
            touchDownY = event.getY();
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
                // Units of 1000 make getYVelocity report pixels per second, with positive values
                // meaning downward.
                velocityTracker.computeCurrentVelocity(1000);
            }
            boolean scrolled = false;
            // Only moves that are more vertical than horizontal may move the bar, so sideways
            // pager swipes pass through untouched.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                scrolled = scrollTopBar(distanceY);
            }
            // When the bar moved and the finger moves down faster than 50 px/s, the event is
            // consumed and the pages never see it; otherwise the pages also scroll.
            if (scrolled) {
                if (velocityTracker != null) {
                    if (velocityTracker.getYVelocity() > 50) {
                        return true;
                    }
                }
            }
        } else if (3 == event.getAction()) {
            recycleVelocityTracker();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true only when it changed the padding. The top padding stays between
     * -maxScrollDistance (collapsed) and 0 (expanded), e.g. max 450, padding -100 and delta -30
     * give -130, while padding -440 and delta -30 clamp to -450.
     */
    private boolean scrollTopBar(int distanceY) {
        try {
            // A zero delta or a hidden bar image leaves everything unchanged, so the later
            // branches see only nonzero deltas.
            if (distanceY == 0 || topBarImg.getVisibility() != View.VISIBLE) {
                return false;
            }
            int currentTopYPosition = topBarImg.getPaddingTop();
            if (maxScrollDistance == 0) {
                maxScrollDistance = bannerLayout.getHeight() - DisplayUtil.dip2px(this, 50);
            }
            currentTopYPosition += distanceY;
            if (currentTopYPosition < -maxScrollDistance) {
                currentTopYPosition = -maxScrollDistance;
            } else if (currentTopYPosition > 0) {
                currentTopYPosition = 0;
            }
            if (distanceY < 0) {// 向上滑动，动画
                if (currentTopYPosition != topBarImg.getPaddingTop()) {
                    topBarImg.setPadding(0, currentTopYPosition, 0, 0);
                    return true;
                } else if (currentTopYPosition < (-maxScrollDistance + scrollThreshold) && !shadeShown) {
                    shadeShown = true;
                    shade.setVisibility(View.VISIBLE);
                    final Animation animation = AnimationUtils.loadAnimation(this, R.anim.topbar_faded);
                    shade.startAnimation(animation);
                }
            } else {
                // For a downward drag the bar opens only when the current page's content is at its
                // top, so the content scrolls back first.
                int index = viewPager.getCurrentItem();
                if (index == 0) {
                    ExpandPackDetailFragment fragment = (ExpandPackDetailFragment) fragments.get(0);
                    ScrollView scrollview = fragment.getScrollView();
                    int nextYPos = currentTopYPosition + distanceY;
                    if (nextYPos < -maxScrollDistance) {
                        nextYPos = -maxScrollDistance;
                    } else if (nextYPos > 0) {
                        nextYPos = 0;
                    }
                    if (distanceY < 0) {// 向上滑动
                        if (nextYPos > -maxScrollDistance && nextYPos < 0) {
                            topBarImg.setPadding(0, nextYPos, 0, 0);
                            return true;
                        }
                    } else {
                        // Pulling down on the detail page moves the bar only while its ScrollView
                        // sits at scrollY 0, and hides the shade that the collapse showed.
                        if (scrollview.getScrollY() == 0 && nextYPos != topBarImg.getPaddingTop()) {// ScrollView滚动到顶部才下拉
                            topBarImg.setPadding(0, nextYPos, 0, 0);
                            shadeShown = false;
                            shade.setVisibility(View.GONE);
                            shade.clearAnimation();
                            return true;
                        }
                    }
                } else if (index == 1) {
                    CommentFragment fragment = (CommentFragment) fragments.get(1);
                    ListView commentListView = fragment.getListView();
                    // A comment page without a list view yet leaves the bar where it is.
                    if (commentListView == null) {
                        return false;
                    }
                    View c = commentListView.getChildAt(0); // this is the ListView's first item
                    // The list counts as at its top when the first item is visible and its top
                    // edge is at 0; an empty list has no child, so nothing moves.
                    if (commentListView.getFirstVisiblePosition() == 0 && c != null && c.getTop() == 0) {
                        // Once the bar opens past the threshold band near full collapse, the shade
                        // is hidden again.
                        if (currentTopYPosition > (-maxScrollDistance + scrollThreshold)) {
                            shadeShown = false;
                            shade.setVisibility(View.GONE);
                            shade.clearAnimation();
                        }
                        if (currentTopYPosition != topBarImg.getPaddingTop()) {
                            topBarImg.setPadding(0, currentTopYPosition, 0, 0);
                            return true;
                        }
                    }
                }
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }


        return false;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            // After recycle the reference is nulled, so the next down obtains a new tracker
            // instead of using a released one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * The flag and the visibility change together, keeping menuShown true to what
     * dispatchTouchEvent tests.
     */
    private void toggleMenu() {
        if (menuShown) {
            menuShown = false;
            menu.setVisibility(View.GONE);
        } else {
            menuShown = true;
            menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the request headers, token, SSO user id, resource id and object type code to
     * checkFavorite. Success sets collected to false, failure with code 201 sets it to true, and
     * other failures leave it unchanged.
     */
    private void loadFavoriteState() {
        final Map requestParams = ((MyApplication) getApplicationContext()).getRequestHeaders();
        final String token = ((MyApplication) getApplicationContext()).getToken();
        final long userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        ServiceRegistry.getSettings().checkFavorite(requestParams, token, userId,
                String.valueOf(resourceId), "" + McResourceBaseObjectTypeEnums.resource.getCode(),
                new ValueCallback2<JSONObject>() {

                    // isCancelled reports whether the activity is finishing; each handler also
                    // checks isFinishing before touching views.
                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(JSONObject result) {
                        if (isFinishing()) {
                            return;
                        }
                        collectText.setText("");
                        collected = false;
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (isFinishing()) {
                            return;
                        }
                        if (errorCode == 201) {
                            collected = true;
                            collectText.setText("");
                        }
                    }
                });
    }

    /**
     * Unlike removeFavorite, it also sends the ExpandPackage type code. Success shows a toast and
     * sets collected; a failure shows the server's message and leaves the flag unchanged.
     */
    private void addFavorite() {
        final Map requestParams = ((MyApplication) getApplicationContext()).getRequestHeaders();
        final String token = ((MyApplication) getApplicationContext()).getToken();
        final long userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        ServiceRegistry.getSettings().submitFavorite(requestParams, token, userId,
                String.valueOf(resourceId), "" + McResourceBaseObjectTypeEnums.resource.getCode(),
                String.valueOf(McResourceBaseTypeEnums.ExpandPackage.getCode()), new ValueCallback2<JSONObject>() {

                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(JSONObject result) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.favorite_success_toast));
                        collectText.setText("");
                        collected = true;
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(getApplicationContext(), message);
                    }
                });
    }
    /**
     * Same request data as loadFavoriteState, sent to cancelFavorite; success shows a toast and
     * clears collected, and a failure shows the server's message.
     */
    private void removeFavorite() {
        final Map requestParams = ((MyApplication) getApplicationContext()).getRequestHeaders();
        final String token = ((MyApplication) getApplicationContext()).getToken();
        final long userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        ServiceRegistry.getSettings().cancelFavorite(requestParams, token, userId,
                String.valueOf(resourceId), "" + McResourceBaseObjectTypeEnums.resource.getCode(), new ValueCallback2<JSONObject>() {

                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(JSONObject result) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.favorite_cancel_success_toast));
                        collectText.setText("");
                        collected = false;
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(getApplicationContext(), message);
                    }
                });
    }
}
