/*
 * Validates dotted-quad IPv4 strings and maps a province-level ISP name to a country-level one by
 * substring match.
 */
package com.privonix.smartdns.util;

/**
 * IP address and ISP name helpers.
 */
public class IPUtil {
	private static final String[] ISPS = {"YiDong", "DianXin", "LianTong", "JiaoYuWang"};

	/**
	 * True for a dotted IPv4 address such as "8.8.8.8".
	 */
	public static boolean isValidIP(String ip) {
		if (ip == null) {
			return false;
		}
		// Limit -1 keeps trailing empty parts, so "1.2.3." yields four parts and the empty check
		// rejects it.
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String p : parts) {
			// Length is capped at 3 before parseInt, so it cannot overflow; leading zeros such as
			// "010" pass.
			if (p.length() == 0 || p.length() > 3 || !p.matches("\\d+") || Integer.parseInt(p) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reduces a province ISP such as "GuangDong_DianXin" to the country one, "ISP_DianXin".
	 */
	public static String toCountryIsp(String provinceIsp) {
		if (provinceIsp != null) {
			for (String isp : ISPS) {
				// The first match in ISPS order wins; null or no match gives the unknown marker.
				if (provinceIsp.contains(isp)) {
					return "ISP_" + isp;
				}
			}
		}
		return "ISP_UNKNWON";
	}
}
