/*
 * Blank check: returns true for null, empty or whitespace-only strings such as "  ", since trim
 * reduces these to length 0.
 */
package com.selbezo.model.entity;

public class TextUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
