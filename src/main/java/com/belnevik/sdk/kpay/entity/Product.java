/*
 * Product shown at checkout, whose name and amount go into PayParam.
 */
package com.belnevik.sdk.kpay.entity;

import java.io.Serializable;

/**
 * 收银台显示的商品
 */
public class Product implements Serializable {
    private String name;
    /**
     * Copied into PayParam.amount without change.
     */
    private double amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
