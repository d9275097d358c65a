/*
 * Shows a user's level: name, avatar, current and next level icons, and score against the next
 * level's score. A progress bar shows that ratio with a marker above it. onCreate sets the title,
 * fills placeholder texts in initViews, then loadGradeInfo fetches details from the account
 * service when a network is available, showing the loading view until the callback. The seek bar's
 * progress is a percentage of the next level's score, and each progress change moves progressFlag
 * so it sits centred above that point.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.loginentity.UserGradeDetailResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

/**
 * 我的等级
 */
public class MyGradeActivity extends BaseActionBarActivity {
    private LinearLayout connectView;
    private TextView connectDesc;
    private Context context;
    private ImageView headIcon;
    private ImageView currentGradeIcon;
    private ImageView nextGradeIcon;
    private TextView usernameText;
    private SeekBar gradeSeekBar;
    private ImageView progressFlag;
    private TextView upgradeText;
    private TextView upgradeInfo;
    /**
     * Set to -1 when the extra is absent, and loadGradeInfo then asks for the signed-in user's
     * grade.
     */
    private long userId;

    private View loadingView;
    private ImageView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_mine_grade_info);
        userId = getIntent().getLongExtra("userId", -1);
        if(userId == MyApplication.getInstance().getSsoUserId()) {
            setTitleText("我的等级");
        } else {
            String userName = getIntent().getStringExtra("userName");
            // Another user without a name gets a generic title.
            if(!TextUtil.isEmpty(userName)) {
                setTitleText(String.format("%s的等级", userName));
            } else {
                setTitleText("TA的等级");
            }
        }

        initViews();
        loadGradeInfo();
    }

    private void initViews() {
        connectView = (LinearLayout) this.findViewById(R.id.connect_view);
        connectDesc = (TextView) this.findViewById(R.id.connnet_desc);
        // The null check allows a layout without that text view.
        if (connectDesc != null) {
            connectDesc.setText(context.getResources().getString(R.string.no_wifi_map));
        }

        headIcon = (ImageView) findViewById(R.id.head_icon);
        currentGradeIcon = (ImageView) findViewById(R.id.current_grade);
        nextGradeIcon = (ImageView) findViewById(R.id.next_grade);
        usernameText = (TextView) findViewById(R.id.username_tv);
        TextView gradeTips1 = (TextView) findViewById(R.id.grade_tips1);
        gradeTips1.setText(Html.fromHtml("<font color=\"#a08161\">当天登录：</font><font color=\"#e99e29\">10经验值</font>"));
        TextView gradeTips2 = (TextView) findViewById(R.id.grade_tips2);
        gradeTips2.setText(Html.fromHtml("<font color=\"#a08161\">按注册时长计算，</font><font color=\"#e99e29\">每个月折合30经验值</font>"));

        upgradeText = (TextView) findViewById(R.id.upgrade_tv);
        upgradeInfo = (TextView) findViewById(R.id.upgrade_info);
        //默认数据
        upgradeText.setText(Html.fromHtml(String.format("<font color=\"#80c269\">%s/</font><font color=\"#e99e29\">%s</font>", "100", "5000")));
        upgradeInfo.setText("差50000经验值升级到Lv9");

        progressFlag = (ImageView) findViewById(R.id.progress_flag);
        gradeSeekBar = (SeekBar) findViewById(R.id.grade_seekbar);
        gradeSeekBar.setEnabled(true);
        gradeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked example: bar left 20, width 400, progress 25 and flag width 30 give
                // leftMargin 20 + 25*400/100 - 15 = 105. That centres the flag over the 25% point,
                // assuming the bar's max is 100.
                int progre = gradeSeekBar.getProgress();
                float seekWidth = gradeSeekBar.getWidth();
                float seekLeft = gradeSeekBar.getLeft();
                // Places the flag its own height plus 6 pixels above the bar's top.
                float seekTop = gradeSeekBar.getTop() - progressFlag.getHeight() - 6;
                // The cast requires progressFlag to be a child of a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressFlag.getLayoutParams();
                params.leftMargin = (int) (seekLeft + progre * seekWidth / 100 - progressFlag.getWidth() / 2);
                params.topMargin = (int) (seekTop);
                progressFlag.setLayoutParams(params);
                progressFlag.invalidate();

            }
        });
    }

    private void loadGradeInfo() {
        if (NetToolUtil.isNetworkAvailable(MyGradeActivity.this)) {
            connectView.setVisibility(View.GONE);
            showLoading();
            // Any userId of 0 or less, including the -1 default, is replaced by the signed-in
            // user's id.
            long id = userId > 0 ? userId: ((MyApplication)getApplication()).getSsoUserId();
            ServiceRegistry.getAccountService().fetchGradeDetail(id,new ValueCallback2<ApiResponse<UserGradeDetailResult>>() {
                @Override
                public void onSuccess2(ApiResponse<UserGradeDetailResult> response) {
                    // Results that arrive after the activity begins finishing are dropped without
                    // touching any views.
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    UserGradeDetailResult userGradeDetailResult = response.getResult();
                    // The result, user and gradeScore must all be present. Otherwise only the
                    // loading view is hidden and the placeholders remain.
                    if (response != null && response.isSuccess() &&
                            userGradeDetailResult != null && userGradeDetailResult.user != null && userGradeDetailResult.user.gradeScore != null) {
                        //显示用户信息,头像，用户名，当前经验值，下个等级icon，当前等级icon（动态设置），下个等级经验值，动态设置进度条进度
                        usernameText.setText(userGradeDetailResult.user.nickName);

                        if (!StringUtil.isEmpty(userGradeDetailResult.user.avatarUrl)) {
                            ImageLoader.displayAvatar(context, userGradeDetailResult.user.avatarUrl, headIcon);
                        }

                        upgradeText.setText(Html.fromHtml(String.format("<font color=\"#80c269\">%d/</font><font color=\"#e99e29\">%d</font>", userGradeDetailResult.user.gradeScore.score, userGradeDetailResult.nextGradeScore)));
                        // Worked example: score 1200 and next level score 5000 give diff 3800,
                        // shown as the experience still needed for the next level.
                        long diff = userGradeDetailResult.nextGradeScore - userGradeDetailResult.user.gradeScore.score;
                        upgradeInfo.setText(String.format("差%d经验值升级到Lv%d", diff, userGradeDetailResult.nextGrade));

                        //进度（当前经验/下一级别经验）
                        if (userGradeDetailResult.nextGradeScore != 0) {
                            // The zero check avoids dividing by zero. Score 1200 of 5000 gives
                            // 1200*100/5000 = 24, and setProgress then moves the flag through the
                            // listener above.
                            gradeSeekBar.setProgress((int) (float) (userGradeDetailResult.user.gradeScore.score * 100 / userGradeDetailResult.nextGradeScore));
                        }

                        if (!StringUtil.isEmpty(userGradeDetailResult.nextGradeIcon)) {
                            ImageLoader.displayImage(context, userGradeDetailResult.nextGradeIcon, nextGradeIcon);
                        }

                        if (!StringUtil.isEmpty(userGradeDetailResult.user.gradeScore.icon)) {
                            ImageLoader.displayImage(context, userGradeDetailResult.user.gradeScore.icon, currentGradeIcon);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    // The error text from the callback is shown unchanged.
                    ToastUtil.showToast(context, error);
                }

                @Override
                public boolean isCancelled() {
                    // Reports cancellation once the activity is finishing.
                    return isFinishing();
                }
            });
        } else {
            //无网络提示
            connectView.setVisibility(View.VISIBLE);
            hideLoading();
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }

    @Override
    public void showLoading() {
        // The loading views are looked up once and reused. If the layout has no loading view, this
        // does nothing.
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView) findViewById(R.id.img);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            Animation mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            // A linear interpolator keeps the loading animation at constant speed.
            mLoadingAnimation.setInterpolator(lin);
            loadingImage.startAnimation(mLoadingAnimation);
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing if showLoading never found the loading view.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }
}
