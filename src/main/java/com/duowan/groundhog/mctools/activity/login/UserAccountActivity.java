/*
 * Shows which YY and QQ accounts are bound to the user and starts binding for either one. Tapping
 * YY opens UserBindYYActivity. Tapping QQ runs a Tencent login: onActivityResult hands the result
 * to loginListener, which stores the token and openId and asks for the QQ profile through
 * userInfoListener. userInfoListener sends the token, nickname and openId to the account service
 * with refreshLogin; on success it copies the QQ id and name into MyApplication and refreshes the
 * label. Failure paths log out of QQ and show a toast, some of them through messageHandler message
 * 4. The tencent instance, qqOpenId, qqAccessToken and qqInfo are shared across these callbacks.
 */
package com.duowan.groundhog.mctools.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.model.entity.QQInfoRespone;
import com.selbezo.model.entity.loginentity.LoginRespone;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserAccountActivity extends BaseActionBarActivity implements OnClickListener {
	protected final String tag = "UserAccountActivity";
	View yyLayout;
	View qqLayout;
	String qqOpenId;
	String qqAccessToken;

	/**
	 * Receives the QQ authorisation result; onComplete is reached through
	 * Tencent.onActivityResultData in onActivityResult.
	 */
	IUiListener loginListener = new IUiListener() {

		@Override public void onCancel() {
			LogBuffer.getInstance().append("loginbyqq", "qq_listener::onCancel()");
			LogBuffer.getInstance().flush();
			Toast.makeText(getApplicationContext(), "已取消QQ授权登录", Toast.LENGTH_SHORT).show();
		}

		@Override public void onComplete(Object response) {
			JSONObject jsonResponse = (JSONObject) response;
			LogBuffer.getInstance().append("loginbyqq", "qq_listener::onComplete()");
			LogBuffer.getInstance().flush();
			// An empty JSON object ends the flow with a toast before any field is read.
			if (jsonResponse != null && jsonResponse.length() == 0) {
				ToastUtil.showToast(getApplicationContext(), "返回为空,登录失败");
				return;
			}
			try {
				LogBuffer.getInstance().append("loginbyqq", "qq_listener::onComplete()" + "-jsonResponse:" + jsonResponse.toString());
				LogBuffer.getInstance().flush();
				// getString throws when a key is absent, so a response missing any of the three
				// fields lands in the catch below with no toast.
				String accessToken = jsonResponse.getString("access_token");
				String expires = jsonResponse.getString("expires_in");
				String openId = jsonResponse.getString("openid");
				if (!TextUtils.isEmpty(accessToken)
						&& !TextUtils.isEmpty(expires)
						&& !TextUtils.isEmpty(openId)) {
					// Loads the token and openId into the Tencent instance so that getQQToken and
					// the UserInfo request below use them; the two fields keep copies for the
					// refreshLogin call.
					tencent.setAccessToken(accessToken, expires);
					tencent.setOpenId(openId);
					qqOpenId = openId;
					qqAccessToken = accessToken;
					QQToken qqToken = tencent.getQQToken();
					UserInfo info = new UserInfo( UserAccountActivity.this, qqToken);
					if(this.checkSessionValid()){
					LogBuffer.getInstance().append("loginbyqq", "qq_listener::onComplete()" + "-getUserInfo...");
					LogBuffer.getInstance().flush();
					info.getUserInfo(userInfoListener);
					}
				} else {
					StringBuilder errorStr = new StringBuilder();
					errorStr.append("openId:").append(StringUtil.isEmpty(openId) ? "null" : openId);
					errorStr.append("expires:").append(StringUtil.isEmpty(expires) ? "null" : openId);
					errorStr.append("token:").append(StringUtil.isEmpty(accessToken) ? "null" : openId);
					LogBuffer.getInstance().append("loginbyqq", "qq_listener::onComplete()-" + errorStr.toString());
					LogBuffer.getInstance().flush();
					ToastUtil.showToast(getApplicationContext(), "授权登录失败");
				}
			} catch (Exception e) {
				// Exceptions here are only printed; the user sees no message and the QQ session is
				// left as it is.
				e.printStackTrace();
			}
		}

		// Returns false with no toast when tencent is null; otherwise it needs a valid session and
		// a non-null openId, and shows a toast when either is missing.
		public boolean checkSessionValid() {
			if(tencent == null){
				return false;
			}
			
			boolean ret = tencent!=null&&tencent.isSessionValid() &&
					tencent.getQQToken().getOpenId() != null;

			if (!ret) {
				Toast.makeText(getApplicationContext(), "login and get openId first, please!", Toast.LENGTH_SHORT).show();
			}

			return ret;
		}

		// Writes a file log entry and shows a toast; unlike the other failure paths it does not
		// log out of QQ.
		@Override public void onError(UiError e) {
			FileUtils.writeLog(1, "qq_listener-onError");
			Toast.makeText(getApplicationContext(), "QQ授权登录失败", Toast.LENGTH_SHORT).show();
			Log.e("UserAccountActivity", "onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
		}

	};

	/**
	 * qq账号实例
	 */
	Tencent tencent;
	/**
	 * qq信息
	 */
	QQInfoRespone qqInfo;
	private Handler messageHandler;
	/**
	 * Runs after getUserInfo. It turns the profile JSON into QQInfoRespone, and a ret of 0 leads
	 * to the server-side binding through refreshLogin.
	 */
	IUiListener userInfoListener = new IUiListener() {
		@Override public void onComplete(Object arg0) {
			JSONObject object = (JSONObject) arg0;
			Gson gson = new Gson();
			qqInfo = gson.fromJson(object.toString(), new TypeToken<QQInfoRespone>() {
			}.getType());
			if (qqInfo != null && qqInfo.getRet() == 0) {
				// Alternating keys and values: access token, QQ nickname, then openId.
				Object[] keyValues =
						new Object[] { "accessToken", qqAccessToken, "qq", qqInfo.getNickname(), "qqId", qqOpenId };
				ServiceRegistry.getAccountService().refreshLogin(new ValueCallback2<LoginRespone>() {
					// Reports the request as cancelled once this activity is finishing.
					@Override public boolean isCancelled() {
						return UserAccountActivity.this.isFinishing();
					}

					@Override public void onFailure(int errorCode, String errMsg) {
						// Logs out of QQ before the finishing check, so the QQ session is cleared
						// even when no toast is shown.
						logoutQq();
						if (UserAccountActivity.this.isFinishing()) {
							return;
						}
						Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
					}

					@Override public void onSuccess2(LoginRespone loginReturnMsg) {
						if (UserAccountActivity.this.isFinishing()) {
							return;
						}
						// Only code 200 counts as success. Any other code, or a null response,
						// logs out and shows the server message, or the generic bind-failed string
						// when that message is empty.
						if (loginReturnMsg == null || loginReturnMsg.getCode() != 200) {
							logoutQq();
							if (loginReturnMsg != null && !StringUtil.isEmpty(loginReturnMsg.getMsg())) {
								Toast.makeText(getApplicationContext(), loginReturnMsg.getMsg(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_account_bind_fail), Toast.LENGTH_SHORT).show();
							}
						} else {

							// Copies the bound QQ id and name from the response into the
							// application-wide state that onResume and refreshQqStatus read.
							com.selbezo.model.entity.loginentity.UserInfo userInfo = loginReturnMsg.getResult().getUserSimple();
							MyApplication app = (MyApplication) getApplication();
							app.setQqId(userInfo.getQqId());
							app.setQq(userInfo.getQq());
							refreshQqStatus();
						}
					}
				}, keyValues);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_qq_info_fail), Toast.LENGTH_SHORT).show();
				// A failed profile lookup goes through messageHandler, which logs out and shows
				// the bind-failed toast.
				messageHandler.sendEmptyMessage(4);
			}

		}

		@Override public void onError(UiError e) {
			messageHandler.sendEmptyMessage(4);
			Log.e(tag, e.toString());
		}

		// Cancelling the profile request does nothing, and the QQ session stays logged in.
		@Override public void onCancel() {
		}

	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);

		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.user_account_msg));
		yyLayout = findViewById(R.id.user_account_yy_layout);
		yyLayout.setOnClickListener(this);
		qqLayout = findViewById(R.id.user_account_qq_layout);
		qqLayout.setOnClickListener(this);
	}

	/**
	 * Runs each time the screen returns, for example after UserBindYYActivity. For each bound
	 * account it shows the account in the label, makes its row unclickable and hides the arrow.
	 * Rows are never made clickable again here.
	 */
	@Override protected void onResume() {
		super.onResume();
		MyApplication app = (MyApplication) getApplication();
		if (!StringUtil.isEmpty(app.getYyAccount())) {
			((TextView) findViewById(R.id.user_account_yy_status)).setText(getResources().getString(R.string.user_account_bound_yy) + app.getYyAccount());
			yyLayout.setClickable(false);
			findViewById(R.id.yy_enter_icon).setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(app.getQqId())) {
			((TextView) findViewById(R.id.user_account_qq_status)).setText(getResources().getString(R.string.user_account_bound_qq) + app.getQqNickname());
			qqLayout.setClickable(false);
			findViewById(R.id.qq_enter_icon).setVisibility(View.GONE);
		}

	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_account_yy_layout:
			startActivity(new Intent(this, UserBindYYActivity.class));
			break;
		case R.id.user_account_qq_layout:
			startQqLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the Tencent instance on first use. A still-valid session is logged out first, so
	 * every tap runs a new authorisation that reaches loginListener.
	 */
	private void startQqLogin() {
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		}
		LogBuffer.getInstance().append("loginbyqq", "login...");
		LogBuffer.getInstance().flush();
		if (!tencent.isSessionValid()) {
			tencent.login(this, "all", loginListener);
		} else {
			tencent.logout(this);
			tencent.login(this, "all", loginListener);
		}
	}
	/**
	 * Safe to call before any login, because it does nothing while tencent is null.
	 */
	void logoutQq(){
		if (tencent != null) {
			tencent.logout(this);
		}
	}
	/**
	 * Only updates the QQ label from application state; unlike onResume, it leaves the row
	 * clickable and the arrow visible.
	 */
	protected void refreshQqStatus() {
		MyApplication app = (MyApplication) getApplication();
		if (!StringUtil.isEmpty(app.getQqId())) {
			((TextView) findViewById(R.id.user_account_qq_status)).setText(getResources().getString(R.string.user_account_bound_qq) + app.getQqNickname());
		}
	}
	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogBuffer.getInstance().append("login", "-->onActivityResult " + requestCode + " resultCode=" + resultCode+", intent:"+(intent==null?"null":intent.getAction()));
		LogBuffer.getInstance().flush();
		// 将QQ登录回调交给Tencent处理
		if (requestCode == 11101 || requestCode == 10102) {
			// Only these two request codes are handed to Tencent; this is the path by which
			// loginListener receives its callbacks. All results still reach super afterwards.
			Tencent.onActivityResultData(requestCode, resultCode, intent, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	{
		// Set up in an instance initializer, so it exists before any listener can post message 4.
		// Being built on the thread that creates the activity, it runs the logout and toast on
		// that thread.
		messageHandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				if (msg.what == 4) {
					logoutQq();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_account_bind_fail), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
