/*
 * Instance-level entry point that chains AuthSDK.init with AuthJNI.initLibrary. It then forwards
 * requests, responses, network status, time sync, re-auth and logout to the native library. Each
 * forwarding call first checks AuthJNI's shared init flag, so before a successful init they return
 * false or do nothing, and any Throwable is printed and swallowed. All state lives in the AuthJNI
 * singleton, so separate proxy objects share the callback and the flag.
 */
package com.yy.udbauth;

import android.content.Context;

/**
 * Cpp代理类
 */
public class UdbAuthSDKProxy {

    public boolean init(Context context, String appid, String appkey) {
        // Uses terminal type "0" with anonymity off. The native library is initialised, with an
        // empty list, only if the SDK init succeeds.
        boolean ret = AuthSDK.init(context, appid, appkey, "0", false);
        if (ret == true) {
            return AuthJNI.instance().initLibrary(1, 1, "".getBytes());
        } else {
            return ret;
        }
    }

    /**
     * 设置认证回调
     */
    public void setIUdbAuthCallback(IUdbAuthCallback mAuthCallback) {
        AuthJNI.instance().setIUdbAuthCallback(mAuthCallback);
    }

    public IUdbAuthCallback getIUdbAuthCallback() {
        return AuthJNI.instance().getIUdbAuthCallback();
    }

    /**
     *  发送认证的数据
     *  @param data 待发送的数据
     *  @return 成功 true
     */
    public boolean sendRequestToAuth(byte[] data) {
        try {
            // Returns true only after the native call returns without throwing; false means the
            // library is not initialised or the call threw.
            if (AuthJNI.instance().initSuccess()) {
                AuthJNI.sendRequest(data);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     *  认证数据回来的Handler
     *  @return 成功 true
     */
    public boolean handleResponseByAuth(byte[] data) {
        try {
            if (AuthJNI.instance().initSuccess()) {
                AuthJNI.handleResponse(data);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     *   AUTH 网络状态
     */
    public enum AuthNetState {
        /**
         * Ordinals run from 0 for UDBAUTH_NETSTATUS_UNKNOW to 5 for UDBAUTH_NETSTATUS_ERROR;
         * setNetStatus below takes a plain int and does no mapping itself.
         */
        UDBAUTH_NETSTATUS_UNKNOW,
        UDBAUTH_NETSTATUS_CLOSE,
        UDBAUTH_NETSTATUS_CONNECTING,
        UDBAUTH_NETSTATUS_READY,
        UDBAUTH_NETSTATUS_RECONNECTING,
        UDBAUTH_NETSTATUS_ERROR,
    }

    /**
     *  udbauth 通知的网络消息
     */
    public void setNetStatus(int nNetStatus) {
        // Does nothing before initialisation, unlike the request methods, which report false.
        try {
            if (AuthJNI.instance().initSuccess()) {
                AuthJNI.setNetStatus(nNetStatus);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *  和udb auth sdk 同步时间
     */
    public void syncServerTime(int nTime) {
        try {
            if (AuthJNI.instance().initSuccess()) {
                AuthJNI.syncServerTime(nTime);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *  重新认证
     */
    public void reAuth() {
        try {
            if (AuthJNI.instance().initSuccess()) {
                AuthJNI.reAuth();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *  登出
     */
    public void logout() {
        try {
            if (AuthJNI.instance().initSuccess()) {
                AuthJNI.logout();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
