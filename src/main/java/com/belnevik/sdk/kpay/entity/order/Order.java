/*
 * Base order holding its id, plus the order status codes returned by the status query.
 */
package com.belnevik.sdk.kpay.entity.order;

import java.io.Serializable;

/**
 * 业务方订单，status 为 /payResult/check 返回的订单状态
 */
public class Order implements Serializable {
    public enum Status {
        START_ORDER(0),
        CARD_PAY_START(1),
        PENDING(2),
        PAY_SUCCESS(3),
        NOTICE_CURRENCY_SUCCESS(4),
        NOTICE_CURRENCY_FAIL(5),
        NOTICE_BUSINESS_SUCCESS_PAY_SUCCESS(6),
        NOTICE_BUSINESS_FAIL(7),
        UNKNOWN(-1);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        /**
         * Linear search of the codes: 3 gives PAY_SUCCESS, and a code not listed, e.g. 9, gives
         * UNKNOWN.
         */
        public static Status valueOf(int value) {
            for (Status s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Set only through the constructor; there is no setter.
     */
    private String orderId;

    public Order(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
