/*
 * Virtual currency gained by topping up, with its display name.
 */
package com.belnevik.sdk.kpay.entity;

/**
 * 充值得到的虚拟币种
 */
public enum VirtualCurrency {
    BOXB("盒币");

    private final String name;

    VirtualCurrency(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
