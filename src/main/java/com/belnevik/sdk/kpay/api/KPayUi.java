/*
 * UI settings for the SDK screens; the header colour and back icon are read by
 * BaseActivity.setupBase, and startCardPayActivity opens the card payment screen.
 */
package com.belnevik.sdk.kpay.api;

import android.content.Context;

import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.VirtualCurrency;

import java.util.List;

public interface KPayUi {
    int getActionBarBackgroundColor();

    int getBackIconResourceId();

    String getQRCodeScanActivityTitle();

    void setActionBarBackgroundColor(int color);

    void setBackIconResourceId(int id);

    void setQRCodeScanActivityTitle(String title);

    void startCardPayActivity(Context context, String orderId, List<CardPayChannel> channels, CardPayChannel.CardType cardType, VirtualCurrency virtualCurrency);
}
