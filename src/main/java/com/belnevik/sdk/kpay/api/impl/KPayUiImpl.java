/*
 * Holds the appearance settings for the SDK's screens (action bar colour, back icon, QR scan
 * title) as settable values with defaults, and launches the card payment screen.
 * startCardPayActivity puts the order id, card type, currency and a copy of the channel list into
 * intent extras. It does nothing when payment is closed in the global config or when context is
 * null.
 */
package com.belnevik.sdk.kpay.api.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.activity.CardPayActivity;
import com.belnevik.sdk.kpay.api.KPayUi;
import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.VirtualCurrency;

import java.util.ArrayList;
import java.util.List;

public class KPayUiImpl implements KPayUi {
    /**
     * Has no default, so it stays null until setQRCodeScanActivityTitle is called.
     */
    private String qrCodeScanTitle;
    private int actionBarBackgroundColor = Color.parseColor("#80C26A");
    /**
     * Defaults to the SDK's own back drawable. A replacement must be a drawable resource id.
     */
    private int backIconResourceId = R.drawable.kpay_back;

    @Override
    public int getActionBarBackgroundColor() {
        return this.actionBarBackgroundColor;
    }

    @Override
    public int getBackIconResourceId() {
        return this.backIconResourceId;
    }

    @Override
    public String getQRCodeScanActivityTitle() {
        return this.qrCodeScanTitle;
    }

    @Override
    public void setActionBarBackgroundColor(int color) {
        this.actionBarBackgroundColor = color;
    }

    @Override
    public void setBackIconResourceId(int id) {
        this.backIconResourceId = id;
    }

    @Override
    public void setQRCodeScanActivityTitle(String title) {
        this.qrCodeScanTitle = title;
    }

    @Override
    public void startCardPayActivity(Context context, String orderId, List<CardPayChannel> channels, CardPayChannel.CardType cardType, VirtualCurrency virtualCurrency) {
        if (KPaySDK.getGlobalConfig().isOpenPay() && context != null) {
            Intent intent = new Intent(context, CardPayActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("cardType", cardType);
            intent.putExtra("virtualCurrency", virtualCurrency);
            // Copied into an ArrayList because putExtra has no overload for the List interface,
            // while ArrayList is Serializable. channels must be non-null for addAll.
            ArrayList<CardPayChannel> list = new ArrayList<>();
            list.addAll(channels);
            intent.putExtra("cardPayChannelList", list);
            context.startActivity(intent);
        }
    }
}
