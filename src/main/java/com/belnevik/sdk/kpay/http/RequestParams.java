/*
 * Holds request parameters as string pairs and renders them as a key-sorted "k=v&" string that
 * HttpAsyncTask uses for both query strings and form bodies.
 */
package com.belnevik.sdk.kpay.http;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private static final String TAG = RequestParams.class.getSimpleName();

    private Map<String, String> params;

    public RequestParams() {
        params = new HashMap<String, String>();
    }

    public void putValue(String key, Object value) {
        // A null value throws here; putString instead stores null, which toString then skips.
        params.put(key, value.toString());
    }

    public void putString(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        List<String> list = new ArrayList<String>();

        for (String key : params.keySet()) {
            list.add(key);
        }

        if (list.size() == 0)
            return "";

        Collections.sort(list, new ParamComparator(this));

        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String e = list.get(i);
            String tmpE = params.get(e);

            // Keys with null or empty values are dropped, so {b="2", a="1", c=""} renders as
            // "a=1&b=2&"; line breaks are then stripped from the whole string.
            if (!TextUtils.isEmpty(tmpE)) {
                strBuf.append(e).append("=").append(tmpE).append("&");
            }
        }
        Log.d(TAG, " reqParam  strBuf = " + strBuf.toString());
        return strBuf.toString().replaceAll("\n", "").replaceAll("\r", "");
    }
}
