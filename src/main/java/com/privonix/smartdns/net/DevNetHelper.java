/*
 * Builds the network descriptor the DNS SDK keys on, from ConnectivityManager and, for mobile
 * networks, the SIM operator code.
 */
package com.privonix.smartdns.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.privonix.smartdns.SDnsCommon;

/**
 * Reads the device's current network: type 0 none, 1 wifi, 2 other fixed network, 3 mobile.
 */
public class DevNetHelper {
	public static int getNetworkType(Context context) {
		// A null context, no active network, a network not connected, or any exception all answer
		// 0.
		if (context == null) {
			return 0;
		}
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return 0;
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
			// Every connected type other than wifi and mobile counts as 2.
			return info.getType() == ConnectivityManager.TYPE_MOBILE ? 3 : 2;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The SIM's carrier as an ISP name (ISP_YiDong, ISP_LianTong, ISP_DianXin) or "ISP_UNKNWON".
	 */
	public static String getISP(Context context) {
		String op = "";
		try {
			// With a null context the call throws inside the try, so op stays "" and the result is
			// ISP_UNKNWON.
			op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getSimOperator may answer null, for example without a SIM.
		if (op == null) {
			return "ISP_UNKNWON";
		}
		// Only the exact codes listed map to an ISP name; any other code falls through to
		// ISP_UNKNWON.
		if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
			return "ISP_YiDong";
		}
		if (op.equals("46001") || op.equals("46006")) {
			return "ISP_LianTong";
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return "ISP_DianXin";
		}
		return "ISP_UNKNWON";
	}

	public static SDnsCommon.NetworkHPInfo getNetworkInfo(Context context) {
		int type = getNetworkType(context);
		// A zero type returns the no-network info; past this point the context is known to be
		// non-null.
		if (type == 0) {
			return new SDnsCommon.NetworkHPInfo();
		}
		// The active network is read again; if it vanished in between, the name is "" while the
		// type is kept.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// For example type name "WIFI" with extra info null gives "WIFI:null", by string
		// concatenation.
		String name = info == null ? "" : info.getTypeName() + ":" + info.getExtraInfo();
		// The ISP is looked up only for mobile (type 3).
		return new SDnsCommon.NetworkHPInfo(name, type, type == 3 ? getISP(context) : "ISP_UNKNWON");
	}
}
