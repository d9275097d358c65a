/*
 * Runs a third-party sign-in through the account service and applies the result to the app-wide
 * state. login wraps the caller's Activity in a ValueCallback2 and passes it, with the type code
 * and extra params, to ServiceRegistry.getAccountService().loginWithType. An accepted response
 * stores the user on MyApplication, starts follow-up syncs and a VIP refresh, tells registered
 * LoginStateListeners, and then closes or redirects the activity. A rejected or failed response
 * shows a toast and clears the stored user. Every branch first checks that the activity is still
 * alive.
 */
package com.duowan.groundhog.mctools.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.vip.VipStateActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.SettingsSyncTask;
import com.selbezo.app.util.AppUtil;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.loginentity.LoginRespone;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginManager {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static LoginManager instance;
    /**
     * A HashSet, so a listener is held only once and notification order is not defined.
     */
    private Set<LoginStateListener> listeners = new HashSet<>();
    private LoginManager(){
    }
    public static LoginManager getInstance(){
        if (instance==null){
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Null listeners and ones already present are ignored.
     */
    public void addListener(LoginStateListener listener){
        if (listener!=null && !listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(LoginStateListener loginStateListener){
        listeners.remove(loginStateListener);
    }

    /**
     * Called only after an accepted login has stored the user and set the logged-in flag, so
     * listeners already see the new state.
     */
    private void notifyListeners(){
        if (listeners==null || listeners.size()<1){
            return;
        }
        for(LoginStateListener listener:listeners){
            if (listener!=null){
                listener.onUserLoggedIn();
            }
        }
    }
    /**
     * Passes a null thirdHeadUrl, so a 201 response opens LoginSettingActivity without a
     * "thirdHeadUrl" extra.
     */
    public void loginWithCallback(final Activity activity, final int type, Object[] extraParams, LoginResultCallback loginResultCallback){
        this.login(activity, type, extraParams, null, loginResultCallback);
    }

    public void login(final Activity activity, final int type, Object[] extraParams, final String thirdHeadUrl, final LoginResultCallback callback){
        ValueCallback2<LoginRespone> loginCallback = new ValueCallback2<LoginRespone>() {
            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the activity is gone or finishing.
                return activity ==null || activity.isFinishing();
            }

            @Override
            public void onSuccess2(LoginRespone respone) {
                if (activity ==null || activity.isFinishing()) {
                    return;
                }
                // The caller's callback fires for any response that arrives, before the code
                // check, so onLoginSuccess also runs for responses that are then rejected below.
                if (callback != null) {
                    callback.onLoginSuccess();
                }
                LogBuffer.getInstance().append("login","loginSuccessRequest-onApiSuccess code:" + (respone == null ? "null" : respone.getCode()));
                LogBuffer.getInstance().flush();
                MyApplication app = MyApplication.getInstance();
                // A login is accepted only with a non-null user and code 200 or 201. For example,
                // code 500 takes the else branch, and so does code 200 with no userSimple.
                if (respone != null && respone.getResult() != null && respone.getResult().getUserSimple() != null
                        && (respone.getCode() == 200 || respone.getCode() == 201)) {
                    UserInfo user = respone.getResult().getUserSimple();
                    //归档登录类型
                    switch (type) {
                        // Type 11 records "yy", 12 "wx", 13 "qq" and 14 "wb". Any other type
                        // leaves the stored login type unchanged.
                        case 11:
                            app.setLoginType("yy");
                            break;
                        case 12:
                            app.setLoginType("wx");
                            break;
                        case 13:
                            app.setLoginType("qq");
                            break;
                        case 14:
                            app.setLoginType("wb");
                            break;
                    }
                    // Any exception from setting the statistics user id or sending the
                    // "user_login_sucess" event is printed, and login goes on.
                    try {
                        Constant.UID = user.userId;
                        respone.getCode();
                        com.dallevex.statistics.StatisticsAgent.setUserId(Long.valueOf(user.getUserId()));
                        // 统计自定义参数
                        Map<String, String> mapValues = new HashMap<>();
                        mapValues.put("loginType", MyApplication.getInstance().getLoginType());
                        StatisticsUtil.onEvent(activity, "user_login_sucess", mapValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The user info and logged-in flag are set before the sync task, the VIP
                    // refresh and the listeners run.
                    app.setUserInfo(user);
                    app.setLoggedIn(true);
                    AppUtil.syncReviewStatus();
                    new SettingsSyncTask().start();
                    //登录成功查询vip状态
                    try {
                        VipStateActivity.refreshVipInfoForced(true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    notifyListeners();
                    // Code 201 opens LoginSettingActivity, passing only the non-empty values among
                    // nickname, avatar and thirdHeadUrl. Code 200 closes the activity at once.
                    if (respone.getCode() == 201) {
                        Intent i = new Intent(activity, LoginSettingActivity.class);
                        if (!StringUtil.isEmpty(user.nickName)) {
                            i.putExtra("username", user.nickName);
                        }
                        if (!StringUtil.isEmpty(user.avatarUrl)) {
                            i.putExtra("headurl", user.avatarUrl);
                        }
                        if (!StringUtil.isEmpty(thirdHeadUrl)) {
                            i.putExtra("thirdHeadUrl", thirdHeadUrl);
                        }
                        activity.startActivity(i);
                        // Finishing is delayed by 200 ms on a Handler bound to the current
                        // thread's looper, after startActivity has been called.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        }, 200);
                    } else {
                        activity.finish();
                    }

                } else {
                    // Exceptions from the toast or log are caught, and the stored user info is
                    // still cleared afterwards.
                    try {
                        Toast.makeText(activity.getApplicationContext(), respone == null ? activity.getResources().getString(R.string.login_error) : respone.getMsg(), Toast.LENGTH_SHORT).show();
                        LogBuffer.getInstance().append("login","loginSuccessRequest-onApiSuccess not 200 or 201, msg:" + (StringUtil.isEmpty(respone.getMsg()) ? "null" : respone.getMsg()));
                        LogBuffer.getInstance().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //清掉用户信息
                    app.clearUserInfo(activity);
                }
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                if (activity ==null || activity.isFinishing()) {
                    return;
                }
                // On a failed request the caller is told, the stored user is cleared and the error
                // text arg1 is shown.
                if (callback != null) {
                    callback.onLoginFailure();
                }
                try {
                    MyApplication.getInstance().clearUserInfo(activity);
                    Toast.makeText(activity.getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
                    LogBuffer.getInstance().append("login","loginSuccessRequest-onApiFailure arg1:" + arg1);
                    LogBuffer.getInstance().flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The account service receives the type and extraParams unchanged.
        ServiceRegistry.getAccountService().loginWithType(type, loginCallback, extraParams);
    }


    /**
     * Caller-supplied hook for one login attempt; see the note above its onLoginSuccess call.
     */
    public interface LoginResultCallback {
        public void onLoginSuccess();

        public void onLoginFailure();
    }
    /**
     * Long-lived observer; it is called only for accepted logins.
     */
    public interface LoginStateListener{
        public void onUserLoggedIn();
    }
}
