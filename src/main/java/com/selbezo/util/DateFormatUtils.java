/*
 * Formats epoch-millisecond timestamps as Chinese or numeric date strings through shared
 * SimpleDateFormat constants, and builds relative labels such as "刚刚", "N分钟前" or "昨天".
 * formatRelativeDate, formatShortTime and formatDateLabel each find the start of today by
 * subtracting the elapsed part of the current day from now. Each then passes that midnight to
 * dayDifference, which maps the gap to a bucket from 0 to 4 that picks the label. All Calendar and
 * formatter work uses the device's default time zone and locale.
 */
package com.selbezo.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {
    /**
     * Shared static formatter instances. Each one is a single object reused by every caller.
     */
    public final static SimpleDateFormat dateCompact = new SimpleDateFormat(
            "yyyyMMdd");
    public final static SimpleDateFormat dateSlash = new SimpleDateFormat(
            "yyyy/MM/dd");
    public final static SimpleDateFormat dateTimeSlash = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");
    /**
     * Chinese characters in these patterns are literal text and are printed unchanged around the
     * numeric fields.
     */
    public final static SimpleDateFormat dateChinese = new SimpleDateFormat(
            "yyyy年MM月dd日");
    public final static SimpleDateFormat timeChinese = new SimpleDateFormat(
            "HH时mm分");
    public final static SimpleDateFormat timeShort = new SimpleDateFormat(
            "HH:mm");
    public final static SimpleDateFormat monthDayChinese = new SimpleDateFormat(
            "MM月dd日");
    public final static SimpleDateFormat shortMonthDayChinese = new SimpleDateFormat(
            "M月dd日");
    public final static SimpleDateFormat shortMonthDayTimeChinese = new SimpleDateFormat(
            "M月d日  HH:mm");
    public final static SimpleDateFormat monthDaySlash = new SimpleDateFormat(
            "MM/dd");
    public final static SimpleDateFormat dateTimeChineseFull = new SimpleDateFormat(
            "yyyy年MM月dd日 HH:mm:ss");
    public final static SimpleDateFormat dateTimeChineseShort = new SimpleDateFormat(
            "yyyy年M月d日 HH:mm");
    /**
     * The "明年" prefix is plain pattern text, so it is printed whatever year the formatted date
     * falls in.
     */
    public final static SimpleDateFormat nextYearDateTimeChinese = new SimpleDateFormat(
            "明年M月d日 HH:mm");
    public final static SimpleDateFormat dateTimeChinese = new SimpleDateFormat(
            "yyyy年MM月dd日 HH:mm");
    public final static SimpleDateFormat dateTimeDash = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    public final static SimpleDateFormat dateTimeCompact = new SimpleDateFormat(
            "yyyyMMddHHmm");
    public final static SimpleDateFormat yearMonthChinese = new SimpleDateFormat(
            "yyyy年MM月");
    public final static SimpleDateFormat yearMonthShortChinese = new SimpleDateFormat(
            "yyyy年M月");
    public final static SimpleDateFormat yearMonthDash = new SimpleDateFormat(
            "yyyy-MM");
    public final static SimpleDateFormat yearMonthCompact = new SimpleDateFormat(
            "yyyyMM");
    public final static SimpleDateFormat monthDayDash = new SimpleDateFormat(
            "MM-dd");
    /**
     * Uses only digits and dashes, with no spaces or colons between the fields.
     */
    public final static DateFormat dateTimeDashFile = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");

    /**
     * The year prefix, made of the year, "年" and a space, is added only when the timestamp's year
     * differs from the current one. The rest depends on the bucket from dayDifference: 0 gives
     * "刚刚", minutes or hours ago; 1 gives "昨天 "; and 2 to 4 give month and zero-padded day.
     * Passing true as the optional flag adds the hour and minute without padding, so 9:05
     * yesterday gives "昨天 9时5分".
     */
    public static String formatRelativeDate(long milis,
                                            boolean... ignoreRelativeDate) {
        StringBuffer strBuffer = new StringBuffer();

        Calendar calDate = Calendar.getInstance();
        calDate.setTimeInMillis(milis);

        Calendar calCurDate = Calendar.getInstance();
        calCurDate.setTimeInMillis(new Date().getTime());
        int curMin = calCurDate.get(Calendar.MINUTE);
        int curHour = calCurDate.get(Calendar.HOUR_OF_DAY);
        int curSec = calCurDate.get(Calendar.SECOND);
        int curMillis = calCurDate.get(Calendar.MILLISECOND);

        // At 14:30:15.250 this is 52,215,250 ms, and subtracting it from now gives 00:00:00.000
        // today.
        long remainTime = curHour * 60 * 60 * 1000L + curMin * 60 * 1000L
                + curSec * 1000L + curMillis;
        long midnightTime = calCurDate.getTimeInMillis() - remainTime;

        Calendar midCal = Calendar.getInstance();
        midCal.setTimeInMillis(midnightTime);
        int dateDif = dayDifference(milis, midnightTime);

        int year = calDate.get(Calendar.YEAR);
        if (year != calCurDate.get(Calendar.YEAR)) {
            strBuffer.append(year);
            strBuffer.append("年 ");
        }

        int month = calDate.get(Calendar.MONTH);
        int day = calDate.get(Calendar.DAY_OF_MONTH);
        int hour = calDate.get(Calendar.HOUR_OF_DAY);
        int min = calDate.get(Calendar.MINUTE);
        String dayStr;
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = day + "";
        }
        switch (dateDif) {
            case 0:
                // A future timestamp makes difMil negative, so it also falls into the first branch
                // and shows "刚刚". Minutes and hours are rounded down: 119 minutes ago gives
                // "1小时前".
                long difMil = calCurDate.getTimeInMillis() - milis;
                if (difMil < 60 * 1000) {
                    strBuffer.append("刚刚");
                } else if (difMil >= 60 * 1000 && difMil < 60 * 60 * 1000) {
                    strBuffer.append(difMil / (60 * 1000));
                    strBuffer.append("分钟前");
                } else if (difMil >= 60 * 60 * 1000
                        && difMil < 24 * 60 * 60 * 1000) {
                    strBuffer.append(difMil / (60 * 60 * 1000));
                    strBuffer.append("小时前");
                }
                break;
            case 1:
                if (null != ignoreRelativeDate && ignoreRelativeDate.length > 0
                        && ignoreRelativeDate[0]) {
                    strBuffer.append("昨天 ");
                    strBuffer.append(hour);
                    strBuffer.append("时");
                    strBuffer.append(min);
                    strBuffer.append("分");
                } else {
                    strBuffer.append("昨天 ");
                }
                break;
            case 2:
            case 3:
            case 4:
                if (null != ignoreRelativeDate && ignoreRelativeDate.length > 0
                        && ignoreRelativeDate[0]) {
                    strBuffer.append(month + 1);
                    strBuffer.append("月");
                    strBuffer.append(dayStr);
                    strBuffer.append("日");
                    strBuffer.append(" ");
                    strBuffer.append(hour);
                    strBuffer.append("时");
                    strBuffer.append(min);
                    strBuffer.append("分");
                } else {
                    strBuffer.append(month + 1);
                    strBuffer.append("月");
                    strBuffer.append(dayStr);
                    strBuffer.append("日");
                }
                break;
        }
        return strBuffer.toString();
    }

    /**
     * Shows "HH:mm" for a timestamp at or after today's midnight, including future times, and
     * "yyyy-MM-dd HH:mm" for anything earlier. Returns "" if formatting throws.
     */
    public static String formatShortTime(long timestamp) {
        try {
            Calendar calCurDate = Calendar.getInstance();
            calCurDate.setTimeInMillis(new Date().getTime());

            int curMin = calCurDate.get(Calendar.MINUTE);
            int curHour = calCurDate.get(Calendar.HOUR_OF_DAY);
            int curSec = calCurDate.get(Calendar.SECOND);
            int curMillis = calCurDate.get(Calendar.MILLISECOND);

            long remainTime = curHour * 60 * 60 * 1000L + curMin * 60 * 1000L
                    + curSec * 1000L + curMillis;
            long midnightTime = calCurDate.getTimeInMillis() - remainTime;
            int dateDif = dayDifference(timestamp, midnightTime);
            Date date = new Date(timestamp);
            String myDate = timeShort.format(date);
            if (dateDif != 0) {
                myDate = dateTimeDash.format(date);
            }
            return myDate;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Labels today as "今天", yesterday as "昨天 " and the day before as "前天 ". Older dates get month
     * and two-digit day, so the 5th of March gives "3月05日". Any bucket outside 0 to 4 would yield
     * "".
     */
    public static String formatDateLabel(long milis) {
        StringBuffer strBuffer = new StringBuffer();

        Calendar calDate = Calendar.getInstance();
        calDate.setTimeInMillis(milis);

        Calendar calCurDate = Calendar.getInstance();
        calCurDate.setTimeInMillis(new Date().getTime());
        int curMin = calCurDate.get(Calendar.MINUTE);
        int curHour = calCurDate.get(Calendar.HOUR_OF_DAY);
        int curSec = calCurDate.get(Calendar.SECOND);
        int curMillis = calCurDate.get(Calendar.MILLISECOND);

        long remainTime = curHour * 60 * 60 * 1000L + curMin * 60 * 1000L
                + curSec * 1000L + curMillis;
        long midnightTime = calCurDate.getTimeInMillis() - remainTime;

        Calendar midCal = Calendar.getInstance();
        midCal.setTimeInMillis(midnightTime);
        int dateDif = dayDifference(milis, midnightTime);


        int day = calDate.get(Calendar.DAY_OF_MONTH);
        int month = calDate.get(Calendar.MONTH);
        int dayOfWeek = calDate.get(Calendar.DAY_OF_WEEK);
        int hour = calDate.get(Calendar.HOUR_OF_DAY);
        int min = calDate.get(Calendar.MINUTE);
        String dayStr, minStr;
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = day + "";
        }
        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = min + "";
        }
        switch (dateDif) {
            case 0:
                strBuffer.append("今天");
                break;
            case 1:
                strBuffer.append("昨天 ");
                break;
            case 2:
                strBuffer.append("前天 ");
                break;
            case 3:
            case 4:
                strBuffer.append(month + 1);
                strBuffer.append("月");
                strBuffer.append(dayStr);
                strBuffer.append("日");
                break;
        }
        return strBuffer.toString();
    }

    /**
     * True when both timestamps fall on the same calendar year, month and day in the default time
     * zone, whatever their times of day.
     */
    public static boolean isSameDay(long date, long compareDate) {
        Date myCurDate = new Date();
        myCurDate.setTime(date);

        Date myPostDate = new Date();
        myPostDate.setTime(compareDate);

        Calendar callPostDate = Calendar.getInstance();
        Calendar callCurDate = Calendar.getInstance();

        callCurDate.setTime(myCurDate);
        callPostDate.setTime(myPostDate);

        return callCurDate.get(Calendar.YEAR) == callPostDate
                .get(Calendar.YEAR)
                && callCurDate.get(Calendar.MONTH) == callPostDate
                .get(Calendar.MONTH)
                && callCurDate.get(Calendar.DAY_OF_MONTH) == callPostDate
                .get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm" and returns "" if formatting throws.
     */
    public static String formatDateTime(long timestamp) {
        try {
            Date date = new Date(timestamp);
            return dateTimeDash.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null format throws inside the try, so the result is "" rather than an exception.
     */
    public static String formatWith(long time, SimpleDateFormat format) {
        try {
            Date date = new Date(time);
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Calendar.add clamps the day: day 31 of a month becomes day 30 when the previous month has 30
     * days. The time of day is kept.
     */
    public static long getPreviousMonthMillis(long milis) {
        Calendar calPreMonth = Calendar.getInstance();
        calPreMonth.setTime(new Date(milis));
        calPreMonth.add(Calendar.MONTH, -1);
        return calPreMonth.getTime().getTime();
    }

    /**
     * Parses "yyyy-MM-dd" to local midnight of that day, returning defaultDate when the text
     * cannot be parsed. Only ParseException is caught.
     */
    public static long parseDateMillis(String userBirthday, long defaultDate) {
        SimpleDateFormat staticDateTemplate = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = staticDateTemplate.parse(userBirthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return date.getTime();
        } else {
            return defaultDate;
        }
    }

    /**
     * Returns 1 to 31 for the timestamp's day in the default time zone.
     */
    public static int getDayOfMonth(long milis){
        Calendar calDate = Calendar.getInstance();
        calDate.setTimeInMillis(milis);
        return calDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @param date     时间格式
     * @param millisec 待格式化的时间 Unix时间戳
     * @return 格式化后的时间
     */
    public static String formatMillis(String date, Long millisec) {
        // Builds a new formatter from the pattern on every call. A null millisec throws
        // NullPointerException when it is unboxed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(date);
        Date d = new Date(millisec);
        return simpleDateFormat.format(d);
    }


    /**
     * Buckets the gap laterMillis - earlyiMillis: 0 when it is zero or negative, 1 up to 24 h, 2
     * over 24 h up to 48 h, 3 over 48 h up to 6 days, and 4 beyond 6 days. For example, 30 h gives
     * 2, exactly 6 days gives 3 and 7 days gives 4. The largest constant, 518,400,000 ms, fits in
     * an int.
     */
    public static int dayDifference(long earlyiMillis, long laterMillis) {
        long dif = laterMillis - earlyiMillis;
        if (dif <= 0) {
            return 0;
        } else if (dif > 0 && dif <= 24 * 60 * 60 * 1000) {
            return 1;
        } else if (dif > 24 * 60 * 60 * 1000 && dif <= 2 * 24 * 60 * 60 * 1000) {
            return 2;
        } else if (dif > 6 * 24 * 60 * 60 * 1000) {
            return 4;
        } else {
            return 3;
        }
    }

    /**
     * Same "yyyy-MM-dd" pattern that parseDateMillis builds locally for each call.
     */
    public final static SimpleDateFormat DATE_PATTERN = new SimpleDateFormat("yyyy-MM-dd");
}
