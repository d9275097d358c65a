/*
 * Collects a prepaid card number and password for an order and lets the user pick a card channel
 * and a face value from two grids. When the activity is destroyed, it reports the final payment
 * status to the SDK's global result listener. onCreate inflates the layout and wires the views,
 * then reads the intent extras. The channel list is filtered by card type into cardPayChannels,
 * which both grid adapters read together with selectedChannelIndex and selectedValueIndex.
 * payResult starts as CANCEL, and whatever status it holds when the activity is destroyed decides
 * which callback fires.
 */
package com.belnevik.sdk.kpay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.PayResult;
import com.belnevik.sdk.kpay.entity.VirtualCurrency;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.listener.QueryPayOrderStatusListener;
import com.belnevik.sdk.kpay.view.WrapContentGridView;

import java.util.ArrayList;

public class CardPayActivity extends BaseActivity {


    private Button payButton;
    EditText cardNumEdit;
    EditText cardPassEdit;
    ProgressDialog progressDialog;
    PayResult payResult;
    String orderId;
    private CardPayChannel.CardType cardType;
    private View cardValueChooseView;
    private View chooseValueSpinner;
    TextView chosenValueTextView;
    /**
     * Holds only the channels whose card type equals the intent's cardType, which defaults to
     * PHONE_CARD. Both adapters index this list with selectedChannelIndex, and the value adapter
     * treats an empty list as zero cells.
     */
    ArrayList<CardPayChannel> cardPayChannels = new ArrayList<>();
    /**
     * 用户选择的充值金额在当前渠道面值列表中的下标，小于0表示未选择
     */
    int selectedValueIndex = -1;
    /**
     * Starts at 0 to match the first channel item, which initViews marks as checked.
     */
    int selectedChannelIndex = 0;
    /**
     * Used when no virtualCurrency extra is passed, because loadIntentData puts BOXB back if the
     * extra is null.
     */
    private VirtualCurrency virtualCurrency = VirtualCurrency.BOXB;
    private TextView virtualCurrencyValueView;
    private WrapContentGridView channelGridView;
    private WrapContentGridView valueGridView;
    private PayResultListener payResultListener = new CardPayResultListener(this);
    View chargeHintView;

    private View.OnClickListener payClickListener = new CardPayClickListener(this);
    BaseAdapter channelAdapter = new CardChannelAdapter(this);
    BaseAdapter valueAdapter = new CardValueAdapter(this);

    /**
     * Must run after initViews: its early finish() calls progressDialog.isShowing(), and
     * progressDialog is only created in initViews. Resetting payResult to CANCEL here means a
     * screen closed without paying reports onCancel from onDestroy.
     */
    private void loadIntentData() {
        //注册回调监听
        ListenerRegistry.setListener(payResultListener);

        //初始化支付结果对象
        payResult = new PayResult();
        payResult.setStatus(PayResult.STATUS.CANCEL);

        Intent intent = getIntent();
        if (null != intent) {
            try {
                orderId = intent.getStringExtra("orderId");
                // Bad casts or a missing channel list throw inside this try. The exception is only
                // printed, so cardPayChannels keeps whatever had been matched before the failure,
                // possibly nothing.
                cardType = (CardPayChannel.CardType) intent.getSerializableExtra("cardType");
                virtualCurrency = (VirtualCurrency) intent.getSerializableExtra("virtualCurrency");
                if (null == cardType) {
                    cardType = CardPayChannel.CardType.PHONE_CARD;
                }
                switch (cardType) {
                    case PHONE_CARD:
                        setTitle("");
                        break;
                    case GAME_CARD:
                        setTitle("");
                        break;
                    default:
                        break;
                }

                //设置充值币种信息
                if (null == virtualCurrency) {
                    virtualCurrency = VirtualCurrency.BOXB;
                }
                ((TextView) findViewById(R.id.virtual_currency_name)).setText(virtualCurrency.getName());

                /*充值卡支付渠道列表*/
                ArrayList<CardPayChannel> channels = (ArrayList<CardPayChannel>) intent
                        .getSerializableExtra("cardPayChannelList");
                // Filters by card type. For example, with cardType GAME_CARD every PHONE_CARD
                // channel from the extra is dropped.
                for (CardPayChannel t : channels) {
                    if (t.getCardType().equals(cardType)) {
                        cardPayChannels.add(t);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Reached even when the parsing above threw, so an order without an id always shows the
        // toast and closes before the grids are refreshed.
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Both adapters read cardPayChannels directly, so they must be told the list was filled
        // after they were attached in initViews.
        channelAdapter.notifyDataSetChanged();
        valueAdapter.notifyDataSetChanged();
    }


    private void initViews() {

        //初始化通用的控件
        setupBase();

        virtualCurrencyValueView = (TextView) findViewById(
                R.id.virtual_currency_value);
        chargeHintView = findViewById(R.id.charge_hint);

        //充值卡信息
        cardNumEdit = (EditText) findViewById(R.id.card_num_edit);
        cardPassEdit = (EditText) findViewById(R.id.card_pass_edit);

        channelGridView = (WrapContentGridView) findViewById(
                R.id.channel_gridview);
        channelGridView.setOnItemClickListener(new ChannelItemClickListener(this));
        channelGridView.setAdapter(channelAdapter);
        // Keeps the visible checked item consistent with selectedChannelIndex = 0.
        channelGridView.setItemChecked(0, true);

        //支付按钮
        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(payClickListener);

        //进度条对话框
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在提交充值请求");
        progressDialog.setOnDismissListener(new CardProgressDismissListener(this));

        // 选择充值金额相关的控件
        chooseValueSpinner = findViewById(R.id.choose_value_spinner);
        chooseValueSpinner.setOnClickListener(new ChooseValueClickListener(this));
        chosenValueTextView = (TextView) findViewById(
                R.id.chosen_value_textview);

        cardValueChooseView = findViewById(R.id.card_value_choose_view);

        findViewById(R.id.cancel_choose_button).setOnClickListener(new CancelChooseClickListener(
                this));
        findViewById(R.id.mask).setOnClickListener(new MaskClickListener(this));

        valueGridView = (WrapContentGridView) findViewById(
                R.id.value_gridview);
        valueGridView.setOnItemClickListener(new ValueItemClickListener(this));
        valueGridView.setAdapter(valueAdapter);

    }

    /**
     * 显示充值金额选择器
     */
    final void showValueChooser() {
        cardValueChooseView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏充值金额选择器
     */
    final void hideValueChooser() {
        // With a value chosen, it shows the charge hint and sets the currency amount to the face
        // value times the channel rate, turned into text by string concatenation. For example, a
        // face value of 50 and a rate of 10 give the product 500. With no value chosen (index
        // below 0), the hint is hidden and the amount text is left as it was.
        cardValueChooseView.setVisibility(View.INVISIBLE);
        if (selectedValueIndex < 0) {
            chargeHintView.setVisibility(View.INVISIBLE);
        } else {
            chargeHintView.setVisibility(View.VISIBLE);
            CardPayChannel cardPayChannel = cardPayChannels.get(selectedChannelIndex);
            virtualCurrencyValueView.setText(
                    "" + (cardPayChannel.getValueList().get(selectedValueIndex) * cardPayChannel.getRate()));
        }
    }

    @Override
    public void finish() {
        // Dismisses a showing progress dialog so it is not left attached to a finishing window.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The cast picks the QueryPayOrderStatusListener overload of setListener; a bare null
        // would be ambiguous between the overloads.
        ListenerRegistry.setListener((QueryPayOrderStatusListener) null);
        super.finish();
    }


    @Override
    public void onBackPressed() {
        // Back first closes the open value chooser and stays on the screen; only a second back
        // leaves.
        if (cardValueChooseView.getVisibility() == View.VISIBLE) {
            hideValueChooser();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpay_activity_card_pay);

        // Views are wired before the intent is read, because loadIntentData may call finish(),
        // which needs progressDialog.
        initViews();

        //参数和数据的初始化
        loadIntentData();
    }


    /**
     * payResult is assigned before loadIntentData can return early, so it is never null here.
     * Clearing the pay result listener first keeps this screen's listener from receiving anything
     * after teardown.
     */
    @Override
    protected void onDestroy() {
        //清除支付结果回调监听
        ListenerRegistry.setListener((PayResultListener) null);

        //获取KPaySDKApi实例
        PayResultListener listener = KPaySDK.getApi().getPayResultListener();

        // Maps the final status to exactly one callback on the SDK's listener; a status outside
        // these four sends nothing.
        if (null != listener) {
            switch (payResult.getStatus()) {
                case SUCCESS:
                    listener.onSuccess(orderId);
                    break;
                case ERROR:
                    listener.onError(orderId, payResult.getErrorCode(),
                            payResult.getMessage());
                    break;
                case CANCEL:
                    listener.onCancel(orderId);
                    break;
                case PENDING:
                    listener.onPending(orderId);
                    break;
                default:
                    break;
            }
        }
        super.onDestroy();
    }

}
