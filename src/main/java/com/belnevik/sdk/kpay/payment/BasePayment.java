/*
 * Base class for all payment handlers. It sends the order creation, order status and channel list
 * requests through the shared TaskDispatcher, and delivers every outcome on the main thread.
 * createOrder records the order's app id, builds the common request fields, and enqueues a POST
 * whose callback passes the server response to the subclass's handleResponse. Subclasses decide
 * the outcome and call the notify methods. Each notify method posts a notifier Runnable to the
 * main looper, so listeners always run on the UI thread. orderAppIds is shared static state:
 * createOrder fills it, queryOrderStatus reads it, and the error and success notifiers clear
 * entries.
 */
package com.belnevik.sdk.kpay.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.entity.PayChannel;
import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.http.ApiRequest;
import com.belnevik.sdk.kpay.http.RequestParams;
import com.belnevik.sdk.kpay.http.TaskDispatcher;
import com.belnevik.sdk.kpay.status.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class BasePayment {
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
     * posts it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    // Maps an order id to the app id it was created with
    protected static HashMap<String, String> orderAppIds = new HashMap();

    static void postChannelError(int code, String message) {
        postToMain(new ChannelErrorNotifier(code, message));
    }

    static void postChannelList(List<PayChannel> channelList) {
        postToMain(new ChannelListNotifier(channelList));
    }

    protected static void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    static void postOrderError(String orderId, int errorCode, String innerCode) {
        postToMain(new OrderErrorNotifier(orderId, errorCode, innerCode));
    }

    static void postOrderFailure(String orderId, int code, String action) {
        postToMain(new OrderFailureNotifier(orderId, code, action));
    }

    public static void requestPayChannelList(String appId) {
        ApiRequest request = new ApiRequest(UrlBuilder.build("/payChannel/list"), "GET", new ChannelListCallback());
        RequestParams params = new RequestParams();
        params.putValue("proVersion", Integer.valueOf(3));
        // A null appId falls back to KPaySDK.getBusinessId(), the same rule used in
        // queryOrderStatus and buildParams.
        if (appId == null) {
            appId = KPaySDK.getBusinessId();
        }
        params.putString("businessId", appId);
        request.setParams(params);
        TaskDispatcher.getInstance().enqueue(request);
    }

    public static void queryOrderStatus(String orderId) {
        ApiRequest request = new ApiRequest(UrlBuilder.build("/payResult/check"), "GET", new OrderQueryCallback(orderId));
        RequestParams params = new RequestParams();
        // A missing entry, for example after a success or error notifier removed the order, also
        // falls back to the business id.
        String appId = orderAppIds.get(orderId);
        if (appId == null) {
            appId = KPaySDK.getBusinessId();
        }
        params.putString("businessId", appId);
        params.putString("businessOrderId", orderId);
        request.setParams(params);
        TaskDispatcher.getInstance().enqueue(request);
    }

    /**
     * Subclasses add channel fields by calling super first, as CardPayment does with the card
     * fields.
     */
    protected RequestParams buildParams(PayParam param) {
        RequestParams requestParams = new RequestParams();
        requestParams.putValue("proVersion", Integer.valueOf(3));
        String appId = param.getAppId();
        if (appId == null) {
            appId = KPaySDK.getBusinessId();
        }
        requestParams.putString("businessId", appId);
        requestParams.putString("businessOrderId", param.getOrderId());
        requestParams.putValue("channelId", Integer.valueOf(param.getChannelId()));
        // Locale.US always gives two decimals with a dot, whatever the device locale. For example,
        // an amount of 50 is sent as "50.00".
        requestParams.putString("amount", String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(param.getAmount())}));
        requestParams.putValue("currencyType", Integer.valueOf(param.getCurrency()));
        requestParams.putString("productName", param.getProductName());
        requestParams.putString("productDesc", param.getProductDesc());
        return requestParams;
    }

    public void createOrder(Activity activity, PayParam orderParam) {
        ApiRequest request = new ApiRequest(UrlBuilder.build("/charge/order"), "POST", new CreateOrderCallback(this, activity, orderParam));
        request.setParams(buildParams(orderParam));
        // Stored under the order id before the request is enqueued, so the entry exists by the
        // time any later status query or notifier looks for it.
        orderAppIds.put(orderParam.getOrderId(), orderParam.getAppId());
        TaskDispatcher.getInstance().enqueue(request);
    }

    protected void notifyCancel(String orderId) {
        postToMain(new CancelNotifier(this, orderId));
    }

    protected void notifyError(String orderId, int errorCode, String innerCode) {
        postToMain(new ErrorNotifier(this, orderId, errorCode, innerCode));
    }

    protected void notifyPending(String orderId) {
        postToMain(new PendingNotifier(this, orderId));
    }

    protected void notifySuccess(String orderId) {
        postToMain(new SuccessNotifier(this, orderId));
    }

    public abstract void handleResponse(String str, Activity activity, PayParam payParam);
}
