/*
 * Static helpers that turn raw values into display text: clock-style durations, relative ages of
 * millisecond timestamps, counts with K or M suffixes, and localized messages for StatusModel
 * codes. Both age methods measure against System.currentTimeMillis() and fall back to the
 * norratiaJustNow resource for future times or for gaps under one second. formatTimeAgo uses
 * plural-aware strings, while formatShortAge fills short format strings. The message table is
 * built once when the class loads, so its strings are resolved through MediaUtils at that point
 * rather than on each call. No other state is kept.
 */
package com.norratia.android.ui.helpers;

import android.annotation.SuppressLint;

import app.media.util.MediaUtils;

import com.norratia.android.server.model.sdk.StatusModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DisplayFormatter
{
    /**
     * Unmodifiable once the static initializer has run. A StatusModel that is not put here has no
     * entry, so getStatusMessage returns null for it.
     */
    private static final Map<StatusModel, String> statusMessages = Collections
            .unmodifiableMap(new HashMap<StatusModel, String>()
            {
                {
                    put(StatusModel.INVALID_CODE_EMAIL_LONG,
                            MediaUtils.getStringResource("norratiaEmailMaxCharacters"));
                    put(StatusModel.INVALID_CODE_EMAIL_TAKEN,
                            MediaUtils.getStringResource("norratiaEmailInUse"));
                    put(StatusModel.INVALID_CODE_EMAIL_INVALID,
                            MediaUtils.getStringResource("norratiaEmailInvalid"));

                    put(StatusModel.INVALID_CODE_PASSWORD_SHORT,
                            MediaUtils.getStringResource("norratiaPasswordMinCharacters"));
                    put(StatusModel.INVALID_CODE_PASSWORD_LONG,
                            MediaUtils.getStringResource("norratiaPasswordMaxCharacters"));
                    put(StatusModel.INVALID_CODE_PASSWORD_INVALID,
                            MediaUtils.getStringResource("norratiaInvalidPassword"));

                    put(StatusModel.INVALID_CODE_USERNAME_SHORT,
                            MediaUtils.getStringResource("norratiaUsernameMinCharacters"));
                    put(StatusModel.INVALID_CODE_USERNAME_LONG,
                            MediaUtils.getStringResource("norratiaUsernameMaxCharacters"));
                    put(StatusModel.INVALID_CODE_USERNAME_INALID_CHARS,
                            MediaUtils.getStringResource("norratiaUsernameIllegalCharacters"));
                    put(StatusModel.INVALID_CODE_USERNAME_TAKEN,
                            MediaUtils.getStringResource("norratiaUsernameInUse"));
                    put(StatusModel.ERROR_CODE_INVALID_CREDENTIALS,
                            MediaUtils.getStringResource("norratiaInvalidUsernameOrPassword"));
                }
            });

    /**
     * Drops the fraction with the int cast, derives minutes and hours by integer division and
     * prints each lower field modulo 60. Example: 3725.9 becomes 3725 s, 62 min and 1 h, giving
     * "1:02:05". An input of 125 gives " 2:05", because %2d pads a single-digit minute with a
     * space, and 42 gives "0:42".
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(double seconds) {
        final int totalSeconds = (int) seconds;
        final int minutes = totalSeconds / 60;
        final int hours = minutes / 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes % 60, totalSeconds % 60);
        } else if (minutes > 0) {
            return String.format("%2d:%02d", minutes % 60, totalSeconds % 60);
        } else {
            return String.format("0:%02d", totalSeconds % 60);
        }
    }

    /**
     * Each unit is the previous one truncated, with a month taken as 30 days and a year as 12 such
     * months (360 days); the largest non-zero unit wins. Example: 90,061,000 ms ago is 90061 s,
     * 1501 min, 25 h and 1 day, so the days plural string is used with 1. A gap of 1 to 999 ms
     * leaves seconds at 0 and reaches the just-now branch.
     */
    public static String formatTimeAgo(long time) {

        String timeString = MediaUtils.getStringResource("norratiaJustNow");

        // Times in the future are reported as "just now".
        long duration = System.currentTimeMillis() - time;
        if (duration > 0) {
            duration /= 1000; // seconds
            final long seconds = duration;
            duration /= 60; // minutes
            final long minutes = duration;
            duration /= 60; // hours
            final long hours = duration;
            duration /= 24; // days
            final long days = duration;
            duration /= 30; // months
            final long months = duration;
            duration /= 12; // years
            final long years = duration;

            if (years > 0) {
                // The count is cast to int only to pick the plural form; the long value itself is
                // the format argument.
                timeString = MediaUtils.getQuantityString("norratiaUploadTimeYears", (int) years, years);
            } else if (months > 0) {
                timeString = MediaUtils.getQuantityString("norratiaUploadTimeMonths", (int) months, months);
            } else if (days > 0) {
                timeString = MediaUtils.getQuantityString("norratiaUploadTimeDays", (int) days, days);
            } else if (hours > 0) {
                timeString = MediaUtils.getQuantityString("norratiaUploadTimeHours", (int) hours, hours);
            } else if (minutes > 0) {
                timeString = MediaUtils.getQuantityString("norratiaUploadTimeMinutes", (int) minutes, minutes);
            } else if (seconds > 0) {
                timeString = MediaUtils.getQuantityString("norratiaUploadTimeSeconds", (int) seconds, seconds);
            } else {
                timeString = MediaUtils.getStringResource("norratiaJustNow");
            }
        }
        return timeString;
    }

    /**
     * Returns null for a null status or for any code missing from statusMessages.
     */
    public static String getStatusMessage(StatusModel status) {
        return statusMessages.get(status);
    }

    /**
     * Uses the same unit cascade as formatTimeAgo, but inserts the chosen count with String.format
     * into one short resource string, so no plural form is chosen. Example: 7,200,000 ms ago gives
     * 7200 s, 120 min and 2 h, so norratiaAgeHoursShort is filled with 2.
     */
    public static String formatShortAge(long timestamp) {
        String timeString = MediaUtils.getStringResource("norratiaJustNow");

        // Times in the future are reported as "just now".
        long durationMs = System.currentTimeMillis() - timestamp;
        if (durationMs > 0) {
            long durationS = durationMs / 1000;
            long durationM = durationS / 60;
            long durationH = durationM / 60;
            long durationD = durationH / 24;
            long durationMonth = durationD / 30;
            long durationY = durationMonth / 12;

            if (durationY > 0) {
                timeString = String.format(MediaUtils.getStringResource("norratiaAgeYearsShort"), durationY);
            } else if (durationMonth > 0) {
                timeString = String.format(MediaUtils.getStringResource("norratiaAgeMonthsShort"), durationMonth);
            } else if (durationD > 0) {
                timeString = String.format(MediaUtils.getStringResource("norratiaAgeDaysShort"), durationD);
            } else if (durationH > 0) {
                timeString = String.format(MediaUtils.getStringResource("norratiaAgeHoursShort"), durationH);
            } else if (durationM > 0) {
                timeString = String.format(MediaUtils.getStringResource("norratiaAgeMinutesShort"), durationM);
            } else if (durationS > 0) {
                timeString = String.format(MediaUtils.getStringResource("norratiaAgeSecondsShort"), durationS);
            } else {
                timeString = MediaUtils.getStringResource("norratiaJustNow");
            }
        }
        return timeString;
    }

    /**
     * Both thresholds are strict, and the quotient is shown with one decimal in the default
     * locale, so the decimal separator follows the device. Examples: 1000 stays "1000", 1500 gives
     * "1.5K", 1,000,000 gives "1000.0K" and 2,340,000 gives "2.3M". Zero and negative counts come
     * back as plain numbers.
     */
    @SuppressLint("DefaultLocale")
    public static String formatCount(long count) {
        String formatted = Long.toString(count);
        if (count > 1000000) {
            formatted = String.format("%.1fM", count / 1000000.0);
        } else if (count > 1000) {
            formatted = String.format("%.1fK", count / 1000.0);
        }
        return formatted;
    }
}
