/*
 * Shows the weekly lucky-draw status: sign days this week, time left in the week, server tips and
 * a five-step progress row whose fifth step is a gift. initViews binds the views in
 * onActivityCreated. loadLuckyResult fetches a SignLuckyResult on each onResume and on refresh(),
 * and renderLuckyInfo draws it into those views. The draw button appears only when the result
 * allows a draw, and it opens LuckyRollActivity.
 */
package com.duowan.groundhog.mctools.activity.signin;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.sign.SignLuckyResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.Calendar;

/**
 * 显示幸运抽奖页面
 */
public class SignLuckyFragment extends BaseLoadingFragment {
    SignLuckyResult luckyResult;
    TextView signNumWeekText;
    TextView leftTimeText;
    TextView weeklyBriefText;
    TextView rulyText;
    View iconSigned;
    View dustView;
    View luckyRollButton;
    /**
     * Four day cells plus the gift cell; suffixViews[i] is the connector after cell i and
     * prefixViews[i] the connector before cell i+1.
     */
    View[] dayViews = new View[5];
    View[] suffixViews = new View[4];
    View[] prefixViews = new View[4];
    boolean loaded = true;
    SigninActivity activity;

    public SignLuckyFragment() {

    }

    public SignLuckyFragment(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signin, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLuckyResult();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            loaded = false;
            loadLuckyResult();
        }
    }


    private void initViews() {
        leftTimeText = (TextView) getView().findViewById(R.id.left_time);
        signNumWeekText = (TextView) getView().findViewById(R.id.sign_num_week);
        weeklyBriefText = (TextView) getView().findViewById(R.id.weekly_luckyroll_brief);
        rulyText = (TextView) getView().findViewById(R.id.signin_luckyroll_ruly);
        iconSigned = getView().findViewById(R.id.icon_signed);
        // An isSigned argument shows the signed icon from the start; showSignedIcon can show it
        // later.
        if(getArguments() != null && getArguments().getBoolean("isSigned")){
            iconSigned.setVisibility(View.VISIBLE);
        }
        dayViews[0] = getView().findViewById(R.id.signin_day1);
        dayViews[1] = getView().findViewById(R.id.signin_day2);
        dayViews[2] = getView().findViewById(R.id.signin_day3);
        dayViews[3] = getView().findViewById(R.id.signin_day4);
        dayViews[4] = getView().findViewById(R.id.signin_day5_gift);
        dustView = getView().findViewById(R.id.signin_day5_gift_dust);

        suffixViews[0] = getView().findViewById(R.id.signin_day1_suffix_view);
        suffixViews[1] = getView().findViewById(R.id.signin_day2_suffix_view);
        suffixViews[2] = getView().findViewById(R.id.signin_day3_suffix_view);
        suffixViews[3] = getView().findViewById(R.id.signin_day4_suffix_view);

        prefixViews[0] = getView().findViewById(R.id.signin_day2_prefix_view);
        prefixViews[1] = getView().findViewById(R.id.signin_day3_prefix_view);
        prefixViews[2] = getView().findViewById(R.id.signin_day4_prefix_view);
        prefixViews[3] = getView().findViewById(R.id.signin_day5_prefix_view);
        luckyRollButton=getView().findViewById(R.id.luckroll_btn);

    }

    public void showSignedIcon() {
        // Ignored when detached or before initViews has bound the icon.
        if (!isAdded()) {
            return;
        }
        if (iconSigned != null) {
            iconSigned.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 格式化剩余时间
     */
    private String formatRemaining(long time) {
        // Non-positive times give an empty string.
        if (time < 1) {
            return "";
        }
        Calendar curr = Calendar.getInstance();
        curr.setTimeInMillis(time);
        // Maps the week so Monday is 1 and Sunday is 7. Days left are 7 minus that, hours are 23
        // minus the hour and minutes are 60 minus the minute, and each zero part is left out. E.g.
        // Wednesday at 14:30 gives weekDay 3, then 4 days, 9 hours and 30 minutes.
        int weekDay = curr.get(Calendar.DAY_OF_WEEK);
        if (weekDay == Calendar.SUNDAY) {
            weekDay = 7;
        } else {
            weekDay -= 1;
        }
        StringBuilder sb = new StringBuilder();
        int remain = 7 - weekDay;
        if (remain > 0) {
            sb.append(remain);
            sb.append("天");
        }
        remain = 24 - curr.get(Calendar.HOUR_OF_DAY) - 1;
        if (remain > 0) {
            sb.append(remain);
            sb.append("小时");
        }
        remain = 60 - curr.get(Calendar.MINUTE);
        if (remain > 0) {
            sb.append(remain);
            sb.append("分");
        }
        return sb.toString();
    }

    private void renderLuckyInfo() {
        // Needs the views from initViews and a loaded result.
        if (!isAdded() || luckyResult == null) {
            return;
        }

        // Any exception while formatting the remaining time is printed, and the rest still
        // renders.
        try {
            leftTimeText.setText(Html.fromHtml(String.format("距离本周抽奖结束还有<font color=\"#df651c\">%s</font>", formatRemaining(luckyResult.currentTime))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        signNumWeekText.setText(Html.fromHtml(String.format("本周签到<font color=\"#80c269\">%d</font>天", luckyResult.weekSignDays)));
        weeklyBriefText.setText(luckyResult.tips1);

        McLauncherUtil.setHtmlText(rulyText, luckyResult.tips2);

        // Reset first so that a render without the fifth step hides the dust; the button text is
        // likewise reset before tipsBtn may replace it.
        dustView.setVisibility(View.GONE);

        ((Button)luckyRollButton).setText("立即抽奖");
        // Marks the first weekSignDays steps, at most five. E.g. 3 days colors cells 0-2 with
        // their suffix connectors, plus prefixViews 0-1 leading into cells 1 and 2. The fifth step
        // shows the gift image, with the dust overlay when signFlag is 0.
        for (int i = 0; i < luckyResult.weekSignDays && i < dayViews.length; i++) {
            dayViews[i].setBackgroundResource(R.drawable.icon_signed_day);
            if (i < 4) {
                dayViews[i].setBackgroundResource(R.drawable.icon_signed_day);
                ((TextView) dayViews[i]).setTextColor(0xff80c269);
                suffixViews[i].setBackgroundResource(R.drawable.singin_progress_white);
            } else {
                ((ImageView)dayViews[4]).setImageResource(R.drawable.singin_gift);
                if (luckyResult.signFlag == 0) {
                    dustView.setVisibility(View.VISIBLE);
                }
            }
            if (i > 0) {
                prefixViews[i - 1].setBackgroundResource(R.drawable.singin_progress_white);
            }
        }

        // Cells from weekSignDays up to 3 get the unsigned background, which clears marks from an
        // earlier render; the gift cell is not touched here.
        for (int i = luckyResult.weekSignDays; i < 4; i++) {
            dayViews[i].setBackgroundResource(R.drawable.icon_unsigned_day);
        }

        // Shown when firstFlag is positive, or when enough days are signed and signFlag is 1;
        // otherwise hidden.
        if (luckyResult.firstFlag > 0
                || (luckyResult.weekSignDays >= luckyResult.needSignDays && luckyResult.signFlag == 1)) {
            luckyRollButton.setVisibility(View.VISIBLE);
            luckyRollButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent(getActivity(), "signin_lucky_roll_btn", null);
                    LuckyRollActivity.start(getActivity());
                }
            });
            if(!TextUtils.isEmpty(luckyResult.tipsBtn)){
                ((Button)luckyRollButton).setText(luckyResult.tipsBtn);
            }
        }else{
            luckyRollButton.setVisibility(View.GONE);
        }
    }

    /**
     * 加载幸运抽奖相关信息
     */
    private void loadLuckyResult() {
        // Only a successful reply with a result replaces luckyResult and renders it. A failure
        // shows a toast with the message, or a default connection-failure text.
        ServiceRegistry.getAccountService().fetchSignLucky(new ValueCallback2<ApiResponse<SignLuckyResult>>() {
            @Override
            public void onSuccess2(ApiResponse<SignLuckyResult> signLuckyResultRespone) {
                if (!isAdded()) {
                    return;
                }
                if (signLuckyResultRespone.isSuccess() && signLuckyResultRespone.getResult()!=null) {
                    luckyResult = signLuckyResultRespone.getResult();
                    renderLuckyInfo();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(getActivity(), TextUtils.isEmpty(msg) ? "连接服务器失败" : msg);
            }

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }
        });
    }


    public void refresh() {
        loadLuckyResult();
    }
}
