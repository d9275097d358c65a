/*
 * Shows one seed resource as two ViewPager pages, a detail page and a comment page, with a tab bar
 * kept in sync in both directions. It also offers a share button and a favorite toggle. The
 * resource ID comes from the "detailId" extra, or failing that from the "resourceId" query
 * parameter of the launching URI, and both pages and all favorite requests use it. Favorite state
 * lives in the favorited flag and the favorite icon. onResume re-checks it with the server, and a
 * tap on the favorite layout sends either a cancel or an add based on that flag, or sends a
 * logged-out user to login. Sharing works only once setShareEntity has supplied an entity, and
 * refreshMap passes a user ID on to the comment page once it exists.
 */
package com.duowan.groundhog.mctools.activity.seed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.map.CommentFragment;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class SeedDetailActivity extends BaseActionBarActivity implements OnPageChangeListener {
    private ViewPager          viewPager;

    private DetailPagerAdapter pagerAdapter;
    private String detailId;

    private ImageView          favoriteView;
    private Context               context;
    private InputMethodManager inputMethodManager;

    /**
     * Whether this resource counts as favorited, as last set by checkFavorite or by a successful
     * add or cancel. A favorite tap uses it to decide which request to send.
     */
    private boolean                favorited;

    /**
     * Null until setShareEntity is called. While it is null, the share icon does nothing.
     */
    ShareEntity shareEntity;

    private ScrollTabpage   tabBar;
    /**
     * The comment page instance, kept so refreshMap can reach it. It is null until the pager has
     * created page 1.
     */
    private CommentFragment mapFragment;
    private final String tag ="SeedDetailActivity";

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a touch the activity itself receives, hides the soft keyboard, but only if some view
        // has focus and that view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fragment_map);
        context = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        favoriteView = (ImageView) findViewById(R.id.favorite_view);
        setFavoriteListener(favoriteClickListener);
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager);

        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // A limit of 2 with only two pages keeps both fragments alive, so swiping does not tear
        // down the comment page.
        viewPager.setOffscreenPageLimit(2);
        // detailId is assigned after setAdapter. This works because the pager creates its
        // fragments later, at layout time, so getItem already sees the value.
        detailId = getIntent().getStringExtra("detailId");
        // Falls back to the launching URI when the activity was opened through a link rather than
        // with the extra.
        if(StringUtil.isEmpty(detailId)){
            Uri uri = getIntent().getData();
            if(uri != null){
                detailId = uri.getQueryParameter("resourceId");
            }
        }
        setTitleText("");
        setRightIconBackground(R.drawable.share_icon);
        setRightIcon(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getShareEntity() != null) {
                    Intent intent2Share = new Intent(SeedDetailActivity.this, SharePlaformActivity.class);
                    intent2Share.putExtra("ShareEntity", getShareEntity());
                    startActivity(intent2Share);
                }
            }
        });

        tabBar = (ScrollTabpage) this.findViewById(R.id.tab_bar);
        tabBar.setVisibility(View.GONE);
        // Selecting a tab moves the pager. onPageSelected does the reverse, moving the tab bar
        // when the pager changes page.
        tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage tabbar, int position) {
                viewPager.setCurrentItem(position);

            }
        });


        // Two tab titles that correspond, in order, to pages 0 and 1 of DetailPagerAdapter.
        String[] plan_tabs = new String[]{"详情介绍", "玩家评论"};
        tabBar.populateTabs(plan_tabs, 2);
        tabBar.setVisibility(View.VISIBLE);
        StatisticsUtil.onEvent(context,"seed_detail",(String)null);

    }


    public void setTagLayoutVisible(boolean visible){
        if(visible){
            findViewById(R.id.tag_layout).setVisibility(View.VISIBLE);;
        }else{
            findViewById(R.id.tag_layout).setVisibility(View.GONE);;
        }
    }

    OnClickListener favoriteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only clicks from favorite_layout act. Any other view sharing this listener is
            // ignored.
            if (id == R.id.favorite_layout) {
                if (((MyApplication) context.getApplicationContext()).isLoggedIn()) {
                    if (favorited) {
                        cancelFavorite(detailId, String.valueOf(McResourceBaseObjectTypeEnums.resource.getCode()));
                    } else {
                        addFavorite(detailId, String.valueOf(McResourceBaseObjectTypeEnums.resource.getCode()));
                    }
                } else {
                    showLoginTips();
                }
            }
        }
    };

    /**
     * Reverses the usual meaning: success sets the icon and flag to not favorited, and only
     * failure code 201 sets them to favorited. Any other failure leaves both as they were. As in
     * the other favorite calls, the callback reports itself cancelled once the activity is
     * finishing.
     */
    private void checkFavorite(String detailId, String objectType) {

        Map<String, String> appSpecParamMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        ServiceRegistry.getSettings().checkFavorite(appSpecParamMap, token, userId, detailId, objectType,
                new ValueCallback2<JSONObject>() {

                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(JSONObject result) {
                        favoriteView.setImageResource(R.drawable.ic_fav);
                        favorited = false;

                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                        if (errCode == 201) {
                            favorited = true;

                            favoriteView.setImageResource(R.drawable.ic_fav_press);
                        }
                    }
                });
    }

    /**
     * On success, shows a toast and resets the icon and flag to not favorited. On failure, shows
     * the server's message and leaves the state unchanged.
     */
    private void cancelFavorite(String detailId, String objectType) {

        Map<String, String> appSpecParamMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        ServiceRegistry.getSettings().cancelFavorite(appSpecParamMap, token, userId, detailId, objectType, new ValueCallback2<JSONObject>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(JSONObject result) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.favorite_cancel_success_toast));
                favoriteView.setImageResource(R.drawable.ic_fav);
                favorited = false;

            }

            @Override
            public void onFailure(int errCode, String errMessage) {

                ToastUtil.showToast(context, errMessage);
            }

        });
    }


    /**
     * Besides the object type, this also sends the seed base-type code. On success it shows a
     * toast and sets the icon and flag to favorited. On failure it only shows the server's
     * message.
     */
    private void addFavorite(String detailId, String objectType) {

        Map<String, String> appSpecParamMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getSettings().submitFavorite(appSpecParamMap, token, userId, detailId, objectType,String.valueOf(McResourceBaseTypeEnums.Seed.getCode()), new ValueCallback2<JSONObject>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(JSONObject result) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.favorite_success_toast));
                favoriteView.setImageResource(R.drawable.ic_fav_press);
                favorited = true;
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                ToastUtil.showToast(context, errMessage);
            }
        });
    }


    /**
     * Page 0 is the seed detail fragment and page 1 is the comment fragment. Any other position
     * would yield null, but getCount limits the pager to these two.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public Fragment getItem(int position) {
            BaseLoadingFragment fg = null;
            if (position == 0) {
                fg = new SeedDetailFragment(detailId);
            }else if(position == 1){
                // The created comment page is also stored in mapFragment for refreshMap.
                mapFragment = new CommentFragment(detailId,2,false);
                fg = mapFragment;
            }

            return fg;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void showLoginTips() {
        McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips),"资源详情页");
    }


    /**
     * Does nothing until the pager has created the comment page.
     */
    public void refreshMap(long id) {

        if (mapFragment != null) {
            mapFragment.setUserId(id);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the icon reflects favorite changes made while the activity was
        // in the background, for example after returning from login.
        checkFavorite(detailId,String.valueOf(McResourceBaseObjectTypeEnums.resource.getCode()));
    }

    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    public void setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    /**
     * Keeps the tab bar on the page the user swiped to.
     */
    @Override
    public void onPageSelected(int position) {
        tabBar.setCurrentItemIndex(position);
    }

}
