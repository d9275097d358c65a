/*
 * Returns the text after the first open up to the next close, or to the end when close is null. A
 * null str or open gives "", and a substring that throws leaves str unchanged.
 */
package com.belnevik.sdk.kpay.status;

public class StringUtils {

	public static String substringBetween(String str, String open, String close) {
		if (str == null || open == null) {
			return "";
		}
		int start = str.indexOf(open);
		start += open.length();
		try {
			if (close != null) {
				int end = str.indexOf(close, start);
				str = str.substring(start, end);
			} else {
				str = str.substring(start);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}
