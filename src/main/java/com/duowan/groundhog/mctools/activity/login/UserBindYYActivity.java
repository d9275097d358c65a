/*
 * Binds a YY account to the signed-in user in two stages. The login button hands name and password
 * to attemptLogin, which sends a LoginSDK request on a background executor. loginEventWatcher gets
 * the SDK's LoginEvent. On success it saves yyid, uid and passport into fields and sends message 0
 * to messageHandler, which calls refreshLogin with those ids. A 200 reply stores the YY account on
 * MyApplication and closes the screen. The button is disabled while a request is pending and
 * enabled again when it ends. The watcher is registered in onCreate and removed in onDestroy.
 */
package com.duowan.groundhog.mctools.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.loginentity.LoginRespone;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.util.StringUtil;
import com.umeng.message.PushAgent;
import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthSDK;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.LoginSDK;

public class UserBindYYActivity extends Activity implements View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    RateLimiter clickThrottle;
    String[] appIds = new String[]{"YOUR_APP_ID"};
    String[] timestamps = new String[]{System.currentTimeMillis() + ""};
    String accountName;
    String password;
    /**
     * Written by loginEventWatcher on a successful YY login and read by messageHandler when it
     * builds the bind request.
     */
    String yyId;
    String yyUid;
    String passport;
    // 界面行为观察者，监听到界面的事件，通过这个callback回调出来
    EventWatcher loginEventWatcher = new EventWatcher() {

        // Events that are not LoginEvents are ignored. A non-zero uiAction counts as a failure: it
        // is logged and the button is enabled again.
        @Override
        public void onEvent(AuthEvent.AuthBaseEvent event) {
            AuthEvent.LoginEvent e = null;
            if (event instanceof AuthEvent.LoginEvent) {
                e = (AuthEvent.LoginEvent) event;
            }
            if (e != null) {
                if (e.uiAction != 0) {
                    Log.i("UserBindYYActivity", "ERROR CODE : " + e.uiAction);
                    loginButton.setClickable(true);
                } else {
                    yyId = e.yyid;
                    yyUid = e.uid;
                    passport = e.passport;
                    Log.i("UserBindYYActivity", "login succeeded");
                    // The bind request is not sent from here. Message 0 passes it to
                    // messageHandler, which was created with the activity and runs on its thread.
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }
    };
    Button loginButton;
    /**
     * Handles message 0 by sending the bind request, and message 4 by showing the bind-failure
     * toast.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Pairs of key and value: "yy" with the YY id and "yyuid" with the YY uid, in
                    // the order the account service receives them.
                    Object[] extraParams = new Object[]{"yy", yyId, "yyuid", yyUid};
                    ValueCallback2<LoginRespone> callback = new ValueCallback2<LoginRespone>() {

                        @Override
                        public boolean isCancelled() {
                            // The request counts as cancelled once this activity is finishing.
                            return UserBindYYActivity.this.isFinishing();
                        }


                        @Override
                        public void onSuccess2(LoginRespone respone) {
                            if (UserBindYYActivity.this.isFinishing()) {
                                return;
                            }
                            // Only code 200 binds. For a rejected reply, the server's message is
                            // shown if it has one, otherwise the generic bind-failure string.
                            if (respone != null && respone.getCode() == 200) {
                                UserInfo user = respone.getResult().getUserSimple();
                                MyApplication app = (MyApplication) UserBindYYActivity.this.getApplication();
                                app.setYyAccount(user.getYy());
                                UserBindYYActivity.this.finish();
                            } else if (respone != null && !StringUtil.isEmpty(respone.getMsg())) {
                                Toast.makeText(getApplicationContext(), respone.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_account_bind_fail), Toast.LENGTH_SHORT).show();
                            }
                            // Runs on every path past the finishing check, including after
                            // finish() on success.
                            loginButton.setClickable(true);
                        }


                        @Override
                        public void onFailure(int arg0, String msg) {
                            if (UserBindYYActivity.this.isFinishing()) {
                                return;
                            }
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            loginButton.setClickable(true);
                        }
                    };
                    // Uses the account service's refreshLogin, not loginWithType, with the YY ids
                    // as extra params.
                    ServiceRegistry.getAccountService().refreshLogin(callback, extraParams);
                    break;
                // Shows the generic bind-failure toast and enables the login button again.
                case 4:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_account_bind_fail), Toast.LENGTH_SHORT).show();
                    loginButton.setClickable(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_bind_yy);

        // The 500 ms threshold is the window attemptLogin checks before it acts on a click.
        clickThrottle = new RateLimiter();
        clickThrottle.setThresholdMs(500);

        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_close_layout).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        findViewById(R.id.retrieve_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.login_name);
        accountEdit.setFocusable(true);
        accountEdit.requestFocus();
        passwordEdit = (EditText) findViewById(R.id.login_pw);

        // LoginSDK is set up and the watcher registered before any click can reach attemptLogin;
        // onDestroy removes the same watcher instance.
        PushAgent.getInstance(this).onAppStart();
        LoginSDK.instance().init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");
        LoginSDK.instance().addEventWatcher(loginEventWatcher);
    }

    @Override
    public void onClick(View v) {
        // Both close targets act like the back button.
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.btn_close_layout:
                this.onBackPressed();
                break;
            case R.id.register_btn:
                openRegister();
                break;
            case R.id.login_btn:
                attemptLogin();
                break;
            case R.id.retrieve_btn:
                openRetrievePassword();
                break;
        }
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void openRetrievePassword() {
        Intent intent = new Intent(this, RetrievePWActivity.class);
        startActivity(intent);
    }

    /**
     * Attempts to sign in the YY account entered in the login form.
     * If a field is empty, a hint is shown and no login attempt is made.
     */
    public void attemptLogin() {
        //防止短时间的重复点击
        if (clickThrottle.checkExpired()) {
            // When the limiter reports checkExpired as true, the click is dropped without reading
            // the fields.
            return;
        }

        // Store values at the time of the login attempt.
        accountName = accountEdit.getText().toString();
        password = passwordEdit.getText().toString();

        // Input made only of whitespace counts as empty, but the untrimmed text is what gets sent.
        // The name is checked before the password, and focus moves to the first empty field.
        if (accountName == null || accountName.trim().length() <= 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.udb_login_input_name), Toast.LENGTH_SHORT).show();
            accountEdit.setFocusable(true);
            accountEdit.requestFocus();
        } else if (password == null || password.trim().length() <= 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.udb_login_input_pw), Toast.LENGTH_SHORT).show();
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
        } else {
            // Kept unclickable until loginEventWatcher or messageHandler reports an outcome.
            loginButton.setClickable(false);
            // The request is built and sent on the ExecutorEngine executor, not the click thread.
            // The password goes out only as the result of AuthSDK.getPasswdSha1, with a context
            // from AuthSDK.generateContext.
            ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AuthRequest.LoginReq loginReq = new AuthRequest.LoginReq(accountName, AuthSDK.getPasswdSha1(password),
                            0, null, AuthSDK.generateContext());
                    LoginSDK.instance().sendRequest(loginReq);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 反注册观察者
        LoginSDK.instance().removeEventWatcher(loginEventWatcher);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a touch is lifted above the top of the account field, the soft keyboard is hidden
        // for the focused view and the event is consumed. Other touches go to the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float y = event.getY();

            int[] locationParent = new int[2];
            accountEdit.getLocationInWindow(locationParent);
            if (y < locationParent[1]) {
                InputMethodManager manager = (InputMethodManager) this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                View view = this.getCurrentFocus();
                if (view != null) {
                    //如果no_null就使其为隐藏状态
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        }

        return super.onTouchEvent(event);
    }


}
