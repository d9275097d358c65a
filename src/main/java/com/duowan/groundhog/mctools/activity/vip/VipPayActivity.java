/*
 * Runs the membership purchase screen for a logged-in user, as either a first purchase or a
 * renewal. Startup may refresh membership state first, then builds the views and asks the shared
 * PayController for channels, and only after channels arrive does it load products and the coin
 * balance. Product, channel and voucher choices are kept in fields, and updateSummary recomputes
 * the price and button state from them after every change. Paying with the in-app coin balance
 * calls PayApi.buyVip directly, while other channels are passed to the controller, which calls
 * back through the PayView methods with order progress and results.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.community.ForumActivity;
import com.duowan.groundhog.mctools.activity.pay.BasePayActivity;
import com.duowan.groundhog.mctools.activity.pay.PayController;
import com.duowan.groundhog.mctools.activity.pay.PayView;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.vip.ApiVipCardDetailsItem;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.VipApi;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;
import com.belnevik.sdk.kpay.entity.PayChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员支付页面
 */
public class VipPayActivity extends BasePayActivity implements PayView {

    /** 帐户盒币 */
    private int balance;
    /** 可用抵用券 */
    private VipApi.GetCardDetailsResult cardDetails;
    /** 抵用券列表 */
    private List<ApiVipCardDetailsItem> ticketItems;
    /** 不使用抵用券表示 */
    private ApiVipCardDetailsItem noTicketItem;
    /** 选中的抵用券 */
    private ApiVipCardDetailsItem selectedTicket;

    /** 支付流程的公共逻辑 */
    private PayController payPresenter;
    /** 是否为续费 */
    private boolean keepVip;
    /** 被选中的支付渠道 */
    private int selectedChannel = 0;
    /** 被选中的商品 */
    private int selectedProduct = -1;
    /** 会员商品列表 */
    private GridView productGrid;
    /** 价格文本 */
    private TextView priceText;
    /** 支付按钮 */
    private TextView payButton;
    /** 支付渠道，盒币图标 */
    private RelativeLayout hebiChannelBar;
    /** 支付渠道列表 */
    private GridView channelGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login check comes before setContentView, so a logged-out user sees only the toast
        // and payPresenter stays null, which onDestroy and onBackPressed allow for.
        if (!MyApplication.getInstance().isLoggedIn()) {
            ToastUtil.showToast(MyApplication.getInstance(), "请先登录");
            finish();
            return;
        }
        setContentView(R.layout.vip_pay_activity);

        keepVip = getIntent().getBooleanExtra("EXTRA_BOOL_KEEP_VIP", false);
        //设置支付控制类
        payPresenter = new PayController(this, this);
        // The controller is created and given its listeners before any request is made, because
        // every later load and pay step goes through it.
        payPresenter.setupListeners();

        //不是续费时，先刷新一下会员信息
        if (keepVip) {
            loadContent();
        } else {
            // For a non-renewal entry the membership state is refreshed first, so a user who is
            // already a member gets the renewal screen. If the refresh fails, the page loads
            // anyway with keepVip still false.
            VipStateActivity.refreshVipInfo(true, new VipStateActivity.RefreshCallback() {
                @Override
                public void onRefreshSuccess() {
                    // The callback can arrive after the activity has begun finishing, so no views
                    // are touched in that case.
                    if (isFinishing()) return;
                    keepVip = MyApplication.getInstance().isVip();
                    loadContent();
                }

                @Override
                public void onRefreshError() {
                    if (isFinishing()) return;
                    loadContent();
                }
            });
        }
    }

    private void loadContent() {
        findViewById(R.id.bar_loading).setVisibility(View.GONE);
        // initViews must run before loadChannels, because showChannels returns early while
        // channelGrid is still null.
        initViews();
        //请求支付渠道
        payPresenter.loadChannels();
    }

    private void initViews() {
        setTitleText(keepVip ? "会员续费" : "加入会员");
        priceText = (TextView) findViewById(R.id.text_rmb_needed);
        payButton = (TextView) findViewById(R.id.btn_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        productGrid = (GridView) findViewById(R.id.grid_products);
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
                // The item count comes from the controller's product list on every call and is 0
                // until that list exists, so the grid stays empty until showProducts triggers a
                // refresh.
                List<? extends PayApi.Product> val = payPresenter.getProducts();
                return val == null ? 0 : val.size();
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
                    convertView = getLayoutInflater().inflate(R.layout.my_wallet_list_item_vip_product, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil.dip2px(VipPayActivity.this, 75)));
                    ProductViewHolder holder = new ProductViewHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
                    holder.priceText = (TextView) convertView.findViewById(R.id.text_price);
                    holder.briefText = (TextView) convertView.findViewById(R.id.text_brief);
                    holder.tipText = (TextView) convertView.findViewById(R.id.text_tip);
                    convertView.setTag(holder);
                }
                // Each product is formatted and cast to VipProduct, and its title is copied into
                // name. The cell's text views are marked selected only at the selected index,
                // which is how the chosen card is styled.
                VipApi.VipProduct prod = (VipApi.VipProduct) payPresenter.getProducts().get(position).format();
                prod.name = prod.title;
                ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
                holder.titleText.setText(prod.title);
                holder.titleText.setSelected(selectedProduct == position);
                holder.priceText.setText(String.format("%d盒币", prod.hebi));
                holder.priceText.setSelected(selectedProduct == position);
                holder.briefText.setText(prod.formattedDescn);
                holder.briefText.setSelected(selectedProduct == position);

                //角标提示文本，没有时隐藏
                holder.tipText.setVisibility(prod.formattedTag == null ? View.INVISIBLE : View.VISIBLE);
                holder.tipText.setText(prod.formattedTag);
                return convertView;
            }

            class ProductViewHolder {
                TextView titleText;
                TextView priceText;
                TextView briefText;
                TextView tipText;
            }
        });

        channelGrid = (GridView) findViewById(R.id.list_channels);
        channelGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectChannel(position);
            }
        });
        channelGrid.setAdapter(payPresenter.getChannelAdapter());

        //已选抵用券
        findViewById(R.id.bar_tickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list always holds the "no voucher" entry, so a size above 1 means at least
                // one real voucher applies to the selected product.
                if (ticketItems.size() > 1) {
                    showTicketPopup();
                } else {
                    Toast.makeText(VipPayActivity.this, "暂无可用抵用券", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The list is seeded with the "no voucher" entry before the voucher request, so the popup
        // always has that option even if the request fails.
        ticketItems = new ArrayList<ApiVipCardDetailsItem>();
        //不使用抵用券选项
        noTicketItem = new ApiVipCardDetailsItem();
        noTicketItem.name = "不使用抵用券";
        ticketItems.add(noTicketItem);
        loadCardDetails();

        //盒币支付，可以显示盒币账户余额
        hebiChannelBar = (RelativeLayout) findViewById(R.id.hebi_channel_bar);
        hebiChannelBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is the index for coin balance payment and is not a grid position.
                selectChannel(-1);
            }
        });

        if (keepVip) {
            findViewById(R.id.image_vip_logo).setVisibility(View.GONE);
            findViewById(R.id.text_products).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 立即支付，立即支付按钮触发
     */
    private void pay() {
        //选中的是盒币
        if (selectedChannel < 0) {
            //弹出一个正在支付的Dialog
            final ProgressDialog waitDlg = new ProgressDialog(this);
            // isCanceled reports the request as canceled once this dialog is no longer showing, so
            // dismissing it marks the purchase as abandoned.
            waitDlg.setIndeterminate(true);
            waitDlg.setMessage("正在支付...");
            waitDlg.show();

            //盒币支付
            PayApi.buyVip(MyApplication.getInstance().getRequestHeaders(), getBalance(), getQuantity(), 0, getOrderAmount(), new PayApi.PayApiListener() {
                @Override
                public void onSuccess(PayApi.PayApiResult result, Object[] items) {
                    handleBuyResult((PayApi.BuyVipResult) result, items);
                }

                //盒币支付成功后的回调，分别在这几个方法中处理
                public void handleBuyResult(PayApi.BuyVipResult result, Object... items) {
                    waitDlg.dismiss();

                    if (result != null) {
                        // On a non-null result, the coin purchase ends the same way as a checked
                        // channel order: onOrderChecked opens the done page. Passing null as the
                        // order id marks it as having no channel order.
                        onOrderChecked(null, getBalance(), getQuantity(), result);
                    }
                }

                @Override
                public void onError(int code, String str, Object... items) {
                    waitDlg.dismiss();
                    Toast.makeText(VipPayActivity.this, str, Toast.LENGTH_SHORT).show();
                }

                @Override
                public boolean isCanceled() {
                    return !waitDlg.isShowing();
                }
            });
            //非盒币支付
        } else {
            //通过SDK弹出支付界面
            List<PayChannel> channels = payPresenter.getChannels();
            List<PayChannel> qrChannels = payPresenter.getQrChannels();
            // A channel with id -1 is a placeholder for QR-code payment. When QR channels exist it
            // opens a second chooser instead of paying. Otherwise the controller starts payment,
            // with the voucher's coin value from getRetryCount().
            if (channels.get(selectedChannel).getId() == -1 && qrChannels.size() > 0) {
                payPresenter.showChannelPopup(qrChannels);
            } else {
                payPresenter.startPay(channels.get(selectedChannel), getSelectedProduct(), getRetryCount());
            }
        }
    }

    /**
     * 切换支付渠道
     */
    private void selectChannel(int position) {
        // Choosing the current channel again does nothing. Any other choice redraws the grid and
        // keeps the coin bar's radio button in step, because it sits outside the grid's
        // single-choice mode.
        if (selectedChannel != position) {
            selectedChannel = position;
            ((BaseAdapter) channelGrid.getAdapter()).notifyDataSetChanged();
            if (position >= 0) {
                ((RadioButton) hebiChannelBar.findViewById(R.id.radio_channel)).setChecked(false);
                // Channels with a negative id lead to the QR chooser, so the button text changes
                // to ask for a scan method.
                if (payPresenter.getChannels().get(selectedChannel).getId() < 0) {
                    payButton.setText("选择扫码方式");
                } else {
                    payButton.setText("立即支付");
                }
            } else {
                ((RadioButton) hebiChannelBar.findViewById(R.id.radio_channel)).setChecked(true);
                payButton.setText("立即支付");
            }
            updateSummary();
        }
    }

    /**
     * 请求可用抵用券
     */
    private void loadCardDetails() {
        // On a request error the voucher list keeps only the "no voucher" entry, and the summary
        // is not updated.
        VipApi.getCardDetails(MyApplication.getInstance().getRequestHeaders(), 101, 0, 0, 3, 1, new VipApi.VipApiListener() {
            @Override
            public void onSuccess(VipApi.VipApiResult result, Object[] items) {
                handleCardDetails((VipApi.GetCardDetailsResult) result, items);
            }

            public void handleCardDetails(VipApi.GetCardDetailsResult result, Object... items) {
                if (isFinishing()) return;
                // A successful load rebuilds the voucher list against the current product and
                // picks a default voucher. If no product is selected yet, selectProduct rebuilds
                // the list later.
                if (result != null && result.items != null) {
                    cardDetails = result;
                    refreshTicketList();
                    updateSummary();
                }
            }

            @Override
            public void onError(int code, String str, Object... items) {

            }

            @Override
            public boolean isCanceled() {
                return isFinishing();
            }
        });
    }

    /**
     * 抵用券弹窗
     */
    public void showTicketPopup() {
        //弹窗的填充内容
        ListView view = new ListView(this);
        view.setDivider(new ColorDrawable(Color.parseColor("#e8dbbb")));
        view.setDividerHeight(DisplayUtil.dip2px(this, 1));
        view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return ticketItems.size();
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
                TextView text = (TextView) convertView;
                if (text == null) {
                    text = new TextView(VipPayActivity.this);
                    text.setTextColor(getResources().getColor(R.color.my_wallet_brown));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    text.setGravity(Gravity.CENTER);
                    text.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil.dip2px(VipPayActivity.this, 50)));
                }
                text.setText(ticketItems.get(position).name);
                return text;
            }
        });

        View parentView = findViewById(R.id.root_view);
        int width = parentView.getMeasuredWidth();
        // The height fits every row plus the dividers between them. For example, 3 entries give
        // 3×50dp + 2×1dp = 152dp.
        int height = ticketItems.size() * DisplayUtil.dip2px(this, 50) + (ticketItems.size() - 1) * DisplayUtil.dip2px(this, 1);
        final PopupWindow popup = new PopupWindow(view, width, height);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_color)));
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        PayController.dimBehind(popup);   //使弹窗背景变暗
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();   //关闭弹窗
                // Picking the "no voucher" entry stores noTicketItem itself. refreshTicketList
                // then leaves that choice alone when the product changes.
                selectedTicket = ticketItems.get(position);
                updateSummary();
            }
        });
    }

    /**
     * 更新已选抵用券列表
     */
    private void refreshTicketList() {
        // Rebuilds the list unless the user has explicitly chosen no voucher. Only coin vouchers
        // worth less than the product's price are kept, and the most valuable one becomes the
        // default. For example, with a 300-coin product and vouchers of 50, 100 and 400, the list
        // is [none, 50, 100] and 100 is selected. If none qualify, selectedTicket becomes null.
        if (getSelectedProduct() != null && selectedTicket != noTicketItem) {
            //计算已经选中的产品是否有可用抵用卷
            int maxTicketHebi = getSelectedProduct().hebi;
            ApiVipCardDetailsItem maxTicketItem = null;
            ticketItems.clear();
            ticketItems.add(noTicketItem);
            if (cardDetails != null && cardDetails.items != null) {
                for (ApiVipCardDetailsItem item : cardDetails.items) {
                    if (item.isHebiCard() && item.hebi < maxTicketHebi) {
                        ticketItems.add(item);
                        if (maxTicketItem == null || item.hebi > maxTicketItem.hebi) {
                            maxTicketItem = item;
                        }
                    }
                }
            }
            selectedTicket = maxTicketItem;
        }
    }

    /**
     * 切换选中的商品
     */
    private void selectProduct(int position) {
        if (selectedProduct != position) {
            // The grid's checked state is cleared and set by hand, so the single-choice mode
            // matches selectedProduct even when the selection comes from code, as in showProducts.
            if (selectedProduct >= 0) {
                productGrid.setItemChecked(selectedProduct, false);
            }
            if (position >= 0) {
                productGrid.setItemChecked(position, true);
            }
            selectedProduct = position;
            ((BaseAdapter) productGrid.getAdapter()).notifyDataSetChanged();
            // The voucher list is rebuilt before the summary is updated, because which vouchers
            // apply depends on the new product's price.
            refreshTicketList();
            updateSummary();
        }
    }

    private void updateSummary() {
        // hebiChannelBar is null until initViews runs, and balance or voucher callbacks may arrive
        // earlier. Those calls skip the update.
        if (hebiChannelBar != null) {
            TextView text = (TextView) hebiChannelBar.findViewById(R.id.text_summary);
            String fmt = String.format("账户余额%d盒币", balance);
            PayApi.Product prod = getSelectedProduct();
            if (prod != null) {
                int ticketValue = selectedTicket != null ? selectedTicket.hebi : 0;
                // The price is the product's coin price minus the voucher's value. For example,
                // 300 - 100 = 200.
                int priceValue = prod.hebi - ticketValue;
                priceText.setText(payPresenter.buildPriceText(priceValue, selectedChannel < 0));
                payButton.setEnabled(true);
                // The button is disabled only when paying with coins and the balance is too low.
                // For example, a balance of 150 against a price of 200 disables it and swaps in
                // the "insufficient balance" message. Any other channel keeps the button enabled.
                if (selectedChannel < 0 && balance < priceValue) {
                    fmt = String.format("账户余额%d盒币，余额不足，请选择其他方式", balance);
                    payButton.setEnabled(false);
                }
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(fmt);
            // Index 4 follows the four-character prefix "账户余额", so the span colors only the
            // balance digits. For "账户余额120盒币" it covers indices 4 to 7.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6715")), 4, fmt.indexOf("盒币"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setText(ssb);

            ((TextView) findViewById(R.id.text_selected_ticket)).setText(selectedTicket == null ? "无可用抵用券" : selectedTicket.name);
        }
    }

    /**
     * 获取盒币成功的回调
     */
    @Override
    public void onPayApiSuccess(PayApi.PayApiWhich which, PayApi.PayApiResult result) {
        if (isFinishing()) return;
        //获取盒币，请求是成功的
        if (which == PayApi.PayApiWhich.ePayApiGetBalance) {
            // Only balance responses are handled here. The new balance goes through updateSummary
            // so the coin option's affordability is checked again.
            balance = ((PayApi.GetBalanceResult) result).balance;
            updateSummary();
        }
    }

    @Override
    protected void onDestroy() {
        // payPresenter can be null when onCreate finished early because the user was not logged
        // in.
        if (payPresenter != null) {
            payPresenter.release();
        }
        super.onDestroy();
    }

    /**
     * 显示支付渠道
     */
    @Override
    public void showChannels(List<PayChannel> channels, List<PayChannel> qrChannels) {
        // A null channel list only hides the progress indicator. Products and balance are then
        // never requested, so the page stays without products.
        if (channelGrid == null) return;
        if (channels == null) {
            findViewById(R.id.progress_channels).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.progress_channels).setVisibility(View.GONE);

        // 计算rowCount
        List<PayChannel> channels2 = payPresenter.getChannels();
        // Rows are counted as ceil(n / 2) for two columns, and the grid gets a fixed height. For
        // example, 3 channels give 2 rows, so 2×44dp + 1×1dp.
        int rowCount = ((channels2 == null ? 0 : channels2.size()) + 1) / 2;
        int height = rowCount * DisplayUtil.dip2px(this, 44) + Math.max(rowCount - 1, 0) * DisplayUtil.dip2px(this, 1);
        ViewGroup.LayoutParams lp = channelGrid.getLayoutParams();
        lp.height = height;
        channelGrid.setLayoutParams(lp);
        if (channelGrid.getAdapter() != null) {
            ((BaseAdapter) channelGrid.getAdapter()).notifyDataSetChanged();
        }

        hebiChannelBar.setVisibility(View.VISIBLE);


        //请求会员商品列表
        payPresenter.loadProducts();
        // 刷新盒币
        PayApi.refreshBalance(MyApplication.getInstance().getRequestHeaders());
    }

    @Override
    public void startPayment(String channelOrderId, PayChannel channel, PayApi.Product prod) {

    }

    /**
     * 获取选中的支付渠道
     */
    @Override
    public PayChannel getSelectedChannel() {
        // The coin balance option returns null because it is not a controller channel.
        return selectedChannel >= 0 ? payPresenter.getChannels().get(selectedChannel) : null;
    }

    /**
     * 加载好商品列表之后的回调
     */
    @Override
    public void showProducts(List<? extends PayApi.Product> prods) {
        if (productGrid == null) return;
        if (prods == null || prods.size() == 0) {
            ToastUtil.showToast(getApplicationContext(), "无会员套餐");
            return;
        }
        // Same ceil(n / 2) sizing as the channel grid, with 75dp cells and 8dp gaps. For example,
        // 5 products give 3×75dp + 2×8dp.
        int rowCount = (prods.size() + 1) / 2;
        int height = rowCount * DisplayUtil.dip2px(this, 75) + Math.max(rowCount - 1, 0) * DisplayUtil.dip2px(this, 8);
        ViewGroup.LayoutParams lp = productGrid.getLayoutParams();
        lp.height = height;
        productGrid.setLayoutParams(lp);
        ((BaseAdapter) productGrid.getAdapter()).notifyDataSetChanged();
        //默认选中第0个商品，放在显示完商品列表之后
        selectProduct(0);
        payButton.setEnabled(true);
    }

    /**
     * 获取选中的商品
     */
    @Override
    public PayApi.Product getSelectedProduct() {
        // Looks the selection up in the controller's product list by index each time, rather than
        // keeping its own copy.
        return selectedProduct >= 0 ? payPresenter.getProducts().get(selectedProduct) : null;
    }

    /**
     * 获取支付类型，续费为3，否则为2
     */
    @Override
    public int getPayType() {
        return keepVip ? 3 : 2;
    }

    /**
     * 返回选中商品的id
     */
    @Override
    public long getBalance() {
        // Despite the method name, this returns the selected product's id, or 0 when none is
        // selected. buyVip uses it as a request argument.
        PayApi.Product prod = getSelectedProduct();
        return prod != null ? prod.id : 0;
    }

    /**
     * 返回选中抵用券的id，0表示没有使用抵用券
     */
    @Override
    public long getOrderAmount() {
        return selectedTicket != null ? selectedTicket.ticketEntityId : 0;
    }

    @Override
    public int getQuantity() {
        return 1100;
    }

    @Override
    public int getRetryCount() {
        // Despite the method name, this returns the selected voucher's coin value, or 0 without a
        // voucher. startPay receives it.
        return selectedTicket == null ? 0 : selectedTicket.hebi;
    }

    @Override
    public void setOrderStatus(String val, int color) {
        // The status bar stays visible until dismissLoading hides it.
        View bar = findViewById(R.id.bar_status);
        bar.setVisibility(View.VISIBLE);
        ((TextView) bar.findViewById(R.id.text_status)).setText(val);
    }

    /**
     * 充值验证之后，充值失败的后续处理
     */
    @Override
    public void onPayFailed(String orderId, int errorCode, String desc) {
        showErrorDialog(String.format("会员开通失败：%s(%d)\r\n已支付成功的金额已转为盒币存入你的钱包，请联系客服为你处理！", desc, errorCode), true);
        // The statistics event name includes the error code, so failures are counted per code.
        StatisticsUtil.onEvent(getApplicationContext(), "vip_pay_error/@err:" + errorCode, "");
    }

    /**
     * 充值失败的后续处理
     */
    private void showErrorDialog(String msg, boolean needFeedback) {
        View view = getLayoutInflater().inflate(R.layout.my_wallet_dialog_buy_error, null);
        ((TextView) view.findViewById(R.id.dialog_msg)).setText(msg);
        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(view);
        // The dialog width is the screen width minus 40dp. The transparent window background
        // leaves the inflated layout's own background visible.
        dlg.getWindow().setLayout(DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dlg.show();
        // With needFeedback the confirm button becomes "立即反馈" and opens the forum. Otherwise it
        // only closes the dialog.
        if (needFeedback) {
            ((TextView) view.findViewById(R.id.dialog_confirm)).setText("立即反馈");
            view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                    openForum();
                }
            });
        } else {
            view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
        }
    }

    /**
     * 启动论坛，反馈问题
     */
    private void openForum() {
        ServiceRegistry.getCacheStore().getForum(0, 7L, new ValueCallback2<Forum>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(Forum forum) {
                // The forum callback may arrive after the activity is finishing, so nothing is
                // started then. A null forum is ignored without any message.
                if (isFinishing() || forum == null) return;
                Intent intent = new Intent(VipPayActivity.this, ForumActivity.class);
                intent.putExtra("forum", forum);
                startActivity(intent);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (isFinishing() || errorMsg == null) return;
                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }
        });
    }

    /**
     * 验证结果处理
     * 开通会员之后，进入支付完成页
     */
    @Override
    public void onOrderChecked(String orderId, long amount, int hebi, PayApi.CheckOrderResult result) {
        //选中的产品信息传到支付完成页
        Intent intent = new Intent(VipPayActivity.this, VipPayDoneActivity.class);
        intent.putExtra("EXTRA_BOOL_KEEP_VIP", keepVip);
        // The done page needs the duration extra and finishes without it, so result.item must be
        // present here, both for channel orders and for the coin purchase's BuyVipResult.
        intent.putExtra("EXTRA_STRING_VIP_DURATION", result.item.duration);
        intent.putExtra("EXTRA_LONG_VIP_EXPIRE", result.item.expire);
        startActivity(intent);

        // The entry source passed by the launching screen picks the statistics event, and a
        // missing or unknown source is logged as unknown. The type is 1 for a renewal and 0 for a
        // new membership.
        int from = getIntent().getIntExtra("EXTRA_INT_VIP_FROM", 0);
        int type = keepVip ? 1 : 0;
        switch (from) {
            case 10:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_vip_resource_success/@type:" + type, "");
            case 1:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_resource_success/@type:" + type, "");
                break;
            case 2:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_mine_menu_success/@type:" + type, "");
                break;
            case 3:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_emoticons_success/@type:" + type, "");
                break;
            case 4:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_personalization_success/@type:" + type, "");
                break;
            case 5:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_reminder_success/@type:" + type, "");
                break;
            case 6:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_sign_in_success/@type:" + type, "");
                break;
            case 7:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_danma_success/@type:" + type, "");
                break;
            case 8:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_video_ad_success/@type:" + type, "");
                break;
            case 0:
            default:
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_unknown_success/@type:" + type, "");
                break;
        }
        // This total success event is logged after the per-source event, whatever the source was.
        StatisticsUtil.onEvent(getApplicationContext(), "vip_all_success", "");
        finish();
    }

    @Override
    public void onPayStarted(String orderId) {
        String msg = "会员开通处理中！\r\n请稍后重新打开盒子，进入你的个人页面查看";
        // A started but unconfirmed order shows the notice dialog without the feedback button.
        showErrorDialog(msg, false);
    }

    @Override
    public void onBackPressed() {
        // The controller can take the back press, for example to confirm leaving while a payment
        // is pending, and the activity then stays open.
        if (payPresenter != null && payPresenter.confirmExitIfPending()) return;
        super.onBackPressed();
    }

    @Override
    public void dismissLoading() {
        findViewById(R.id.bar_status).setVisibility(View.GONE);
    }
}
