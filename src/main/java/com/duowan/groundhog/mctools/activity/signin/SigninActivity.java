/*
 * Hosts a three-page sign-in screen (a daily sign page, a make-up calendar page and a ranking
 * page) in a view pager whose tabs and header controls are switched by selectTab. On every resume,
 * a logged-in user's sign history is fetched. The result is stored, passed to whichever page
 * fragments exist, and kept as the card list for the make-up card dialog. When isSignFalg() on the
 * result's items is true, it also triggers an automatic sign-in whose result is applied the same
 * way. Fragments are captured through getItem and instantiateItem so the activity can call into
 * them. The activity observes VipApi from onCreate to onDestroy and reloads the history on each
 * VIP success.
 */
package com.duowan.groundhog.mctools.activity.signin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.vip.VipPayActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.sign.McSign;
import com.selbezo.model.entity.sign.SignCard;
import com.selbezo.model.entity.sign.SignHistoryRespone;
import com.selbezo.model.entity.sign.SignHistoryResult;
import com.selbezo.netapi.VipApi;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as a VipApi observer in onCreate and removed in onDestroy, so the callbacks at the
 * end of the class only arrive while the activity exists.
 */
public class SigninActivity extends FragmentActivity implements VipApi.VipApiObserver {
    private CustomViewPager viewPager;
    /**
     * Fragment for page 1 (the make-up page). It is null until the adapter creates or restores it,
     * so every use checks for null first.
     */
    private SignInFragment resignFragment;
    /**
     * Fragment for page 0. It is null until the adapter creates or restores it, so every use
     * checks for null first.
     */
    private SignLuckyFragment signFragment;
    private TextView signTab;
    private TextView resignTab;
    private TextView rankTab;
    /**
     * Page fragments keyed by pager position and filled lazily by getItem. selectTab reads
     * position 2 from here to refresh the ranking page.
     */
    private Map<Integer, Fragment> fragments;
    private TextView titleView;
    private View retroactiveButton;
    private View myGiftView;
    private View dateChooseView;
    private TextView yearMonthText;
    /**
     * Read from the intent in onCreate and handed to page 1 through its arguments bundle.
     */
    private long giftId;
    /**
     * Null until a history response carries a card list. It is only replaced when a later response
     * has a non-null cardList, so an older list survives a response without one.
     */
    public List<SignCard> signCards;
    /**
     * The last sign history, applied by the make-up page when its views are made after it came.
     */
    SignHistoryResult signHistory;

    /**
     * Always opens the make-up page, because it sets gotoResign to true. onCreate reads giftId
     * back from these extras.
     */
    public static void start(Context context, long giftId, String giftName,
                             String giftIconUrl) {
        Intent intent = new Intent(context, SigninActivity.class);
        intent.putExtra("giftId", giftId);
        intent.putExtra("giftName", giftName);
        intent.putExtra("giftIconUrl", giftIconUrl);
        intent.putExtra("gotoResign", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signin_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Falls back to -1 when the activity was started without the giftId extra.
        giftId = getIntent().getLongExtra("giftId", -1);

        dateChooseView = findViewById(R.id.signin_date_choose);
        dateChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker belongs to page 1's fragment, so a tap does nothing until that
                // fragment exists.
                if (resignFragment != null)
                    resignFragment.showPicker();
            }
        });
        retroactiveButton = findViewById(R.id.signin_retroactive_btn);
        retroactiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRetroactiveDialog();
            }
        });
        myGiftView = findViewById(R.id.my_gift);
        myGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent((Context) SigninActivity.this, "signin_my_gift", (String) null);
                McLauncherUtil.openPage(SigninActivity.this, 6);
            }
        });
        yearMonthText = (TextView) findViewById(R.id.year_month_txt);
        titleView = (TextView) findViewById(R.id.title);
        signTab = (TextView) findViewById(R.id.tab_sign);
        resignTab = (TextView) findViewById(R.id.tab_resign);
        rankTab = (TextView) findViewById(R.id.tab_rank);
        fragments = new HashMap<Integer, Fragment>();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        SigninPagerAdapter adapter = new SigninPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With three pages and a limit of 2, every page stays within range of any other. Once
        // created, all three fragments stay attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

        // The rank extra wins over gotoResign; for example, with both true the pager starts on
        // page 2. selectTab is called directly because the page listener is only attached further
        // down.
        boolean gotoRank = getIntent().getBooleanExtra("rank", false);
        if (gotoRank) {
            viewPager.setCurrentItem(2);
            selectTab(2);
        } else if (getIntent().getBooleanExtra("gotoResign", false)) {
            viewPager.setCurrentItem(1);
            selectTab(1);
        } else {
            viewPager.setCurrentItem(0);
            selectTab(0);
        }
        viewPager.setCanScroll(true);
        viewPager.setOnPageChangeListener(pageChangeListener);
        signTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page listener also calls selectTab when the page actually changes. The
                // header is therefore applied twice, with the same result each time.
                viewPager.setCurrentItem(0);
                selectTab(0);
            }
        });
        resignTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                selectTab(1);
            }
        });
        rankTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
                selectTab(2);
            }
        });
        Intent intent = getIntent();
        // The extra key is spelled the same way here and in onBackPressed, and both checks depend
        // on that match.
        if (intent != null && intent.getBooleanExtra("fromShorttcut", false)) {
            StatisticsUtil.onEvent((Context) this, "signin_from_shortcut", (String) null);
        }
        PushAgent.getInstance(this).onAppStart();
        // Paired with removeObserver in onDestroy.
        VipApi.addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the login screen opened by
        // showLoginDialog. A user who is still logged out sees the login dialog again each time.
        if (MyApplication.getInstance().isLoggedIn())
            loadSignHistory();
        else showLoginDialog();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // When launched with the shortcut extra, back starts MainActivity and finishes this
        // activity instead of taking the default back behaviour.
        if (intent != null && intent.getBooleanExtra("fromShorttcut", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else
            super.onBackPressed();
    }

    /**
     * Keeps the tab header in step when the user swipes between pages.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            selectTab(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    };

    /**
     * Writes the same view as setTitleText but without a null check, so it is only safe to call
     * after onCreate has run.
     */
    public void setYearMonthText(String yearMonth) {
        yearMonthText.setText(yearMonth);
    }

    class SigninPagerAdapter extends FragmentPagerAdapter {

        public SigninPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            // Each position is built once and cached, so repeated getItem calls for a position
            // return the same instance.
            Fragment fragment = fragments.get(arg0);
            if (fragment == null) {
                switch (arg0) {
                    case 0:
                        fragment = new SignLuckyFragment(SigninActivity.this);
                        signFragment = (SignLuckyFragment) fragment;
                        break;
                    case 1:
                        // Page 1 receives giftId through its arguments bundle, which is set before
                        // the fragment is attached.
                        fragment = new SignInFragment(SigninActivity.this);
                        resignFragment = (SignInFragment) fragment;
                        Bundle args = new Bundle();
                        args.putLong("giftId", giftId);
                        fragment.setArguments(args);
                        break;
                    case 2:
                        fragment = new SignRankPagerFragment();
                        break;
                    default:
                        break;
                }
                fragments.put(arg0, fragment);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, the fragment manager can hand back an existing fragment without
            // calling getItem. Re-capturing the references here keeps signFragment and
            // resignFragment pointing at the attached instances. The fragments map is not updated
            // here, which is why selectTab checks its lookup for null.
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                if (object instanceof SignInFragment) {
                    resignFragment = (SignInFragment) object;
                } else if (object instanceof SignLuckyFragment) {
                    signFragment = (SignLuckyFragment) object;
                }
            }

            return object;
        }

    }


    /**
     * Applies the header for a page. Only page 1 shows the make-up button and date chooser and
     * hides the title; only page 0 shows the gift entry. The selected tab gets text colour
     * 0xFF80C269 and its on/sel icon, while the other two get 0xFFBDA285 and their off/nor icons.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                retroactiveButton.setVisibility(View.GONE);
                myGiftView.setVisibility(View.VISIBLE);
                dateChooseView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.sign_in_everyday));
                signTab.setTextColor(0xFF80C269);
                resignTab.setTextColor(0xFFBDA285);
                rankTab.setTextColor(0xFFBDA285);
                signTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_tab_roll_sel), null, null, null);
                resignTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_check_off), null, null, null);
                rankTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_rank_off), null, null, null);
                break;
            case 1:
                retroactiveButton.setVisibility(View.VISIBLE);
                myGiftView.setVisibility(View.GONE);
                dateChooseView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                signTab.setTextColor(0xFFBDA285);
                resignTab.setTextColor(0xFF80C269);
                rankTab.setTextColor(0xFFBDA285);
                signTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_tab_roll_nor), null, null, null);
                resignTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_check_on), null, null, null);
                rankTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_rank_off), null, null, null);
                break;
            case 2:
                retroactiveButton.setVisibility(View.GONE);
                myGiftView.setVisibility(View.GONE);
                dateChooseView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.sign_in_rank));
                rankTab.setTextColor(0xFF80C269);
                signTab.setTextColor(0xFFBDA285);
                resignTab.setTextColor(0xFFBDA285);
                signTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_tab_roll_nor), null, null, null);
                resignTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_check_off), null, null, null);
                rankTab.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.signin_rank_on), null, null, null);
                // refresh the ranking once after a new sign-in
                if (SignInFragment.hasSignedIn) {
                    // The flag is cleared before refreshing. A tab click runs selectTab(2) twice,
                    // and only the first run refreshes the ranking.
                    SignInFragment.hasSignedIn = false;
                    SignRankPagerFragment rank = (SignRankPagerFragment) fragments.get(position);
                    if (rank != null) {
                        rank.refreshAll();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes page 0 only when a sign result is given and that fragment exists; otherwise the
     * call has no effect.
     */
    public void onSigned(McSign sign) {
        if (signFragment != null && sign != null)
            signFragment.refresh();
    }

    /**
     * Returns at once for a logged-out user, so an observer callback or resume never issues an
     * anonymous request.
     */
    private void loadSignHistory() {
        if (!MyApplication.getInstance().isLoggedIn())
            return;
        ServiceRegistry.getAccountService().fetchSignHistoryResult(new ValueCallback2<ApiResponse<SignHistoryResult>>() {

            @Override
            public boolean isCancelled() {
                // Reports cancellation as soon as the activity is finishing.
                return SigninActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse<SignHistoryResult> arg0) {

                // Re-checked inside the callback, so nothing touches views of a finishing
                // activity.
                if (SigninActivity.this.isFinishing())
                    return;
                // An incomplete response is dropped without a message, and the previously stored
                // history and cards are kept.
                if (arg0 == null || arg0.getResult() == null || arg0.getResult().getItems() == null)
                    return;
                signHistory = arg0.getResult();
                if (resignFragment != null)
                    resignFragment.applySignHistory(arg0.getResult());
                if (signFragment != null) {
                    if (arg0.getResult().getItems() != null) {
                        // Records isSigned in page 0's arguments when it has a bundle. With no
                        // bundle, only the signed icon is updated.
                        Bundle extras = signFragment.getArguments();
                        if (extras != null) {
                            extras.putBoolean("isSigned", true);
                            signFragment.setArguments(extras);
                        }
                        signFragment.showSignedIcon();
                    }
                }
                if (arg0.getResult().getItems().cardList != null) {
                    signCards = arg0.getResult().getItems().cardList;
                }
                // autoSign applies its own result and does not call loadSignHistory again, so one
                // history load leads to at most one automatic sign request.
                if (arg0.getResult().getItems().isSignFalg()) {
                    autoSign();
                }
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                if (SigninActivity.this.isFinishing())
                    return;
                // Failures with an empty message are silent.
                if (!TextUtils.isEmpty(arg1))
                    ToastUtil.showToast(getApplicationContext(), arg1);
            }
        });
    }

    /**
     * The sign request itself returns the updated history, which is applied to the same fields and
     * fragments as a normal history load.
     */
    private void autoSign() {
        ServiceRegistry.getAccountService().fetchSignHistoryList(new ValueCallback2<SignHistoryRespone>() {

            @Override
            public boolean isCancelled() {
                // Never reports cancellation; the finishing checks inside each callback guard the
                // UI instead.
                return false;
            }

            @Override
            public void onSuccess2(SignHistoryRespone arg0) {

                if (SigninActivity.this.isFinishing())
                    return;
                // A code other than 200, or a missing result or items, shows the server message,
                // or a fixed text when that message is empty, and stops.
                if (arg0 == null || arg0.getCode() != 200 || arg0.getResult() == null || arg0.getResult().getItems() == null) {
                    ToastUtil.showToast(getApplicationContext(), TextUtils.isEmpty(arg0.getMsg()) ? "签到失败" : arg0.getMsg());
                    return;
                }
                StatisticsUtil.onEvent(SigninActivity.this, "signin_auto", "result", "success");
                signHistory = arg0.getResult();
                if (resignFragment != null)
                    resignFragment.applySignHistory(arg0.getResult());
                if (signFragment != null) {
                    Bundle extras = signFragment.getArguments();
                    if (extras != null) {
                        extras.putBoolean("isSigned", true);
                        signFragment.setArguments(extras);
                    }
                    signFragment.showSignedIcon();
                    // Unlike a plain history load, this path also refreshes page 0's content.
                    signFragment.refresh();
                }
                if (arg0.getResult().getItems().cardList != null) {
                    signCards = arg0.getResult().getItems().cardList;
                }
                showToast("签到成功");
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                if (SigninActivity.this.isFinishing())
                    return;
                StatisticsUtil.onEvent(SigninActivity.this, "signin_auto", "result", "fail");
                if (arg1 != null)
                    ToastUtil.showToast(getApplicationContext(), arg1);
            }
        });
    }

    /**
     * The parameter takes any message, not just a gift name; an empty one is replaced by the fixed
     * success text. The message is shown in a custom layout, centred, for the long duration.
     */
    public void showToast(String giftName) {
        if (StringUtil.isEmpty(giftName))
            giftName = "签到成功";
        View v = getLayoutInflater().inflate(R.layout.sign_toast_view, null);
        TextView giftNameText = (TextView) v.findViewById(R.id.msg);
        giftNameText.setText(giftName);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        toast.show();
    }


    /**
     * Created with the activity on the main thread; showLoginDialog posts its delayed dismiss
     * here.
     */
    Handler handler = new Handler();

    private void showRetroactiveDialog() {
        // With no cards, the toast text depends on login state, and no dialog is built.
        if (signCards == null || signCards.size() < 1) {
            ToastUtil.showToast(getApplicationContext(), MyApplication.getInstance().isLoggedIn() ? "没有补签卡" : "请先登录");
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.signin_retroactive_dialog, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        // Up to three cards share one row with one column each. More than three use two columns;
        // for example, five cards give rows of 2, 2 and 1.
        if (signCards.size() > 3) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(signCards.size());
        }
        gridView.setAdapter(new BaseAdapter() {

            @Override
            public Object getItem(int position) {
                return getCard(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getCount() {
                return signCards.size();
            }

            public SignCard getCard(int position) {

                return signCards.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SignCardViewHolder cardViewHolder;
                // Rows are recycled through a view holder stored in the view's tag, so
                // findViewById runs once per inflated row.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.signin_retroactive_dialog_item, null);
                    cardViewHolder = new SignCardViewHolder();
                    cardViewHolder.cardIcon = (ImageView) convertView.findViewById(R.id.card_icon);
                    cardViewHolder.cardUsedText = (TextView) convertView.findViewById(R.id.card_used_txt);
                    cardViewHolder.cardNameText = (TextView) convertView.findViewById(R.id.card_name_txt);
                    cardViewHolder.cardTotalNumText = (TextView) convertView.findViewById(R.id.card_total_num_txt);
                    convertView.setTag(cardViewHolder);
                } else {
                    cardViewHolder = (SignCardViewHolder) convertView.getTag();
                }
                final SignCard card = getCard(position);
                if (card != null) {
                    // Type ids 1 to 4 each set an icon and name; any other type id sets neither.
                    switch (card.typeId) {
                        case 1:
                            cardViewHolder.cardIcon.setBackgroundResource(R.drawable.card_normal);
                            cardViewHolder.cardNameText.setText("普通卡");
                            break;
                        case 2:
                            cardViewHolder.cardIcon.setBackgroundResource(R.drawable.card_medal);
                            cardViewHolder.cardNameText.setText("勋章卡");
                            break;
                        case 3:
                            cardViewHolder.cardIcon.setBackgroundResource(R.drawable.card_vip);
                            cardViewHolder.cardNameText.setText("会员卡");
                            // A VIP card with a total of zero is shown as not yet claimed, on the
                            // red status background.
                            if (card.sumNumber == 0) {
                                cardViewHolder.cardUsedText.setText("待领取");
                                cardViewHolder.cardUsedText.setBackgroundResource(R.drawable.card_status_red);

                            }
                            break;
                        case 4:
                            cardViewHolder.cardIcon.setBackgroundResource(R.drawable.card_prop);
                            cardViewHolder.cardNameText.setText("道具卡");
                            break;
                        default:
                            break;
                    }
                    // an unclaimed vip card keeps its "to claim" label instead of the usage count
                    if (card.typeId != 3 || (card.typeId == 3 && card.sumNumber != 0)) {
                        // For example, sumNumber 2 and usedNumber 2 gives the gray background,
                        // while usedNumber 1 gives green. Either way the label shows usedNumber.
                        if (card.sumNumber == card.usedNumber) {
                            cardViewHolder.cardUsedText.setBackgroundResource(R.drawable.card_status_gray);
                        } else {
                            cardViewHolder.cardUsedText.setBackgroundResource(R.drawable.card_status_green);
                        }
                        cardViewHolder.cardUsedText
                                .setText(String.format("已使用%d", card.usedNumber));
                    }

                    // Shows the total card count; for example, sumNumber 2 shows X2.
                    cardViewHolder.cardTotalNumText.setText(String.format("X%d",
                            card.sumNumber));

                    // Only an unclaimed VIP card, which opens the VIP dialog, and a type 4 card,
                    // which opens launcher page 6, react to taps. These are also the only taps
                    // that close the card dialog.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (card.typeId) {
                                case 3:
                                    if (card.sumNumber == 0) {
                                        showVipDialog();
                                        dialog.dismiss();
                                    }
                                    break;
                                case 4:
                                    McLauncherUtil.openPage((Context) SigninActivity.this, 6);
                                    dialog.dismiss();
                                    break;
                            }

                        }
                    });
                }
                return convertView;
            }
        });
        // The confirm button only closes the dialog; it uses no card.
        view.findViewById(R.id.twice_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    class SignCardViewHolder {
        ImageView cardIcon;
        TextView cardUsedText;
        TextView cardNameText;
        TextView cardTotalNumText;
    }

    /**
     * Link clicks are enabled in case the HTML contains anchors. Any exception while setting the
     * text is printed and swallowed, so the dialog still opens.
     */
    private void setVipHint(TextView tv) {
        try {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(String.format("开通盒子会员每月可领取2张补签卡，享有更多会员特权")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm opens VipPayActivity with the current VIP state as EXTRA_BOOL_KEEP_VIP and a source
     * value of 6, then records a statistics event; cancel only closes the dialog.
     */
    public void showVipDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.left_time_dialog, null);
        setVipHint((TextView) view.findViewById(R.id.instruction_txt1));
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        view.findViewById(R.id.twice_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.twice_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SigninActivity.this, VipPayActivity.class);
                        intent.putExtra("EXTRA_BOOL_KEEP_VIP", MyApplication
                                .getInstance().isVip());
                        intent.putExtra("EXTRA_INT_VIP_FROM", 6);
                        startActivity(intent);
                        dialog.dismiss();
                        // The event name carries the VIP state; for example, a VIP user produces
                        // "vip_from_sign_in_click/@type:1".
                        int vipFlag = MyApplication.getInstance().isVip() ? 1 : 0;
                        StatisticsUtil.onEvent(getApplicationContext(), "vip_from_sign_in_click" + "/" + "@type:" + vipFlag, "");
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no VIP callback reaches an activity being torn down.
        VipApi.removeObserver(this);
        super.onDestroy();
    }


    @Override
    public void onVipApiSuccess(VipApi.VipApiWhich what, VipApi.VipApiResult result) {
        // Any VIP success, whichever call it was, reloads the sign history. This also replaces
        // signCards when the response has a card list.
        loadSignHistory();
    }

    /**
     * VIP errors are ignored here.
     */
    @Override
    public void onVipApiError(VipApi.VipApiWhich what, int errorCode, String errorMessage) {

    }

    /**
     * Confirm opens the login flow, and the next onResume loads the history once the user is
     * logged in; cancel only closes the dialog.
     */
    public void showLoginDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.sign_login_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        view.findViewById(R.id.twice_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        view.findViewById(R.id.twice_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        McLauncherUtil.gotoLogin(SigninActivity.this, "", "签到页面");
                        // The dismiss is posted to the handler 200 ms later rather than run at
                        // once, so the dialog stays up while the login screen opens.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 200);
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * The calendar page shows its month beside the date chooser, which only its tab shows; the
     * title bar keeps the selected tab's title.
     */
    public void setTitleText(String title) {
        // Guards calls made before onCreate has assigned the view.
        if (yearMonthText != null) {
            yearMonthText.setText(title);
        }
    }
}
