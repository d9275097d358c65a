/*
 * An InputFilter that stops more digits from being typed after the decimal point once the current
 * text already holds the maximum.
 */
package com.selbezo.app.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制小数位数的输入过滤
 */
public class DecimalInputFilter implements InputFilter {

	private int maxDecimals = 2;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Deletions arrive with an empty source; returning null lets them through unchanged.
		if ("".equals(source.toString())) {

			return null;
		}
		String dstText = dest.toString();
		//分割小数点
		String[] array = dstText.split("\\.");
		int diff = 0;
		if (array.length > 1) {
			// Example: with dest "1.23" and the limit 2, diff is 2 + 1 - 2 = 1, so a one-character
			// input is cut to an empty sequence; with "1.2", diff is 0 and the input is kept.
			diff = array[1].length() + 1 - maxDecimals;
			if (diff > 0) {
				return source.subSequence(start, end - diff);
			}
		}
		return null;
	}
}
