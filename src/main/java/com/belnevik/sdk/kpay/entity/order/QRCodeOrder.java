/*
 * Scan-to-pay order holding the QR code address, amount, channel and order time shown on the scan
 * screen.
 */
package com.belnevik.sdk.kpay.entity.order;

import java.util.Date;

/**
 * 扫码支付订单，交给 QRCodeScanActivity 显示
 */
public class QRCodeOrder extends Order {
    private String payUrl;
    private String qrcodeUrl;
    /**
     * Amount as a double, like PayParam.amount.
     */
    private double amount;
    private int channelId;
    private String channelName;
    /**
     * Stores the given Date itself, not a copy.
     */
    private Date orderTime;

    public QRCodeOrder(String orderId) {
        super(orderId);
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public Date getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(Date orderTime) {
        this.orderTime = orderTime;
    }
}
