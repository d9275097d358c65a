/*
 * Converts dp to pixels.
 */
package com.belnevik.sdk.kpay.status;

import android.content.Context;

public class DisplayUtil {
    public static int dpToPx(float dp, Context context) {
        // Multiplies by the screen density and adds 0.5 before truncating, so 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
