/*
 * Takes a successful ApiResponse, or an error code and message, and reports cancellation.
 */
package com.selbezo.core.callback;

import com.selbezo.netapi.response.ApiResponse;

public interface ApiCallback<T> {

    void onSuccess(ApiResponse<T> response);

    void onFailure(int errorCode, String msg);

    boolean isCancelled();

}
