/*
 * Answers calendar questions for a 1-based month: whether a year is a leap year, how many days a
 * month has, and which weekday its first day falls on. The last two results are also kept in
 * fields, so one instance holds the most recent answer.
 */
package com.duowan.groundhog.mctools.activity.signin;

import java.util.Calendar;

public class CalendarUtil {
	private int days = 0;
	private int firstWeekday = 0;

	/**
	 * 判断一年是否是闰年
	 */
	public  boolean isLeapYear(int year) {
		// A century year counts as a leap year only when it is also divisible by 400; the next
		// check covers the other years divisible by 4.
		if (year % 100 == 0 && year % 400 == 0) {
			return true;
		}

		if (year % 100 != 0 && year % 4 == 0) {

			return true;
		}
		return false;
	}

	/**
	 * 返回某月最大天数
	 */
	public int daysInMonth(boolean isLeepYear, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			if (isLeepYear) {
				days = 29;
			} else {
				days = 28;
			}
			break;
		default:
			break;
		}
		return days;
	}

	/**
	 * 返回某月第一天的星期
	 */
	public int firstWeekdayOf(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are 0-based, so month 1 becomes 0 here. DAY_OF_WEEK runs from 1 for
		// Sunday to 7 for Saturday, so the result is 0 for Sunday through 6 for Saturday.
		calendar.set(year, month-1, 1);
		firstWeekday = calendar.get(Calendar.DAY_OF_WEEK)-1;
		return firstWeekday;
	}
}
