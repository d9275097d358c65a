/*
 * Acts as an invisible relay between a calling app and a target activity in this package, named by
 * the "target" meta-data on this activity's manifest entry. On first creation it reads "action",
 * "request_code" and "bundle" from the launch intent. Only "action_login" is forwarded, and the
 * caller's package name and an MD5 hex of its signing certificates are added to the bundle first.
 * The target's result code and data are handed straight back to the caller, and then this activity
 * finishes. A saved-state flag stops the request from being forwarded a second time after
 * recreation.
 */
package com.yy.udbauth.open.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.yy.udbauth.log.ALog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class AgentActivity extends Activity {
	private static final String FLAG_RESTART = "isRestart";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fully transparent background keeps the relay from showing anything while the target
		// runs.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		if (getIntent() == null) {
			setResult(444222000);
			finish();
			return;
		}

		ALog.d(this, "onCreate");

		// After recreation the target is already running and its result still arrives in
		// onActivityResult, so forwarding again would start it twice.
		if (savedInstanceState == null || !savedInstanceState.getBoolean(FLAG_RESTART)) {
			String action = getIntent().getStringExtra("action");
			int requestCode = getIntent().getIntExtra("request_code", 0);

			Bundle params = getIntent().getBundleExtra("bundle");
			if (params == null) {
				params = new Bundle();
			}
			if ("action_login".equals(action)) {
				handleLoginRequest(params, requestCode);
			} else {
				setResult(444222001);
				finish();
			}
		}
	}

	private void handleLoginRequest(Bundle params, int requestCode) {
		// The caller must start this activity with startActivityForResult, because
		// getCallingPackage is null otherwise.
		String callingPackage = getCallingPackage();
		String callingSign = getAppSignatureMD5(callingPackage);
		params.putString("calling_package", callingPackage);
		params.putString("calling_sign", callingSign);

		if (getTargetComponent() != null) {
			Intent intent = new Intent();
			intent.setComponent(getTargetComponent());
			intent.putExtra("bundle", params);
			startActivityForResult(intent, requestCode);
		} else {
			setResult(444222104);
			finish();
		}
	}

	private ComponentName getTargetComponent() {
		try {
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA);
			if (activityInfo.metaData != null) {
				String target = activityInfo.metaData.getString("target");
				return new ComponentName(getPackageName(), target);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALog.d(this, "onActivityResult");
		// The target's code and data pass through unchanged, so the caller sees exactly what the
		// target returned.
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, which finishes the activity and delivers
		// it.
		setResult(444111002);
		super.onBackPressed();
		ALog.d(this, "onBackPressed");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(FLAG_RESTART, true);
		super.onSaveInstanceState(outState);
		ALog.d(this, "onSaveInstanceState");
	}

	private String getAppSignatureMD5(String packageName) {
		// 获得包的所有内容信息类
		PackageInfo pack = null;
		ByteArrayOutputStream baos = null;
		try {
			pack = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = pack.signatures;
			baos = new ByteArrayOutputStream();
			// The bytes of all non-null signatures are joined in array order and hashed as one
			// buffer. Any exception makes the method return "".
			for (Signature signature : signatures) {
				if (signature == null)
					continue;
				baos.write(signature.toByteArray());
			}
			baos.flush();
			byte[] build = baos.toByteArray();
			return getMD5(build);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
			}
		}
		return "";
	}

	private String getMD5(byte[] info) {
		String rv = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(info);
			byte signatureMd5[] = md.digest();
			char[] hexChars = new char[signatureMd5.length * 2];
			int v;
			int j = 0;
			for (int i = 0; i < signatureMd5.length; i++) {
				// Masking maps the signed byte to 0..255, so -1 becomes 255 and gives "FF".
				v = signatureMd5[i] & 0xFF;
				hexChars[j++] = "0123456789ABCDEF".charAt(v >>> 4);
				hexChars[j++] = "0123456789ABCDEF".charAt(v & 0xF);
			}
			rv = new String(hexChars);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

}
