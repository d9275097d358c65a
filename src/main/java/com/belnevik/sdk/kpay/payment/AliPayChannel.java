/*
 * Handles the Alipay app channel. It reads the server's order response and, on code 200, takes
 * payUrl from data and runs the Alipay SDK payment on a new background thread through AliPayTask.
 * A non-200 code is reported as an error with the server's message, and any JSON problem as error
 * -10001. parseAlipayResult turns the Alipay SDK's result string into an AliPayResult for the task
 * to read.
 */
package com.belnevik.sdk.kpay.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.entity.order.AliPayOrder;
import com.belnevik.sdk.kpay.status.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayChannel extends BasePayment {
    @Override
    public void handleResponse(String response, Activity activity, PayParam param) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.getInt("code");
            if (code != 200) {
                notifyError(param.getOrderId(), code, obj.getString("message"));
                return;
            }
            JSONObject data = obj.getJSONObject("data");
            // The order keeps the caller's order id, so every later notification from AliPayTask
            // refers to the same order.
            AliPayOrder order = new AliPayOrder(param.getOrderId());
            order.setUrl(data.getString("payUrl"));
            payWithAlipayApp(order, activity);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(param.getOrderId(), -10001, "Json Parse Error.");
        }
    }

    private void payWithAlipayApp(AliPayOrder order, Activity activity) {
        // The SDK pay call blocks until the user finishes, so it runs off the main thread.
        // AliPayTask sends results back through the notify methods, which post to the main thread.
        new Thread(new AliPayTask(this, activity, order)).start();
    }

    // Parses the "key={value};" formatted result string returned by the Alipay SDK
    static AliPayResult parseAlipayResult(String strResult) {
        if (TextUtils.isEmpty(strResult)) {
            return null;
        }
        AliPayResult result = new AliPayResult();
        // Braces are removed first, so each value runs straight up to its separator. For example,
        // "resultStatus={A};memo={B};result={C}" becomes "resultStatus=A;memo=B;result=C".
        strResult = strResult.replace("{", "");
        strResult = strResult.replace("}", "");
        result.resultStatus = StringUtils.substringBetween(strResult, "resultStatus=", ";");
        result.memo = StringUtils.substringBetween(strResult, "memo=", ";");
        result.result = StringUtils.substringBetween(strResult, "result=", null);
        // Double quotes inside the result text are escaped with a backslash.
        result.result = result.result.replace("\"", "\\\"");
        return result;
    }

    static class AliPayResult {
        String memo;
        String result;
        String resultStatus;

        private AliPayResult() {
        }

        public String getResultStatus() {
            return this.resultStatus;
        }

        public String getMemo() {
            return this.memo;
        }
    }
}
