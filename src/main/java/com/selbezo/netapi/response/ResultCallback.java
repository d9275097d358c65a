/*
 * Receives a request's outcome: typed data on success, or an error code with message.
 */
package com.selbezo.netapi.response;

/**
 * @desc 数据请求相关回调
 */
public interface ResultCallback<T> {

	public void onSuccess(T data);

	public void onError(int errorCode, String msg);

	public boolean isDone();
}
