// Stand-in for the QQ wallet open-pay SDK under obfuscated names (not served): c_2.a(context, appId) =
// OpenApiFactory.getInstance. There is no mobile QQ, so it reports QQ not installed and no payment runs.
package com.a.a.a.a;

import android.content.Context;

import com.a.a.a.b.b.a_2;

public class c_2 {
    public static com.a.a.a.a.a_2 a(Context context, String appId) {
        return new com.a.a.a.a.a_2() {
            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(String api) {
                return false;
            }

            @Override
            public boolean a(a_2 payApi) {
                return false;
            }
        };
    }
}
