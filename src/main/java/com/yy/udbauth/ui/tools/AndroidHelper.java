/*
 * Exposes AUtils.isNetworkAvailable to UI code unchanged.
 */
package com.yy.udbauth.ui.tools;

import android.content.Context;

import com.yy.udbauth.AUtils;

public class AndroidHelper {
	public static boolean isNetworkAvailable(Context context) {
		return AUtils.isNetworkAvailable(context);
	}
}
