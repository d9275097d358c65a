/*
 * Payment handler for the QQ wallet flow. createOrder requires a qqAppId parameter and an API
 * object built from it that passes its a() and a("pay") checks before it delegates to
 * BasePayment.createOrder. handleResponse turns the server reply into a parameter object and hands
 * it to the same kind of API object. Every failure is reported through notifyError with the order
 * id, and each early return ends the flow with that one report.
 */
package com.belnevik.sdk.kpay.payment;

import android.app.Activity;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.entity.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

public class QQPayHandler extends BasePayment {
	@Override
	public void createOrder(Activity ac, PayParam param) {
		
		// KPaySDK.getParam returns an Object, so the cast throws ClassCastException if anything
		// other than a String was stored under qqAppId.
		String qqAppId = (String) KPaySDK.getParam("qqAppId");
		
		if(qqAppId == null){
			notifyError(param.getOrderId(), -10001, "初始化sdk时候没有设置qq的appid");
			return;
		}
		
		com.a.a.a.a.a_2 qqapi = com.a.a.a.a.c_2.a(ac
				.getApplicationContext(), qqAppId);
		
		boolean isQQInstalled = qqapi.a();
		
		if (!isQQInstalled) {
			notifyError(param.getOrderId(), -10004, "QQ没有安装");
			return;
		}
		
		boolean isQQSupportApiPay = qqapi.a("pay");
		if(!isQQSupportApiPay){
			notifyError(param.getOrderId(), -10004, "当前QQ版本不支持支付功能");
			return;
		}
				
		// Reached only after all three checks pass, so no base-class order call happens when any
		// of them has reported an error.
		super.createOrder(ac, param);
		
	}
	
	
	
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
			
			JSONObject dataJson = resJson.getJSONObject("data");
			
			String payUrl = dataJson.getString("payUrl");
			
			// the payUrl field carries the QQ wallet pay parameters as JSON
			JSONObject payResultJson = new JSONObject(payUrl);
			
			com.a.a.a.b.b.a_2 qqParams = new com.a.a.a.b.b.a_2();
			
			// The app id is read again here rather than carried over from createOrder, and its
			// absence is reported before any parameter field is filled.
			String qqAppId = (String) KPaySDK.getParam("qqAppId");
			if(qqAppId != null){
				qqParams.a = qqAppId;
			}else{
				String errMsg = "you've missed calling KPaySdk.setParam(Constant.PARAM_KEY_QQ_APPID, xxx)";
				notifyError(param.getOrderId(), code, errMsg);
				return;
			}
			
			qqParams.e = param.getOrderId();
			qqParams.f = "kpay-qqwallet";
			qqParams.i = payResultJson.getString("tokenId");
			qqParams.g = payResultJson.getString("pubAcc");
			qqParams.h = "";
			qqParams.j = payResultJson.getString("nonce");
			qqParams.k = payResultJson.getLong("timeStamp");
			qqParams.l = payResultJson.getString("bargainorId");
			qqParams.m = payResultJson.getString("sigType");
			qqParams.n = payResultJson.getString("sig");
			
			// The createOrder checks are repeated on a new API object for the same app id, and
			// qqParams.c() must then accept the filled fields before they are passed on.
			com.a.a.a.a.a_2 qqapi = com.a.a.a.a.c_2.a(activity
					.getApplicationContext(), qqParams.a);
			
			boolean isQQInstalled = qqapi.a();
			
			if (!isQQInstalled) {
				notifyError(param.getOrderId(), -10004, "QQ没有安装");
				return;
			}
			
			boolean isQQSupportApiPay = qqapi.a("pay");
			if(!isQQSupportApiPay){
				notifyError(param.getOrderId(), -10004, "当前QQ版本不支持支付功能");
				return;
			}
			
			if (!qqParams.c()){
				notifyError(param.getOrderId(), -10001, "非法参数");
				return;
			}
			
			qqapi.a(qqParams);
			
		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(param.getOrderId(), -10001, "Json Parse Error.");
		}
	}
}
