/*
 * Cashier screen that shows a product and its price, requests the available pay channels through
 * the SDK, and reveals card number, password and amount fields when the checked channel has type
 * 2. onCreate first validates the intent's product and orderId and registers the pay-result and
 * channel-list listeners in ListenerRegistry. It builds the views only if that step did not finish
 * the activity. onDestroy clears both listeners and reports payResult's status to the SDK result
 * listener.
 */
package com.belnevik.sdk.kpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.entity.PayChannel;
import com.belnevik.sdk.kpay.entity.PayResult;
import com.belnevik.sdk.kpay.entity.Product;
import com.belnevik.sdk.kpay.listener.GetPayChannelListListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;

import java.util.ArrayList;

/**
 * 收银台界面。
 */
public class PayActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    /**
     * 支付渠道列表
     */
    RadioGroup payChannelsRadioGroup;
    /**
     * Created only in initViews, so it stays null when initPayment finishes the activity early.
     */
    ProgressDialog progressDialog;
    Product product;
    PayResult payResult;

    String orderId;
    /**
     * Entries are paired by position with the radio buttons in payChannelsRadioGroup:
     * onCheckedChanged reads child i together with payChannels.get(i).
     */
    ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();
    private PayResultListener payResultListener = new PayActivityResultListener(
            this);
    private Button payButton;
    private TextView productNameView;
    private TextView productPriceView;
    private View cardContainer;
    EditText cardNumEdit;
    EditText cardPassEdit;
    EditText cardAmountEdit;
    private Button refreshChannelsButton;
    private ScrollView scrollView;
    private GetPayChannelListListener channelListListener = new PayChannelListListener(
            this);

    private View.OnClickListener payClickListener = new PayButtonClickListener(
            this);

    /**
     * 初始化数据
     */
    private void initPayment() {

        //注册回调监听
        ListenerRegistry.setListener(payResultListener);
        // Registered before requestPayChannels runs, so the channel-list listener is already in
        // place when the request is made.
        ListenerRegistry.setListener(channelListListener);

        //初始化支付结果对象
        payResult = new PayResult();
        // CANCEL is the default, so leaving without any status change reports onCancel in
        // onDestroy.
        payResult.setStatus(PayResult.STATUS.CANCEL);


        Intent intent = getIntent();
        if (null != intent) {

			/*产品信息*/
            product = (Product) intent.getSerializableExtra("product");

			/*订单号*/
            orderId = intent.getStringExtra("orderId");
        }

        // Returning here skips the channel request. onCreate then sees isFinishing() and skips
        // initViews, which would otherwise dereference a null product.
        if (null == product || TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        //加载支付渠道
        requestPayChannels();
    }


    /**
     * Assumes product is non-null; it is only reached after initPayment passed validation.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        cardContainer = findViewById(R.id.card_container);
        //充值卡信息
        cardNumEdit = (EditText) findViewById(R.id.card_num_edit);
        cardPassEdit = (EditText) findViewById(R.id.card_pass_edit);
        cardAmountEdit = (EditText) findViewById(R.id.card_amount_edit);
        // Restricts the amount field to a numeric keyboard and digits.
        cardAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        productNameView = (TextView) findViewById(R.id.product_name);
        productPriceView = (TextView) findViewById(R.id.product_price);

        productNameView.setText(product.getName());
        productPriceView.setText(String.format("", product.getAmount()) + "");

        payChannelsRadioGroup = (RadioGroup) findViewById(
                R.id.pay_channels_radio_group);
        // The activity itself reacts to channel changes, toggling the card input area.
        payChannelsRadioGroup.setOnCheckedChangeListener(this);

        refreshChannelsButton = (Button) findViewById(R.id.refresh_pay_channels);
        refreshChannelsButton.setOnClickListener(new RefreshChannelsClickListener(this));

        //支付按钮
        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(payClickListener);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setOnDismissListener(new PayProgressDismissListener(this));

    }


    /**
     * 请求支付渠道
     */
    final void requestPayChannels() {
        // Requests channels for the SDK's configured business id.
        KPaySDK.getApi().getPayChannelList(KPaySDK.getBusinessId());
    }

    @Override
    public void finish() {
        // The null check covers the early-finish path, where initViews never created the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from any started activity closes the cashier, whatever the request and result
        // codes are; onDestroy then reports the current payResult.
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Only the first payChannels.size() children are scanned, and the first checked one
        // decides. Type 2 shows the card fields and any other type hides them; if none is checked,
        // visibility is left unchanged.
        for (int i = 0; i < payChannels.size(); i++) {
            if (((RadioButton) payChannelsRadioGroup.getChildAt(i)).isChecked()) {
                //类型为2的渠道需要显示充值卡输入区域
                if (payChannels.get(i).getType() == 2) {
                    cardContainer.setVisibility(View.VISIBLE);
                } else {
                    cardContainer.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpay_activity_pay);

        //初始化数据
        initPayment();
        // Stops before initViews when initPayment already finished the activity.
        if (isFinishing()) {
            return;
        }

        //显示布局
        initViews();
    }


    @Override
    protected void onDestroy() {
        //清除支付结果回调监听
        ListenerRegistry.setListener((PayResultListener) null);

        //清除是否有可用支付渠道回调监听
        ListenerRegistry.setListener((GetPayChannelListListener) null);

        //获取KPaySDKApi实例
        PayResultListener listener = KPaySDK.getApi().getPayResultListener();

        // There is no default branch, so a status outside these four sends no callback.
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
            }
        }
        super.onDestroy();
    }

}
