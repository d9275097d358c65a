/*
 * Handles the card channel. It adds the card number, password and card amount to the common order
 * fields. A code 200 response is reported as pending rather than success. Any other code becomes
 * an error with the server's message, and unparsable JSON becomes error -10001.
 */
package com.belnevik.sdk.kpay.payment;

import android.app.Activity;

import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class CardPayment extends BasePayment {
    @Override
    protected RequestParams buildParams(PayParam param) {
        RequestParams requestParams = super.buildParams(param);
        // Needs getCardChannelParam to be set. CardPayClickListener sets it only for channel type
        // 2, the type KPayApiImpl routes here.
        requestParams.putString("cardNum", param.getCardChannelParam().getCardNum());
        requestParams.putString("cardPass", param.getCardChannelParam().getCardPass());
        // Formatted like amount; for example, a card value of 50 is sent as "50.00".
        requestParams.putString("cardAmount", String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(param.getCardChannelParam().getCardAmount())}));
        return requestParams;
    }

    @Override
    public void handleResponse(String response, Activity activity, PayParam param) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.getInt("code");
            if (code != 200) {
                notifyError(param.getOrderId(), code, obj.getString("message"));
                return;
            }
            notifyPending(param.getOrderId());
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(param.getOrderId(), -10001, "Json Parse Error.");
        }
    }
}
