// Stand-in for the Duowan native anti-abuse bridge (not served, native code): answers no data.
package com.dw.android.itna;

import android.content.Context;

public class DwItna {
    public static byte[] a(Context context, byte[] code) {
        return null;
    }
}
