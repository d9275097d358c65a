/*
 * Runs the purchase and unlock flow for paid resources. refreshBuyButton lays an unlock button and
 * a price badge over an encrypted resource's views, and the button's click calls buy. buy checks
 * login and the ext8 game path, shows a tip, fetches the resource address, then opens a dialog
 * that loads balance and coupon cards and recomputes the price through one shared refresh
 * runnable. Its buy button either calls payResource or opens the VIP pages. payResource marks
 * local paid state and calls PayApi.buyResource, which leads to a done dialog, the charge screen
 * or an error. register must run before a charge so onPayApiSuccess can match results by hashCode,
 * and release sets cancelled so late callbacks only toast and polling stops.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.pay.PayController;
import com.duowan.groundhog.mctools.activity.vip.VipPayActivity;
import com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.ExpResourceDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.vip.ApiVipCardListItem;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.VipApi;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资源购买控制器
 */
public class MyWalletBuyController implements PayApi.PayApiObserver {
    /**
     * Called when the purchase-done dialog is dismissed, after the original view has been
     * restored, with the bought resource and that view.
     */
    public interface OnBuyDoneListener {
        void onBuyDone(ResourceDetailEntity resource, View barBuy);
    }

    /**
     * Called on a check-paid or resource-paid success from PayApi; set through setCallback and
     * dropped by release.
     */
    public interface OnCheckPaidListener {
        void onCheckPaid();
    }

    /**
     * Host activity used to inflate layouts, build dialogs, show toasts and start the charge and
     * VIP screens.
     */
    private Activity activity;
    /**
     * Replaced by each payResource call, so the buy callbacks dismiss whichever progress dialog
     * was created last.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only by startCharge, so a later charge-and-pay result in onPayApiSuccess can be matched
     * to this resource and shown against this view.
     */
    private ResourceDetailEntity resource;
    private View pendingView;
    private OnCheckPaidListener callback;
    /**
     * Listener from the latest showBuyDialog call; a newer dialog replaces it, and release clears
     * it so dismissed done dialogs no longer restore or notify.
     */
    private OnBuyDoneListener listener;

    /**
     * Set by release and never cleared in this class; the buy, address and poll callbacks check it
     * so no dialog opens and no polling continues afterwards.
     */
    private boolean cancelled;
    /**
     * Card query result for the dialog now open; reset to null each time a dialog opens and stays
     * null if the query is skipped or fails.
     */
    private VipApi.GetCardDetailsResult cardDetails;
    /**
     * Cards offered in the dialog, rebuilt from cardDetails on every refresh and read directly by
     * the grid adapter.
     */
    private List<ApiVipCardListItem> cards = new ArrayList<>();
    /**
     * Position in cards of the chosen card, or -1 for none; the list is rebuilt on each refresh,
     * so readers go through getSelectedCard.
     */
    private int selectedCardIndex = -1;
    /**
     * Once set by pollUnlockStatus it stays true for this controller, so later calls to
     * pollUnlockStatus do nothing.
     */
    private boolean unlocked;

    public MyWalletBuyController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needed before startCharge is reached, since the charge result only arrives through
     * onPayApiSuccess; pair with release.
     */
    public void register() {
        PayApi.addObserver(this);
    }

    /**
     * After this, buy never shows its dialog, pending buy callbacks only toast, and any unlock
     * polling stops at its next step.
     */
    public void release() {
        PayApi.removeObserver(this);
        callback = null;
        listener = null;
        cancelled = true;
    }

    public void setCallback(OnCheckPaidListener callback) {
        this.callback = callback;
    }

    @Override
    public void onPayApiSuccess(PayApi.PayApiWhich which, PayApi.PayApiResult payApiResult) {
        // Check-paid and resource-paid successes are handled the same way, by forwarding to
        // callback; balance successes are ignored.
        if (which == PayApi.PayApiWhich.ePayApiCheckPaid) {
            if (callback != null) {
                callback.onCheckPaid();
            }
        } else if (which == PayApi.PayApiWhich.ePayApiGetBalance) {
            // 查询余额无需处理
        } else if (which == PayApi.PayApiWhich.ePayApiChargeAndPay) {
            // The cast relies on PayApi passing a ChargeAndPayResult for the charge-and-pay kind.
            PayApi.ChargeAndPayResult result = (PayApi.ChargeAndPayResult) payApiResult;
            // Every registered observer receives each charge result, so both the pending resource
            // id and this instance's hashCode must match what startCharge sent; a result for
            // another controller or resource is ignored.
            if (resource != null && result.objectId == resource.getId().longValue() && result.buyHash == hashCode()) {
                showBuyDoneDialog(resource, pendingView);
            }
        } else if (which == PayApi.PayApiWhich.ePayApiResourcePaid) {
            if (callback != null) {
                callback.onCheckPaid();
            }
        }
    }

    @Override
    public void onPayApiError(PayApi.PayApiWhich which, int errCode, String errMsg) {
        // Every PayApi error reported to observers becomes a short toast, whichever request it
        // came from and whether or not a buy is pending.
        Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reverses the overlay from refreshBuyButton: the original view becomes visible again, its tag
     * is cleared and the inflated unlock button is removed from the shared parent. The resource
     * parameter is not read.
     */
    private void restoreBuyButton(final ResourceDetailEntity resource, View view) {
        if (null != view) {
            View buyButton = (View) view.getTag(R.id.tag_buy_button);
            view.setVisibility(View.VISIBLE);
            view.setTag(R.id.tag_buy_button, null);
            if (null != buyButton) {
                ((ViewGroup) view.getParent()).removeView(buyButton);
            }
        }
    }

    /**
     * 购买完成
     */
    private void showBuyDoneDialog(final ResourceDetailEntity resource, final View view) {
        // Inflated without a parent; the dialog window's setLayout below supplies the size.
        View layout = activity.getLayoutInflater().inflate(R.layout.my_wallet_dialog_buy_done, null);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Width is the screen width minus 40dp; for example, a 1080px screen at density 3 gives
        // 1080 - 120 = 960px.
        dialog.getWindow().setLayout(DisplayUtil.getScreenWidth(activity) - DisplayUtil.dip2px(activity, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own background be the visible frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        layout.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Restoring the button and notifying the listener hang on dismissal rather than on the
        // confirm button, so closing the dialog any other way also completes the buy.
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != listener) {
                    restoreBuyButton(resource, view);
                    listener.onBuyDone(resource, view);
                }
            }
        });
    }

    /**
     * 显示充值界面
     */
    private void startCharge(ResourceDetailEntity resource, View view, int bi, int payType, long couponId) {
        // Kept in fields because the charge screen runs as a separate activity and the only way
        // back is the ChargeAndPayResult checked in onPayApiSuccess.
        this.resource = resource;
        pendingView = view;

        // 进入充值界面
        Intent intent = new Intent(activity, MyWalletChargeActivity.class);
        intent.putExtra("EXTRA_INT_OBJECT_BASETYPEID", resource.getBaseTypeId());
        intent.putExtra("EXTRA_INT_BI_TO_PAY", bi);
        intent.putExtra("EXTRA_INT_OBJECT_ID_TO_BUY", resource.getId());
        // The same object-type value 100 is passed to every PayApi call in this class.
        intent.putExtra("EXTRA_INT_OBJECT_TYPE_TO_BUY", 100);
        // This controller's hashCode travels through the charge screen and comes back as buyHash,
        // which onPayApiSuccess compares.
        intent.putExtra("EXTRA_INT_BUY_HASH", hashCode());
        intent.putExtra("EXTRA_LONG_TICKET_ID", couponId);
        activity.startActivity(intent);
    }

    /**
     * 购买失败
     */
    private void showBuyErrorDialog(int code, String message) {
        View layout = activity.getLayoutInflater().inflate(R.layout.my_wallet_dialog_buy_error, null);
        TextView text = (TextView) layout.findViewById(R.id.dialog_msg);
        // The server's error code and message are placed in the text shown to the user.
        text.setText(String.format("充值/解锁失败：%d-%s\r\n请联系客客服QQ：123456789", code, message));

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        dialog.getWindow().setLayout(DisplayUtil.getScreenWidth(activity) - DisplayUtil.dip2px(activity, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        layout.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 解锁资源
     *
     * @param payType 0-普通购买 1-会员购买 2-使用资源券 3-普通购买使用盒币券 4-会员购买使用盒币券
     */
    private void payResource(final ResourceDetailEntity resource, final View view, final int payType, final int payMoney, final long couponId) {
        // getId returns a boxed Long, which is unboxed once here and reused for the local update
        // and the request.
        final long id = resource.getId();

        // 显示解锁进度
        progressDialog = new ProgressDialog(activity);
        // Indeterminate because buyResource gives no progress; the dialog is closed only in the
        // callbacks below.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("正在解锁...");
        progressDialog.show();

        // 更新本地的资源购买状态
        PayApi.updatePaidState(MyApplication.getInstance().getSsoUserId(), id, 100, false);

        // For an expansion package, each unpaid referenced resource gets the same local update as
        // the package itself; a null list is skipped.
        if (resource.isExpandPackage() && resource instanceof ExpResourceDetailEntity) {
            // 同样处理拓展包的引用资源
            ExpResourceDetailEntity exp = (ExpResourceDetailEntity) resource;
            if (exp.unpaidResEntitys != null) {
                for (ResourceDetailEntity ref : exp.unpaidResEntitys) {
                    PayApi.updatePaidState(MyApplication.getInstance().getSsoUserId(), ref.getId().longValue(), 100, false);
                }
            }
        }

        // 购买资源
        PayApi.buyResource(MyApplication.getInstance().getRequestHeaders(), id, 100, payType, couponId, new PayApi.PayApiListener() {
            @Override
            public void onSuccess(PayApi.PayApiResult payApiResult, Object... extra) {
                // 按支付方式上报统计
                switch (payType) {
                    // Plain purchases (0 and 3) and VIP purchases (1 and 4) are counted as
                    // separate events; a resource-card purchase (2) records nothing here.
                    case 0:
                    case 3:
                        // 我的钱包->资源购买->购买成功
                        StatisticsUtil.onEvent(activity.getApplicationContext(), "mywallet_resource_buy_done/@baseTypeId:" + resource.getBaseTypeId(), "");
                        break;
                    case 1:
                    case 4:
                        // Vip中心->Vip专有资源购买成功
                        StatisticsUtil.onEvent(activity.getApplicationContext(), "vip_resource_success/@baseTypeId:" + resource.getBaseTypeId(), "");
                        break;
                }

                // 已经取消
                if (cancelled) {
                    // After release no dialog is built on the activity; only a toast on the
                    // application context reports success.
                    Toast.makeText(MyApplication.getInstance(), "解锁成功", Toast.LENGTH_LONG).show();
                    return;
                }

                // 弹出成功提示
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // 完成
                showBuyDoneDialog(resource, view);
            }

            @Override
            public void onError(int code, String message, Object... extra) {
                // 已经取消
                if (cancelled) {
                    // After release the error is only shown as an application-context toast,
                    // without error dialogs, navigation or statistics.
                    Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_LONG).show();
                    return;
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Code 405 opens the VIP purchase page. The source type is 10 when payMoney is -1
                // and 1 otherwise, for example 10 for a VIP-only resource whose shown price could
                // not be parsed.
                if (code == 405) {
                    int type = 1;
                    if (payMoney == -1) {
                        type = 10;
                    }
                    Intent intent = new Intent(activity, VipPayNeedActivity.class);
                    intent.putExtra("EXTRA_INT_VIP_FROM", type);
                    activity.startActivity(intent);

                    // Vip购买点击
                    StatisticsUtil.onEvent(activity.getApplicationContext(), "vip_from_resource_click/@type:1", "");
                    if (type == 10) {
                        // Vip中心->Vip资源购买点击
                        StatisticsUtil.onEvent(activity.getApplicationContext(), "vip_from_vip_resource_click/@type:1", "");
                    }
                } else if (code == 305) {
                    // 余额不足，进入充值界面
                    startCharge(resource, view, payMoney, payType, couponId);
                } else if (code == 300) {
                    // Code 300 only shows the server message as a toast, with no dialog and no
                    // statistics event.
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code opens the error dialog and records an event carrying the base
                    // type, the code and the message.
                    showBuyErrorDialog(code, message);

                    // 我的钱包->资源购买失败
                    StatisticsUtil.onEvent(activity.getApplicationContext(), "mywallet_resource_buy_error/@baseTypeId:" + resource.getBaseTypeId() + "@code:" + code + "@message:" + message, "");
                }
            }

            @Override
            public boolean isCanceled() {
                // PayApi is never asked to drop this request; the cancelled field is checked
                // inside the callbacks instead.
                return false;
            }
        }, MyApplication.getInstance().getSsoUserId());

    }

    /**
     * Returns null for -1 and for an index beyond the rebuilt list, for example index 2 when only
     * two cards remain.
     */
    private ApiVipCardListItem getSelectedCard() {
        return selectedCardIndex >= 0 && selectedCardIndex < cards.size() ? cards.get(selectedCardIndex) : null;
    }

    /**
     * Builds the purchase dialog for one resource, starts the balance and card queries, and wires
     * the price bars, card grid and buy button. Each change reruns refreshRunnable, which owns the
     * price shown to the user.
     */
    private void showBuyDialog(final ResourceDetailEntity resource, final View view, final long couponId, final OnBuyDoneListener listener) {
        // In this dialog 0 shows as free, and vipPayMoney of -1 together with payMoney of 0 is
        // treated as VIP-only.
        final int payMoney = resource.payMoney;
        final int vipPayMoney = resource.vipPayMoney;

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.my_wallet_dialog_buy_resources, null);

        // 对话框边距
        int margin = 40;
        // Skins get a 60dp side margin instead of 40dp.
        if (McResourceBaseTypeEnums.Skin.getCode() == resource.getBaseTypeId()) {
            margin = 60;
        }
        final Dialog dialog = new Dialog(activity);
        final int width = DisplayUtil.getScreenWidth(activity) - DisplayUtil.dip2px(activity, margin);

        // Ratio
        float ratio = 1.0f;
        // Preview height is width divided by ratio: skins are square, other types use 12:7, so a
        // width of 960px gives 960 * 7 / 12 = 560px.
        if (McResourceBaseTypeEnums.Skin.getCode() != resource.getBaseTypeId()) {
            ratio = 12f / 7;
        }
        View bar = layout.findViewById(R.id.bar_preview);
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        params.height = (int) (width / ratio);
        bar.setLayoutParams(params);

        // 标题、类型
        String title = resource.getTitle();
        // A missing type shows as an empty label; expansion packages override both the label and
        // the title.
        String type = resource.getMcType() != null ? resource.getMcType().getTypeName() : "";
        if (resource.isExpandPackage()) {
            // refCount is the fallback; the unpaid list size is preferred when present, so "X"
            // with three unpaid children becomes "X (3个资源)".
            int childs = resource.refCount;
            if (resource instanceof ExpResourceDetailEntity) {
                ExpResourceDetailEntity exp = (ExpResourceDetailEntity) resource;
                if (exp.unpaidResEntitys != null) {
                    childs = exp.unpaidResEntitys.size();
                }
            }
            title = String.format("%s (%d个资源)", title, childs);
            type = "拓展包";
        }
        ((TextView) layout.findViewById(R.id.text_title)).setText(title);
        ((TextView) layout.findViewById(R.id.text_type)).setText(type);

        // 封面
        ImageLoader.displayImage(activity, resource.getCoverImage(), (ImageView) layout.findViewById(R.id.image_cover));

        final View normalPriceBar = layout.findViewById(R.id.bar_price_normal);
        final View vipPriceBar = layout.findViewById(R.id.bar_price_vip);
        final View buyBar = layout.findViewById(R.id.bar_buy);
        final GridView cardGrid = (GridView) layout.findViewById(R.id.grid_cards);

        // Single place that rebuilds the card list, shows or hides the content and card areas,
        // computes the final price, colours the balance and sets the button label. It runs once at
        // the end of showBuyDialog and again after each price toggle, card tap, balance reply and
        // card reply.
        final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // This price only filters hebi cards; a card worth as much as the price or more is
                // left out, for example a 50 hebi card when the price is 50.
                int price = vipPriceBar.isSelected() ? vipPayMoney : payMoney;

                // Cards
                cards.clear();
                if (cardDetails != null) {
                    ApiVipCardListItem doorCard = null;
                    for (ApiVipCardListItem card : cardDetails.items) {
                        // The card matching couponId is remembered and, below, put first even if
                        // the filters skipped it.
                        if (couponId > 0 && card.ticketEntityId == couponId) {
                            // 首选购买券
                            doorCard = card;
                        }
                        // Resource cards for this resource go to the front and hebi cards are
                        // appended in server order; other cards are dropped.
                        if (card.isBuyResourceCard() && card.objectId == resource.getId()) {
                            // 插入顶部，优先显示
                            cards.add(0, card);
                        } else if (card.isHebiCard() && card.hebi < price) {
                            // 添加盒币券
                            cards.add(card);
                        }
                    }

                    // Removing first keeps the coupon card from appearing twice when the filters
                    // had already added it.
                    if (doorCard != null) {
                        cards.remove(doorCard);
                        cards.add(0, doorCard);
                        // 处理选中项
                        if (selectedCardIndex <= 0 || selectedCardIndex >= cards.size()) {
                            selectedCardIndex = 0;
                        }
                    }
                }
                // The content area is only ever made visible here, never hidden again.
                if (cards.size() > 0 || vipPayMoney > 0) {
                    // 显示Content区域
                    dialog.findViewById(R.id.bar_content).setVisibility(View.VISIBLE);
                }
                // 没有可使用的卡券时，不显示卡券区域
                dialog.findViewById(R.id.bar_cards).setVisibility(cards.size() == 0 ? View.GONE : View.VISIBLE);
                ((BaseAdapter) cardGrid.getAdapter()).notifyDataSetChanged();

                // 处理总额；处理卡券
                price = vipPriceBar.isSelected() ? vipPayMoney : payMoney;
                // Final price after the card: a resource card makes it 0, and a hebi card
                // subtracts its value, for example 80 - 30 = 50.
                ApiVipCardListItem card = getSelectedCard();
                if (card != null) {
                    if (card.isBuyResourceCard()) {
                        price = 0;
                    } else if (card.isHebiCard()) {
                        price -= card.hebi;
                    }
                }

                // 处理盒币余额
                boolean insufficient = false;
                TextView hebiBalance = (TextView) dialog.findViewById(R.id.text_hebi_balance);
                // The tag holds the balance set by the fetchBalance reply; until then insufficient
                // stays false and the button reads 立即解锁.
                if (hebiBalance.getTag() != null) {
                    int balance = (Integer) hebiBalance.getTag();
                    String text = String.format("（余额：%d盒币）", balance);
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    // The span runs from after the four-character prefix to before the
                    // three-character suffix, so only the digits change colour; for a balance of
                    // 120 the text has 10 characters and the span covers 4 to 7.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor(balance >= price ? "#b17d5a" : "#ff6113")), 4, text.length() - 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    hebiBalance.setText(builder);

                    // 充值不足
                    insufficient = (balance < price);
                }

                // 处理立即解锁/充值解锁按钮
                TextView buyButton = (TextView) dialog.findViewById(R.id.btn_buy);
                // When the balance is short the button turns green with the charge label;
                // otherwise it is yellow with the unlock label.
                buyButton.setBackgroundResource(insufficient ? R.drawable.my_wallet_selector_btn_green_no_radius : R.drawable.my_wallet_selector_btn_yellow_no_radius);
                buyButton.setText(insufficient ? "充值解锁" : "立即解锁");
                buyButton.setTag(insufficient);

                // 选中会员价但当前不是有效会员
                if (vipPriceBar.isSelected() && !MyApplication.getInstance().isVip()) {
                    // With the VIP price selected by a non-VIP user, the label becomes renew or
                    // join membership, and a click then goes to the VIP page branch of
                    // vipBuyRunnable.
                    if (MyApplication.getInstance().isVipExpired()) {
                        // 需要续费
                        buyButton.setBackgroundResource(R.drawable.my_wallet_selector_btn_purple_no_radius);
                        buyButton.setText("续费会员");
                    } else {
                        // 普通用户需要开通会员
                        buyButton.setBackgroundResource(R.drawable.my_wallet_selector_btn_purple_no_radius);
                        buyButton.setText("开通会员");
                    }
                }

                // 显示需要支付
                ((TextView) buyBar.findViewById(R.id.text_hebi_needed)).setText(String.valueOf(price));
                // 会员专属
                if (payMoney == 0 && vipPayMoney == -1) {
                    // For VIP-only resources the price text becomes a label with an icon. The buy
                    // runnables cannot parse that label, so they fall back to payMoney or
                    // vipPayMoney as their price.
                    TextView text = (TextView) buyBar.findViewById(R.id.text_hebi_needed);
                    Drawable icon = activity.getResources().getDrawable(R.drawable.vip_icon_small);
                    icon.setBounds(0, 0, DisplayUtil.dip2px(activity, 20), DisplayUtil.dip2px(activity, 20));
                    text.setCompoundDrawables(icon, null, null, null);

                    text.setText("会员免费下载");
                    ((TextView) dialog.findViewById(R.id.text_free_tip)).setText("会员专属");
                    // The balance line is hidden because no hebi is needed.
                    hebiBalance.setVisibility(View.GONE);
                }
            }
        };

        normalPriceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The normal bar toggles only when a VIP price exists, and it always sets the VIP
                // bar to the opposite state, so exactly one stays selected.
                if (vipPayMoney > 0) {
                    v.setSelected(!v.isSelected());
                    vipPriceBar.setSelected(!v.isSelected());
                    refreshRunnable.run();
                }
            }
        });
        vipPriceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP bar always toggles, and the normal bar follows with the opposite state.
                v.setSelected(!v.isSelected());
                normalPriceBar.setSelected(!v.isSelected());
                refreshRunnable.run();
            }
        });

        // 免费资源
        if (payMoney == 0) {
            // The free tip is shown whenever the normal price is 0.
            layout.findViewById(R.id.text_free_tip).setVisibility(View.VISIBLE);
        }
        // VIP资源
        if (vipPayMoney > 0) {
            // 显示Content区域
            layout.findViewById(R.id.bar_content).setVisibility(View.VISIBLE);
            // 显示价位区域
            layout.findViewById(R.id.bar_prices).setVisibility(View.VISIBLE);
        }
        // 显示价位
        ((TextView) normalPriceBar.findViewById(R.id.text_price)).setText(payMoney == 0 ? "限时免费" : String.format("%d", payMoney));
        ((TextView) vipPriceBar.findViewById(R.id.text_price)).setText(vipPayMoney == 0 ? "限时免费" : String.format("%d", vipPayMoney));
        // 隐藏VIP价位
        if (vipPayMoney == 0) {
            // A VIP price of 0 hides the VIP bar; -1 leaves it visible so VIP-only resources can
            // be selected by default below.
            vipPriceBar.setVisibility(View.GONE);
        }
        // 默认选中：会员专属资源，或会员用户且有会员价时选中会员价；否则选中普通价。
        if (vipPayMoney == -1 && payMoney == 0) {
            vipPriceBar.setSelected(true);
        } else if (vipPayMoney > 0 && MyApplication.getInstance().isVip()) {
            vipPriceBar.setSelected(true);
        } else {
            normalPriceBar.setSelected(true);
        }

        // Android requires the window feature to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // 查询余额
        PayApi.fetchBalance(MyApplication.getInstance().getRequestHeaders(), new PayApi.PayApiListener() {
            @Override
            public void onSuccess(PayApi.PayApiResult payApiResult, Object... extra) {
                // The balance is stored as a tag on the text view for refreshRunnable to read;
                // errors leave the tag unset.
                PayApi.GetBalanceResult result = (PayApi.GetBalanceResult) payApiResult;
                ((TextView) dialog.findViewById(R.id.text_hebi_balance)).setTag(result.balance);
                refreshRunnable.run();
            }

            @Override
            public void onError(int code, String message, Object... extra) {
                // 忽略
            }

            @Override
            public boolean isCanceled() {
                // The reply is dropped once the dialog is no longer showing.
                return !dialog.isShowing();
            }
        });

        // 查询卡券
        cardDetails = null;
        // Reset for each new dialog, so cards and the selection from an earlier dialog cannot
        // carry over.
        cards.clear();
        selectedCardIndex = -1;

        final GridView grid = cardGrid;
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Tapping the selected card again clears the selection back to -1.
                selectedCardIndex = selectedCardIndex == position ? -1 : position;
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
                refreshRunnable.run();
            }
        });

        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cards.size();
            }

            @Override
            public Object getItem(int position) {
                // Guards only the upper bound; the grid asks only for positions below getCount.
                return position < getCount() ? cards.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (null == convertView) {
                    // Inflated without a parent, so explicit AbsListView params give each cell a
                    // 40dp height.
                    convertView = activity.getLayoutInflater().inflate(R.layout.my_wallet_list_item_card, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 40)));
                }

                ApiVipCardListItem card = cards.get(position);
                ((TextView) convertView.findViewById(R.id.text_title)).setText(card.name);
                ((RadioButton) convertView.findViewById(R.id.radio_card)).setChecked(selectedCardIndex == position);

                return convertView;
            }
        });

        // Cards are queried only when the normal price is positive, so free and VIP-only resources
        // never show a card area.
        if (payMoney > 0) {
            VipApi.getCardDetails(MyApplication.getInstance().getRequestHeaders(), 101, 0, 0, 3, 1, new VipApi.VipApiListener() {
                @Override
                public void onSuccess(VipApi.VipApiResult vipApiResult, Object... extra) {
                    // Stored in the field so refreshRunnable can rebuild cards from it on every
                    // later refresh.
                    cardDetails = (VipApi.GetCardDetailsResult) vipApiResult;
                    refreshRunnable.run();
                }

                @Override
                public void onError(int errCode, String strMsg, Object... extra) {
                    // A failed card query only shows a toast; cardDetails stays null and no cards
                    // are offered.
                    Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public boolean isCanceled() {
                    return !dialog.isShowing();
                }
            });
        }

        final Runnable normalBuyRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The price is read back from the shown text, which already includes the card
                // discount; if the text is not a number, for example the VIP-only label, payMoney
                // is used.
                int hebiNeeded = payMoney;
                try {
                    hebiNeeded = Integer.valueOf(((TextView) buyBar.findViewById(R.id.text_hebi_needed)).getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Per the payType values above: 0 plain, 2 with a resource card, 3 with a hebi
                // card; the ticket id is 0 when no card is chosen.
                int payType = 0;
                long ticketCode = 0;
                ApiVipCardListItem card = getSelectedCard();
                if (card != null) {
                    ticketCode = card.ticketEntityId;
                    if (card.isBuyResourceCard()) {
                        payType = 2;
                    } else {
                        payType = 3;
                    }
                }

                Log.d("Wallet", "MyWalletBuyController normal buy ticket id:" + ticketCode + ", card:" + card + ", payType:" + payType);

                // 购买资源
                payResource(resource, view, payType, hebiNeeded, ticketCode);

                // 我的钱包->资源购买点击
                StatisticsUtil.onEvent(activity.getApplicationContext(), "mywallet_resource_buy_click/@baseTypeId:" + resource.getBaseTypeId(), "");
            }
        };

        final Runnable vipBuyRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Source type 10 marks a VIP-only resource (vipPayMoney -1); it is sent as
                // EXTRA_INT_VIP_FROM on both VIP page branches.
                int type = 1;
                if (vipPayMoney == -1) {
                    type = 10;
                }

                // Only current VIPs buy here; expired and non-VIP users are sent to VipPayActivity
                // instead.
                if (MyApplication.getInstance().isVip()) {
                    int hebiNeeded = vipPayMoney;
                    try {
                        hebiNeeded = Integer.valueOf(((TextView) buyBar.findViewById(R.id.text_hebi_needed)).getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // VIP purchase types: 1 with no card, 2 with a resource card, 4 with a hebi
                    // card.
                    int payType = 1;
                    long ticketCode = 0;
                    ApiVipCardListItem card = getSelectedCard();
                    if (card != null) {
                        ticketCode = card.ticketEntityId;
                        if (card.isBuyResourceCard()) {
                            payType = 2;
                        } else {
                            payType = 4;
                        }
                    }

                    Log.d("Wallet", "MyWalletBuyController vip buy ticket id:" + ticketCode + ", card:" + card + ", payType:" + payType);

                    // 购买资源
                    payResource(resource, view, payType, hebiNeeded, ticketCode);

                    // Vip中心->Vip专有资源购买点击
                    StatisticsUtil.onEvent(activity.getApplicationContext(), "vip_resource_click/@baseTypeId:" + resource.getBaseTypeId(), "");
                } else if (MyApplication.getInstance().isVipExpired()) {
                    // Expired members open the same page with EXTRA_BOOL_KEEP_VIP set to true.
                    Intent vipIntent = new Intent(activity, VipPayActivity.class);
                    vipIntent.putExtra("EXTRA_BOOL_KEEP_VIP", true);
                    vipIntent.putExtra("EXTRA_INT_VIP_FROM", type);
                    activity.startActivity(vipIntent);

                    // Vip购买点击
                    StatisticsUtil.onEvent(activity.getApplicationContext(), "vip_from_resource_click/@type:1", "");
                    if (type == 10) {
                        // Vip中心->Vip资源购买点击
                        StatisticsUtil.onEvent(activity.getApplicationContext(), "vip_from_vip_resource_click/@type:1", "");
                    }
                } else {
                    // Users who never had VIP open the page without the keep flag, and the click
                    // event records type 0.
                    Intent vipIntent = new Intent(activity, VipPayActivity.class);
                    vipIntent.putExtra("EXTRA_INT_VIP_FROM", type);
                    activity.startActivity(vipIntent);

                    // Vip购买点击
                    StatisticsUtil.onEvent(activity.getApplicationContext(), "vip_from_resource_click/@type:0", "");
                    if (type == 10) {
                        // Vip中心->Vip资源购买点击
                        StatisticsUtil.onEvent(activity.getApplicationContext(), "vip_from_vip_resource_click/@type:1", "");
                    }
                }
            }
        };

        // The branch depends on which price bar is selected at click time, not on the button
        // label.
        layout.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipPriceBar.isSelected()) {
                    vipBuyRunnable.run();
                } else {
                    normalBuyRunnable.run();
                }
            }
        });

        // Stored only now, after the dialog is built; the done dialog's dismiss handler reads this
        // field later.
        this.listener = listener;
        // The first refresh runs before the balance and cards arrive, so it shows the plain price
        // and hides the card area.
        refreshRunnable.run();
    }

    /**
     * 购买资源
     */
    public void buy(final ResourceDetailEntity resource, final View view, final long couponId, final OnBuyDoneListener listener) {
        // 判断是否登录
        if(!MyApplication.getInstance().isLoggedIn()){
            // A user who is not logged in is sent to login and no dialog opens.
            McLauncherUtil.gotoLogin(activity, null, "购买资源");
            return;
        }
        // A resource with a non-empty ext8 launches the game with it as the objectId argument and
        // skips the purchase dialog.
        if(!StringUtil.isEmpty(resource.getExt8())){
            GameUtils.startGameWithArgs(activity,"objectId",resource.getExt8());
            return;
        }
        // The purchase continues only inside the runnable given to PayController.popCalsaNiaTip
        // with argument 1.
        PayController.popCalsaNiaTip(activity, 1, new Runnable() {
            @Override
            public void run() {
                // 获取资源地址
                McLauncherUtil.fetchResourceAddress(activity,resource.getId().longValue(),false,new McLauncherUtil.ResourceAddressCallback() {
                    @Override
                    public void onResourceAddress(long objectId, Map<String, String> addressMap) {
                        if (!cancelled) {
                            showBuyDialog(resource, view, couponId, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * 刷新购买按钮
     */
    public boolean refreshBuyButton(final ResourceDetailEntity resource, final View view, View priceView, View hintView, boolean tiny, final OnBuyDoneListener listener) {
        // Convenience overload with couponId 0, so it never starts unlock polling.
        return refreshBuyButton(resource, view, priceView, hintView, tiny, 0, listener);
    }

    /**
     * Shows the unlock overlay for encrypted resources, or removes it otherwise. Returns true only
     * when the resource is encrypted and not yet paid, since each encrypted branch sets buyEnabled
     * to true.
     */
    public boolean refreshBuyButton(final ResourceDetailEntity resource, final View targetView, View priceView, View hintView, boolean tiny, long couponId,OnBuyDoneListener listener) {
        // Overlay views are found through the R.id.tag_buy_button tag, so repeated refreshes of
        // the same views reuse them instead of inflating more.
        View buyButton = (View) targetView.getTag(R.id.tag_buy_button);
        View priceBadge = priceView == null ? null : (View) priceView.getTag(R.id.tag_buy_button);
        boolean buyEnabled = false;
        boolean encrypted = false;
        int paidStatus = 3;
        // 加密资源
        if (resource != null && !resource.isExpandPackage() && resource.getEncryptType() == 2) {
            encrypted = true;

            // 代替普通价格
            if (priceView != null) {
                // In tiny mode the hidden price text is set to a fixed string first, so the space
                // it keeps while invisible does not depend on the price.
                if (tiny && priceView instanceof TextView) {
                    ((TextView) priceView).setText("88.88MB");
                }
                // 隐藏普通价格
                priceView.setVisibility(View.INVISIBLE);

                // 加载价格按钮
                if (null == priceBadge) {
                    // The badge takes the price view's layout params and is added to the same
                    // parent, so it fills that slot; the tag links the two views.
                    priceBadge = activity.getLayoutInflater().inflate(R.layout.my_wallet_buy_amount, null);
                    if (tiny) {
                        // This changes the price view's own params object, which the badge then
                        // shares, so both become 16dp high.
                        priceView.getLayoutParams().height = DisplayUtil.dip2px(activity, 16);
                    }
                    priceBadge.setLayoutParams(priceView.getLayoutParams());
                    ((ViewGroup) priceView.getParent()).addView(priceBadge);
                    priceView.setTag(R.id.tag_buy_button, priceBadge);
                }
            }

            if (null == buyButton) {
                buyButton = activity.getLayoutInflater().inflate(R.layout.my_wallet_buy_button, null);
                int color = activity.getResources().getColor(R.color.my_wallet_bar_background);
                ((ProgressBar) buyButton.findViewById(R.id.progress)).getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                // The button shares the target view's layout params so it sits in the same place
                // inside the parent.
                buyButton.setLayoutParams(targetView.getLayoutParams());
                ((ViewGroup) targetView.getParent()).addView(buyButton);
                targetView.setTag(R.id.tag_buy_button, buyButton);
            }
            if (tiny) {
                ((TextView) buyButton.findViewById(R.id.text_buy)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            // The click listener is replaced on every refresh, so it always uses the latest
            // resource, couponId and listener.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(resource, targetView, couponId, listener);
                }
            });

            // 处理购买信息
            if (resource.payMoney == 0 && resource.vipPayMoney == -1) {
                // vip资源
                targetView.setVisibility(View.INVISIBLE);
                ((TextView) buyButton.findViewById(R.id.text_buy)).setText(tiny ? "解锁" : "会员专属");
                // The charge amount is hidden because no hebi is needed.
                buyButton.findViewById(R.id.text_charge).setVisibility(View.GONE);
                if (priceBadge != null) {
                    priceBadge.findViewById(R.id.image_amount).setVisibility(View.GONE);
                    ((TextView) priceBadge.findViewById(R.id.text_amount)).setText("会员专属");
                }
                buyEnabled = true;
            } else if (resource.payMoney == 0) {
                // 免费资源
                targetView.setVisibility(View.INVISIBLE);
                ((TextView) buyButton.findViewById(R.id.text_buy)).setText(tiny ? "解锁" : "限时免费");
                buyButton.findViewById(R.id.text_charge).setVisibility(View.GONE);
                if (priceBadge != null) {
                    priceBadge.findViewById(R.id.image_amount).setVisibility(View.GONE);
                    ((TextView) priceBadge.findViewById(R.id.text_amount)).setText("限时免费");
                }
                buyEnabled = true;
            } else if (resource.payMoney > 0) {
                // 付费资源
                targetView.setVisibility(View.INVISIBLE);
                ((TextView) buyButton.findViewById(R.id.text_buy)).setText("解锁");
                ((TextView) buyButton.findViewById(R.id.text_charge)).setText(String.valueOf(resource.payMoney));
                buyButton.findViewById(R.id.text_charge).setVisibility(tiny ? View.GONE : View.VISIBLE);
                if (priceBadge != null) {
                    priceBadge.findViewById(R.id.image_amount).setVisibility(View.VISIBLE);
                    ((TextView) priceBadge.findViewById(R.id.text_amount)).setText(String.format("%d", resource.payMoney));
                }
                // Paid resources show the price on the button only when not tiny.
                buyEnabled = true;
            } else {
                // A negative payMoney still enables buying, with the button text left as inflated
                // or as set before.
                buyEnabled = true;
            }

            // 查询购买状态
            if (MyApplication.getInstance().isLoggedIn()) {
                // Without login the status stays 3 and the button is enabled; otherwise PayApi
                // reports a status and is passed !tiny as its last argument.
                paidStatus = PayApi.checkStatusAndQueue(MyApplication.getInstance().getSsoUserId(), MyApplication.getInstance().getRequestHeaders(), resource.getId(), 100, !tiny);
            }
            if (paidStatus == 2) {
                // 联网查询已购买
                if (priceBadge != null) {
                    priceBadge.findViewById(R.id.image_amount).setVisibility(View.GONE);
                    ((TextView) priceBadge.findViewById(R.id.text_amount)).setText("已解锁");
                }
            } else if (paidStatus == 3) {
                // 联网查询未购买
                buyButton.setEnabled(true);
                // The progress is hidden and the buy bar shown, so the button can be pressed.
                buyButton.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                buyButton.findViewById(R.id.bar_buy).setVisibility(View.VISIBLE);
            } else {
                // 联网查询中
                buyButton.setEnabled(false);
                // While the status is pending, the button is disabled and shows a progress spinner
                // in place of the buy bar.
                buyButton.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                buyButton.findViewById(R.id.bar_buy).setVisibility(View.INVISIBLE);
            }
        } else {
            // 非加密资源
            buyEnabled = true;
        }
        // 设置币种图标
        if (buyButton != null && buyButton.getVisibility() == View.VISIBLE) {
            // A non-empty ext8 switches the charge icon to green_coin; other resources use the
            // wallet coin.
            if(!StringUtil.isEmpty(resource.getExt8())){
                ((TextView)buyButton.findViewById(R.id.text_charge)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.green_coin,0,0,0);
            }else{
                ((TextView)buyButton.findViewById(R.id.text_charge)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_my_wallet_coin,0,0,0);
            }
        }
        if (priceBadge != null && buyButton.getVisibility() == View.VISIBLE) {
            // The badge icon follows the same ext8 rule as the button.
            if(!StringUtil.isEmpty(resource.getExt8())){
                ((ImageView)priceBadge.findViewById(R.id.image_amount)).setImageResource(R.drawable.green_coin);
            }else{
                ((ImageView)priceBadge.findViewById(R.id.image_amount)).setImageResource(R.drawable.ic_my_wallet_coin);
            }
        }
        // 购买提示
        hintView.setVisibility(encrypted ? (tiny ? View.INVISIBLE : View.GONE) : View.VISIBLE);
        // 恢复价格按钮
        if (!encrypted) {
            // A resource that is not encrypted restores the price view and removes any badge,
            // which covers a view reused for a resource that was encrypted before.
            if (priceView != null) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setTag(R.id.tag_buy_button, null);
            }
            if (priceBadge != null) {
                ((ViewGroup) priceView.getParent()).removeView(priceBadge);
            }
        }
        // 恢复购买按钮
        // 未加密或已购买
        if (!encrypted || paidStatus == 2) {
            // The overlay is removed once the resource is paid or not encrypted, and the original
            // target view is shown again.
            targetView.setVisibility(View.VISIBLE);
            targetView.setTag(R.id.tag_buy_button, null);
            if (buyButton != null) {
                ((ViewGroup) targetView.getParent()).removeView(buyButton);
            }
        }

        // 轮询解锁状态
        if (encrypted && !tiny && couponId > 0) {
            // Polling starts only for an encrypted resource in non-tiny mode with a coupon.
            pollUnlockStatus(resource, targetView, couponId, listener);
        }

        // False whenever there is no overlay left to press, that is, not encrypted or already
        // paid.
        return !encrypted || paidStatus == 2 ? false : buyEnabled;
    }

    // 轮询解锁状态
    private void pollUnlockStatus(final ResourceDetailEntity entity, final View targetView, final long couponId, final OnBuyDoneListener listener) {
        // The local variable below shadows the field, which is why the field is written as
        // MyWalletBuyController.this.unlocked.
        if (!cancelled && !unlocked) {
            int unlocked = PayApi.checkStatusAndQueue(MyApplication.getInstance().getSsoUserId(), MyApplication.getInstance().getRequestHeaders(), entity.getId().longValue(), 100, true);
            // Statuses 0 and 1 poll again after 1000ms, 2 reports the resource as unlocked, and 3
            // opens the buy flow; any other status stops polling.
            switch (unlocked) {
                case 0:
                case 1:
                    MyApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again after the delay, since release or another poll may
                            // have finished in the meantime.
                            if (!cancelled && !MyWalletBuyController.this.unlocked) {
                                pollUnlockStatus(entity, targetView, couponId, listener);
                            }
                        }
                    }, 1000);
                    break;
                case 2:
                    MyWalletBuyController.this.unlocked = true;
                    Toast.makeText(activity, "你已解锁该资源", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // The flag is set before buy, so polling stops even though the resource is
                    // still unpaid; buy then shows its own dialog.
                    MyWalletBuyController.this.unlocked = true;
                    buy(entity, targetView, couponId, listener);
                    break;
            }
        }
    }

}
