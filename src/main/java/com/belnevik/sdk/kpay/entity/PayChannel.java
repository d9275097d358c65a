/*
 * Payment channel record as received from the channel list.
 */
package com.belnevik.sdk.kpay.entity;

import java.io.Serializable;

/**
 * 支付渠道，type 为 2 的是充值卡渠道
 */
public class PayChannel implements Serializable {
    private int id;
    private int type;
    private String title;
    private int rate;
    private String chId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setChId(String chId) {
        this.chId = chId;
    }

    /**
     * A type of 2 must come with a CardPayChannel instance, because ChannelListNotifier casts
     * every card channel to that type.
     */
    public boolean isCardChannel() {
        return type == 2;
    }
}
