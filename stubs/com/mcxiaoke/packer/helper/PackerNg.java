// Stand-in for the packer-ng channel helper, obfuscated member (not served): the build carries no channel
// block, so a() (getChannel) answers null and the app uses its default.
package com.mcxiaoke.packer.helper;

import android.content.Context;

public final class PackerNg {
    /**
     * Always null; the library reads the channel from the installed APK.
     */
    public static String a(Context context) {
        return null;
    }
}
