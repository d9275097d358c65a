/*
 * Runs the wallet top-up screen, either as a plain coin charge or as a charge that pays for a
 * pending purchase when the base class holds an object to buy. A PayController loads payment
 * channels and products and calls back through the PayView methods here. showChannels sizes the
 * channel list and, in payable mode, asks for products; showProducts sizes the product grid and
 * picks a default. The balance callback sets the minimum charge when a known coin cost exists. The
 * pay button checks the amount and hands the chosen channel and product to the controller. After
 * the order is checked, this screen either finishes the purchase or opens the completion screen.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.pay.PayController;
import com.duowan.groundhog.mctools.activity.pay.PayView;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.PayApi.CheckOrderResult;
import com.selbezo.netapi.PayApi.GetBalanceResult;
import com.selbezo.netapi.PayApi.PayApiResult;
import com.selbezo.netapi.PayApi.PayApiWhich;
import com.selbezo.netapi.PayApi.Product;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;
import com.belnevik.sdk.kpay.entity.PayChannel;

import java.util.List;

public class MyWalletChargeActivity extends MyWalletBuyActivityBase implements PayView {

    private TextView            accountText;
    private TextView            idBalanceText;
    private EditText            balanceEdit;
    private TextView            neededText;
    private GridView            productGrid;
    private TextView            payButton;
    /**
     * Coins to charge: the hebi of the selected product, or the typed amount, which is 0 when the
     * text is empty or not a valid int.
     */
    private int                 chargeAmount;
    /**
     * Lowest allowed charge, set only from the balance callback when biToPay is positive; 0 means
     * no extra limit beyond the fixed range.
     */
    private int                 minChargeAmount;

    /**
     * Index into the controller's channel list; it starts at 0, so the list must be non-empty
     * before getSelectedChannel or updatePayButton run.
     */
    private int                 selectedChannelIndex = 0;
    /**
     * Channel and product recorded by startPayment; onOrderChecked reads them for its statistics
     * event, so a payment must have started first.
     */
    private PayChannel          selectedChannel;
    private PayApi.Product      selectedProduct;

    /**
     * Index of the checked product, or a negative value while the amount comes from the text field
     * (see the watcher in initViews).
     */
    private int                 selectedProductIndex = -1;

    private AbsListView         channelList;

    private PayController payManager;

    /**
     * Statistics suffix passed with every event; it falls back to a default source tag when the
     * launching intent gives none.
     */
    private String              umengParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is built and its listeners set before the layout is inflated, so
        // initViews can already attach the controller's channel adapter.
        super.onCreate(savedInstanceState);
        payManager = new PayController(this, this);
        payManager.setupListeners();
        setContentView(R.layout.my_wallet_activity_charge);
        initViews();
        // Channels and the balance load asynchronously; they come back through showChannels and
        // onPayApiSuccess.
        payManager.loadChannels();
        PayApi.refreshBalance(getPayParams());
        umengParams = getIntent().getStringExtra("extra_umeng_params");
        if (TextUtil.isEmpty(umengParams)) {
            umengParams = "/@from:default";
        }
    }

    @Override
    protected void onDestroy() {
        if (payManager != null) {
            payManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void showChannels(List<PayChannel> channels,List<PayChannel> qrChannels) {
        // channelList is assigned in initViews, so this guards against a callback arriving before
        // the views exist.
        if (channelList == null) {
            return;
        }
        // A null list means loading failed or returned nothing; the spinner is hidden but the pay
        // button stays as it was.
        if (channels == null) {
            findViewById(R.id.progress_channels).setVisibility(View.GONE);
            return;
        }

        payButton.setEnabled(true);
        findViewById(R.id.progress_channels).setVisibility(View.GONE);

        int channelCount = 0;
        List<PayChannel> updatedChannels = payManager.getChannels();
        if (updatedChannels != null) {
            channelCount = updatedChannels.size();
        }
        // The list's height is fixed by hand because it sits inside a scrolling layout; in payable
        // mode rows hold two channels, so 5 channels give (5+1)/2 = 3 rows.
        if (isPayable()) {
            // channels are shown two per row in the grid
            channelCount = (channelCount + 1) / 2;
        }
        // Each row is 44dp, with a 1dp divider between rows: 3 rows give 3*44 + 2*1 = 134dp.
        int totalHeight = DisplayUtil.dip2px(this, 44) * channelCount
                + Math.max(channelCount - 1, 0) * DisplayUtil.dip2px(this, 1);
        ViewGroup.LayoutParams params = channelList.getLayoutParams();
        params.height = totalHeight;
        channelList.setLayoutParams(params);
        if (channelList.getAdapter() != null) {
            ((BaseAdapter) channelList.getAdapter()).notifyDataSetChanged();
        }
        // Products are requested only once channels exist and only in payable mode; in the other
        // mode the product bar is hidden.
        if (isPayable()) {
            payManager.loadProducts();
        }

        updatePayButton();
    }

    @Override
    public PayChannel getSelectedChannel() {
        // Throws if the channel list is empty or shorter than the stored index.
        return payManager.getChannels().get(selectedChannelIndex);
    }

    @Override
    public void showProducts(List<? extends Product> products) {
        if (productGrid == null) {
            return;
        }

        if (products == null) {
            return;
        }
        int productsCount = products.size();
        // Height is 55dp per product plus an 8dp gap between them, so 4 products take 4*55 + 3*8 =
        // 244dp.
        int totalHeight = DisplayUtil.dip2px(this, 55) * productsCount
                + Math.max(productsCount - 1, 0) * DisplayUtil.dip2px(this, 8);
        ViewGroup.LayoutParams params;
        params = productGrid.getLayoutParams();
        params.height = totalHeight;
        productGrid.setLayoutParams(params);
        ((BaseAdapter) productGrid.getAdapter()).notifyDataSetChanged();

        // An empty list leaves the current selection and typed amount as they are.
        if (products.size() > 0) {
            selectDefaultProduct();
        }
    }

    /**
     * Picks the first product whose hebi reaches the target (the minimum charge, else the coin
     * cost). Products of 100, 500 and 1000 with a target of 300 select index 1. With no target, or
     * if none reaches it, index 0 is chosen.
     */
    private void selectDefaultProduct() {
        if (productGrid == null) {
            return;
        }
        List<? extends Product> products = payManager.getProducts();
        if (products == null || products.size() == 0) {
            return;
        }
        int result = 0;
        int target = minChargeAmount > 0 ? minChargeAmount : biToPay;
        
        if (target > 0) {
            result = 0;
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).hebi >= target) {
                    result = i;
                    break;
                }
            }
        }
        selectProduct(result);
    }

    /**
     * With no product checked, builds a temporary Product from the typed amount, so the controller
     * always receives a product.
     */
    @Override
    public Product getSelectedProduct() {
        Product item;
        if (selectedProductIndex >= 0) {
            item = payManager.getProducts().get(selectedProductIndex);
        } else {
            item = new Product();
            item.name = "盒币充值";
            item.hebi = chargeAmount;
        }
        return item;
    }

    @Override
    public int getPayType() {
        // 1 marks a charge that also pays for the pending purchase; 0 marks a plain charge.
        return isBuyAfterCharge() ? 1 : 0;
    }

    @Override
    public long getBalance() {
        return objectIdToBuy;
    }

    @Override
    public int getQuantity() {
        return objectTypeToBuy;
    }

    @Override
    public long getOrderAmount() {
        return ticketId;
    }

    /**
     * Called by the controller when an order is placed; only records the channel and product and
     * logs a start event.
     */
    @Override
    public void startPayment(String payJson, PayChannel channel, Product product) {
        selectedChannel = channel;
        selectedProduct = product;
        if (isBuyAfterCharge()) {
            StatisticsUtil.onEvent(getApplicationContext(), "mywallet_charge_and_buy_start/@baseTypeId:" + baseTypeId,
                    umengParams);
        } else {
            StatisticsUtil.onEvent(getApplicationContext(),
                    "mywallet_charge_start/@channel:" + channel.getId() + "@product:" + product.name, umengParams);
        }
    }
    
    @Override
    public void setOrderStatus(String orderInfo,int status){
        // Only shows the order info as a toast; the status code is not used.
        ToastUtil.showToast(this, orderInfo);
    }

    @Override
    public void onPayStarted(String orderNo) {

    }

    @Override
    public void onPayFailed(String orderInfo, int errCode, String errMsg) {
        if (isBuyAfterCharge()) {
            StatisticsUtil.onEvent(getApplicationContext(), "mywallet_charge_and_buy_error/@baseTypeId:" + baseTypeId
                    + "@err:" + errCode, umengParams);
        } else {
            StatisticsUtil.onEvent(getApplicationContext(), "mywallet_charge_error/@baseTypeId:" + baseTypeId + "@err:"
                    + errCode, umengParams);
        }
    }

    @Override
    public void onOrderChecked(String orderNo, long remaining, int additional, CheckOrderResult result) {
        // The balance is refreshed in both branches so the wallet shows the new total.
        PayApi.refreshBalance(getPayParams());
        if (isBuyAfterCharge()) {
            ToastUtil.showToast(MyWalletChargeActivity.this, "解锁成功！");
            // In charge-and-buy mode the screen reports the purchase with the stored buy hash and
            // closes instead of opening the completion screen.
            PayApi.notifyChargeAndPay(MyApplication.getInstance().getSsoUserId(), orderNo, remaining, additional, buyHash);
            finish();
            StatisticsUtil.onEvent(getApplicationContext(), "mywallet_charge_and_buy_done/@baseTypeId:" + baseTypeId,
                    umengParams);
        } else {
            // result.item must be non-null here; its currency, deal time and channel name are
            // shown on the completion screen.
            showChargeDone(orderNo, result.item.currency, result.item.chDealTime, result.item.channelName);
            StatisticsUtil.onEvent(getApplicationContext(), "mywallet_charge_done/@channel:" + selectedChannel.getId()
                    + " @product:" + selectedProduct.name, umengParams);
        }
    }

    /**
     * Extras are added only when they hold a value; a missing amount or time is read as 0 by the
     * completion screen.
     */
    private void showChargeDone(String orderId, int bi, long dealTime, String channelName) {
        Intent intent = new Intent(MyWalletChargeActivity.this, MyWalletChargeDoneActivity.class);
        intent.putExtra("EXTRA_STRING_ORDER_ID", orderId);
        if (bi > 0) {
            intent.putExtra("EXTRA_INT_BI_CHARGED", bi);
        }
        if (dealTime > 0) {
            intent.putExtra("EXTRA_LONG_DEAL_TIME", dealTime);
        }
        if (channelName != null) {
            intent.putExtra("EXTRA_STRING_CHANNEL_NAME", channelName);
        }
        startActivity(intent);
    }

    private boolean isBuyAfterCharge() {
        // Both the object id and the object type must be non-negative; a negative value in either
        // means a plain charge.
        return objectIdToBuy >= 0 && objectTypeToBuy >= 0;
    }

    private void initViews() {
        // A positive coin cost means the top-up unlocks an item, which changes the title.
        setTitleText(biToPay > 0 ? "充值解锁" : "充值");
        accountText = (TextView) findViewById(R.id.text_account);
        idBalanceText = (TextView) findViewById(R.id.text_id_with_balance);
        neededText = (TextView) findViewById(R.id.text_rmb_needed);

        String logo = MyApplication.getInstance().getAvatarUrl();
        if (logo != null) {
            final ImageView portrait = (ImageView) findViewById(R.id.image_portrait);
            ImageLoader.displayImage(this, logo, portrait, new ImageLoader.ImageCallback() {
                @Override
                public void onSuccess() {
                    // The circle background is set only after the avatar loads, so a failed load
                    // leaves the portrait unchanged.
                    portrait.setBackgroundResource(R.drawable.circle);
                }

                @Override
                public void onError() {
                }
            });
        }

        // In non-payable mode the screen shows the account bar and coin cost instead of the
        // product grid. In payable mode with no coin cost it shows the formatted balance line.
        if (!isPayable()) {
            findViewById(R.id.bar_account).setVisibility(View.VISIBLE);
            findViewById(R.id.bar_products).setVisibility(View.GONE);
            findViewById(R.id.bar_bi).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_bi_total)).setText(String.format("%d盒币", biToPay));
            ((TextView) findViewById(R.id.text_bi_needed)).setText(String.format("%d盒币", biToPay));
        } else if(biToPay==0){
            findViewById(R.id.text_my_balance).setVisibility(View.VISIBLE);
        }
        payButton = (TextView) findViewById(R.id.btn_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amounts must be 100 to 100000 coins; test users skip the 100 minimum but not the
                // upper limit or minChargeAmount.
                if (chargeAmount < 100 && !MyApplication.getInstance().isTestUser()) {
                    Toast.makeText(MyWalletChargeActivity.this, "至少需充值100盒币！", Toast.LENGTH_SHORT).show();
                    return;
                } else if (chargeAmount > 100000) {
                    Toast.makeText(MyWalletChargeActivity.this, "最多可充值100000盒币！", Toast.LENGTH_SHORT).show();
                    return;
                } else if (minChargeAmount > 0 && chargeAmount < minChargeAmount) {
                    Toast.makeText(MyWalletChargeActivity.this, String.format("至少需充值%d盒币！", minChargeAmount),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                List<PayChannel> channels = payManager.getChannels();
                List<PayChannel> qrChannelList = payManager.getQrChannels();
                // A channel with id -1 is a placeholder for QR payment; it opens a popup of QR
                // channels instead of paying, and is paid directly only when no QR channels exist.
                if (channels.get(selectedChannelIndex).getId() == -1 && qrChannelList.size() > 0) {
                    payManager.showChannelPopup(qrChannelList);
                    return;
                }

                startPay(channels.get(selectedChannelIndex));
            }
        });

        accountText.setText(MyApplication.getInstance().getNickName());
        idBalanceText.setText(String.format("ID：%d  余额：", MyApplication.getInstance().getSsoUserId()));
        ((ProgressBar) findViewById(R.id.progress_balance)).getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.my_wallet_brown), PorterDuff.Mode.SRC_IN);
        ((ProgressBar) findViewById(R.id.progress_channels)).getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.my_wallet_brown), PorterDuff.Mode.SRC_IN);

        balanceEdit = (EditText) findViewById(R.id.edit_balance);
        // Typing an amount clears the product selection, and choosing a product clears the text.
        balanceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                // setText re-enters this watcher, so leading zeros are removed one at a time:
                // "007" becomes "07", then "7".
                if (value.startsWith("0")) {
                    balanceEdit.setText(value.substring(1));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int amount;
                try {
                    // Empty text, non-digits, or values beyond int range all give 0, which the pay
                    // button then rejects.
                    amount = Integer.valueOf(balanceEdit.getText().toString());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                // Each text length maps to its own negative index (empty gives -1, "150" gives
                // -4), so selectProduct does not stop early while the length changes.
                chargeAmount = amount;
                // a negative index stands for a typed-in amount and clears the product selection
                selectProduct(-1 - balanceEdit.getText().length());
            }
        });

        productGrid = (GridView) findViewById(R.id.grid_products);
        // Single choice keeps only one product checked; selectProduct unchecks the old one by hand
        // before checking the new one.
        productGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectProduct(position);
            }
        });
        productGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The adapter reads the controller's product list directly, so
                // notifyDataSetChanged is enough after products load.
                List<? extends Product> load = payManager.getProducts();
                return load == null ? 0 : load.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.my_wallet_list_item_product, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dip2px(MyWalletChargeActivity.this, 55)));
                    ProductViewHolder holder = new ProductViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.text_title);
                    holder.price = (TextView) convertView.findViewById(R.id.text_price);
                    holder.linkTag = (TextView) convertView.findViewById(R.id.text_link_tag);
                    holder.link = (TextView) convertView.findViewById(R.id.text_link);
                    convertView.setTag(holder);
                }

                // Each product is formatted on every bind; the selected flags on all four views
                // let the item layout show the checked state.
                Product product = payManager.getProducts().get(position).format();
                ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
                holder.title.setText(product.name);
                holder.title.setSelected(selectedProductIndex == position);
                holder.price.setText(PayApi.formatMoney(product.hebi));
                holder.price.setSelected(selectedProductIndex == position);
                holder.link.setText(product.formattedDescn);
                holder.link.setSelected(selectedProductIndex == position);
                ((ViewGroup) holder.link.getParent()).setVisibility(holder.link.length() > 0 ? View.VISIBLE : View.GONE);

                holder.linkTag.setText(product.formattedTag);
                holder.linkTag.setSelected(selectedProductIndex == position);
                holder.linkTag.setVisibility(holder.linkTag.length() > 0 ? View.VISIBLE : View.GONE);
                return convertView;
            }

            class ProductViewHolder {
                TextView title;
                TextView price;
                TextView linkTag;
                TextView link;
            }
        });

        // Payable mode shows channels in a grid and the other mode in a list; showChannels sizes
        // whichever one is assigned here.
        if (isPayable()) {
            channelList = ((AbsListView) findViewById(R.id.grid_channels));
            channelList.setVisibility(View.VISIBLE);
        } else {
            channelList = ((AbsListView) findViewById(R.id.list_channels));
            channelList.setVisibility(View.VISIBLE);
        }

        channelList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter refresh redraws the selection mark, and the button label changes
                // between QR and direct pay.
                selectedChannelIndex = position;
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                updatePayButton();
            }
        });
        channelList.setAdapter(payManager.getChannelAdapter());
    }

    private void updatePayButton() {
        // Negative channel ids are QR placeholders, so the button asks the user to pick a scan
        // method.
        if (payManager.getChannels().get(selectedChannelIndex).getId() < 0) {
            payButton.setText("选择扫码方式");
        } else {
            payButton.setText("立即支付");
        }
    }

    private void startPay(PayChannel channel) {
        Product product = getSelectedProduct();
        // The retry count is always 0 here (see getRetryCount).
        payManager.startPay(channel, product, getRetryCount());
    }

    /**
     * Positive indexes select a product and negative ones stand for a typed amount; repeating the
     * current index does nothing.
     */
    private void selectProduct(int index) {
        if (selectedProductIndex == index) {
            return;
        }

        if (selectedProductIndex >= 0) {
            productGrid.setItemChecked(selectedProductIndex, false);
        }
        if (index >= 0) {
            productGrid.setItemChecked(index, true);
            // Clearing the text runs the watcher, which sets chargeAmount to 0 and calls back here
            // with -1. So chargeAmount is assigned after this line, and selectedProductIndex only
            // once both calls are done.
            balanceEdit.setText("");
            chargeAmount = payManager.getProducts().get(index).hebi;
        }
        selectedProductIndex = index;
        ((BaseAdapter) productGrid.getAdapter()).notifyDataSetChanged();
        updateNeededText();
    }

    private void updateNeededText() {
        // The price text for the current coin amount is built by the controller.
        neededText.setText(payManager.buildPriceText(chargeAmount));
    }

    @Override
    public void onPayApiSuccess(PayApiWhich which, PayApiResult result) {
        Log.d("MyWallet", "MyWalletChargeActivity onPayApiSuccess which:" + which);
        // Only the balance result is handled; other API results are only logged.
        if (which == PayApi.PayApiWhich.ePayApiGetBalance) {
            GetBalanceResult balanceResult = (GetBalanceResult) result;
            idBalanceText.setText(String.format("ID：%d  余额：%d盒币", MyApplication.getInstance().getSsoUserId(), balanceResult.balance));
            findViewById(R.id.progress_balance).setVisibility(View.GONE);

            String hebiText = String.format("我的余额：%d 盒币", balanceResult.balance);
            SpannableStringBuilder ss = new SpannableStringBuilder(hebiText);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffac2b"));
            StyleSpan style = new StyleSpan(Typeface.BOLD);
            RelativeSizeSpan styleSmall = new RelativeSizeSpan(1.5f);
            // Spans run from index 5, just after the five-character label, to before the
            // two-character unit. For a balance of 250 the text is 11 characters, so the span
            // covers "250 " at indexes 5 to 9.
            ss.setSpan(span, 5, hebiText.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(style, 5, hebiText.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(styleSmall, 5, hebiText.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ((TextView) findViewById(R.id.text_my_balance)).setText(ss);

            if (biToPay > 0) {
                int minHebi = MyApplication.getInstance().isTestUser() ? 1 : 100;
                // The shortfall is raised to the minimum charge: a cost of 300 with a balance of
                // 250 gives 50, which becomes 100, and the minimum note is shown.
                int amount = Math.max(biToPay - balanceResult.balance, minHebi);
                String tip = (biToPay - balanceResult.balance) >= 100 ? "" : "（最低充值100盒币）";
                ((TextView) findViewById(R.id.text_bi_needed)).setText(String.format("%d盒币 %s", amount, tip));
                chargeAmount = amount;
                // The shortfall becomes both the default amount and the floor that the pay button
                // checks.
                minChargeAmount = amount;
                selectDefaultProduct();
                if (selectedProductIndex >= 0) {
                    // selectDefaultProduct may pick a product larger than the shortfall; its coins
                    // then replace the amount shown in the price text.
                    chargeAmount = payManager.getProducts().get(selectedProductIndex).hebi;
                }
                updateNeededText();
                if(amount>0){
                    // The computed amount is stored on the view as a tag and repeated in the
                    // balance tip.
                    findViewById(R.id.text_bi_needed).setTag(amount);
                    ((TextView) findViewById(R.id.text_balance_tip)).setText(String.format("（余额为%d盒币，请至少充值%d盒币）",balanceResult.balance, amount));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The controller may take over the back press, for example to confirm leaving while a
        // payment is pending.
        if (payManager != null && payManager.confirmExitIfPending()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public int getRetryCount() {
        return 0;
    };

    @Override
    public void dismissLoading() {

    }

}
