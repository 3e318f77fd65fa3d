/*
 * Formats the current time as 14 digits and keeps the Calendar, month, day, hour, minute and
 * second from the latest call. Each getter returns null until sysTime14bit has run once.
 */
package com.neusoft.ssmm.main.longShortMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The time of the last sysTime14bit() call, whole and in parts.
 */
public class SysTimeBean {

	private Calendar c;

	private String month;

	private String day;

	private String hour;

	private String min;

	private String sec;

	/**
	 * 当前时间，格式 yyyyMMddHHmmss
	 */
	public String sysTime14bit() {
		c = Calendar.getInstance();
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime());
		// The offsets follow yyyyMMddHHmmss: digits 0-3 are the year, 4-5 the month, and so on
		// through 12-13 for the second.
		month = time.substring(4, 6);
		day = time.substring(6, 8);
		hour = time.substring(8, 10);
		min = time.substring(10, 12);
		sec = time.substring(12, 14);
		return time;
	}

	public Calendar getC() {
		return c;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getHour() {
		return hour;
	}

	public String getMin() {
		return min;
	}

	public String getSec() {
		return sec;
	}
}
