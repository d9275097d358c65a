// Stand-in for the Alipay SDK (not served): there is no Alipay client, so every payment answers
// "cancelled" (resultStatus 6001, never 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Both arguments are ignored here, unlike Alipay's PayTask, which submits orderInfo.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
