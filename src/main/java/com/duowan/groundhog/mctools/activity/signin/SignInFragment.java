/*
 * Shows a month calendar of the user's sign-in record, with a re-sign button, an ad image and a
 * counter of re-sign cards. onActivityCreated builds everything. It fixes today's year, month and
 * day, and creates a year/month picker that lives in the WindowManager rather than in the fragment
 * layout. It then starts the ad and activity-item loads and applies the history the hosting
 * SigninActivity already holds. Sign data arrives either through applySignHistory or from the
 * sign() request; both copy it into shared fields that refreshCalendar hands to a new
 * CalendarAdapter, which the picker's confirm button also triggers.
 */
package com.duowan.groundhog.mctools.activity.signin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.vip.EnumsCardStatus;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.GrapeGridview;
import com.selbezo.app.widget.WebLinkSpan;
import com.selbezo.app.widget.numberpicker.NumberPicker;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.sign.SignActivityItem;
import com.selbezo.model.entity.sign.SignActivityResult;
import com.selbezo.model.entity.sign.SignCard;
import com.selbezo.model.entity.sign.SignHistoryRespone;
import com.selbezo.model.entity.sign.SignHistoryResult;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignInFragment extends BaseLoadingFragment {
    /**
     * Replaced on every refreshCalendar; loadActivityItems notifies whichever adapter is current
     * at that moment.
     */
    private CalendarAdapter calendarAdapter = null;
    private GrapeGridview gridView = null;
    /**
     * Today formatted as year-month-day without leading zeros; it is split on '-' to fill the
     * current* fields.
     */
    private String yearMonth = "";
    /**
     * Today's date, fixed when the view is created; the calendar's month offset is measured from
     * currentYear and currentMonth.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    /**
     * Month shown in the calendar and title; starts at today's month and changes only through the
     * picker's confirm button.
     */
    private int selectedYear;
    private int selectedMonth;


    private ImageView adImage;
    private AdInfo adInfo;
    /**
     * Assigned late in onActivityCreated, after gridView and the first adapter exist, so
     * applySignHistory can treat it being non-null as proof that refreshCalendar has its views.
     */
    private TextView retroactiveNumText;


    /**
     * Sign data copied from the latest history result; createDate and lastSignDate use
     * formatDate's year-month-day form, and these with reSignFlag are passed to each
     * CalendarAdapter.
     */
    String createDate, lastSignDate, signHistory;
    int reSignCount = 0;
    boolean reSignFlag;
    Button btnSign;
    /**
     * Sent with the sign request; read from the arguments in onActivityCreated, stays 0 when there
     * are no arguments, and becomes -1 after a successful request.
     */
    long giftId;
    /**
     * Year/month picker; attached to windowManager only by showPicker and taken off again in
     * onDestroyView.
     */
    View pickerView;
    protected WindowManager windowManager;
    /**
     * Static, so it is shared by all instances; set to true once a sign request returns sign data
     * and never reset in this class.
     */
    public static boolean hasSignedIn;
    /**
     * Message from the last setStatus call, passed as the final argument of the sign request.
     */
    String statusText;
    /**
     * The host; comes from the constructor or, with the no-argument constructor, from
     * getActivity() in onActivityCreated.
     */
    private SigninActivity activity;

    public SignInFragment() {

    }

    public SignInFragment(SigninActivity activity) {
        this.activity = activity;

    }

    /**
     * The same list object is given to every CalendarAdapter, and loadActivityItems refills it in
     * place.
     */
    private ArrayList<SignActivityItem> activityItems = new ArrayList<SignActivityItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resignin, container, false);
    }

    /**
     * Ignored when detached, before the views exist (onActivityCreated applies the activity's
     * last history then) or when the result or its items are null. The calendar is rebuilt only
     * when sign data is present, and the card counter changes only when cardList is non-null, so a
     * partial result leaves the other part as it was.
     */
    public void applySignHistory(SignHistoryResult result) {
        if (!isAdded() || retroactiveNumText == null) {
            return;
        }
        if (result == null || result.getItems() == null) {
            return;
        }
        if (result.getItems().getSign() != null) {
            signHistory = result.getItems().getSign().getSignHistory();
            createDate = formatDate(result.getItems().getSign().getCreateTime());
            lastSignDate = formatDate(result.getItems().getSign().getLastSignTime());
            reSignCount = result.getItems().getSign().getReSignCount();
            reSignFlag = result.getItems().isReSignFlag();

            refreshCalendar();
        }
        if (result.getItems().cardList != null) {
            int sumCount = 0;
            int useCount = 0;
            // Totals over all cards, skipping null entries; e.g. cards with sum 2/used 1 and sum
            // 3/used 0 show a total of 5 with 1 used.
            for (SignCard card : result.getItems().cardList) {
                if (card != null) {
                    sumCount += card.sumNumber;
                    useCount += card.usedNumber;
                }
            }
            retroactiveNumText.setText(String.format("补签卡X%d（已使用%d）", sumCount, useCount));
            retroactiveNumText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // A view added to the WindowManager is not removed together with the fragment's views, so
        // it is taken off here; getParent() is non-null only after showPicker has added it.
        if (pickerView != null && pickerView.getParent() != null) {
            windowManager.removeViewImmediate(pickerView);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the no-argument constructor the host is read from getActivity(); the cast requires
        // a SigninActivity host.
        if (activity == null) {
            activity = (SigninActivity) getActivity();
        }
        if (getArguments() != null) {
            // A missing key gives -1, while a fragment with no arguments at all keeps giftId at 0.
            giftId = getArguments().getLong("giftId", -1);
        }
        TextView textView = (TextView) getView().findViewById(R.id.instruction);
        textView.setText(Html.fromHtml("1、普通用户每月有1次补签机会，认证用户、年度勋章用户有2次，补签卡可补签最近7天的签到。</br><br>" +
                "2、签到排行按累计或连续签到天数倒序排列，天数相同则随机排序。</br><br>" +
                "3、现已开放签到活动系统，在特定时段会与相关活动、奖励绑定。</br><br>" +
                "4、更多相关的说明或建议意见提交请查看文章<font color=\"#ffff59\"><u><a href=\"http://app.example/box/article/app/77422.html\">《每日签到相关说明》</a></u></font>。</br>"));
        // LinkMovementMethod is what makes the link spans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // Html.fromHtml turns the anchor into a URLSpan. Each one is swapped for a WebLinkSpan
        // over the same range, whose target comes from the signin_link_url resource rather than
        // the anchor's href. clearSpans removes every span the HTML produced, color and underline
        // included, so only the WebLinkSpans remain.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                WebLinkSpan myURLSpan = new WebLinkSpan(getActivity(), getString(R.string.signin_instruction), getString(R.string.signin_link_url), "#eaa232", true);
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }

        Date date = new Date();
        // The pattern has no leading zeros, so split("-") yields year, month 1-12 and day; e.g.
        // the seventh day of the third month gives parts year, 3 and 7.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-M-d");
        yearMonth = format1.format(date);
        currentYear = Integer.parseInt(yearMonth.split("-")[0]);
        selectedYear = currentYear;
        currentMonth = Integer.parseInt(yearMonth.split("-")[1]);
        selectedMonth = currentMonth;
        currentDay = Integer.parseInt(yearMonth.split("-")[2]);
        // The first adapter gets month offset 0 and no sign data; refreshCalendar replaces it once
        // history is applied.
        calendarAdapter = new CalendarAdapter(this, getActivity(), getResources(),
                0, 0, currentYear, currentMonth, currentDay, activityItems);
        gridView = (GrapeGridview) getView().findViewById(R.id.gridview);
        gridView.setAdapter(calendarAdapter);
        ((SigninActivity) getActivity()).setTitleText(currentYear
                + getResources().getString(R.string.sign_year) + currentMonth
                + getResources().getString(R.string.sign_month));

        /*创建选择器*/
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it stays off screen until showPicker adds it to the window.
        pickerView = inflater.inflate(R.layout.year_month_picker, null);

        final NumberPicker yearPicker = (NumberPicker) pickerView.findViewById(R.id.year);
        final NumberPicker monthPicker = (NumberPicker) pickerView.findViewById(R.id.month);

        // Years run from a fixed lower bound up to one past the current year, and months from 1 to
        // 12; both pickers start on today.
        yearPicker.setMaxValue(currentYear + 1);
        yearPicker.setMinValue(2015);
        yearPicker.setFocusable(true);
        yearPicker.setFocusableInTouchMode(true);
        yearPicker.setValue(currentYear);
        yearPicker.setLabel(getResources().getString(R.string.sign_year));

        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(currentMonth);
        monthPicker.setFocusable(true);
        monthPicker.setFocusableInTouchMode(true);
        monthPicker.setLabel(getResources().getString(R.string.sign_month));

        // Moves from one own-height below into place, i.e. slides upward.
        final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        pickerView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm copies both picker values, redraws the calendar for them and slides the
                // picker down; GONE is set before the exit animation starts.
                selectedYear = yearPicker.getValue();
                selectedMonth = monthPicker.getValue();
                refreshCalendar();
                //隐藏picker
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                animation.setDuration(300);
                pickerView.setVisibility(View.GONE);
                pickerView.startAnimation(animation);
            }
        });
        btnSign = (Button) getView().findViewById(R.id.btn_sign);
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to the login screen instead of sending the request.
                if (MyApplication.getInstance().isLoggedIn()) {
                    SignInFragment.this.sign();
                } else {
                    McLauncherUtil.gotoLogin(getActivity(), null, "签到页面");
                }

            }
        });
        View shade = pickerView.findViewById(R.id.sign_shade);
        shade.setVisibility(View.VISIBLE);
        shade.startAnimation(animation);
        // Tapping the shade closes the picker without changing the selected month.
        shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏picker
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                animation.setDuration(300);
                pickerView.setVisibility(View.GONE);
                pickerView.startAnimation(animation);
            }
        });

        ///取广告
        adImage = (ImageView) getView().findViewById(R.id.ad_image);
        retroactiveNumText = (TextView) getView().findViewById(R.id.retroactive_num_txt);
        // Ad, activity items and stored history are loaded only after every view field above is
        // bound, because their callbacks write to those views.
        loadAd();
        loadActivityItems();
        // Applies whatever history the host already holds; applySignHistory is public and checks
        // its own preconditions for later calls.
        applySignHistory(activity.signHistory);

    }


    /**
     * 取活动相关广告
     */
    private void loadAd() {
        // On success only the first ad is shown, and an empty list changes nothing. A missing
        // result or a failure hides the image. isCancelled and the isAdded checks drop replies
        // that arrive after the fragment is detached.
        ServiceRegistry.getAdApi().loadAd(58, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.getResult() != null && response.getResult().getData() != null) {
                    List<AdInfo> ads = response.getResult().getData();
                    if (ads.size() > 0) {
                        adInfo = ads.get(0);
                        showAd();
                    }
                } else {
                    adImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded()) {
                    return;
                }
                adImage.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 显示广告
     */
    private void showAd() {
        // Without a held ad the image is hidden.
        if (adInfo == null) {
            adImage.setVisibility(View.GONE);
            return;
        }
        // A statistic is reported with 1 when the ad is shown and with 2 on each click; the click
        // handler reads adInfo at click time.
        GameUtils.reportResourceStat(getActivity(), 1,
                adInfo.getId(), 300, 1, null);
        adImage.setVisibility(View.VISIBLE);
        String imgUrl = adInfo.getImgUrl();
        ImageLoader.displayImageFlagged(getActivity(), imgUrl, adImage, true);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameUtils.reportResourceStat(getActivity(), 2,
                        adInfo.getId(), 300, 1, null);
                McLauncherUtil.handleUrlScheme(getActivity(), adInfo.getOrgUrl());
            }
        });
    }


    private void loadActivityItems() {
        // Milliseconds per day (24*60*60*1000); the queried window runs from a fixed start date to
        // 100 days after now.
        final long DAY_MILLIS=86400000L;
        ServiceRegistry.getAccountService().fetchSignActivity(
                DateFormatUtils.parseDateMillis("2015-10-10", 100),
                System.currentTimeMillis()+100*DAY_MILLIS,
                new ValueCallback2<ApiResponse<SignActivityResult>>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ApiResponse<SignActivityResult> signHistoryRespone) {
                        if (!isAdded()) {
                            return;
                        }

                        if (signHistoryRespone == null || signHistoryRespone.getResult() == null ||
                                signHistoryRespone.getResult().dataItems == null) {
                            return;
                        }

                        // Cleared and refilled in place because the adapters use this same list; a
                        // reply without items keeps the old ones.
                        activityItems.clear();
                        activityItems.addAll(signHistoryRespone.getResult().dataItems);
                        if (calendarAdapter != null) {
                            calendarAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // A failure shows the server's message as a toast only when there is one.
                        if (!isAdded() || msg == null) {
                            return;
                        }
                        ToastUtil.showToast(getActivity().getApplicationContext(), msg);
                    }
                });
    }

    /**
     * Turns epoch milliseconds into the same year-month-day form as yearMonth, using the default
     * time zone.
     */
    String formatDate(long time) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-M-d");
        return format1.format(new Date(time));
    }

    private void sign() {
        // Disabled for the request. Only onFailure enables it again, so after any server reply,
        // success or not, it stays disabled until setStatus changes it.
        btnSign.setEnabled(false);
        ServiceRegistry.getAccountService().fetchSignHistory(giftId, new ValueCallback2<SignHistoryRespone>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(SignHistoryRespone signHistoryRespone) {

                // Runs before the isAdded check, so after a successful re-sign the card is marked
                // used and giftId reset even when the fragment is gone. Later requests send -1.
                if (signHistoryRespone != null && signHistoryRespone.getCode() == 200
                        && signHistoryRespone.getResult() != null
                        && signHistoryRespone.getResult().getItems() != null) {
                    McLauncherUtil.notifyListeners(giftId, EnumsCardStatus.used.getCode());
                    giftId = -1;
                }

                if (!isAdded()) {
                    return;
                }
                // Kept disabled after a reply reaches an attached fragment.
                btnSign.setEnabled(false);

                if (signHistoryRespone != null && signHistoryRespone.getCode() == 200
                        && signHistoryRespone.getResult() != null
                        && signHistoryRespone.getResult().getItems() != null) {
                    // On a code-200 reply with items, the host is told through onSigned, the
                    // fields are copied as in applySignHistory and the calendar is redrawn.
                    StatisticsUtil.onEvent(getActivity(), "signin_resign", "result", "success");
                    if (signHistoryRespone.getResult().getItems().getSign() != null) {
                        activity.onSigned(signHistoryRespone.getResult().getItems().getSign());
                        signHistory = signHistoryRespone.getResult().getItems().getSign().getSignHistory();
                        createDate = formatDate(signHistoryRespone.getResult().getItems().getSign().getCreateTime());
                        lastSignDate = formatDate(signHistoryRespone.getResult().getItems().getSign().getLastSignTime());
                        reSignCount = signHistoryRespone.getResult().getItems().getSign().getReSignCount();
                        reSignFlag = signHistoryRespone.getResult().getItems().isReSignFlag();
                        hasSignedIn = true;
                        refreshCalendar();
                    }
                    if (signHistoryRespone.getResult().getItems().cardList != null) {
                        // The host keeps the new card list, then the counter is summed as in
                        // applySignHistory.
                        activity.signCards=signHistoryRespone.getResult().getItems().cardList;
                        int sumCount = 0;
                        int useCount = 0;
                        for (SignCard card : signHistoryRespone.getResult().getItems().cardList) {
                            if (card != null) {
                                sumCount += card.sumNumber;
                                useCount += card.usedNumber;
                            }
                        }
                        retroactiveNumText.setText(String.format("补签卡X%d（已使用%d）", sumCount, useCount));
                        retroactiveNumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other reply shows the server's message, or a default failure text when
                    // that message is empty.
                    String msg = "补签失败";
                    if (signHistoryRespone != null && !TextUtils.isEmpty(signHistoryRespone.getMsg())) {
                        msg = signHistoryRespone.getMsg();
                    }
                    ToastUtil.showToast(getActivity().getApplicationContext(), msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded()) {
                    return;
                }
                // A request failure re-enables the button so the user can try again.
                btnSign.setEnabled(true);
                StatisticsUtil.onEvent(getActivity(), "signin_resign", "result", "fail");
                if (msg == null) {
                    return;
                }
                ToastUtil.showToast(getActivity().getApplicationContext(), msg);
            }
        }, statusText);
    }

    private void refreshCalendar() {
        ((SigninActivity) getActivity())
                .setTitleText(selectedYear
                        + getResources().getString(R.string.sign_year)
                        + selectedMonth
                        + getResources().getString(R.string.sign_month));
        // Months between the shown and current month, negative for past months; e.g. current month
        // 11 and month 2 of the next year give 12 + 2 - 11 = 3.
        int month = (selectedYear - currentYear) * 12 + selectedMonth - currentMonth;
        // A fresh adapter per refresh carries the current sign fields; this needs gridView and the
        // current* values from onActivityCreated.
        calendarAdapter = new CalendarAdapter(SignInFragment.this,
                getActivity(), getResources(), month, 0, currentYear,
                currentMonth, currentDay, createDate, lastSignDate, signHistory, reSignFlag,activityItems);
        gridView.setAdapter(calendarAdapter);
    }

    public void showPicker() {
        // Adds the picker as a full-screen transparent application window only once; later calls
        // just show it again and replay the slide-up. Needs pickerView and windowManager from
        // onActivityCreated.
        if (pickerView.getParent() == null) {
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

            wmParams.format = PixelFormat.TRANSPARENT;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.addView(pickerView, wmParams);
        }
        pickerView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        pickerView.startAnimation(animation);
    }

    public void setStatus(int status, String msg) {
        // Status 1 disables the button, 2 and 3 enable it, and other values keep its state; the
        // message is kept for the next sign request. btnSign must already be bound.
        statusText = msg;
        switch (status) {
            case 1:
                btnSign.setEnabled(false);
                break;
            case 2:
                btnSign.setEnabled(true);
                break;
            case 3:
                btnSign.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
