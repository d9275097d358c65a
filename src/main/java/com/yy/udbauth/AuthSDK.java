/*
 * Public static facade for the authentication SDK. init stores the app id, key and context in
 * Global, registers a connectivity receiver, and builds a JSON block of app and device fields. It
 * then loads the native library through AuthJNI and hands it the JSON via setUdbInfo, whose result
 * becomes the sInitOK flag. The other methods each wrap one AuthJNI call, turning Strings into
 * bytes and results back into Strings, and return null when anything throws. The receiver pushes
 * the carrier type into the native side on each connectivity broadcast.
 */
package com.yy.udbauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.udbauth.log.LogHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthSDK
 */
public class AuthSDK {

    /**
     * Registered by init on the application context. On each connectivity change it reads the
     * carrier type via AUtils and forwards it with AuthJNI.setCarrierType, swallowing failures
     * such as the library not being loaded yet.
     */
    static class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AuthJNI.setCarrierType(AUtils.getCarrierType(Global.getContext()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passed to setTimeoutMode: Separate sets AuthEvent.useSeparateTimeoutEvent to true, and Merge
     * sets it to false.
     */
    public enum Mode {
        Merge(),
        Separate();
    }

    /**
     * Monitor for generateContext, so the counter increment and the string build happen as one
     * step across threads.
     */
    private static final byte[] slock = new byte[]{};
    /**
     * Incremented before use, so the first generated context ends in "_1".
     */
    private static int sCounter = 0;
    /**
     * Declared volatile so that a true written by init on one thread is seen by initOK on other
     * threads.
     */
    private static volatile boolean sInitOK = false;
    /**
     * Kept static and checked for null, so repeated init calls after a failure register the
     * receiver only once.
     */
    private static MyBroadcastReceiver mMyBroadcastReceiver = null;

    /**
     * 初始化
     */
    public static boolean init(Context context, String appid, String appKey, String appTerminalType, boolean bEnableAnonymous) {

        // Returns early once setUdbInfo has succeeded, so later calls with different ids or keys
        // change nothing.
        if (initOK()) {
            return true;
        }

        String devid = null;
        try {
            Global.setContext(context.getApplicationContext());
            Global.setAppId(appid);
            Global.setAppKey(appKey);

            // Logging is set up before anything that may fail, because both catch blocks write to
            // it.
            LogHelper.getInstance().init(context);

            if (mMyBroadcastReceiver == null) {
                mMyBroadcastReceiver = new MyBroadcastReceiver();
                IntentFilter afilter = new IntentFilter();
                afilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.getApplicationContext().registerReceiver(mMyBroadcastReceiver, afilter);
            }

            // Read before the JSON is built; a null here triggers the device_error logging below.
            devid = AUtils.getDeviceId(context);
            // Creates or opens the private app directory "auth"; its absolute path is sent to the
            // native side as filepath.
            File ff = context.getDir("auth", Context.MODE_PRIVATE);
            JSONObject obj = new JSONObject();
            obj.put("appid", appid);
            obj.put("appkey", appKey);
            obj.put("appver", AUtils.getPackageAndVersion(context));
            obj.put("deviceid", devid);
            obj.put("sdkver", "2.0.2");
            obj.put("deviceinfo", AUtils.getDeviceInfo(context));
            obj.put("devicename", AUtils.getDeviceManufacturer() + " " + AUtils.getDeviceModel());
            obj.put("imei", AUtils.getIMEI(context));
            obj.put("mac", AUtils.getMacAddress(context));
            obj.put("platform", "0");  //终端类型
            obj.put("lcid", "2052");
            obj.put("mnc", AUtils.getMNC(context));
            obj.put("mcc", AUtils.getMCC(context));
            obj.put("systemver", AUtils.getOSVersionName());
            obj.put("enableAnony", bEnableAnonymous);
            obj.put("terminaltype", appTerminalType);
            obj.put("filepath", ff.getAbsolutePath());

            // With no device id, the library list is added to the payload, and a copy of the
            // payload with appkey removed is written to the log database.
            if (devid == null) {
                obj.put("libs", AUtils.getLibList(context));
                // 日志中不记录appkey
                JSONObject logObj = new JSONObject(obj.toString());
                logObj.remove("appkey");
                LogHelper.getInstance().logToDBWithDeviceError(3, "", appid, "", "", "", "device_error:" + logObj.toString());
            }

            // Must precede setUdbInfo, since setUdbInfo is a native method. Load errors are
            // swallowed inside loadLibrary, so a missing library shows up as a Throwable from
            // setUdbInfo and reaches the second catch.
            AuthJNI.instance().loadLibrary();
            // The JSON is sent as bytes in the platform default charset, and the native result
            // alone decides sInitOK.
            sInitOK = AuthJNI.setUdbInfo(obj.toString().getBytes());
            
            return sInitOK;
        } catch (JSONException e) {
            e.printStackTrace();
            LogHelper.getInstance().logToDBWithDeviceError(3, devid, appid, "", "", "", "auth_init_failed_by_json_err: " + e.getMessage() + ", libs:" + AUtils.getLibList(context));
            sInitOK = false;
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.getInstance().logToDBWithDeviceError(3, devid, appid, "", "", "", "auth_init_failed_by_unknown_err : " + e.getMessage() + ", libs:" + AUtils.getLibList(context));
            sInitOK = false;
            return false;
        }
    }

    public static boolean initOK() {
        return sInitOK;
    }

    /**
     * 设置通知方式
     */
    public static void setTimeoutMode(Mode mode) {
        // Any other argument, including null, leaves the current setting unchanged.
        if (mode == Mode.Separate) {
            AuthEvent.useSeparateTimeoutEvent = true;
        }
        if (mode == Mode.Merge) {
            AuthEvent.useSeparateTimeoutEvent = false;
        }
    }

    /**
     * 获取事件
     */
    public static AuthEvent.AuthBaseEvent toAuthEvent(byte[] bytes) {
        return AuthEvent.toAuthEvent(bytes);
    }

    /**
     * 生成Context
     */
    public static String generateContext() {
        // Example: with app id "A" at time t ms, the first call returns "A" + t + "_1" and the
        // next returns "A" + t + "_2". The counter keeps results distinct within the same
        // millisecond.
        synchronized (slock) {
            return Global.getAppId() + System.currentTimeMillis() + "_" + (++sCounter);
        }
    }

    public static String getPasswdSha1(String input) {
        return AUtils.getPasswdSha1(input);
    }

    /**
     * 获取二维码登录URL
     * @param bbappid: appid
     * @param appterm: clientType
     */
    public static String getQRLoginURL(String bbappid, String appterm, String version, boolean bCrypt) {
        try {
            StringBuilder sb = new StringBuilder();
            // encryptType is 1 when bCrypt is true and 0 otherwise. Each later parameter is
            // appended only when it is non-null; for example, appid "x" with appterm and version
            // null gives encryptType=1&appid=x, followed by devmsg if the native call returns
            // data.
            sb.append("https://lgn.yy.com/open/qrcode/init.do?");
            sb.append("encryptType=");
            sb.append(bCrypt == true? 1: 0);

            if (bbappid != null) {
                sb.append("&appid=");
                sb.append(bbappid);
            }

            if (appterm != null) {
                sb.append("&clientType=");
                sb.append(appterm);
            }

            if (version != null) {
                sb.append("&cbkType=");
                sb.append(version);
            }

            // Throws if the native library is not loaded; the catch then makes the whole method
            // return null rather than a partial URL.
            byte[] devmsg = AuthJNI.getDeviceData();

            if (devmsg != null) {
                sb.append("&devmsg=");
                sb.append(new String(devmsg));
            }

            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceData() {
        try {
            // A null from the native call makes the String constructor throw, and the catch turns
            // that into a null return. The same holds for the String-returning wrappers below,
            // which also return null when a null argument makes getBytes throw.
            return new String(AuthJNI.getDeviceData());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解码二维码
     */
    public static String decodeQRLoginData(String qrdata) {
        try {
            return new String(AuthJNI.decodeQRLoginData(qrdata.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获得YY的CREDIT
     */
    public static String getCredit(String yyid) {
        try {
            return new String(AuthJNI.getCredit(yyid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 清除CREDIT
     */
    public static void clearCredit(String option) {
        try {
            AuthJNI.clearCredit(option.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取TOKEN
     */
    @Deprecated
    public static byte[] getToken(String appid, int req_type) {
        try {
            // req_type is passed through unchanged. The other token methods fix the type at 2 when
            // they return a String and at 0 when they return bytes.
            return AuthJNI.getToken(appid.getBytes(), req_type);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getTokenByPassport(String appid, String passport) {
        try {
            return new String(AuthJNI.getTokenByPassport(appid.getBytes(), passport.getBytes(), 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] getTokenByPassportB(String appid, String passport) {
        try {
            return AuthJNI.getTokenByPassport(appid.getBytes(), passport.getBytes(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取TOKEN
     */
    public static String getToken(String appid) {
        try {
            return new String(AuthJNI.getToken(appid.getBytes(), 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] getTokenB(String appid) {
        try {
            return AuthJNI.getToken(appid.getBytes(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * getToken2 takes the type before the passport bytes, unlike getTokenByPassport, so the
     * argument order differs between the two native calls.
     */
    public static String getToken2(String appid, String yyid) {
        try {
            return new String(AuthJNI.getToken2(appid.getBytes(), 2, yyid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] getTokenB2(String appid, String yyid) {
        try {
            return AuthJNI.getToken2(appid.getBytes(), 0, yyid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * 获取YY的WEB-TICKET
     */
    public static String getWebToken() {
        try {
            return new String(AuthJNI.getWebToken());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取AUTH的OTP密码
     *
     * @param appid 获取指定应用的OTP密码
     * @return String
     */
    public static String getOTP(String appid) {
        try {
            return new String(AuthJNI.getOTP(appid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取AUTH的OTP密码
     *
     * @param appid 获取指定应用的OTP密码
     * @param uis 获取指定uid的OTP密码
     * @return String
     */
    public static String getOTP(String appid, String uis) {
        try {
            return new String(AuthJNI.getOTPByUid(appid.getBytes(), uis.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * YY登录的yycookie
     */
    public static byte[] getYYCookies() {
        // Returns the native array with no conversion, or null on any Throwable.
        try {
            return AuthJNI.getYYCookies();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 插入需要验证的appid
     */
    public static void insertVerifyAppid(String appid) {
        try {
            AuthJNI.insertVerifyAppid(appid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据URI获取服务名
     */
    public static String getSrvNameByUri(String uri) {
        try {
            return new String(AuthJNI.getSerNameApp(uri.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }


}
