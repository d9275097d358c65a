/*
 * Wires five buttons: password login, registration, QQ, WeChat and Weibo. Password login sends the
 * login SDK request from a worker thread, and the answer returns through loginEventWatcher and
 * messageHandler. QQ login first authorizes and stores the open id and token, then fetches the
 * user info for the nickname. WeChat only sends its auth request here, and its outcome arrives
 * later as the LOGIN_WX_ACTION broadcast. Every way ends in login, which adds the device pairs.
 * The SDK watcher and the receiver added in onCreate are removed in onDestroy.
 */
package com.duowan.groundhog.mctools.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.share.AuthListener;
import com.google.gson.Gson;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.QQInfoRespone;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthSDK;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.LoginSDK;

import org.json.JSONObject;

/**
 * The login screen: a YY account and password through the login SDK, or QQ, WeChat or Weibo. Each
 * way hands its result to LoginManager.login with its type; a link opens the phone registration.
 */
public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener {
	private EditText accountEdit;
	private EditText passwordEdit;
	private Button loginButton;
	/**
	 * Set to 500 ms in onCreate and checked only by the password login.
	 */
	private RateLimiter clickThrottle;
	private Tencent tencent;
	/**
	 * qqOpenId and qqAccessToken are filled by qqLoginListener before the user info request, and
	 * read back by qqInfoListener when that request answers.
	 */
	private String qqOpenId;
	private String qqAccessToken;

	/**
	 * A YY login result: uiAction 0 carries the uid and yyid on to the app's login, any other
	 * value is a failed login.
	 */
	EventWatcher loginEventWatcher = new EventWatcher() {
		@Override
		public void onEvent(AuthEvent.AuthBaseEvent event) {
			// Other SDK event types are ignored.
			if (!(event instanceof AuthEvent.LoginEvent)) {
				return;
			}
			AuthEvent.LoginEvent e = (AuthEvent.LoginEvent) event;
			if (e.uiAction == 0) {
				// The whole event travels as msg.obj so the handler can read uid and yyid on the
				// main thread.
				messageHandler.obtainMessage(0, e).sendToTarget();
			} else {
				messageHandler.sendEmptyMessage(4);
			}
		}
	};

	/**
	 * Message 0 signs in with the YY ids of the event; message 4 shows the login failure. Both
	 * run on the main thread, whichever thread the SDK answered on.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				AuthEvent.LoginEvent e = (AuthEvent.LoginEvent) msg.obj;
				login(Constant.LOGIN_TYPE_UDB, "yyuid", e.uid, "yyid", e.yyid);
			} else if (msg.what == 4) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
			}
			// Any message re-enables the login button that attemptLogin disabled, on success and
			// on failure alike.
			loginButton.setClickable(true);
		}
	};

	/**
	 * WXEntryActivity sends this when it finishes; the screen closes once the user is signed in.
	 */
	private BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives while nobody is signed in leaves the screen open.
			if (MyApplication.getInstance().isLoggedIn()) {
				finish();
			}
		}
	};

	IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			try {
				// A missing key throws inside the try, and the catch below reports it as a failed
				// authorization.
				JSONObject json = (JSONObject) response;
				String accessToken = json.getString("access_token");
				String expires = json.getString("expires_in");
				String openId = json.getString("openid");
				// An empty token, expiry or open id stops here, before anything is stored.
				if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId)) {
					Toast.makeText(getApplicationContext(), "授权登录失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The token and open id must be set on the shared instance before getQQToken, so
				// that the user info request carries them.
				tencent.setAccessToken(accessToken, expires);
				tencent.setOpenId(openId);
				qqOpenId = openId;
				qqAccessToken = accessToken;
				new UserInfo(LoginActivity.this, tencent.getQQToken()).getUserInfo(qqInfoListener);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "授权登录失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(getApplicationContext(), "QQ授权登录失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "已取消QQ授权登录", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The QQ user info gives the nickname sent with the QQ login; ret 0 means success.
	 */
	IUiListener qqInfoListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			// info is null when Gson gets an empty response; that case and any non-zero ret fall
			// to onError.
			QQInfoRespone info = new Gson().fromJson(response.toString(), QQInfoRespone.class);
			if (info != null && info.getRet() == 0) {
				login(Constant.LOGIN_TYPE_QQ, "qqId", qqOpenId, "accessToken", qqAccessToken, "qq", info.getNickname());
			} else {
				// Passes null for the UiError; onError doesn't read it.
				onError(null);
			}
		}

		@Override
		public void onError(UiError e) {
			// Clears the QQ session so that a failed info request doesn't leave a half-finished
			// login behind.
			tencent.logout(LoginActivity.this);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_qq_info_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * A valid Weibo token signs in with the Weibo uid and token of the authorize result.
	 */
	AuthListener weiboAuthListener = new AuthListener() {
		@Override
		public void onComplete(Bundle values) {
			super.onComplete(values);
			// The Weibo result bundle is parsed into a token, and only a valid session goes on to
			// login.
			if (Oauth2AccessToken.parseAccessToken(values).isSessionValid()) {
				login(Constant.LOGIN_TYPE_WB, "weiboId", values.getString("uid"), "accessToken", values.getString("access_token"));
			} else {
				Toast.makeText(getApplicationContext(), "微博授权登录失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "已取消微博授权登录", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		setTitleText(getResources().getString(R.string.ua_title_login));

		clickThrottle = new RateLimiter();
		// Clicks on the login button closer together than this threshold are dropped in
		// attemptLogin.
		clickThrottle.setThresholdMs(500);
		accountEdit = (EditText) findViewById(R.id.login_name);
		passwordEdit = (EditText) findViewById(R.id.login_pw);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_wx).setOnClickListener(this);
		findViewById(R.id.login_wb).setOnClickListener(this);

		// The SDK is set up and the watcher added before any button can be pressed, so the first
		// login result is never missed.
		LoginSDK.instance().init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");
		LoginSDK.instance().addEventWatcher(loginEventWatcher);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(wxLoginReceiver, new IntentFilter(Constant.LOGIN_WX_ACTION));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				attemptLogin();
				break;
			case R.id.register_btn:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case R.id.login_qq:
				// Created on the first QQ tap and reused after that.
				if (tencent == null) {
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}
				// Clears any session the shared instance holds before authorizing again.
				tencent.logout(this);
				tencent.login(this, "all", qqLoginListener);
				break;
			case R.id.login_wx:
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "mctools_login";
				// A false return means the request never left, so a toast is shown; on true the
				// outcome comes later through wxLoginReceiver.
				if (!MyApplication.getInstance().wxApi.sendReq(req)) {
					Toast.makeText(getApplicationContext(), "微信授权失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.login_wb:
				// Weibo single sign-on; the outcome goes to weiboAuthListener.
				new SsoHandler(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all"))
						.authorize(weiboAuthListener);
				break;
		}
	}

	/**
	 * Sends the YY account and the SHA-1 of the password through the login SDK; the result comes
	 * back to loginEventWatcher. A request the SDK can't send is a failed login.
	 */
	private void attemptLogin() {
		// When the throttle's check returns true, the click is ignored.
		if (clickThrottle.checkExpired()) {
			return;
		}
		final String accountName = accountEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		// Whitespace-only entries are rejected, but the password is hashed as typed, without
		// trimming.
		if (accountName.trim().length() <= 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.udb_login_input_name), Toast.LENGTH_SHORT).show();
			accountEdit.requestFocus();
		} else if (password.trim().length() <= 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.udb_login_input_pw), Toast.LENGTH_SHORT).show();
			passwordEdit.requestFocus();
		} else {
			// Stays disabled until messageHandler gets a result message.
			loginButton.setClickable(false);
			// The SDK request runs off the main thread; any result is posted back through
			// messageHandler.
			ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					AuthRequest.LoginReq loginReq = new AuthRequest.LoginReq(accountName, AuthSDK.getPasswdSha1(password),
							0, null, AuthSDK.generateContext());
					// A non-zero return from sendRequest is handled as a failed login.
					if (LoginSDK.instance().sendRequest(loginReq) != 0) {
						messageHandler.sendEmptyMessage(4);
					}
				}
			});
		}
	}

	/**
	 * Signs in on the app's server with the way's own key, value pairs and the device's.
	 */
	private void login(int type, Object... keyValues) {
		// The device's own pairs: imei, mac, deviceInfo (the phone model) and deviceType "1".
		Object[] device = {"imei", "", "mac", AppUtil.getWifiMacAddress(MyApplication.getInstance()),
				"deviceInfo", Build.MODEL, "deviceType", "1"};
		// The way's pairs come first and the device pairs follow, for example the QQ login's 6
		// values plus 8 gives 14.
		Object[] params = new Object[keyValues.length + device.length];
		System.arraycopy(keyValues, 0, params, 0, keyValues.length);
		System.arraycopy(device, 0, params, keyValues.length, device.length);
		// Passes no callback, so this screen gets nothing back from this call.
		LoginManager.getInstance().loginWithCallback(this, type, params, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the watcher added in onCreate, so the SDK stops calling into a destroyed screen.
		LoginSDK.instance().removeEventWatcher(loginEventWatcher);
		unregisterReceiver(wxLoginReceiver);
	}
}
