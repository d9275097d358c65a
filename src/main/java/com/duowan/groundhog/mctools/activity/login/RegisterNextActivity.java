/*
 * Runs the second step of registering by phone: it takes the phone number passed in the launching
 * intent, lets the user request an SMS code and enter a password, then sends a register request
 * through LoginSDK. onCreate wires the buttons and adds two event watchers to LoginSDK, and
 * onDestroy removes them. The results come back to those watchers: the SMS watcher shows a toast
 * for the send outcome, and the register watcher closes the screen when uiAction is 0. Password
 * length and content are checked on the client before any register request goes out.
 */
package com.duowan.groundhog.mctools.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.AppUtil;
import com.yy.udbauth.AuthEvent.AuthBaseEvent;
import com.yy.udbauth.AuthEvent.RegisterEvent;
import com.yy.udbauth.AuthEvent.SendSmsEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthRequest.RegisterReq;
import com.yy.udbauth.AuthRequest.SendSmsReq;
import com.yy.udbauth.AuthSDK;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.LoginSDK;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterNextActivity extends BaseActionBarActivity {
	/**
	 * Read from the "phone" intent extra in onCreate and null when that extra is missing;
	 * sendSmsCode and register both show a toast instead of sending while it is null.
	 */
	String phone;
	EditText smsCodeInput;
	EditText passwordInput;
	/**
	 * Starts false and is flipped only by togglePasswordVisibility, together with the eye icon and
	 * the input type.
	 */
	boolean passwordVisible;
	ImageButton eyeButton;
	/**
	 * Holds the password text as it was just before each edit, so afterTextChanged can put it back
	 * when an edit goes past 20 characters.
	 */
	CharSequence previousText;
	String yyUid;
	String yyId;

	/**
	 * Handles only SendSmsEvent: uiAction 0 shows the "sent" toast, 1 shows the failure toast, and
	 * any other value does nothing beyond the log line.
	 */
	EventWatcher smsEventWatcher = new EventWatcher() {
		@Override public void onEvent(AuthBaseEvent event) {
		if (event instanceof SendSmsEvent) {
			final SendSmsEvent sendSmsEvent = (SendSmsEvent) event;
			Log.i("UserBindYYActivity", "2.发送短信的返回码：" + sendSmsEvent.description);
			switch (sendSmsEvent.uiAction) {
				case 0:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_register_has_send_msg),
							Toast.LENGTH_SHORT).show();
					break;

				case 1:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_register_send_msg_fail), Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
			}
		}
	}
	};

	/**
	 * Ignores every event except a RegisterEvent with uiAction 0, which closes this screen; other
	 * outcomes give the user no feedback here.
	 */
	EventWatcher registerEventWatcher = new EventWatcher() {
		@Override public void onEvent(AuthBaseEvent event) {
		if (event instanceof RegisterEvent) {
			final RegisterEvent registerEvent = (RegisterEvent) event;
			switch (registerEvent.uiAction) {

				case 0:
					finish();
					break;
				default:
					break;
			}
		}
	}
	};

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yy_register_auth);
		TextView titletv = (TextView) findViewById(R.id.title);
		titletv.setText(getResources().getString(R.string.user_register_by_phone));
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");

		passwordInput = (EditText) findViewById(R.id.register_pw);
		// Caps the password at 20 characters. When an edit makes it 21 long, afterTextChanged
		// restores the saved text. That setText fires the watcher again with a 20-character text,
		// so the nested pass does not revert again. onTextChanged moves the cursor to the end
		// after each change.
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				passwordInput.setSelection(s.length());
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousText = s.toString();
			}
			@Override public void afterTextChanged(Editable s) {
				if (s.length() > 20) {
					passwordInput.setText(previousText);
				}
			}
		});
		smsCodeInput = (EditText) findViewById(R.id.register_SMS_code);
		findViewById(R.id.get_SMS_code).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				sendSmsCode();
			}
		});
		eyeButton = (ImageButton) findViewById(R.id.register_eye);
		findViewById(R.id.register_eye_layout).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				togglePasswordVisibility();
			}
		});
		eyeButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				togglePasswordVisibility();
			}
		});
		findViewById(R.id.register_btn).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				register();
			}
		});

		//初始化login sdk
		Context mContext = this.getApplicationContext();
		// The SDK is initialised before the watchers are added, and both watchers must be
		// registered before the user can get any result from sendSmsCode or register.
		LoginSDK.instance().init(mContext, "YOUR_UDB_APP_ID", "YOUR_UDB_APP_KEY");
		LoginSDK.instance().addEventWatcher(registerEventWatcher);
		LoginSDK.instance().addEventWatcher(smsEventWatcher);
	}

	/**
	 * Swaps between a visible and a masked text input type and changes the eye icon to match,
	 * keeping the flag in step with what is shown.
	 */
	private void togglePasswordVisibility() {
		if (passwordVisible) {
			eyeButton.setImageResource(R.drawable.eyes_closed);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordVisible = false;
		} else {
			eyeButton.setImageResource(R.drawable.register_eye);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordVisible = true;
		}
		// Puts the cursor back at the end of the text after the input type has changed.
		passwordInput.setSelection(passwordInput.getText().length());
	}
	/**
	 *
	 * @param str 验证的字符串
	 *
	 * @return  true为全为数字且长度小于9 or false为其他
	 */

	protected boolean isPureNumber(String str) {

		// Matches zero or more digits, so any string made only of digits passes; the length check
		// then limits true to digit strings shorter than 9 characters.
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher match = pattern.matcher(str);
		if (match.matches() && (str.length() < 9))
			return true;
		else
			return false;
	}

	protected void sendSmsCode() {
		// Passed unchanged as the second argument of SendSmsReq; the other arguments are 0, null
		// and a fresh AuthSDK context.
		int type = 1;
		if (phone != null) {
			SendSmsReq sendSms = new AuthRequest.SendSmsReq(phone, type, 0, null, AuthSDK.generateContext());
			LoginSDK.instance().sendRequest(sendSms);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_register_input_phone_number), Toast.LENGTH_SHORT)
					.show();
		}
	}

	protected void register() {
		String pass = passwordInput.getText().toString();
		String sms = smsCodeInput.getText().toString();
		// Checks run in order: shorter than 8, longer than 20, then all digits. Because lengths
		// below 8 are already rejected, isPureNumber can only block an 8-digit number. For
		// example, "12345678" is refused, while "123456789" and "1234567a" go through.
		if (pass.length() < 8) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_register_pw_more_than_8), Toast.LENGTH_SHORT).show();
			return;
		} else if (pass.length() > 20) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_register_pw_less_than_20), Toast.LENGTH_SHORT).show();
			return;
		} else if (isPureNumber(pass)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_register_pw_no_pure_number_less_9), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (phone != null) {
			// Sends the result of AuthSDK.getPasswdSha1 instead of the raw password, along with
			// the phone and the SMS code as typed; the SMS code is not checked here.
			RegisterReq regReq = new AuthRequest.RegisterReq(phone, sms, AuthSDK.getPasswdSha1(pass), AuthSDK.generateContext());
			LoginSDK.instance().sendRequest(regReq);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_register_setting_incomplete), Toast.LENGTH_SHORT).show();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();

		// Undoes both addEventWatcher calls from onCreate so the SDK stops holding this activity's
		// watchers.
		LoginSDK.instance().removeEventWatcher(smsEventWatcher);
		LoginSDK.instance().removeEventWatcher(registerEventWatcher);
	}

	/**
	 * Reacts only to message 2. It reads the Wi-Fi MAC address and the device model, then calls
	 * LoginManager with a flat array of alternating keys and values, where deviceType is the
	 * string "1" and imei is empty.
	 */
	Handler loginHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			if (msg.what == 2) {
				String mac = AppUtil.getWifiMacAddress(MyApplication.getInstance());
				Build b = new Build();
				String deviceInfo = b.MODEL;
				LoginManager.getInstance().loginWithCallback(RegisterNextActivity.this, 11,
						new Object[] { "yyuid", yyUid, "yyid", yyId, "imei", "", "mac", mac, "deviceInfo", deviceInfo, "deviceType", "" + 1 }, null);
			}
		}
	};
}
