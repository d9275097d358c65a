/*
 * Runs the first step of phone registration: the user types a digits-only number, and once it has
 * exactly 11 characters it goes to the login SDK for a registration check. Two event watchers
 * drive the rest; they are added in onCreate and removed in onDestroy. A check result with
 * uiAction 0 requests an SMS code for the stored number, and a sent SMS moves on to
 * RegisterNextActivity with the number as the phone extra. A uiAction of 1 from either watcher
 * shows the SDK's description in a toast.
 */
package com.duowan.groundhog.mctools.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.McLauncherUtil;
import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthSDK;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.LoginSDK;

public class RegisterActivity extends BaseActionBarActivity implements View.OnClickListener {
	EditText phoneEdit;
	/**
	 * Last accepted text, restored when non-digit input arrives.
	 */
	CharSequence previousText;
	Context activityContext;
	View clearButton;
	/**
	 * Number most recently sent for checking; registerWatcher reads it to request the SMS.
	 */
	String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yy_register);
		findViewById(R.id.back).setOnClickListener(this);
		activityContext = this;
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.user_register_by_phone));
		findViewById(R.id.register_next).setOnClickListener(this);
		clearButton = findViewById(R.id.register_clear);
		clearButton.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the cursor at the end after every change, including the reverts below.
				phoneEdit.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s == null || s.toString().equals("")) {
					// The clear button is visible only while the field holds text.
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}

				// Input that is not made of digits only (a phone number being typed) is put back
				// to its previous value.
				if (!TextUtils.isDigitsOnly(s)) {
					phoneEdit.setText(previousText);
				}
			}
		});

		LoginSDK.instance().init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY" );
		// Each watcher receives every SDK event and filters by type itself.
		LoginSDK.instance().addEventWatcher(registerWatcher);
		LoginSDK.instance().addEventWatcher(smsWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.register_clear:
				phoneEdit.setText("");
				break;
			case R.id.register_next:
				// This local name shadows the field; checkPhoneRegistered stores the value.
				String phoneNumber = phoneEdit.getText().toString();
				phoneNumber = phoneNumber.trim();
				// Exactly 11 trimmed characters are needed; for example, a 10-digit entry only
				// shows a toast.
				if (phoneNumber.length() != 11) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.user_register_input_correct), Toast.LENGTH_SHORT).show();
					return;
				} else {
					checkPhoneRegistered(phoneNumber);
				}
				break;
		}
	}

	protected void checkPhoneRegistered(String phoneNumber) {

		this.phoneNumber = phoneNumber;

		AuthRequest.CheckRegisterReq req = new AuthRequest.CheckRegisterReq(phoneNumber, AuthSDK.generateContext());
		LoginSDK.instance().sendRequest(req);


	}

	EventWatcher registerWatcher = new EventWatcher(){
		@Override
		public void onEvent(AuthEvent.AuthBaseEvent event) {
			// Both watchers see all events, so each one drops the types it does not handle.
			if(!(event instanceof AuthEvent.CheckRegisterEvent))
				return;

			AuthEvent.CheckRegisterEvent evt = (AuthEvent.CheckRegisterEvent) event;

			switch( evt.uiAction ){
				// uiAction 0 leads on to the SMS request, 1 shows the description, and any other
				// value is ignored.
				case 0: {

					Log.i("registerActivity", "I");

					LoginSDK.instance().sendRequest(
							new AuthRequest.SendSmsReq(phoneNumber, 1, 0, null, AuthSDK.generateContext())
					);

					break;
				}
				case 1:{
					final String description = evt.description;
					// The toast is posted to the UI thread and skipped once the activity is
					// finishing.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isFinishing()) {
								return;
							}
							Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}

			}



		}
	};

	EventWatcher smsWatcher =new EventWatcher(){
		@Override
		public void onEvent(AuthEvent.AuthBaseEvent event) {
			if(!(event instanceof AuthEvent.SendSmsEvent))
				return;

			AuthEvent.SendSmsEvent evt = (AuthEvent.SendSmsEvent) event;

			switch( evt.uiAction ){
				case 0: {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_register_has_send_msg), Toast.LENGTH_SHORT).show();
					// This screen is left only after the SMS request reports uiAction 0.
					goToNextStep();
					break;
				}
				case 1:{
					final String description = evt.description;
					Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
					break;
				}

			}



		}
	};



	/**
	 * Rereads and trims the field instead of using phoneNumber, passes it as the phone extra and
	 * finishes, so pressing back does not return here.
	 */
	protected void goToNextStep() {
		String number = phoneEdit.getText().toString();
		number = number.trim();
		Intent intent = new Intent(this, RegisterNextActivity.class);
		intent.putExtra("phone", number);
		startActivity(intent);
		finish();
	}

	View loadingView4;
	ImageView loadingImage3;

	/**
	 * Looks up the overlay views once and caches them; tapping the overlay hides it. The spin
	 * animation starts only while the overlay is GONE, so repeated calls do not restart it.
	 */
	@Override
	public void showLoading() {
		hide();
		if (loadingView4 == null) {
			loadingView4 = findViewById(R.id.loading);
			loadingImage3 = (ImageView) findViewById(R.id.img);
			TextView loadingText = (TextView) findViewById(R.id.loading_txt);
			if (loadingText != null) {
				loadingText.setText(getResources().getString(R.string.common_tip_processing));
			}
			loadingView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLoading();
				}
			});
		}
		if (loadingView4 != null && loadingView4.getVisibility() == View.GONE) {
			loadingView4.setVisibility(View.VISIBLE);
			Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.round_loading);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			loadingImage3.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Leaves the overlay alone if showLoading never ran, because its views are still null then.
	 */
	@Override
	public void hideLoading() {
		show2();
		if (loadingView4 != null) {
			loadingView4.setVisibility(View.GONE);
			loadingImage3.clearAnimation();
		}
	}

	@Override

	protected void onDestroy() {
		super.onDestroy();
		activityContext = null;
		// Removes the watchers added in onCreate so the SDK stops calling into the destroyed
		// activity.
		LoginSDK.instance().removeEventWatcher(registerWatcher);
		LoginSDK.instance().removeEventWatcher(smsWatcher);
	}
}
