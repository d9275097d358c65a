/*
 * Gives one process-wide entry point for login, sending auth requests through the INetManager
 * network layer and forwarding most other calls to static AuthSDK methods. init must succeed
 * before sendRequest accepts requests: it sets up INetManager with the app id and key, then adds
 * ResultHandler as an event watcher. destroy undoes both steps. Watchers are stored with
 * AuthEventHandler.
 */
package com.yy.udbloginsdk;

import android.content.Context;

import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthSDK;
import com.yy.udbloginsdk.handler.ResultHandler;
import com.yy.udbloginsdk.impl.AuthEventHandler;
import com.yy.udbloginsdk.net.INetManager;

public class LoginSDK {
    /**
     * volatile lets the double-checked locking in instance hand other threads a fully constructed
     * object.
     */
    private static volatile LoginSDK mInstance;
    private Context mContext;
    /**
     * Set only after network init succeeds, so a failed init can be tried again.
     */
    private boolean isInit = false;

    public static LoginSDK instance(){
        if (mInstance == null){
            synchronized (LoginSDK.class){
                // Second check inside the lock stops two threads that both passed the outer check
                // from creating two instances.
                if (mInstance == null){
                    mInstance = new LoginSDK();
                }
            }
        }
        return mInstance;
    }

    private LoginSDK(){

    }

    public int init(Context context, String appid, String key){
        // Repeat calls return 0 without touching the network layer, even if the app id or key
        // differ.
        if (isInit) return 0;

        mContext = context.getApplicationContext();
        // The caller's context is passed on, not mContext. A nonzero code is returned unchanged
        // and leaves isInit false.
        int ret = INetManager.getDefault().init(context, appid, key);
        if (ret != 0){
            return ret;
        }
        // ResultHandler is registered only once network init has succeeded.
        addEventWatcher(ResultHandler.getInstance());
        isInit = true;
        return 0;
    }

    /**
     * isInit is cleared here, so a later init initialises the network layer again.
     */
    public void destroy(){
        INetManager.getDefault().destroy();
        removeEventWatcher(ResultHandler.getInstance());
        isInit = false;
    }

    public static String getVersion(){
        // trim drops the spaces that pad Version.name.
        return Version.name.trim();
    }

    public int sendRequest(AuthRequest.AuthBaseReq req)
    {
        // Checked before init state, so a null request returns -4 even before init.
        if (req == null)
        {
            // invalid request
            return -4;
        }
        if (!isInit)
        {
            // not initialized
            return -1;
        }
        // The request is serialized with marshall, and the network layer's status code is returned
        // as is.
        return INetManager.getDefault().sendDataToAuth(req.marshall());
    }

    public void addEventWatcher(EventWatcher watcher)
    {
        AuthEventHandler.getInstance().addEventWatcher(watcher);
    }

    public void removeEventWatcher(EventWatcher watcher)
    {
        AuthEventHandler.getInstance().removeEventWatcher(watcher);
    }

    /**
     * This and the next two methods forward to INetManager without checking isInit.
     */
    public void setOnConnectionChangedListener(OnConnectionChangedListener l){
        INetManager.getDefault().setOnConnectionChangedListener(l);
    }

    public void logout(){
        INetManager.getDefault().logout();
    }

    public void setDebugIp(String ip){
        INetManager.getDefault().setDebugIp(ip);
    }

    public String generateContext() {
        return AuthSDK.generateContext();
    }

    public String getPasswdSha1(String passwd) {
        return AuthSDK.getPasswdSha1(passwd);
    }

    public String getQRLoginURL(String data, String appid, String verifyCode, boolean needExtra){
        return AuthSDK.getQRLoginURL(data, appid, verifyCode, needExtra);
    }

    public String getDeviceData() {
        return AuthSDK.getDeviceData();
    }

    public String decodeQRLoginData(String qrData) {
        return AuthSDK.decodeQRLoginData(qrData);
    }

    public String getCredit(String svid) {
        return AuthSDK.getCredit(svid);
    }

    public void clearCredit(String svid) {
        AuthSDK.clearCredit(svid);
    }

    public String getTokenByPassport(String passport, String passwordSha1) {
        return AuthSDK.getTokenByPassport(passport, passwordSha1);
    }

    public byte[] getTokenByPassportB(String passport, String passwordSha1) {
        return AuthSDK.getTokenByPassportB(passport, passwordSha1);
    }

    public String getToken(String appid) {
        return AuthSDK.getToken(appid);
    }

    public byte[] getTokenB(String appid) {
        return AuthSDK.getTokenB(appid);
    }

    public String getToken2(String appid, String extraData) {
        return AuthSDK.getToken2(appid, extraData);
    }

    public byte[] getTokenB2(String appid, String extraData) {
        return AuthSDK.getTokenB2(appid, extraData);
    }

    public String getWebToken() {
        return AuthSDK.getWebToken();
    }

    public String getOTP(String svid) {
        return AuthSDK.getOTP(svid);
    }

    public String getOTP(String svid, String deviceId) {
        return AuthSDK.getOTP(svid, deviceId);
    }

    public byte[] getYYCookies() {
        return AuthSDK.getYYCookies();
    }

    public void insertVerifyAppid(String appid) {
        AuthSDK.insertVerifyAppid(appid);
    }

    public AuthEvent.AuthBaseEvent toAuthEvent(byte[] buffer) {
        return AuthSDK.toAuthEvent(buffer);
    }

    /**
     * Static, so it can be called before instance or init. Any Mode value is passed on, whatever
     * the parameter name.
     */
    public static void setTimeoutMode(AuthSDK.Mode normal) {
        AuthSDK.setTimeoutMode(normal);
    }
}
