/*
 * Parses the global switch reply and publishes a new GlobalConfig on KPaySDK only when code is 200
 * and data.openPay reads as a boolean; in every other case the config already there is kept.
 */
package com.belnevik.sdk.kpay;

import com.belnevik.sdk.kpay.entity.GlobalConfig;
import com.belnevik.sdk.kpay.http.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads /gobalButton/get ({code:200, data:{openPay:true|false}}); on any failure the current
 * config stays.
 */
final class GlobalConfigCallback implements ApiCallback {

    @Override
    public void onResponse(Object response) {
        try {
            JSONObject obj = new JSONObject(response.toString());
            // Any other code, e.g. 500, returns without touching the config.
            if (obj.getInt("code") != 200) {
                return;
            }
            // The new object is filled first and assigned last, so a JSONException never leaves a
            // half-built config published.
            GlobalConfig config = GlobalConfig.newDefault();
            config.setOpenPay(obj.getJSONObject("data").getBoolean("openPay"));
            KPaySDK.getInstance().globalConfig = config;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Object error) {
    }
}
