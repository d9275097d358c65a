/*
 * Turns a successful order reply into a WebViewOrder and opens PayWebViewActivity with the order
 * id, pay URL and retry interval. Non-200 codes and JSON parse failures go to notifyError instead.
 */
package com.belnevik.sdk.kpay.payment;

import android.app.Activity;
import android.content.Intent;

import com.belnevik.sdk.kpay.activity.PayWebViewActivity;
import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.entity.order.WebViewOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewPayHandler extends BasePayment {
	
	@Override
	public void handleResponse(String response, Activity activity, PayParam param) {
		try {
			JSONObject resJson = new JSONObject(response);
			
			int code = resJson.getInt("code");
			
			if(code != 200){
				String message = resJson.getString("message");
				notifyError(param.getOrderId(), code, message);
				return;
			}
			
			WebViewOrder wvOrder = new WebViewOrder(param.getOrderId());
			
			JSONObject dataJson = resJson.getJSONObject("data");
			wvOrder.setUrl(dataJson.getString("payUrl"));
			
			// The extras use the plain keys "orderId", "URL" and "retryMs", so PayWebViewActivity
			// must read them under the same names; retryMs is stored as a long.
			Intent i = new Intent(activity, PayWebViewActivity.class);
			i.putExtra("orderId", wvOrder.getOrderId());
			i.putExtra("URL", wvOrder.getUrl());
			i.putExtra("retryMs", dataJson.getLong("retryMs"));
			activity.startActivity(i);
			
		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(param.getOrderId(), -10001, "Json Parse Error.");
		}
	}
	
	
}
