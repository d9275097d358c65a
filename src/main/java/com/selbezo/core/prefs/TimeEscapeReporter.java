/*
 * Sorts an elapsed time in milliseconds into one of four labelled ranges above two seconds and
 * sends it through StatisticsUtil as the "timeEscape" attribute. Times of two seconds or less send
 * nothing.
 */
package com.selbezo.core.prefs;

import android.content.Context;

import com.selbezo.util.StatisticsUtil;

public class TimeEscapeReporter {

	public static void reportTimeEscapeNoop(Context context, String eventId) {
	}

	/**
	 * Reports the elapsed time bucket for durations above two seconds.
	 */
	public static void reportTimeEscape(Context context, String eventId,
			long timeEscape) {

		if (timeEscape <= 2 * 1000L) return;

		try {
			// Each upper bound is inclusive, so 2500 ms and exactly 3000 ms both report "(2, 3]s".
			if (timeEscape > 2 * 1000L && timeEscape <= 3 * 1000L) {
				StatisticsUtil.onEvent(context, eventId, "timeEscape",
						"(2, 3]s");
			} else if (timeEscape > 3 * 1000L && timeEscape <= 4 * 1000L) {
				StatisticsUtil.onEvent(context, eventId, "timeEscape",
						"(3, 4]s");
			} else if (timeEscape > 4 * 1000L && timeEscape <= 5 * 1000L) {
				StatisticsUtil.onEvent(context, eventId, "timeEscape",
						"(4, 5]s");
			} else if (timeEscape > 5 * 1000L) {
				StatisticsUtil.onEvent(context, eventId, "timeEscape",
						"(5, endless)s");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
