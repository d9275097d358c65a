/*
 * Base activity that replaces the support action bar with a custom inflated title bar and gives
 * subclasses methods to show and wire its optional controls, plus a loading overlay and a network
 * check. onCreate inflates the bar and caches its child views, so the other methods depend on it
 * having run first. Most setters reveal a hidden control only when given a non-null listener, and
 * they also store that listener in the shared clickListener field. Pause and resume are forwarded
 * to MobclickAgent, and a flag set by setFinishOnBack lets the back key finish the activity
 * directly.
 */
package com.duowan.groundhog.mctools.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.ResourceSwitcher;
import com.duowan.groundhog.mctools.activity.base.permission.BasePermissionActivity;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActionBarActivity extends BasePermissionActivity {
    protected View actionBarView;
    ActionBar actionBar;
    TextView titleView;
    private TextView titleBlowView;
    View reflashView;
    View loadingView;
    ImageView loadingImage;
    /**
     * Holds whichever listener was most recently passed to any setter that assigns it. Each setter
     * also attaches its listener to its own view, so overwriting this field does not unhook
     * earlier listeners.
     */
    View.OnClickListener clickListener;
    Button rightIconButton;
    LinearLayout rightIconContainer;
    /**
     * When true, onKeyDown finishes the activity on the back key instead of passing the key on.
     */
    boolean finishOnBack;
    /**
     * Tracks the title arrow's state and starts collapsed (false). The click handler from
     * setArrowListener and collapseArrow both read and change it.
     */
    boolean arrowExpanded;
    ImageView actionbarArrow;
    View titleLayout;
    View videoLayout;
    View menuLayout;
    private LinearLayout rightButtonsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the theme provides a support action bar, because the result is dereferenced on
        // the next line.
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_btn_style));
        actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_title, null);
        titleView = (TextView) actionBarView.findViewById(R.id.title);
        reflashView = actionBarView.findViewById(R.id.reflash);
        rightIconButton = (Button) actionBarView.findViewById(R.id.right_icon);
        rightIconContainer = (LinearLayout) actionBarView.findViewById(R.id.right_icon_linearlayout);
        actionbarArrow = (ImageView) actionBarView.findViewById(R.id.actionbar_arrow);
        titleLayout = actionBarView.findViewById(R.id.actionbar_title_layout);
        videoLayout = actionBarView.findViewById(R.id.video_layout);
        rightButtonsContainer = (LinearLayout) actionBarView.findViewById(R.id.right_buttons_container);
        // Full-size, centred params let the custom view span the whole bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        // The back control finishes the activity by default, and setBackListener can replace this
        // handler later.
        actionBarView.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActionBarActivity.this.finish();
            }
        });
        actionBar.setCustomView(actionBarView, params);
        // These four flags hide the default home, up and title elements, so only the custom view
        // is shown.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        reportLayout = actionBarView.findViewById(R.id.report_layout);
        favoriteLayout = actionBarView.findViewById(R.id.favorite_layout);
        commentLayout = actionBarView.findViewById(R.id.comment_layout);
        msgView = actionBarView.findViewById(R.id.msg);
        settingsLayout = actionBarView.findViewById(R.id.settings_layout);
        titleBlowView = (TextView) actionBarView.findViewById(R.id.title_blow);
        menuLayout = actionBarView.findViewById(R.id.menu_layout);

        // Notifies the push agent that the app started; this runs on each creation of this
        // activity.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    public void show2() {
        actionBar.show();
    }

    public void setBackListener(OnClickListener listener) {
        actionBarView.findViewById(R.id.back).setOnClickListener(listener);
    }

    private View reportLayout;
    private View favoriteLayout;
    private View commentLayout;
    private View settingsLayout;

    /**
     * A null listener returns early, leaving the arrow in its layout state and the title without a
     * click handler. Otherwise each title tap flips arrowExpanded, swaps the arrow icon and calls
     * onExpand or onCollapse. Only the expand path logs a statistics event.
     */
    public void setArrowListener(final ResourceSwitcher.OnToggleListener toggleListener) {
        if (toggleListener == null) {
            return;
        }
        actionbarArrow.setVisibility(View.VISIBLE);
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrowExpanded) {
                    arrowExpanded = false;
                    actionbarArrow.setImageResource(R.drawable.res_top_arrow_down);
                    toggleListener.onCollapse();
                } else {
                    arrowExpanded = true;
                    actionbarArrow.setImageResource(R.drawable.res_top_arrow_up);
                    toggleListener.onExpand();
                    StatisticsUtil.onEvent(BaseActionBarActivity.this, "resources_switch_click", null);
                }
            }
        });

    }

    /**
     * Resets the flag and icon to collapsed without calling the toggle listener's onCollapse, and
     * does nothing when already collapsed.
     */
    public void collapseArrow() {
        if (arrowExpanded) {
            arrowExpanded = false;
            actionbarArrow.setImageResource(R.drawable.res_top_arrow_down);
        }
    }

    public void hide() {
        actionBar.hide();
    }

    // index is counted from the rightmost child of the container
    public void setRightIconAt(int index, int drawableId, OnClickListener listener) {
        rightIconContainer.setVisibility(View.VISIBLE);
        int length = rightIconContainer.getChildCount();
        // Example: with three children, index 0 targets child 2 and index 2 targets child 0. Index
        // 3 or more changes no child, but the container has already been made visible above.
        if (index < length) {
            View v = rightIconContainer.getChildAt(length - 1 - index);
            v.setVisibility(View.VISIBLE);
            v.setBackgroundResource(drawableId);
            v.setOnClickListener(listener);
        }
    }

    /**
     * The listener is attached to the container rather than to rightIconButton itself.
     */
    public void setRightIcon(OnClickListener listener) {
        rightIconButton.setVisibility(View.VISIBLE);
        rightIconContainer.setVisibility(View.VISIBLE);
        rightIconContainer.setOnClickListener(listener);
    }

    public void setRightIconBackground(int drawableId) {
        rightIconButton.setBackgroundResource(drawableId);
    }

    public void hideRightIcon() {
        rightIconContainer.setVisibility(View.GONE);
        rightIconButton.setVisibility(View.GONE);
    }

    public void hideReflashPoint() {
        View reflashPointView = findViewById(R.id.reflash_point);
        reflashPointView.setVisibility(View.GONE);
    }

    /**
     * A null listener changes nothing. A null or empty label keeps whatever text the layout
     * already holds.
     */
    public void setReflashButton(String str, OnClickListener listener) {
        clickListener = listener;
        if (clickListener != null) {
            TextView textView = (TextView) reflashView.findViewById(R.id.reflash_text);
            if (textView != null) {
                if (str != null && str.length() > 0)
                    textView.setText(str);
            }
            reflashView.setVisibility(View.VISIBLE);
            reflashView.setOnClickListener(clickListener);
        }
    }

    public void addRightButton(int res, OnClickListener listener) {
        addRightImageButton(res, 0, listener);
    }

    /**
     * Each call appends a new 30dp square image, with 5dp margins on both sides, to the end of
     * rightButtonsContainer. Size and margins are converted from dp, while padding is applied as
     * given, in pixels. FIT_XY stretches the image to fill the padded area.
     */
    public void addRightImageButton(int res, int padding, OnClickListener listener) {
        final ImageView button = new ImageView(this);
        int margin = DisplayUtil.dip2px(this, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 30), DisplayUtil.dip2px(this, 30));
        params.rightMargin = margin;
        params.leftMargin = margin;
        params.gravity = Gravity.CENTER_VERTICAL;
        button.setLayoutParams(params);
        button.setPadding(padding, padding, padding, padding);
        button.setImageResource(res);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setOnClickListener(listener);
        rightButtonsContainer.addView(button);
    }

    /**
     * As with the settings, favorite, video, comment and reload setters, a null listener leaves
     * the control hidden and untouched.
     */
    public void setReportListener(OnClickListener listener) {
        clickListener = listener;
        if (clickListener != null) {
            reportLayout.setVisibility(View.VISIBLE);
            reportLayout.setOnClickListener(clickListener);
        }
    }

    public void setFavoriteListener(OnClickListener listener) {
        clickListener = listener;
        if (clickListener != null) {
            favoriteLayout.setVisibility(View.VISIBLE);
            favoriteLayout.setOnClickListener(clickListener);
        }
    }

    public void hideFavorite() {
        favoriteLayout.setVisibility(View.GONE);
    }

    public void setVideoListener(OnClickListener listener) {
        clickListener = listener;
        if (clickListener != null) {
            videoLayout.setVisibility(View.VISIBLE);
            videoLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * Uses the same label rule as setReflashButton: a null or empty label leaves the existing
     * text.
     */
    public void setCommentButton(String str, OnClickListener listener) {
        clickListener = listener;
        if (clickListener != null) {
            TextView textView = (TextView) commentLayout.findViewById(R.id.comment_text);
            if (textView != null) {
                if (str != null && str.length() > 0)
                    textView.setText(str);
            }
            commentLayout.setVisibility(View.VISIBLE);
            commentLayout.setOnClickListener(clickListener);
        }
    }

    private View msgView;

    public void hideMsg() {
        msgView.setVisibility(View.GONE);
    }

    public void showMsgPoint() {
        actionBarView.findViewById(R.id.msg_point).setVisibility(View.VISIBLE);
    }

    public void hideMsgPoint() {
        actionBarView.findViewById(R.id.msg_point).setVisibility(View.GONE);
    }

    /**
     * Unlike most setters here, the link and chat-user controls are shown even for a null
     * listener, and the label is set unconditionally.
     */
    public void setLinkButton(OnClickListener listener, String str) {
        clickListener = listener;
        View linkButton = actionBarView.findViewById(R.id.link_layout);
        TextView textView = (TextView) actionBarView.findViewById(R.id.bt_text);
        textView.setText(str);
        linkButton.setVisibility(View.VISIBLE);
        linkButton.setOnClickListener(clickListener);
    }

    public void setChatUserListener(OnClickListener listener) {
        clickListener = listener;
        View link_layout = actionBarView.findViewById(R.id.chat_user_layout);
        link_layout.setVisibility(View.VISIBLE);
        link_layout.setOnClickListener(clickListener);
    }

    public void setSettingsListener(OnClickListener listener) {
        clickListener = listener;
        if (clickListener != null) {
            settingsLayout.setVisibility(View.VISIBLE);
            settingsLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * Only the custom titleView displays the text, because onCreate turned off the default title
     * display; the default title is cleared anyway.
     */
    public void setTitleText(String title) {
        actionBar.setTitle("");
        titleView.setText(title);
    }

    /**
     * Unlike the other listener setters, this one leaves clickListener untouched.
     */
    public void setMenuListener(OnClickListener listener) {
        if (listener != null) {
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.setOnClickListener(listener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not also run.
        if (finishOnBack && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home/up item finishes the activity, and other items fall through to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    protected void onPause() {
        super.onPause();
        // Reports the pause to MobclickAgent, matching the resume reported in onResume.
        MobclickAgent.onPause(this);

    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }

    /**
     * The overlay is looked up in the activity's content, not in the action bar, and is cached
     * once found. If the layout has no loading view, the lookup repeats on each call and nothing
     * is shown. Any exception is printed and swallowed.
     */
    public void showLoading() {
        try {
            if (loadingView == null) {
                loadingView = findViewById(R.id.loading);
                loadingImage = (ImageView) findViewById(R.id.img);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                // A fresh animation is loaded on each call, and the linear interpolator keeps its
                // rate constant instead of easing.
                Animation loadingAnimation = AnimationUtils.loadAnimation(BaseActionBarActivity.this, R.anim.round_loading);
                LinearInterpolator lin = new LinearInterpolator();
                loadingAnimation.setInterpolator(lin);
                loadingImage.startAnimation(loadingAnimation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns false until showLoading has found the overlay, then reflects the overlay's current
     * visibility.
     */
    public boolean isLoading() {
        if (loadingView == null) {
            return false;
        }
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing before showLoading has found the overlay.
     */
    public void hideLoading() {
        try {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingImage.clearAnimation();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns true when NetToolUtil reports a network as available. Otherwise it shows the no_wifi
     * toast and returns false, so callers can stop early.
     */
    protected boolean checkWifi() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, R.string.no_wifi);
            return false;
        }
        return true;
    }

}
