/*
 * Payment currency sent by ordinal, so adding or reordering values changes the number the server
 * gets.
 */
package com.belnevik.sdk.kpay.entity;

/**
 * 支付币种，按 ordinal 传给服务端
 */
public enum Currency {
    RMB
}
