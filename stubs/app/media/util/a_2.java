// Stand-in for the obfuscated twin of app.media.util.MediaUtils: a(class, name) getResourceId,
// c(name) getStringResource, f(name) getDimenResource, a() isNetworkConnected, a(context, view) hideKeyboard.
package app.media.util;

import android.content.Context;
import android.view.View;

public final class a_2 {
    public static int a(String itemClass, String itemName) {
        return MediaUtils.getResourceId(itemClass, itemName);
    }

    public static String c(String name) {
        return MediaUtils.getStringResource(name);
    }

    public static int f(String name) {
        return MediaUtils.getDimenResource(name);
    }

    public static boolean a() {
        return MediaUtils.isNetworkConnected();
    }

    public static void a(Context context, View view) {
        MediaUtils.hideKeyboard(context, view);
    }
}
