/*
 * Unlike ApiCallback, success passes the bare value to onSuccess2 rather than an ApiResponse.
 */
package com.selbezo.core.callback;

public interface ValueCallback2<T> {

    void onSuccess2(T value);

    void onFailure(int errorCode, String msg);

    boolean isCancelled();

}
