/*
 * Receiver of order status queries.
 */
package com.belnevik.sdk.kpay.listener;

public interface QueryPayOrderStatusListener {
    /**
     * 查询成功，status 为订单状态（见 Order.Status）
     */
    void onSuccess(String orderId, int status, String msg);

    void onError(String orderId, int errCode, String errMsg);
}
