/*
 * Base screen for payment pages that is registered as a PayApi observer from onCreate until
 * onDestroy. Success is only logged, and each error shows its message text as a short toast.
 * Subclasses can override the callbacks and use getPayParams for request data.
 */
package com.duowan.groundhog.mctools.activity.pay;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.netapi.PayApi;

import java.util.Map;

public class BasePayActivity extends BaseActionBarActivity implements PayApi.PayApiObserver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayApi.addObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observer here keeps PayApi from calling back into a destroyed activity.
		PayApi.removeObserver(this);
	}

	protected Map<String, String> getPayParams() {
		// Payment parameters are the application's shared request headers.
		return MyApplication.getInstance().getRequestHeaders();
	}

	@Override
	public void onPayApiSuccess(PayApi.PayApiWhich which, PayApi.PayApiResult result) {
		Log.d("MyWallet", "BasePayActivity onPayApiSuccess which:" + which);
	}

	@Override
	public void onPayApiError(PayApi.PayApiWhich which, int error, String message) {
		Log.d("MyWallet", "BasePayActivity onPayApiError which:" + which + ", message:" + message);
		// Only the message text is shown; the error code is not.
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
