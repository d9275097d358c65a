/*
 * Holds one process-wide set of SDK settings behind static accessors, creating the single instance
 * lazily on first use. initialize stores the business id, creates the API and UI objects and a
 * default GlobalConfig, then queues a global-config request; setDebugMode queues the same request
 * again. getApi and getUi return null until initialize has run. Extra values set with setParam are
 * kept in a shared map for lookup by key.
 */
package com.belnevik.sdk.kpay;

import android.util.Log;

import com.belnevik.sdk.kpay.api.KPayApi;
import com.belnevik.sdk.kpay.api.KPayUi;
import com.belnevik.sdk.kpay.api.impl.KPayApiImpl;
import com.belnevik.sdk.kpay.api.impl.KPayUiImpl;
import com.belnevik.sdk.kpay.entity.GlobalConfig;
import com.belnevik.sdk.kpay.http.ApiRequest;
import com.belnevik.sdk.kpay.http.TaskDispatcher;
import com.belnevik.sdk.kpay.status.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class KPaySDK {
    private static KPaySDK instance;

    public static final String PARAM_KEY_QQ_APPID = "qqAppId";

    private boolean debugMode = false;
    private String businessId;
    private KPayApi api;
    private KPayUi ui;
    GlobalConfig globalConfig;
    private String prodDomain = "api.pay-service.example";
    private String testDomain = "api-test.pay-service.example";

    private final Map<String, Object> params = new HashMap<String, Object>();

    private KPaySDK() {
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create separate
     * instances; every static accessor goes through here.
     */
    static synchronized KPaySDK getInstance() {
        if (instance == null) {
            instance = new KPaySDK();
        }
        return instance;
    }

    public static KPayApi getApi() {
        KPaySDK sdk = getInstance();
        if (sdk.api == null) {
            Log.i("KPaySDK", "The SDK has not initialized.return null");
            return null;
        }
        return sdk.api;
    }

    public static String getBusinessId(){
        return getInstance().businessId;
    }

    public static GlobalConfig getGlobalConfig(){
        return getInstance().globalConfig;
    }

    public static Object getParam(String key) {
        return getInstance().params.get(key);
    }

    public static String getProdDomain() {
        return getInstance().prodDomain;
    }

    public static String getTestDomain() {
        return getInstance().testDomain;
    }

    public static KPayUi getUi() {
        KPaySDK sdk = getInstance();
        if (sdk.ui == null) {
            Log.i("KPaySDK", "The SDK has not initialized.return null");
            return null;
        }
        return sdk.ui;
    }

    public static void initialize(String businessId) {
        KPaySDK instance = getInstance();
        instance.businessId = businessId;
        instance.api = new KPayApiImpl();
        instance.ui = new KPayUiImpl();
        instance.globalConfig = GlobalConfig.newDefault();
        updateGlobalConfig();
    }

    public static boolean isDebugMode() {
        return getInstance().debugMode;
    }

    /**
     * Only stores the two hosts in place of the defaults; no request is re-sent when they change.
     */
    public static void setCustomDomain(String prodDomain, String testDomain){
        KPaySDK sdk = getInstance();
        sdk.prodDomain = prodDomain;
        sdk.testDomain = testDomain;
    }

    public static void setDebugMode(boolean debugMode) {
        getInstance().debugMode = debugMode;
        // Re-fetches the global config after the flag changes. If this runs before initialize,
        // businessId is still null, and RequestParams leaves that empty value out of the rendered
        // parameters.
        updateGlobalConfig();
    }

    public static void setParam(String key, Object value) {
        getInstance().params.put(key, value);
    }

    public static void unInitialize() {
    }

    public static void updateGlobalConfig() {
        // The request is built with a new GlobalConfigCallback and handed to TaskDispatcher, which
        // starts it at once on a background task, so this returns before any answer arrives.
        ApiRequest req = new ApiRequest(UrlBuilder.build("/gobalButton/get"), "GET", new GlobalConfigCallback());
        req.addParam("businessId", KPaySDK.getInstance().businessId);
        TaskDispatcher.getInstance().enqueue(req);
    }
}
