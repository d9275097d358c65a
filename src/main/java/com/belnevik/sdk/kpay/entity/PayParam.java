/*
 * Parameters for one payment request, filled by PayButtonClickListener from the chosen channel and
 * the product.
 */
package com.belnevik.sdk.kpay.entity;

/**
 * 一次支付的参数
 */
public class PayParam {
    private String orderId;
    private String appId;
    /**
     * Set from PayChannel.getId of the checked channel.
     */
    private int channelId;
    /**
     * Set from PayChannel.getType, so 2 marks a card payment.
     */
    private int channelType;
    /**
     * Ordinal of Currency; RMB is 0.
     */
    private int currency;
    /**
     * Copied from Product.getAmount.
     */
    private double amount;
    private String productName;
    private String productDesc;
    /**
     * Null unless the channel is a card channel; then it holds the card number, password and face
     * value.
     */
    private CardChannelParam cardChannelParam;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public CardChannelParam getCardChannelParam() {
        return cardChannelParam;
    }

    public void setCardChannelParam(CardChannelParam cardChannelParam) {
        this.cardChannelParam = cardChannelParam;
    }

    /**
     * 充值卡渠道的卡号、密码和面值
     */
    public static class CardChannelParam {
        /**
         * Taken as entered, not trimmed; only an empty value is rejected before sending.
         */
        private String cardNum;
        private String cardPass;
        /**
         * Held as a double but filled from an int parse, so it is always a whole number here.
         */
        private double cardAmount;

        public String getCardNum() {
            return cardNum;
        }

        public void setCardNum(String cardNum) {
            this.cardNum = cardNum;
        }

        public String getCardPass() {
            return cardPass;
        }

        public void setCardPass(String cardPass) {
            this.cardPass = cardPass;
        }

        public double getCardAmount() {
            return cardAmount;
        }

        public void setCardAmount(double cardAmount) {
            this.cardAmount = cardAmount;
        }
    }
}
