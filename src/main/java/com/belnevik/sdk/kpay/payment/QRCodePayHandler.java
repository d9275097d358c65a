/*
 * Turns a successful order reply into a QRCodeOrder and opens QRCodeScanActivity with that order
 * and the server's retry interval. A non-200 code or a JSON parse failure is reported through
 * notifyError instead, and no activity is started.
 */
package com.belnevik.sdk.kpay.payment;

import android.app.Activity;
import android.content.Intent;

import com.belnevik.sdk.kpay.activity.QRCodeScanActivity;
import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.entity.order.QRCodeOrder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodePayHandler extends BasePayment {
	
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
			
			// The order object is created before the data fields are read; if any field is
			// missing, the JSONException path reports -10001 and the partly filled order is
			// discarded.
			QRCodeOrder qrcOrder = new QRCodeOrder(param.getOrderId());
			
			JSONObject dataJson = resJson.getJSONObject("data");
			qrcOrder.setPayUrl(dataJson.getString("payUrl"));
			qrcOrder.setQrcodeUrl(dataJson.getString("qrcodeUrl"));
			qrcOrder.setAmount(dataJson.getDouble("amount"));
			qrcOrder.setChannelId(dataJson.getInt("channelId"));
			qrcOrder.setChannelName(dataJson.getString("channelName"));
			// orderTime is read as a long and passed to Date, so it is taken as milliseconds since
			// the epoch.
			qrcOrder.setOrderTime(new Date(dataJson.getLong("orderTime")));
			
			Intent i = new Intent(activity, QRCodeScanActivity.class);
			i.putExtra(QRCodeScanActivity.orderExtra, qrcOrder);
			i.putExtra(QRCodeScanActivity.retryMsExtra, dataJson.getLong("retryMs"));
			activity.startActivity(i);
			
		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(param.getOrderId(), -10001, "Json Parse Error.");
		}
	}
}
