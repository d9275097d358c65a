/*
 * Payment outcome kept by the payment screen and reported when it closes.
 */
package com.belnevik.sdk.kpay.entity;

/**
 * 支付界面关闭时回调给业务方的结果
 */
public class PayResult {
    public enum STATUS {
        SUCCESS, ERROR, CANCEL, PENDING
    }

    /**
     * Null until set; the pay button sets PENDING before each request.
     */
    private STATUS status;
    /**
     * Zero unless set.
     */
    private int errorCode;
    private String message;

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
