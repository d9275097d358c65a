/*
 * Bridges Java and the native library "udbauth-shared". A single shared instance holds the init
 * flag and the callback. The static native methods carry requests, responses and token queries
 * into the library, and the instance methods sendData, sendEvent, sendLog and runCode are the
 * entry points the native side calls back into. loadLibrary must run before any native method.
 * initLibrary then calls loadlib and calls init only if loadlib returns true; callers elsewhere
 * check initSuccess before forwarding work.
 */
package com.yy.udbauth;

import com.dw.android.itna.DwItna;
import com.yy.udbauth.log.ALog;

/**
 * JNI接口
 */
public class AuthJNI {
    /**
     * Created eagerly at class load, so instance() never returns null and every caller shares one
     * init flag and one callback.
     */
    private static AuthJNI sAuthJNI = new AuthJNI();
    /**
     * Target of sendData and sendEvent; while it is null, both drop whatever the native side
     * passes.
     */
    private IUdbAuthCallback mIUdbAuthCallback;

    /**
     * Set by initLibrary; it stays false until loadlib returns true, and it is reset to false if
     * loading or init throws.
     */
    private boolean initSuccess = false;

    /**
     * 获得单例对象
     */
    static AuthJNI instance() {
        return sAuthJNI;
    }

    /**
     * 初始化用户信息
     */
    protected static native boolean setUdbInfo(byte[] info);

    /**
     * 同步服务器时间
     */
    protected native static void syncServerTime(int timeMs);

    /**
     * 加载库
     */
    protected void loadLibrary() {
        try {
            // Locks on the class object so that loads from this class run one at a time. Failures
            // are printed and swallowed, which leaves callers no return value to check.
            synchronized (AuthJNI.class) {
                System.loadLibrary("udbauth-shared");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态加载库
     */
    private native boolean loadlib();

    /**
     * 初始化库
     */
    protected native static void init(int authtype, int type, byte[] list);

    /**
     * 初始化库, 只执行一次
     */
    protected boolean initLibrary(int authtype, int type, byte[] list) {
        try {
            // Once a load has succeeded, later calls return true without reloading or re-running
            // init with new arguments.
            if (initSuccess) {
                return initSuccess;
            }

            // init runs only after loadlib reports success. A throw from either lands in the catch
            // and clears the flag, so a later call retries.
            initSuccess = loadlib();
            if (initSuccess) {
                init(authtype, type, list);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            initSuccess = false;
        }
        return initSuccess;
    }

    /**
     * 是否初始化成功
     */
    protected boolean initSuccess() {
        return initSuccess;
    }

    /**
     * 设置IUdbAuthCallback
     */
    protected void setIUdbAuthCallback(IUdbAuthCallback callback) {
        mIUdbAuthCallback = callback;
    }

    /**
     * 得到IUdbAuthCallback
     */
    protected IUdbAuthCallback getIUdbAuthCallback() {
        return mIUdbAuthCallback;
    }

    /**
     * outer's function
     * data from so
     */
    protected void sendData(int command, byte[] data) {
        // Any Throwable from the callback is printed and swallowed, so it never propagates back
        // into the native caller.
        if (mIUdbAuthCallback != null) {
            try {
                mIUdbAuthCallback.sendReqToServer(command, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * outer's function
     * event from so
     */
    protected void sendEvent(int command, byte[] data) {
        if (mIUdbAuthCallback != null) {
            try {
                mIUdbAuthCallback.sendEventToUI(command, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * outer's function
     * log from auth so.
     */
    protected void sendLog(byte[] log) {
        // Null and zero-length logs are both dropped; other bytes are decoded with the platform
        // default charset and logged at info level.
        if (log == null) {
            return;
        }

        if (log.length > 0) {
            ALog.i(this, "%s ", new String(log));
        }
    }

    /**
     * outer's function
     */
    protected byte[] runCode(byte[] code) {
        // Passes the application context stored in Global, so it depends on AuthSDK.init having
        // set that context.
        return DwItna.a(Global.getContext(), code);
    }

    /**
     * 发送请求给Auth SO
     */
    protected native static void sendRequest(byte[] data);

    /**
     * 接受请求
     */
    protected native static void handleResponse(byte[] data);

    /**
     * 设置网络状态
     */
    protected native static void setNetStatus(int state);

    /**
     * 重新认证
     */
    protected native static void reAuth();

    /**
     * 登出
     */
    protected native static void logout();

    /**
     * 设置网络类型
     */
    protected native static void setCarrierType(int carrierType);

    protected native static byte[] decodeQRLoginData(byte[] qrdata);

    protected native static byte[] getCredit(byte[] dm);

    protected native static void clearCredit(byte[] dm);

    protected native static byte[] getToken(byte[] dm, int nType);

    protected native static byte[] getTokenByPassport(byte[] dm, byte[] passport, int nType);

    protected native static byte[] getToken2(byte[] dm, int nType, byte[] passport);

    protected native static byte[] getWebToken();

    protected native static byte[] getOTP(byte[] appid);

    protected native static byte[] getOTPByUid(byte[] appid, byte[] uid);

    protected native static byte[] getYYCookies();

    protected native static byte[] getDeviceData();

    protected native static void insertVerifyAppid(byte[] appid);

    protected native static byte[] getSerNameApp(byte[] uri);
}
