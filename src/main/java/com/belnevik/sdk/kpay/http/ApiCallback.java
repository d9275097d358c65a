/*
 * Result callback of an HTTP request; the response type depends on the request class.
 */
package com.belnevik.sdk.kpay.http;

public interface ApiCallback {
    void onResponse(Object response);

    void onFailure(Object error);
}
