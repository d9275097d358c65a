// Stand-in for the Alipay SDK (not served): there is no Alipay client, so every payment answers
// "cancelled" (resultStatus 6001, never 9000) unless a test sets testResult (never set by app code).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Test hook: when set, pay returns this result string instead. */
    public static String testResult;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (testResult != null) {
            return testResult;
        }
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
