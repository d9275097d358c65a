/*
 * Abstract protocol layer: initialize it once, then send requests, attach event watchers, log out.
 */
package com.yy.udbauth.proto;

import android.content.Context;

import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.ui.IAuthEventWatcher;

/**
 * 认证协议层：界面通过它发请求、收事件
 */
public abstract class IProtoMagager {
	/**
	 * Returns an int status code, such as those listed in InitCode.
	 */
	public abstract int init(Context context, String appid, String appkey, String sdkVersion, boolean test);

	public abstract int sendAuthRequest(AuthRequest.AuthBaseReq req);

	public abstract boolean sendAuthRequestWithToast(AuthRequest.AuthBaseReq req);

	public abstract void addAuthEventWatcher(IAuthEventWatcher watcher);

	public abstract void removeAuthEventWatcher(IAuthEventWatcher watcher);

	public abstract void logout();

	public abstract String getName();
}
