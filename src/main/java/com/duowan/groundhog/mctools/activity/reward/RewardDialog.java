/*
 * Shows a bottom-sheet dialog for tipping a user: up to four money levels fetched from the server,
 * the label tags of the picked level, and a row of pay channels. The work is handed to a
 * PayController, and this dialog is its PayView, so results come back through the overridden
 * callbacks. The constructor builds the views, reads the GIF bytes on a worker thread and asks for
 * channels. onStart fetches the levels. A level tap sets selectedMoney and rebuilds the tags, and
 * the fourth level asks for a custom amount. The reward button checks selectedMoney, payChannel
 * and the login state, then starts payment with the selected labels. onOrderChecked shows the
 * success animation.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.pay.PayController;
import com.duowan.groundhog.mctools.activity.pay.PayView;
import com.felipecsl.gifimageview.library.GifImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.util.DecimalInputFilter;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.reward.RewardLevelResult;
import com.selbezo.model.entity.reward.TipUser;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.belnevik.sdk.kpay.entity.PayChannel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//打赏对话框
public class RewardDialog extends Dialog implements View.OnClickListener, PayView {

    /**
     * Called by the "go to comment" button after a reward, just before the dialog dismisses
     * itself; the dialog does nothing there when no callback was given.
     */
    public static interface RewardCallback {
        void onGotoComment();
    }

    private Activity activity;
    /**
     * Read as 100, 400 and 9 in this class: it picks the statistics event and the comment button
     * text, and it is passed into each DonateProduct.
     */
    private int rewardType;
    private RewardCallback callback;
    private PayController payPresenter;
    private UserInfo userInfo;
    private long userId;
    /**
     * Filled by the worker thread started in the constructor and handed to whichever money GIF
     * view is shown first.
     */
    private byte[] rewardGifBytes; // 动画文件字节流

    private ImageView profileImage;
    private CheckBox agreeCheckBox;

    /**
     * Holds the checked tag boxes in the order they were checked, never more than two; the oldest
     * is dropped first when a third is checked.
     */
    private List<CheckBox> selectedLabels = new ArrayList<CheckBox>();

    private LinearLayout labelLine1;
    private LinearLayout labelLine2;

    private LinearLayout channelLayout;
    private TextView choosedChannelBtn;
    /**
     * Mirrors whether channelLayout is visible; the chosen-channel button toggles both, and
     * selectChannel resets both to collapsed.
     */
    private boolean channelExpanded = false;

    private View labelChooseLayout;
    private View unchooseMoneyLayout;
    private View moneyLayout1;
    private View moneyLayout2;
    private View moneyLayout3;
    private View moneyLayout4;
    private GifImageView moneyGif1;
    private GifImageView moneyGif2;
    private GifImageView moneyGif3;
    private GifImageView moneyGif4;

    /**
     * The GIF view and the static image of the level chosen last, kept so the next level tap can
     * swap the old pair back before showing the new one.
     */
    private GifImageView selectedGif;

    /**
     * Index-aligned with rewardLevelResult.items: entry i is the layout and the text for level i.
     */
    private List<View> moneyLayouts = new ArrayList<View>();

    private View moneyImage1;
    private View moneyImage2;
    private View moneyImage3;
    private View moneyImage4;

    private View selectedImage;

    private TextView moneyText1;
    private TextView moneyText2;
    private TextView moneyText3;
    private TextView moneyText4;
    private List<TextView> moneyTexts = new ArrayList<TextView>();

    /**
     * -1 means "no amount yet"; the reward button refuses any value of 0 or less. Levels one to
     * three set it from tipMoney, and level four resets it to -1 until the custom amount dialog is
     * confirmed.
     */
    private double selectedMoney = -1;
    private TextView helpText;
    private TextView clauseText;
    private TextView rewardTopTip;
    private TipUser tipInfo;
    private Button rewardBtn;
    private ProgressBar progressBar;
    /**
     * The channel the payment will use; showChannels picks a default, a channel tap replaces it,
     * and an id of -1 makes the reward button open secondaryChannels in a popup instead of paying.
     */
    private PayChannel payChannel;
    private View successLayout;
    private ImageView successImage;
    private Button gotoCommentBtn;

    private RewardLevelResult rewardLevelResult;
    private List<PayChannel> payChannels;
    private List<RewardLevelResult.MoneyLabel> moneyLabels;
    private List<PayChannel> secondaryChannels;
    /**
     * Checked first on every reward button tap; while checkExpired() returns true, the tap is
     * ignored.
     */
    private RateLimiter clickLimiter = new RateLimiter();

    /**
     * The last confirmed custom amount, used to prefill the input when the fourth level is tapped
     * again.
     */
    private double customMoney;

    /**
     * Builds the bottom-sheet reward dialog. It starts reading the GIF and loading the pay channels
     * at once, and each of these fills in the views when it finishes; the money levels load when
     * the dialog shows.
     */
    public RewardDialog(Activity context, int theme, UserInfo userInfo, int rewardType, long userId, TipUser tipUser, RewardCallback callback) {
        super(context, theme);
        this.activity = context;
        this.userInfo = userInfo;
        this.rewardType = rewardType;
        this.userId = userId;
        this.tipInfo = tipUser;
        this.callback = callback;

        // The layout must be set before initViews, because every findViewById there searches this
        // content view.
        setContentView(R.layout.reward_dialog_layout);

        initViews();

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Pins the window to the bottom and makes it fill the screen, so the transparent area
        // around the sheet belongs to root_view and a tap there dismisses the dialog.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        int wm = DisplayUtil.getScreenWidth(activity);
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.x = wm - params.width;
        params.windowAnimations = R.style.anim_bottombar;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);

        // Reading the raw GIF resource is moved off the UI thread; the bytes are stored in
        // rewardGifBytes for the money-level taps.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Resources res = activity.getResources();
                InputStream stream = res.openRawResource(R.raw.reward_money_gif);
                rewardGifBytes = McLauncherUtil.readStreamToBytes(stream);
            }
        });

        // The presenter is given this dialog as its PayView; showChannels(List, List) is the
        // PayView entry that takes the channel lists.
        payPresenter = new PayController(activity, this);
        payPresenter.setupListeners();
        payPresenter.loadChannels();

        // Only types 100 and 400 log an entry event; any other rewardType logs nothing here.
        if (rewardType == 100) {
            StatisticsUtil.onEvent(activity, "reward_enter", "param", "资源详情页");
        } else if (rewardType == 400) {
            StatisticsUtil.onEvent(activity, "reward_enter", "param", "个人主页");
        }
    }

    private void initViews() {
        // The avatar is loaded only when the user has a non-empty URL; otherwise the layout's own
        // image stays.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.avatarUrl)) {
            ImageLoader.displayImage(activity, userInfo.avatarUrl, (ImageView) findViewById(R.id.profile));
        }

        // root_view is the full-window background, so tapping outside the sheet's controls closes
        // the dialog.
        findViewById(R.id.root_view).setOnClickListener(this);

        rewardBtn = (Button) findViewById(R.id.reward_btn);
        rewardBtn.setOnClickListener(this);

        moneyLayout1 = findViewById(R.id.reward_money_layout_1);
        moneyLayout1.setOnClickListener(this);
        moneyLayout2 = findViewById(R.id.reward_money_layout_2);
        moneyLayout2.setOnClickListener(this);
        moneyLayout3 = findViewById(R.id.reward_money_layout_3);
        moneyLayout3.setOnClickListener(this);
        moneyLayout4 = findViewById(R.id.reward_money_layout_4);
        moneyLayout4.setOnClickListener(this);

        moneyLayouts.add(moneyLayout1);
        moneyLayouts.add(moneyLayout2);
        moneyLayouts.add(moneyLayout3);
        moneyLayouts.add(moneyLayout4);

        moneyImage1 = findViewById(R.id.reward_money_image_1);
        moneyImage2 = findViewById(R.id.reward_money_image_2);
        moneyImage3 = findViewById(R.id.reward_money_image_3);
        moneyImage4 = findViewById(R.id.reward_money_image_4);

        moneyText1 = (TextView) findViewById(R.id.reward_money_txt1);
        moneyText2 = (TextView) findViewById(R.id.reward_money_txt2);
        moneyText3 = (TextView) findViewById(R.id.reward_money_txt3);
        moneyText4 = (TextView) findViewById(R.id.reward_money_txt4);
        moneyTexts.add(moneyText1);
        moneyTexts.add(moneyText2);
        moneyTexts.add(moneyText3);
        moneyTexts.add(moneyText4);

        moneyGif1 = (GifImageView) findViewById(R.id.reward_money_gif1);
        moneyGif2 = (GifImageView) findViewById(R.id.reward_money_gif2);
        moneyGif3 = (GifImageView) findViewById(R.id.reward_money_gif3);
        moneyGif4 = (GifImageView) findViewById(R.id.reward_money_gif4);

        labelChooseLayout = findViewById(R.id.label_choose_layout);
        labelLine1 = (LinearLayout) findViewById(R.id.label_choose_line1);
        labelLine2 = (LinearLayout) findViewById(R.id.label_choose_line2);

        unchooseMoneyLayout = findViewById(R.id.reward_unchoose_money_layout);

        rewardTopTip = (TextView) findViewById(R.id.reward_top_tip);
        // The top tip line is hidden when there is no TipUser or its tipText is empty;
        // onOrderChecked may show it again with rewardText.
        if (tipInfo != null && !TextUtils.isEmpty(tipInfo.tipText)) {
            rewardTopTip.setText(tipInfo.tipText);
        } else {
            rewardTopTip.setVisibility(View.GONE);
        }

        profileImage = (ImageView) findViewById(R.id.profile);

        helpText = (TextView) findViewById(R.id.reward_help);
        helpText.setOnClickListener(this);
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);

        agreeCheckBox = (CheckBox) findViewById(R.id.reward_agree);
        // Clicking the agreement box enables or disables the reward button, so a payment can only
        // start while the box is checked.
        agreeCheckBox.setOnClickListener(this);

        clauseText = (TextView) findViewById(R.id.reward_clause);
        clauseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McLauncherUtil.handleUrlScheme((Context) activity, "selbezo://2/138334");
            }
        });
        clauseText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clauseText.getPaint().setAntiAlias(true);

        channelLayout = (LinearLayout) findViewById(R.id.choose_channel_layout);
        choosedChannelBtn = (TextView) findViewById(R.id.choosed_channel_btn);
        choosedChannelBtn.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.reward_help).setOnClickListener(this);

        successLayout = findViewById(R.id.reward_success_layout);
        successImage = (ImageView) findViewById(R.id.reward_success_image);

        gotoCommentBtn = (Button) findViewById(R.id.reward_goto_comment);
        // Only types 400 and 9 change the button text; every other type keeps the text from the
        // layout.
        if (rewardType == 400) {
            gotoCommentBtn.setText("去给Ta留言");
        } else if (rewardType == 9) {
            gotoCommentBtn.setText("去给Ta回帖");
        }
        gotoCommentBtn.setOnClickListener(this);
    }

    /**
     * The levels are loaded once the dialog shows, so their reply is never dropped as coming
     * before it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadRewardLevels();
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases the presenter when the window goes away, so it holds no reference to this
        // dialog afterwards.
        payPresenter.release();
        super.onDetachedFromWindow();
    }

    /**
     * Makes one money layout visible per returned level and writes its tipText. The level's
     * tipMoney is kept as the text view's tag. Layouts beyond the item count keep their
     * layout-defined visibility.
     */
    private void showLevels() {
        if (rewardLevelResult != null && rewardLevelResult.items != null) {
            if (rewardLevelResult.items.size() > 0) {
                for (int i=0, len=rewardLevelResult.items.size(); i<len; i++) {
                    moneyLayouts.get(i).setVisibility(View.VISIBLE);
                    TextView textView = moneyTexts.get(i);
                    RewardLevelResult.MoneyLevel item = rewardLevelResult.items.get(i);
                    if (item != null && textView != null) {
                        textView.setText(item.tipText);
                        textView.setTag(item.tipMoney);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the tag boxes for the chosen level into at most two rows. Earlier selections are
     * cleared because the tags belong to the previous level. A box is tagged with its MoneyLabel
     * so its tagId can be read when paying.
     */
    private void showLabels() {
        unchooseMoneyLayout.setVisibility(View.GONE);
        labelChooseLayout.setVisibility(View.VISIBLE);
        selectedLabels.clear();
        labelLine1.removeAllViews();
        labelLine2.removeAllViews();
        if (moneyLabels != null && moneyLabels.size() > 0) {
            int line = 0;
            float currWidth = 0;
            // Rows may use the screen width less 40 dp. Each box is its measured text width plus
            // 10 dp plus 5 dp of padding on each side, and 5 dp of right margin follows it.
            int maxWidth = DisplayUtil.getScreenWidth(activity) - DisplayUtil.dip2px(activity, 40);
            int margin = DisplayUtil.dip2px(activity, 5);
            int pTextMargin = DisplayUtil.dip2px(activity, 5);
            int height = DisplayUtil.dip2px(activity, 25);
            int minWidth = DisplayUtil.dip2px(activity, 10) + pTextMargin*2;
            for (RewardLevelResult.MoneyLabel moneyLabel : moneyLabels) {
                if (moneyLabel != null && !StringUtil.isEmpty(moneyLabel.name)) {
                    final CheckBox pbox = new CheckBox(activity);
                    pbox.setTextColor(0xFFA2A2A2);
                    pbox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.one_pixel));
                    pbox.setText(moneyLabel.name);
                    pbox.setTag(moneyLabel);
                    pbox.setSingleLine();
                    pbox.setBackgroundResource(R.drawable.reward_label_bg);
                    pbox.setGravity(Gravity.CENTER);
                    pbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton view,
                                                     boolean checked) {
                            // Every check change replays the scale animation and swaps the text
                            // color.
                            pbox.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.hot_word_scale_out));
                            if (checked) {
                                pbox.setTextColor(0xFF80C269);
                                selectedLabels.add(pbox);
                                // 最多同时选中两个标签
                                if (selectedLabels.size() > 2) {
                                    CheckBox check = selectedLabels.remove(0);
                                    check.setChecked(false);
                                }
                            } else {
                                pbox.setTextColor(0xff8d8d8d);//恢复未选择状态
                                selectedLabels.remove(pbox);
                            }
                        }
                    });
                    float w = McLauncherUtil.measureTextWidth(pbox, moneyLabel.name) + minWidth;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)w, height);
                    params.rightMargin = margin;
                    // Example: if the rows are 960 px wide, margin is 15 px and each box is 160
                    // px, each box uses 175 px. After five boxes currWidth is 875, and the sixth
                    // gives 875 + 160 + 15 = 1050 > 960, so it starts row 1 with currWidth 160.
                    float actualW = currWidth + w + margin;
                    if (actualW > maxWidth) {
                        line++;
                        // Once a third row would be needed the method returns at once, so that tag
                        // and every later one are left out.
                        if (line >= 2) {
                            return;
                        }
                        currWidth = w;
                    } else {
                        currWidth += w + margin;
                    }
                    switch (line) {
                        case 0:
                            // Each row is made visible only when it receives its first box, so a
                            // level with few tags leaves the second row hidden.
                            if (labelLine1.getVisibility() != View.VISIBLE) {
                                labelLine1.setVisibility(View.VISIBLE);
                            }
                            labelLine1.addView(pbox, params);
                            break;
                        case 1:
                            if (labelLine2.getVisibility() != View.VISIBLE) {
                                labelLine2.setVisibility(View.VISIBLE);
                            }
                            labelLine2.addView(pbox, params);
                            break;
                    }
                }
            }
        }
        labelLine1.invalidate();
        labelLine2.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
                dismiss();
                break;
            case R.id.reward_help:
                McLauncherUtil.handleUrlScheme((Context) activity, "selbezo://2/138331");
                break;
            case R.id.reward_agree:
                if (agreeCheckBox.isChecked()) {
                    rewardBtn.setEnabled(true);
                } else {
                    rewardBtn.setEnabled(false);
                }
                break;
            case R.id.reward_money_layout_1:
                // Assumes the levels have loaded and that item 0 exists; the level's amount and
                // its tag list become the current choice.
                selectedMoney = rewardLevelResult.items.get(0).tipMoney;
                moneyLabels = rewardLevelResult.items.get(0).tags;
                // Puts the previous level back to its static image and calls b() on its GIF, so
                // only one level shows the GIF.
                if (selectedGif != null) {
                    selectedGif.setVisibility(View.GONE);
                    selectedGif.b();
                }
                if (selectedImage != null) {
                    selectedImage.setVisibility(View.VISIBLE);
                }
                moneyGif1.setVisibility(View.VISIBLE);
                moneyImage1.setVisibility(View.GONE);
                // The tag marks that this GIF view already received the bytes, so setBytes runs
                // only once per view.
                if (moneyGif1.getTag() == null || !(Boolean)moneyGif1.getTag()) {
                    moneyGif1.setBytes(rewardGifBytes);
                    moneyGif1.setTag(true);
                }
                moneyGif1.a();
                selectedImage = moneyImage1;
                selectedGif = moneyGif1;
                showLabels();
                break;
            case R.id.reward_money_layout_2:
                selectedMoney = rewardLevelResult.items.get(1).tipMoney;
                moneyLabels = rewardLevelResult.items.get(1).tags;
                if (selectedGif != null) {
                    selectedGif.setVisibility(View.GONE);
                    selectedGif.b();
                }
                if (selectedImage != null) {
                    selectedImage.setVisibility(View.VISIBLE);
                }
                moneyGif2.setVisibility(View.VISIBLE);
                moneyImage2.setVisibility(View.GONE);
                if (moneyGif2.getTag() == null || !(Boolean)moneyGif2.getTag()) {
                    moneyGif2.setBytes(rewardGifBytes);
                    moneyGif2.setTag(true);
                }
                moneyGif2.a();
                selectedImage = moneyImage2;
                selectedGif = moneyGif2;
                showLabels();
                break;
            case R.id.reward_money_layout_3:
                selectedMoney = rewardLevelResult.items.get(2).tipMoney;
                moneyLabels = rewardLevelResult.items.get(2).tags;
                if (selectedGif != null) {
                    selectedGif.setVisibility(View.GONE);
                    selectedGif.b();
                }
                if (selectedImage != null) {
                    selectedImage.setVisibility(View.VISIBLE);
                }
                moneyGif3.setVisibility(View.VISIBLE);
                moneyImage3.setVisibility(View.GONE);
                if (moneyGif3.getTag() == null || !(Boolean)moneyGif3.getTag()) {
                    moneyGif3.setBytes(rewardGifBytes);
                    moneyGif3.setTag(true);
                }
                moneyGif3.a();
                selectedImage = moneyImage3;
                selectedGif = moneyGif3;
                showLabels();
                break;
            case R.id.reward_money_layout_4:
                // The fourth level has no fixed amount: selectedMoney stays -1 until
                // showCustomMoneyDialog confirms a value, so paying is blocked until then.
                selectedMoney = -1;
                moneyLabels = rewardLevelResult.items.get(3).tags;
                if (selectedGif != null) {
                    selectedGif.setVisibility(View.GONE);
                    selectedGif.b();
                }
                if (selectedImage != null) {
                    selectedImage.setVisibility(View.VISIBLE);
                }
                moneyGif4.setVisibility(View.VISIBLE);
                moneyImage4.setVisibility(View.GONE);
                if (moneyGif4.getTag() == null || !(Boolean)moneyGif4.getTag()) {
                    moneyGif4.setBytes(rewardGifBytes);
                    moneyGif4.setTag(true);
                }
                moneyGif4.a();
                selectedImage = moneyImage4;
                selectedGif = moneyGif4;
                showLabels();
                showCustomMoneyDialog();
                break;
            case R.id.reward_btn:
                // The checks run in a fixed order: rate limit, channel, amount, then login. Each
                // one stops with a toast or a login screen before any payment is built.
                if (clickLimiter.checkExpired()) {
                    return;
                }
                if (payChannel == null) {
                    ToastUtil.showToast(activity, "请选择支付渠道！");
                    return;
                }
                if (selectedMoney <= 0) {
                    ToastUtil.showToast(activity, "请选择投币金额！");
                    return;
                }

                if (!MyApplication.getInstance().isLoggedIn()) {
                    McLauncherUtil.gotoLogin(activity, "", "reward");
                    return;
                }

                // A channel with id -1 is a placeholder for the secondary channels; picking it
                // opens them in a popup anchored on root_view instead of paying.
                if (payChannel.getId() == -1) {
                    payPresenter.showChannelPopupAt(secondaryChannels, findViewById(R.id.root_view));
                } else {
                    // The product carries the receiver's nickname in its title, the amount,
                    // rewardType, the target userId and userInfo.userId. The checked tags are sent
                    // as their tagIds in string form.
                    PayApi.DonateProduct product = new PayApi.DonateProduct(String.format("给盒子用户%s的投币", userInfo.nickName), selectedMoney, rewardType, userId, userInfo.userId);
                    if (selectedLabels.size() > 0) {
                        product.labels = new ArrayList<String>();
                        for (CheckBox box : selectedLabels) {
                            RewardLevelResult.MoneyLabel label = (RewardLevelResult.MoneyLabel)box.getTag();
                            product.labels.add(String.valueOf(label.tagId));
                        }
                    }
                    // getPayType() returns 100, so every payment started here uses that type.
                    payPresenter.startPay(payChannel, product, getPayType());
                }
                break;
            case R.id.choosed_channel_btn:
                if (channelExpanded) {
                    channelExpanded = false;
                    channelLayout.setVisibility(View.GONE);
                } else {
                    channelExpanded = true;
                    channelLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.reward_goto_comment:
                // Without a callback the button does nothing, and the dialog stays open.
                if (callback != null) {
                    callback.onGotoComment();
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void showChannels(List<PayChannel> payChannels, List<PayChannel> others) {
        // The progress bar is hidden even when the lists are empty, so loading ends whether or not
        // channels arrived.
        progressBar.setVisibility(View.GONE);
        this.payChannels = payChannels;
        this.secondaryChannels = others;
        showChannels();
    }

    /**
     * The channel is chosen in three steps, each overriding the last: the first entry, then any
     * channel with id 2, then the id saved in preferences if one is in the list.
     */
    private void showChannels() {
        if (payChannels == null || payChannels.size() < 1) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 71), DisplayUtil.dip2px(activity, 50));
        payChannel = payChannels.get(0);
        for (PayChannel channel : payChannels) {
            if (channel == null) {
                continue;
            }
            if (channel.getId() == 2) {//默认选中 id 为 2 的渠道
                payChannel = channel;
            }

            // Each button is tagged with its channel id, which findChannel and selectChannel use
            // to match a button to a PayChannel.
            TextView channelBtn = (TextView) inflater.inflate(R.layout.reward_dialog_channel_item, null);

            Drawable image;
            // Negative ids use the generic "others" icon; other ids index
            // PayController.channelIcons directly.
            if (channel.getId() < 0) {
                image = activity.getResources().getDrawable(R.drawable.ic_my_wallet_others);
            } else {
                image = activity.getResources().getDrawable(PayController.channelIcons[channel.getId()]);
            }
            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
            channelBtn.setCompoundDrawables(null, image, null, null);
            channelBtn.setText(channel.getTitle());
            channelBtn.setTag(channel.getId());
            channelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int channelId = (Integer)v.getTag();
                    payChannel = findChannel(channelId);
                    // The choice is saved at once, so the next time the channels are shown it
                    // becomes the default.
                    activity.getSharedPreferences("reward", Context.MODE_PRIVATE)
                            .edit().putInt("payChannelId", channelId).commit();
                    selectChannel();
                }
            });
            channelLayout.addView(channelBtn, params);
        }

        // -2 is the "nothing saved" default; -1 can be a saved id because it is a real placeholder
        // channel.
        int id = activity.getSharedPreferences("reward", Context.MODE_PRIVATE).getInt("payChannelId", -2);
        if (id > -2) {
            for (PayChannel channel : payChannels) {
                if (id == channel.getId()) {
                    payChannel = channel;
                }
            }
        }

        // An invisible trailing child keeps a channel-sized slot in the row. selectChannel stops
        // before the last child, so this spacer is never shown or hidden.
        TextView t = new TextView(activity);
        t.setVisibility(View.INVISIBLE);
        channelLayout.addView(t, params);

        selectChannel();
    }

    /**
     * Collapses the channel list, hides the button of the current channel so it is not offered
     * twice, and copies its title, id and icon onto the chosen-channel button. It does nothing
     * when no channel is set.
     */
    private void selectChannel() {
        if (payChannel == null) {
            return;
        }

        channelLayout.setVisibility(View.GONE);
        channelExpanded = false;

        for (int i=0, len=channelLayout.getChildCount()-1; i<len; i++) {
            View childrenBtn = channelLayout.getChildAt(i);
            if (childrenBtn.getTag() != null && (Integer)childrenBtn.getTag() == payChannel.getId()) {
                childrenBtn.setVisibility(View.GONE);
            } else {
                childrenBtn.setVisibility(View.VISIBLE);
            }
        }

        choosedChannelBtn.setTag(payChannel.getId());
        choosedChannelBtn.setText(payChannel.getTitle());
        Drawable image;
        if (payChannel.getId() < 0) {
            image = activity.getResources().getDrawable(R.drawable.ic_my_wallet_others);
        } else {
            image = activity.getResources().getDrawable(PayController.channelIcons[payChannel.getId()]);
        }
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        choosedChannelBtn.setCompoundDrawables(null, image, null, null);
    }

    /**
     * Returns null when no loaded channel has the id. payChannel then becomes null, selectChannel
     * returns early, and the reward button asks for a channel.
     */
    private PayChannel findChannel(int id) {
        for (PayChannel channel : payChannels) {
            if (channel.getId() == id) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public long getOrderAmount() {
        return 0;
    }

    @Override
    public void startPayment(String orderId, PayChannel channelId, PayApi.Product product) {

    }

    @Override
    public PayChannel getSelectedChannel() {
        return null;
    }

    /**
     * Builds the same DonateProduct as the reward button, from the current amount and the checked
     * tags.
     */
    @Override
    public PayApi.Product getSelectedProduct() {
        PayApi.DonateProduct product = new PayApi.DonateProduct(String.format("给盒子用户%s的投币", userInfo.nickName), selectedMoney, rewardType, userId, userInfo.userId);
        if (selectedLabels.size() > 0) {
            product.labels = new ArrayList<String>();
            for (CheckBox box : selectedLabels) {
                RewardLevelResult.MoneyLabel label = (RewardLevelResult.MoneyLabel)box.getTag();
                product.labels.add(String.valueOf(label.tagId));
            }
        }
        return product;
    }

    @Override
    public void showProducts(List<? extends PayApi.Product> products) {

    }

    /**
     * This value is passed to startPay from the reward button.
     */
    @Override
    public int getPayType() {
        return 100;
    }

    @Override
    public int getQuantity() {
        return 0;
    }

    @Override
    public long getBalance() {
        return 0;
    }

    @Override
    public void onPayStarted(String orderId) {

    }

    @Override
    public void onPayFailed(String orderId, int errorCode, String statusDesc) {

    }

    @Override
    public void onOrderChecked(String orderId, long token, int orderState, PayApi.CheckOrderResult result) {
        // Results that arrive after the dialog has closed are ignored, so no views of a dismissed
        // dialog are touched.
        if (!isShowing()) {
            return;
        }
        // Logs the amount chosen in this dialog, so a custom amount is logged as the value typed.
        StatisticsUtil.onEvent(activity, "reward_money", "param", String.valueOf(selectedMoney));
        // The top line switches to rewardText when one is given and is hidden otherwise. The
        // success layout then covers the form and runs its frame animation.
        if (tipInfo != null && !TextUtils.isEmpty(tipInfo.rewardText)) {
            rewardTopTip.setText(tipInfo.rewardText);
            rewardTopTip.setVisibility(View.VISIBLE);
        } else {
            rewardTopTip.setVisibility(View.GONE);
        }
        successLayout.setVisibility(View.VISIBLE);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.reward_success_animation);
        AnimationDrawable drawableObj = (AnimationDrawable) drawable;
        successImage.setBackgroundDrawable(drawableObj);
        drawableObj.start();
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public void setOrderStatus(String orderId, int orderState) {
        if (!isShowing()) {
            return;
        }
        // The toast shows the orderId string itself; a fixed failure text is used only when it is
        // null.
        ToastUtil.showToast(activity, orderId == null ? "打赏失败" : orderId);
    }

    @Override
    public void dismissLoading() {

    }

    //获取打赏类别
    private void loadRewardLevels() {
        ApiClient apiClient = ApiClient.getInstance();
        // Requested on every onStart, so showing the dialog again refetches the levels.
        apiClient.getTipTags(MyApplication.getInstance().getRequestHeaders(), new ResultCallback<String>() {

            @Override
            public void onError(int errorCode, String msg) {
                // Both callbacks check isShowing first, so a reply that comes after the dialog
                // closes shows no toast and touches no views.
                if (!isShowing()) {
                    return;
                }
                ToastUtil.showToast(activity, msg == null ? "获取数据失败" : msg);
            }

            @Override
            public void onSuccess(String response) {
                if (!isShowing()) {
                    return;
                }
                if (response != null) {
                    try {
                        // A parse failure is printed and swallowed; the money layouts then stay as
                        // the layout defines them.
                        parseRewardLevels(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean isDone() {
                return false;
            }
        });
    }

    //解析打赏的相关内容
    private void parseRewardLevels(String response) {
        // rewardLevelResult is replaced only by a successful, non-null result, so a failed reply
        // keeps any levels parsed earlier.
        if (!StringUtil.isEmpty(response)) {
            Gson gson = new Gson();
            ApiResponse<RewardLevelResult> result = gson.fromJson(response, new TypeToken<ApiResponse<RewardLevelResult>>() {
            }.getType());
            if (result != null && result.isSuccess() && result.getResult() != null) {
                rewardLevelResult = result.getResult();
            }
            if (rewardLevelResult != null) {
                // showLevels is posted to the UI thread, so it runs there whichever thread
                // delivered the reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLevels();
                    }
                });
            }
        }
    }

    //输入自定义打赏金额
    private void showCustomMoneyDialog() {
        // Opens a second bottom dialog for typing the amount of the fourth level; only a valid
        // confirmation changes selectedMoney.
        final Dialog popupdlg = new Dialog(activity, R.style.Translucent_dialog);
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View inputView = mInflater.inflate(R.layout.reward_dialog_input_layout, null);
        popupdlg.setContentView(inputView);
        popupdlg.setCancelable(true);
        popupdlg.setCanceledOnTouchOutside(true);

        final EditText customMoneyEdit = (EditText) inputView.findViewById(R.id.cus_money_edit);
        // DecimalInputFilter is applied to every typed character before it reaches the field.
        customMoneyEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        // A confirmed earlier amount is put back with the cursor at its end, so the user can edit
        // it in place.
        if (customMoney > 0) {
            customMoneyEdit.setText(String.valueOf(customMoney));
            customMoneyEdit.setSelection(customMoneyEdit.getText().length());
        }

        // The keyboard is requested 200 ms later from a Timer thread, because show() is only
        // called at the end of this method and the field is not on screen yet.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) customMoneyEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(customMoneyEdit, 0);
            }
        }, 200);

        View customBtn = inputView.findViewById(R.id.reward_custom_btn);
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = null;
                if (customMoneyEdit.getText() != null) {
                    moneyStr = customMoneyEdit.getText().toString();
                }
                if (TextUtils.isEmpty(moneyStr)) {
                    ToastUtil.showToast(activity, "请输入投币金额");
                    return;
                }
                // The check uses a float and accepts 1 to 200 inclusive. For example, 0.5 and
                // 200.01 are refused, while 1 and 200 pass.
                float d = Float.valueOf(moneyStr);
                if (d < 1) {
                    ToastUtil.showToast(activity, "投币金额不能低于1元");
                    return;
                } else if (d > 200) {
                    ToastUtil.showToast(activity, "投币金额不能超过200元");
                    return;
                }
                // The stored amount is parsed again as a double from the same text. The text is
                // shown on the fourth level as typed, with a currency sign in front.
                selectedMoney = Double.valueOf(moneyStr);
                customMoney = selectedMoney;
                moneyText4.setText(String.format("￥%s", moneyStr));
                popupdlg.dismiss();
            }
        });

        Window window = popupdlg.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Docks the input at the bottom at full width, with its height wrapping the content.
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupdlg.setCanceledOnTouchOutside(true);
        popupdlg.show();
    }
}
