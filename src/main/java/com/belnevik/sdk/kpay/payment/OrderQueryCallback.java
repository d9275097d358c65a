/*
 * Handles the status-query reply for one order id. Network, parse and non-200 failures go to
 * BasePayment.postOrderFailure, and a 200 reply's status and description go to
 * BasePayment.postOrderError.
 */
package com.belnevik.sdk.kpay.payment;

import android.text.TextUtils;

import com.belnevik.sdk.kpay.http.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderQueryCallback implements ApiCallback {

	final String orderId;

	OrderQueryCallback(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public void onResponse(Object body) {

		try {
			JSONObject resJson = new JSONObject(body.toString());
			int code = resJson.getInt("code");

			if (code != 200) {
				String message = resJson.getString("message");
				BasePayment.postOrderFailure(orderId, code, message);
				return;
			}

			JSONObject dataJson = resJson.getJSONObject("data");

			int status = dataJson.getInt("status");
			String desc = dataJson.getString("desc");
			String extra = dataJson.getString("extra");
			// A non-empty extra is appended to the description: for example, desc "paid" with
			// extra "x1" becomes "paid Extra:x1", while an empty extra leaves desc unchanged.
			if (!TextUtils.isEmpty(extra)) {
				desc = desc + " Extra:" + extra;
			}

			BasePayment.postOrderError(orderId, status, desc);

		} catch (JSONException e) {
			e.printStackTrace();
			BasePayment.postOrderFailure(orderId, -10001, "Json Parse Error.");
		}

	}

	@Override
	public void onFailure(Object errMsg) {
		BasePayment.postOrderFailure(orderId, -10000, "KPaySDK网络请求失败");
	}

}
