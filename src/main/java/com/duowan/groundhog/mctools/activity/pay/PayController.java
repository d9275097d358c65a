/*
 * Runs in-app payment for one Activity. It fetches payment channels and products, gets an order id
 * from the server, hands the payment to KPaySDK, then polls the server until the order is settled.
 * Results go back to the screen through the PayView callback, whose pay type picks the app id, the
 * product source, the order request and the tip dialog. setupListeners must run before
 * loadChannels or any payment, because it creates the channel lists and installs the SDK listeners
 * that receive channel lists and pay results. release detaches those listeners and sets the
 * destroyed flag, which cancels late replies and delayed tasks; a checking dialog with a 30-second
 * countdown and the pendingOrders counter track orders still being verified.
 */
package com.duowan.groundhog.mctools.activity.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.VipApi;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;
import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.Currency;
import com.belnevik.sdk.kpay.entity.PayChannel;
import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.listener.GetPayChannelListListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is touched from SDK callbacks, request listeners and posts to the Handler field, which
 * binds to the Looper of the thread that builds this controller.
 */
public class PayController {
    private Activity activity;
    /**
     * Screen-side callback; it is also queried for pay type, selected product and channel,
     * balance, quantity, order amount and retry count.
     */
    private PayView payCallback;
    /**
     * Counts failed channel-list requests; loading gives up after the fourth failure. It is never
     * reset, so the budget covers the controller's whole lifetime.
     */
    private int channelRetries;
    /**
     * Shared by both product loaders and never reset; one retry is allowed before failure is
     * reported.
     */
    private int productRetries;
    /**
     * Number of order checks started and not yet finished; a positive value makes
     * confirmExitIfPending ask before leaving.
     */
    int pendingOrders;
    /**
     * Last product list delivered by either loader; null until a load succeeds.
     */
    private List<? extends PayApi.Product> products;
    /**
     * Channels shown in the list; two or more QR channels may be merged into one entry of id -1.
     */
    private List<PayChannel> channels;
    /**
     * The individual QR-group channels, kept so the merged entry can be expanded in a popup.
     */
    private List<PayChannel> qrChannels;
    /**
     * Set by release; the listeners' isCanceled and the delayed runnables read it so they can drop
     * late work.
     */
    private boolean destroyed;
    /**
     * Channel of the latest payment handed to the SDK; it is saved as the preferred channel once
     * an order is confirmed done.
     */
    private PayChannel selectedChannel;
    Handler handler = new Handler();
    /**
     * True while countdownTask is scheduled; the task reposts itself only while this holds.
     */
    private boolean countdownRunning = false;
    /**
     * Delay between countdown ticks in milliseconds, set from the interval passed to
     * startCountdown.
     */
    private long countdownMillis = 1;
    private Runnable countdownTask = null;
    /**
     * The order-checking dialog, or null when none is shown.
     */
    private Dialog checkingDialog;
    /**
     * Order id of the last checking dialog; a second request for the same id shows nothing new.
     */
    private String lastOrderId;
    /**
     * Fixed in the constructor and sent with every channel-list, pay and order-check request.
     */
    private String appId;
    /**
     * Seconds left on the checking dialog. It starts at 30, and 30 minus it gives the elapsed time
     * used for the 3-second minimum display.
     */
    private int countdownSeconds;
    /**
     * Progress dialog from the latest doPay; the SDK result listeners act only once this is
     * non-null.
     */
    private ProgressDialog progressDialog;

    /**
     * Rejects null arguments with a RuntimeException. Pay types 100 and above get app id "15" on a
     * debug channel or "9" otherwise; all other types get "1".
     */
    public PayController(Activity mAct, PayView callback) {
        if (mAct == null || callback == null) {
            throw new RuntimeException("Parameters Error!");
        }
        activity = mAct;
        payCallback = callback;
        int payType = callback.getPayType();
        if (payType >= 100) {
            appId = NetToolUtil.isDebugChannel() ? "15" : "9";
        } else {
            appId = "1";
        }
    }

    /**
     * 设置监听器。
     */
    public void setupListeners() {
        // Both lists are created here, and the SDK listener below writes into them, so this must
        // run before any channel result arrives.
        channels = new ArrayList<PayChannel>();
        qrChannels = new ArrayList<PayChannel>();
        // set callback for kpay API
        KPaySDK.getApi().setPayChannelListListener(new GetPayChannelListListener() {
            // Rebuilds channels from the SDK list, skips ids 3, 5 and 6, and puts the channel the
            // user last paid with successfully at the front. Example: last success 11 and list [2,
            // 1, 11, 9] give channels [11, 2, 1, 9] and qrChannels [11, 1]. The merge below then
            // turns channels into [merged, 2, 9]. With a null list the screen still gets
            // showChannels, with an empty channel list.
            @Override
            public void onSuccess(List<PayChannel> list, List<CardPayChannel> list1) {
                channels.clear();
                int successPayChannelId = AppPreferences.getSuccessPayChannelId(activity);//用户上次成功的支付方式id
                if (list != null) {
                    boolean hasSuccessPayChannel = false;
                    for (PayChannel payChannel : list) {
                        switch (payChannel.getId()) {
                            case 3:
                            case 5:
                            case 6:
                                // continue leaves the channel out of both lists.
                                continue;
                            case 1:
                            case 11:
                            case 12:
                            case 13:
                            case 15:
                                //二维码支付
                                channels.add(successPayChannelId == payChannel.getId() ? 0 : channels.size(), payChannel);
                                // A QR channel goes into both lists under the same front-or-append
                                // rule, so qrChannels keeps the same relative order as channels.
                                qrChannels.add(successPayChannelId == payChannel.getId() ? 0 : qrChannels.size(), payChannel);
                                if (successPayChannelId == payChannel.getId()) {
                                    hasSuccessPayChannel = true;
                                }
                                break;
                            default:
                                channels.add(successPayChannelId == payChannel.getId() ? 0 : channels.size(), payChannel);
                                break;
                        }
                    }
                    // A lone QR channel stays as an ordinary entry. Two or more are replaced by
                    // one synthetic entry of id -1, which goes first when one of them was the last
                    // successful channel and last otherwise.
                    if (qrChannels.size() > 1) {
                        channels.removeAll(qrChannels);
                        // 二维码支付方式合并为一项
                        PayChannel payChannel = new PayChannel();
                        payChannel.setId(-1);
                        // The merged entry's title depends only on whether the pay type is exactly
                        // 100.
                        if (payCallback.getPayType() == 100) {
                            payChannel.setTitle("扫码支付");
                        } else {
                            payChannel.setTitle("他人扫码代付");
                        }
                        channels.add(hasSuccessPayChannel ? 0 : channels.size(), payChannel);
                    }
                }

                payCallback.showChannels(channels, qrChannels);
            }

            // Each failure retries the same request until channelRetries reaches 4: three retries,
            // four requests in all. Then the SDK message is shown and null lists are reported.
            @Override
            public void onError(int i, String s) {
                if (++channelRetries < 4) {
                    KPaySDK.getApi().getPayChannelList(appId);
                } else {
                    ToastUtil.showToast(activity, "获取支付渠道失败: " + s);
                    payCallback.showChannels(null, null);
                }
            }
        });

        // Each result callback acts only when progressDialog exists, that is after doPay has run
        // in this controller, and closes it first.
        KPaySDK.getApi().setPayResultListener(new PayResultListener() {

            // A successful pay refreshes the balance and then verifies the order with the checking
            // dialog shown; an empty or null order id skips verification.
            @Override
            public void onSuccess(String s) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    PayApi.refreshBalance(MyApplication.getInstance().getRequestHeaders());  //刷新余额
                    if (s != null && s.length() > 0) {
                        checkOrder(s, true);
                    }
                }
            }

            // Builds the failure tip from the SDK message and code; pay types 2 and 3 get a short
            // retry message instead. The status line is set before the screen's onPayFailed runs.
            @Override
            public void onError(String s, int i, String s1) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String tip = s1 + i + "\n支付失败，请稍后重试\n如果多次尝试仍未成功请联系客服";
                    if (payCallback.getPayType() == 2 || payCallback.getPayType() == 3) {
                        tip = "支付失败！请重新支付";
                    }
                    payCallback.setOrderStatus(tip, 0);
                    payCallback.onPayFailed(s, i, s1);
                }
            }

            // A pending pay is still verified, but without the checking dialog unless polling
            // later sees the order paid.
            @Override
            public void onPending(String s) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (s != null && s.length() > 0) {
                        checkOrder(s, false);
                    }

                }
            }

            // Cancel only closes the progress dialog and shows a toast; no order check starts.
            @Override
            public void onCancel(String s) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToast(activity, "支付取消：" + s);
                }
            }
        });
    }

    /**
     * Detaches both SDK listeners, marks the controller destroyed and force-closes the checking
     * dialog, which also stops the countdown. Order checks already posted to the handler still
     * run, but their listeners' isCanceled now returns true.
     */
    public void release() {
        destroyed = true;
        KPaySDK.getApi().setPayChannelListListener(null);
        KPaySDK.getApi().setPayResultListener(null);
        dismissCheckingDialog(null, true);
    }

    public List<PayChannel> getChannels() {
        return channels;
    }

    public List<PayChannel> getQrChannels() {
        return qrChannels;
    }

    /**
     * The result arrives in the channel-list listener installed by setupListeners, so call that
     * first.
     */
    public void loadChannels() {
        KPaySDK.getApi().getPayChannelList(appId);
    }

    /**
     * Created lazily once. It reads the current channels field on every call, so it follows the
     * list without being rebuilt.
     */
    private BaseAdapter channelAdapter;

    public BaseAdapter getChannelAdapter() {
        if (channelAdapter == null) {
            channelAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // channels is null until setupListeners has run.
                    return channels != null ? channels.size() : 0;
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // Rows are inflated once and reused; only content is rebound below.
                    if (view == null) {
                        view = activity.getLayoutInflater().inflate(R.layout.my_wallet_list_item_pay_channel, null);
                        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 44)));
                    }

                    PayChannel payChannel = channels.get(i);
                    // The icon comes from channelIcons indexed by channel id; ids outside the
                    // table, such as the merged QR entry -1, use the generic icon.
                    int iconResId = payChannel.getId() >= 0 && payChannel.getId() < channelIcons.length ? channelIcons[payChannel.getId()] : R.drawable.ic_my_wallet_others;
                    TextView tvTitle = (TextView) view.findViewById(R.id.text_channel);
                    tvTitle.setText(payChannel.getTitle());
                    ((ImageView) view.findViewById(R.id.image_channel)).setImageResource(iconResId);

                    RadioButton chkSelected = ((RadioButton) view.findViewById(R.id.radio_channel));
                    // Selection is by object identity with the screen's selected channel, so a
                    // separate PayChannel with the same id does not show as selected.
                    chkSelected.setChecked(payChannel == payCallback.getSelectedChannel());
                    // Pay type 4 uses white titles; nothing sets the colour back, so a reused row
                    // keeps it.
                    if (payCallback.getPayType() == 4) {
                        tvTitle.setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    return view;
                }
            };
        }
        return channelAdapter;
    }

    /**
     * Finds the topmost View above the popup's content, which is the popup window's root, and dims
     * what lies behind that window by 0.7. The root's layout params are cast to
     * WindowManager.LayoutParams, so call this only after the popup is showing.
     */
    public static void dimBehind(PopupWindow popupWindow) {
        View view = null;
        try {
            View container = popupWindow.getContentView();
            view = container;
            // Walks up parents until one is absent or is not a View, which leaves view at the
            // window's root.
            do {
                if (view.getParent() == null || !(view.getParent() instanceof View)) {
                    break;
                }
                view = (View) view.getParent();
            }
            while (true);
        } catch (Exception ex) {
            Log.e("MyWallet", "PayController dimBehind met exception:" + ex);
        }

        if (view != null) {
            WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) view.getLayoutParams();
            // Assignment replaces every other flag on the window with dim-behind alone.
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            wm.updateViewLayout(view, p);
        }
    }

    /**
     * Shows the given channels as 50dp rows in a bottom popup as wide as root_view, and starts
     * payment with the tapped one. root_view must already be measured, or the width is 0.
     */
    public void showChannelPopup(final List<PayChannel> channels) {
        ListView listView = new ListView(activity);
        listView.setDivider(new ColorDrawable(Color.parseColor("#e8dbbb")));
        listView.setDividerHeight(DisplayUtil.dip2px(activity, 1));
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return channels.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                TextView view1 = (TextView) view;
                if (view1 == null) {
                    view1 = new TextView(activity);
                    view1.setTextColor(activity.getResources().getColor(R.color.my_wallet_brown));
                    view1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    view1.setGravity(Gravity.CENTER);
                    view1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 50)));
                }

                view1.setText(channels.get(i).getTitle());
                return view1;
            }
        });

        View rootView = activity.findViewById(R.id.root_view);
        int width = rootView.getMeasuredWidth();
        // The height fits the rows exactly: three channels take three 50dp rows plus two 1dp
        // dividers.
        int height = channels.size() * DisplayUtil.dip2px(activity, 50) + (channels.size() - 1) * DisplayUtil.dip2px(activity, 1);
        final PopupWindow popupWindow = new PopupWindow(listView, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.bg_color)));
        // Focusable and outside-touchable, so the popup takes focus and a tap outside closes it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        dimBehind(popupWindow);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                // The screen's retry count is passed as startPay's discount argument, which
                // payWithChannel subtracts from the price.
                startPay(channels.get(i), payCallback.getSelectedProduct(), payCallback.getRetryCount());
            }
        });
    }


    /**
     * Same popup as showChannelPopup, but as wide as anchorView and shown in anchorView's window
     * at the bottom rather than next to the anchor.
     */
    public void showChannelPopupAt(final List<PayChannel> channels, View anchorView) {
        ListView listView = new ListView(activity);
        listView.setDivider(new ColorDrawable(Color.parseColor("#e8dbbb")));
        listView.setDividerHeight(DisplayUtil.dip2px(activity, 1));
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return channels.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                TextView view1 = (TextView) view;
                if (view1 == null) {
                    view1 = new TextView(activity);
                    view1.setTextColor(activity.getResources().getColor(R.color.my_wallet_brown));
                    view1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    view1.setGravity(Gravity.CENTER);
                    view1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 50)));
                }

                view1.setText(channels.get(i).getTitle());
                return view1;
            }
        });

        int width = anchorView.getMeasuredWidth();
        // Three channels give three 50dp rows plus two 1dp dividers.
        int height = channels.size() * DisplayUtil.dip2px(activity, 50) + (channels.size() - 1) * DisplayUtil.dip2px(activity, 1);
        final PopupWindow popupWindow = new PopupWindow(listView, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.bg_color)));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        dimBehind(popupWindow);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                startPay(channels.get(i), payCallback.getSelectedProduct(), payCallback.getRetryCount());
            }
        });
    }

    public List<? extends PayApi.Product> getProducts() {
        return products;
    }

    /**
     * Pay types 2 and 3 load VIP products with member type 1 and 2 respectively; every other type
     * loads the regular product list. Both paths store the result in products and report it. On
     * failure one retry is made, then the error message is shown and null is reported.
     */
    public void loadProducts() {

        switch (payCallback.getPayType()) {
            case 2:
            case 3:
                int memberType = payCallback.getPayType() == 2 ? 1 : 2;
                VipApi.getVipProducts(MyApplication.getInstance().getRequestHeaders(), memberType, new VipApi.VipApiListener() {
                    @Override
                    public void onSuccess(VipApi.VipApiResult res, Object[] extra) {
                        onVipProducts((VipApi.GetVipProductsResult) res, extra);
                    }

                    public void onVipProducts(VipApi.GetVipProductsResult res, Object... extra) {
                        products = res.apiVipPropsInfoList;
                        payCallback.showProducts(products);
                    }

                    @Override
                    public void onError(int ec, String em, Object... extra) {
                        // productRetries is shared and never reset, so once a retry has been used,
                        // later calls fail on their first error.
                        if (++productRetries < 2) {
                            loadProducts();
                        } else {
                            Toast.makeText(activity, em, Toast.LENGTH_LONG).show();
                            payCallback.showProducts(null);
                        }
                    }

                    @Override
                    public boolean isCanceled() {
                        return destroyed;
                    }
                });
                break;
            default:
                PayApi.fetchProductList(MyApplication.getInstance().getRequestHeaders(), new PayApi.PayApiListener() {
                    @Override
                    public void onSuccess(PayApi.PayApiResult res, Object[] extra) {
                        onProductList((PayApi.GetProductListResult) res, extra);
                    }

                    @Override
                    public boolean isCanceled() {
                        return destroyed;
                    }

                    public void onProductList(PayApi.GetProductListResult res, Object... extra) {
                        products = res.items;
                        payCallback.showProducts(products);
                    }

                    @Override
                    public void onError(int ec, String em, Object... extra) {
                        if (++productRetries < 2) {
                            loadProducts();
                        } else {
                            Toast.makeText(activity, em, Toast.LENGTH_LONG).show();
                            payCallback.showProducts(null);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Pay type 0 maps to tip type 2, types 2 and 3 to tip type 3, and other types pay directly.
     * With chinaGame false, tip types 2 and 3 fall through showCalsaNiaTip's checks to onContinue,
     * so doPay runs without a dialog.
     */
    public void startPay(final PayChannel channel, final PayApi.Product product, final int discount) {
        int calsaniaTipType = 0;
        switch (payCallback.getPayType()) {
            case 0:
                calsaniaTipType = 2;
                break;
            case 2:
            case 3:
                calsaniaTipType = 3;
                break;
        }
        if (calsaniaTipType > 0) {
            showCalsaNiaTip(activity, calsaniaTipType, false, new Runnable() {
                @Override
                public void run() {
                    doPay(channel, product, discount);
                }
            });
        } else {
            doPay(channel, product, discount);
        }
    }

    /**
     * Shows a progress dialog, requests an order id from the server and, on success, passes it to
     * payWithChannel. The dialog is kept in progressDialog so the SDK result listeners can close
     * it; if it is no longer showing when the reply comes, isCanceled reports true. Pay type 100
     * asks via getDonateOrderId with the product cast to DonateProduct; other types send product
     * id, price, channel id and the screen's balance, quantity and amount.
     */
    public void doPay(final PayChannel channel, final PayApi.Product product, final int discount) {
        final ProgressDialog dlg = new ProgressDialog(activity);
        dlg.setIndeterminate(true);
        dlg.setMessage("正在发起支付流程，请稍候...");
        dlg.show();
        progressDialog = dlg;
        int productId;

        if (payCallback.getPayType() == 2 || payCallback.getPayType() == 3) {
            productId = 0;   //获取orderId 时候，vip修改为0
        } else {
            productId = product.id;
        }
        // The screen's own loading indicator is closed because the progress dialog now covers the
        // wait.
        payCallback.dismissLoading();

        if (payCallback.getPayType() == 100) {
            PayApi.getDonateOrderId(MyApplication.getInstance().getRequestHeaders(), (PayApi.DonateProduct) product, channel.getId(), new PayApi.PayApiListener() {
                @Override
                public void onSuccess(PayApi.PayApiResult res, Object[] extra) {
                    onOrderId((PayApi.GetOrderIdResult) res, extra);
                }

                public void onOrderId(PayApi.GetOrderIdResult res, Object... extra) {
                    payWithChannel(res.businessOrderId, channel, product, discount);
                }

                @Override
                public void onError(int ec, String em, Object... extra) {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    // An order-id error ends the flow with the server message as status; nothing
                    // reaches the SDK.
                    payCallback.setOrderStatus(em, 0);
                }

                @Override
                public boolean isCanceled() {
                    return destroyed || !dlg.isShowing();
                }
            });
        } else {
            PayApi.getOrderId(MyApplication.getInstance().getRequestHeaders(), productId, product.hebi, channel.getId(), payCallback.getBalance(), payCallback.getQuantity(), payCallback.getOrderAmount(), new PayApi.PayApiListener() {
                @Override
                public void onSuccess(PayApi.PayApiResult res, Object[] extra) {
                    onOrderId((PayApi.GetOrderIdResult) res, extra);
                }

                @Override
                public boolean isCanceled() {
                    return destroyed || !dlg.isShowing();
                }

                public void onOrderId(PayApi.GetOrderIdResult res, Object... extra) {
                    payWithChannel(res.businessOrderId, channel, product, discount);
                }

                @Override
                public void onError(int ec, String em, Object... extra) {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    payCallback.setOrderStatus(em, 0);
                }
            });
        }
    }


    /**
     * Fills PayParam for KPaySDK and starts the SDK payment. Channel 9 switches to channel 10,
     * type 1, when the package it checks is not installed. Channels 2 and 14 instead stop with a
     * toast when their package is not installed, closing the progress dialog first.
     */
    private void payWithChannel(String orderId, PayChannel channel, PayApi.Product product, int discount) {
        //调用KPaySDK支付接口
        PayParam payParam = new PayParam();
        payParam.setOrderId(orderId);
        if (payCallback.getPayType() == 100) {
            payParam.setAmount(((PayApi.DonateProduct) product).payMoney);
        } else {
            // Prices are in hundredths: hebi 600 with discount 100 gives an amount of 5.0.
            payParam.setAmount((product.hebi - discount) / 100f);
        }
        payParam.setChannelId(channel.getId());
        payParam.setChannelType(channel.getType());
        payParam.setCurrency(Currency.RMB.ordinal());
        payParam.setProductName(product.name);
        // The description carries the SSO user id for pay type 100 and the product name otherwise.
        payParam.setProductDesc(payCallback.getPayType() == 100 ? String.valueOf(MyApplication.getInstance().getSsoUserId()) : product.name);
        payParam.setAppId(appId);

        if (channel.getId() == 9) {  //判断是否可用支付宝
            PackageManager packageInfo = activity.getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed, so the catch below is the usual fallback path.
                ApplicationInfo info = packageInfo.getApplicationInfo("com.eg.android.AlipayGphone", 0);
                if (info == null) {
                    payParam.setChannelId(10);  //如无法唤醒支付宝，则使用网页版
                    payParam.setChannelType(1);
                }
            } catch (PackageManager.NameNotFoundException e) {
                payParam.setChannelId(10);   //如无法唤醒支付宝，则使用网页版
                payParam.setChannelType(1);
                e.printStackTrace();
            }
        }
        //是否可以使用微信原生支付
        if (channel.getId() == 2) {
            boolean isWXInstalled = false;
            PackageManager packageManager = activity.getPackageManager();
            try {
                ApplicationInfo info = packageManager.getApplicationInfo("com.tencent.mm", 0);
                if (info != null) {
                    isWXInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (!isWXInstalled) {   //微信不存在
                // The return below skips the SDK call, so onPayStarted never fires and
                // selectedChannel keeps its old value.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(activity, "请先安装并登录微信客户端！");
                return;
            }
        }
        //判断是否安装QQ
        if (channel.getId() == 14) {
            boolean isQQInstalled = false;
            PackageManager packageManager = activity.getPackageManager();
            try {
                ApplicationInfo info = packageManager.getApplicationInfo("com.tencent.mobileqq", 0);
                if (info != null) {
                    isQQInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (!isQQInstalled) {   //QQ不存在
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(activity, "请先安装并登录QQ客户端！");
                return;
            }
        }
        // The QR scan screen title is set to the same wording for every pay type.
        KPaySDK.getUi().setQRCodeScanActivityTitle("他人扫码代付");
        KPaySDK.getApi().pay(activity, payParam);

        // Set only after the SDK call, so it names the payment in flight; OrderChecker saves it as
        // the preferred channel when the order completes.
        selectedChannel = channel;
        payCallback.onPayStarted(orderId);

    }

    /**
     * Schedules countdownTask every interval seconds while countdownRunning holds. A call while it
     * is already running only changes the delay for later reposts; the task object is reused until
     * stopCountdown clears it.
     */
    private void startCountdown(float interval) {
        countdownMillis = (long) (interval * 1000);
        if (countdownTask == null) {
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    if (countdownRunning) {
                        tickCountdown();
                        // The task reposts itself, so stopping needs both the flag and
                        // removeCallbacks.
                        handler.postDelayed(this, countdownMillis);
                    }
                }
            };
        }

        if (!countdownRunning) {
            countdownRunning = true;
            handler.postDelayed(countdownTask, countdownMillis);
        }
    }

    /**
     * Decrements the remaining seconds. At 0 the checking dialog is force-closed; otherwise the
     * label shows the new value, such as 29s after the first tick.
     */
    private void tickCountdown() {
        if (--countdownSeconds == 0) {
            dismissCheckingDialog(null, true);
        } else if (checkingDialog != null) {
            ((TextView) checkingDialog.findViewById(R.id.text_left_seconds)).setText(String.format("%ds", countdownSeconds));
        }
    }

    /**
     * Clearing countdownTask makes the next startCountdown build a new runnable; removeCallbacks
     * drops any tick still queued.
     */
    private void stopCountdown() {
        if (countdownRunning) {
            countdownRunning = false;
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
        }
    }

    /**
     * Shows the non-cancelable checking dialog, 40dp narrower than the screen, with a 30-second
     * countdown ticking every second. Each order id is shown at most once, so repeated polls that
     * see it paid do not restart it. A different id replaces any dialog still showing.
     */
    private void showCheckingDialog(String orderId) {
        if (lastOrderId != null && lastOrderId.equals(orderId)) {
            return;
        }

        lastOrderId = orderId;
        if (checkingDialog != null && checkingDialog.isShowing()) {
            checkingDialog.dismiss();
        }

        View customView = activity.getLayoutInflater().inflate(R.layout.my_wallet_checking_order, null);
        Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(customView);
        dlg.setCancelable(false);
        dlg.getWindow().setLayout(DisplayUtil.getScreenWidth(activity) - DisplayUtil.dip2px(activity, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.show();
        checkingDialog = dlg;
        // Resetting to 30 before starting keeps the elapsed-time arithmetic in
        // dismissCheckingDialog correct.
        countdownSeconds = 30;
        startCountdown(1);
    }

    /**
     * Closes the checking dialog, stops the countdown, then runs nextAction. Unless force is set,
     * a dialog shown for under 3 seconds stays until 3 seconds have passed: after 1 elapsed second
     * the close is posted 2000 ms later. The delayed path drops everything, nextAction included,
     * if release has run meanwhile.
     */
    private void dismissCheckingDialog(final Runnable nextAction, final boolean force) {
        if (checkingDialog != null && checkingDialog.isShowing()) {
            // countdownSeconds falls by one each second from 30, so this is how long the dialog
            // has been shown.
            int elapsedSeconds = 30 - countdownSeconds;
            if (elapsedSeconds < 3 && !force) {
                //keep the dialog visible for at least 3 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }

                        // The dialog may already have been closed by a forced dismiss while this
                        // was waiting.
                        if (checkingDialog != null && checkingDialog.isShowing()) {
                            checkingDialog.dismiss();
                            checkingDialog = null;
                        }

                        stopCountdown();
                        if (nextAction != null) {
                            nextAction.run();
                        }
                    }
                }, (3 - elapsedSeconds) * 1000);
            } else {
                checkingDialog.dismiss();
                checkingDialog = null;
                stopCountdown();
                if (nextAction != null) {
                    nextAction.run();
                }
            }
        } else {
            checkingDialog = null;
            stopCountdown();
            if (nextAction != null) {
                nextAction.run();
            }
        }
    }

    /**
     * Asks before leaving while orders are being checked: confirm finishes the activity and cancel
     * only closes this dialog. Polling is not stopped here.
     */
    private void showExitDialog() {
        View customView = activity.getLayoutInflater().inflate(R.layout.my_wallet_dialog_buy_charge, null);
        ((TextView) customView.findViewById(R.id.dialog_msg)).setText("正在查询订单状态，确定退出？");
        ((TextView) customView.findViewById(R.id.dialog_confirm)).setText("退出");

        final AlertDialog dlg = new AlertDialog.Builder(activity)
                .setView(customView)
                .show();

        dlg.getWindow().setBackgroundDrawableResource(R.color.transparent_full);
        customView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                activity.finish();
            }
        });
        customView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Counts the order as pending, optionally shows the checking dialog, then sends the first poll
     * at once; later polls go through the handler.
     */
    private void checkOrder(String orderId, boolean showProgress) {
        ++pendingOrders;
        if (showProgress) {
            showCheckingDialog(orderId);
        }
        // The screen's balance and quantity fill OrderChecker's session and pay-type slots and are
        // handed back unchanged in onOrderChecked.
        new OrderChecker(orderId, payCallback.getBalance(), payCallback.getQuantity()).run();
    }

    /**
     * Polls the server for one order: up to 20 requests, 2 seconds apart after each unfinished
     * reply. Each path that stops polling decrements pendingOrders once.
     */
    class OrderChecker implements Runnable {

        private long sessionId;
        private int payType;
        private String orderId;
        private int remainingChecks;

        public OrderChecker(String orderId, long session, int payType) {
            this.orderId = orderId;
            this.sessionId = session;
            this.payType = payType;
            this.remainingChecks = 20;
        }

        @Override
        public void run() {
            // Decremented before the request, so the first run leaves 19 and the twentieth leaves
            // 0, after which nothing is reposted.
            remainingChecks--;
            PayApi.checkOrder(MyApplication.getInstance().getRequestHeaders(), orderId, appId, new PayApi.PayApiListener() {
                @Override
                public void onSuccess(PayApi.PayApiResult res, Object[] extra) {
                    onCheckOrder((PayApi.CheckOrderResult) res, extra);
                }

                @Override
                public boolean isCanceled() {
                    return destroyed;
                }

                public void onCheckOrder(final PayApi.CheckOrderResult checkResult, Object... extra) {
                    // A done order closes the checking dialog, keeping it up for at least 3
                    // seconds. Then, unless the controller was released, it reports the result and
                    // saves the paid channel as preferred.
                    if (checkResult.isDone()) {
                        //hide checking dialog after 3 seconds if the dialog is not shown for 3 seconds
                        dismissCheckingDialog(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }

                                // Reported inside nextAction so the screen updates only after the
                                // dialog has closed.
                                payCallback.onOrderChecked(orderId, sessionId, payType, checkResult);
                                if (selectedChannel != null) {
                                    AppPreferences.setSuccessPayChannelId(activity, selectedChannel.getId());
                                }
                            }
                        }, false);
                    } else if (remainingChecks > 0) {
                        handler.postDelayed(OrderChecker.this, 2000);
                        if (checkResult.isPaid()) {
                            showCheckingDialog(orderId);
                        }
                        return;
                    } else if (checkResult.isPaid()) {
                        payCallback.onOrderChecked(orderId, sessionId, payType, checkResult);
                    }
                    // Reached once per order, on the done path and on the out-of-checks path.
                    --pendingOrders;
                }

                @Override
                public void onError(int ec, String em, Object... extra) {
                    // Errors retry on the same 2-second schedule until checks run out.
                    if (remainingChecks > 0) {
                        handler.postDelayed(OrderChecker.this, 2000);
                    } else {
                        --pendingOrders;
                    }
                }
            }, MyApplication.getInstance().getSsoUserId(), payCallback.getOrderAmount());
        }
    }

    /**
     * Returns true when the exit dialog was shown instead, so the caller should not finish the
     * activity itself.
     */
    public boolean confirmExitIfPending() {
        if (pendingOrders > 0) {
            showExitDialog();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the amount in hundredths of a yuan.
     */
    public SpannableStringBuilder buildPriceText(int priceRmb) {
        return buildPriceText(priceRmb, false);
    }

    /**
     * Formats the amount, then colours, bolds and enlarges the text after the three-character
     * prefix and before the unit. Example: 1250 gives 应付：12.50 元, and the span covers 12.50 and
     * the following space. 50 with hebi true gives 应付：50 盒币, with the span over 50 and the space.
     */
    public SpannableStringBuilder buildPriceText(int price, boolean hebi) {
        String priceText;
        if (hebi) {
            priceText = String.format("应付：%d 盒币", price);
        } else {
            priceText = String.format("应付：%.2f 元", price / 100f);
        }

        // Length of the trailing unit word, which is left out of the highlighted range.
        int unitLen = hebi ? 2 : 1;
        SpannableStringBuilder ssb = new SpannableStringBuilder(priceText);
        ForegroundColorSpan styleSpan = new ForegroundColorSpan(Color.parseColor("#ffac2b"));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        ssb.setSpan(styleSpan, 3, priceText.length() - unitLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(boldSpan, 3, priceText.length() - unitLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(sizeSpan, 3, priceText.length() - unitLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * 显示网易提示框，仅限国服游戏。
     */
    public static void popCalsaNiaTip(Activity activity, int tipType, Runnable callback) {
        // Passes chinaGame true, so tip type 1 becomes 1 for a ChinaGame install and 0 otherwise.
        showCalsaNiaTip(activity, tipType, true, callback);
    }

    /**
     * 显示网易提示框
     *
     * @param tipType    提示类型，为1时按是否国服游戏改为0或1
     * @param chinaGame  仅限国服游戏
     * @param onContinue 无需提示或确认后继续执行
     */
    public static void showCalsaNiaTip(final Activity activity, final int tipType, final boolean chinaGame, final Runnable onContinue) {
        // The installed game type decides whether any tip applies: only a ChinaGame install with
        // chinaGame true, or a coexistGame install, can warn.
        final int gameType = GameInstallUtil.getInstallGameType();
        Log.d("PAY", "PayController popCalsaNiaGameTipIfNeeded type:" + gameType);

        final boolean isCalsaNiaMc = chinaGame && (gameType == InstallGameTypeEnums.ChinaGame.getCode());
        boolean showCalsaNiaWarning = isCalsaNiaMc || gameType == InstallGameTypeEnums.coexistGame.getCode();
        if ((tipType < 1) && (tipType > 3)) {
            throw new RuntimeException("invalid tip id");
        }
        final String[] TIP_TITILES = {"温馨提示", "该资源暂不可用", "充值权益提示", "会员权益提示"};
        final String[] TIP_MESSAGES = {
                "发现已安装多个游戏版本，本资源暂不支持“我的世界中国版”",
                "该资源暂不支持“我的世界中国版”，请选择其他资源，更多支持敬请期待",
                "当前版本盒子暂不支持“我的世界中国版”资源解锁下载，更多支持敬请期待",
                "当前版本盒子暂不支持“我的世界中国版”资源解锁下载，更多支持敬请期待"
        };
        final String[] TIP_CONFIRMS = {"知道啦 去下载", "知道啦", "知道啦", "知道啦"};

        // With no warning needed, the action goes ahead at once and no dialog is built.
        if (!showCalsaNiaWarning) {
            if (onContinue != null) {
                onContinue.run();
            }
            return;
        }
        // Tip type 1 becomes 0 unless this is a ChinaGame install with chinaGame true. Type 0 is
        // the only one that can be silenced for good and the only one whose confirm continues.
        final int finalTipType = tipType == 1 ? (isCalsaNiaMc ? 1 : 0) : tipType;
        // 已选择不再提示时直接继续
        if (finalTipType == 0) {
            if (AppPreferences.isCalsaniaTipDisabled(activity, finalTipType)) {
                if (onContinue != null) {
                    onContinue.run();
                }
                return;
            }
        }

        // Types 1 to 3 are shown only for a ChinaGame install with chinaGame true; otherwise the
        // action goes ahead. A coexistGame install therefore reaches the dialog only as type 0.
        if ((finalTipType > 0) && !isCalsaNiaMc) {
            if (onContinue != null) {
                onContinue.run();
            }
            return;
        }

        // The TIP_ arrays are indexed by finalTipType, 0 to 3.
        View tipView = activity.getLayoutInflater().inflate(R.layout.my_wallet_dialog_calsania_tip, null);
        ((TextView) tipView.findViewById(R.id.tip_title)).setText(TIP_TITILES[finalTipType]);
        ((TextView) tipView.findViewById(R.id.tip_message)).setText(TIP_MESSAGES[finalTipType]);
        ((TextView) tipView.findViewById(R.id.tip_confirm)).setText(TIP_CONFIRMS[finalTipType]);
        // The do-not-remind checkbox is offered only for type 0.
        if (finalTipType > 0) {
            tipView.findViewById(R.id.checkbox_layout).setVisibility(View.GONE);
        }

        final CheckBox mCheckBox = (CheckBox) tipView.findViewById(R.id.checkbox);
        // Tapping the no_notice view toggles the checkbox.
        tipView.findViewById(R.id.no_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(tipView);
        dialog.getWindow().setLayout((int) (DisplayUtil.getScreenWidth(activity) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Confirm always closes the dialog but continues only for type 0, so types 1 to 3 block
        // the action. A checked box stores the tip as disabled, which the check above honours for
        // type 0.
        tipView.findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (finalTipType == 0 && onContinue != null) {
                    onContinue.run();
                }

                if (mCheckBox.isChecked()) {
                    AppPreferences.setCalsaniaTipDisabled(activity, finalTipType, true);
                }
            }
        });
        // Cancel closes without running onContinue, so the action is not done.
        tipView.findViewById(R.id.tip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // 按支付渠道id取图标
    public final static int[] channelIcons = {
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_weixin,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_qqqianbao,
            R.drawable.ic_my_wallet_zhifubao,
            R.drawable.ic_my_wallet_zhifubao,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_others,
            R.drawable.ic_my_wallet_qqqianbao
    };
}
