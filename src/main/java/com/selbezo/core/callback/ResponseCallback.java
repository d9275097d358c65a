/*
 * Has the same three methods as ApiCallback, with identical signatures.
 */
package com.selbezo.core.callback;

import com.selbezo.netapi.response.ApiResponse;

public interface ResponseCallback<T> {

    void onSuccess(ApiResponse<T> response);

    void onFailure(int errorCode,String msg);

    boolean isCancelled();

}
