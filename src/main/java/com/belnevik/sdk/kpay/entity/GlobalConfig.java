/*
 * Server-side global switch, with payment open until a reply says otherwise.
 */
package com.belnevik.sdk.kpay.entity;

/**
 * 服务端下发的全局开关（/gobalButton/get），拿到之前按默认值支付开启
 */
public class GlobalConfig {
    private boolean openPay;

    /**
     * The plain constructor leaves openPay false; this factory sets it to true.
     */
    public static GlobalConfig newDefault() {
        GlobalConfig config = new GlobalConfig();
        config.openPay = true;
        return config;
    }

    public boolean isOpenPay() {
        return openPay;
    }

    public void setOpenPay(boolean openPay) {
        this.openPay = openPay;
    }
}
