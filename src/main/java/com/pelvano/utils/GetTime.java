/*
 * Formats and interprets time strings for display, turning timestamps in a yyyy-MM-dd HH:mm:ss
 * layout into relative labels (minutes or hours ago, yesterday, the day before) and extracting
 * year, month and day parts. getTimeToToday hands anything a day or more old to changeTime, which
 * uses addDay to build the two previous dates it compares against. isBetween checks whether the
 * current moment lies inside a window. The only shared state is the static formatter, which
 * getDate and getTimeAsFormat replace on every call.
 */
package com.pelvano.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class GetTime {
	/**
	 * Reassigned by getDate and getTimeAsFormat right before each use; no other method reads it.
	 */
	private static SimpleDateFormat formatBuilder;

	public static String getDate(String format) {
		formatBuilder = new SimpleDateFormat(format);
		return formatBuilder.format(new Date());
	}

	public static String getDate() {
		return getDate("MM/dd HH:mm");
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String changeTime(String strDate) {
		String s;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		String today = sdf.format(now);
		// Dates are compared as text, so the input must begin with a yyyy-MM-dd prefix; characters
		// 11 to 16 are then its HH:mm part, and inputs shorter than 16 characters throw
		// StringIndexOutOfBoundsException.
		if(strDate.startsWith(today)) {
			s = strDate.substring(11, 16);
		} else {
			String yesterday = sdf.format(addDay(now, -1));
			if(strDate.startsWith(yesterday)) {
				s = "昨天 " + strDate.substring(11, 16);
			} else {
				String dayBeforeYesterday = sdf.format(addDay(now, -2));
				if(strDate.startsWith(dayBeforeYesterday)) {					
					s = "前天  " + strDate.substring(11, 16);
				} else {
					// Older than the day before yesterday: the year is dropped and MM-dd HH:mm is
					// kept.
					s = strDate.substring(5, 16);
				}
			}
		}
		
		return s;
	}
	
	public static String getTimeToToday(String strDate) {
		String s = "";
		long nd = 1000 * 24 * 60 * 60;
		long nh = 1000 * 60 * 60;
		long nm = 1000 * 60;
		long diff, day, hour, min;
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date end = new Date();
			Date begin = dfs.parse(strDate);
			diff = end.getTime() - begin.getTime();
			// Whole days first, then leftover hours and minutes; e.g. 90 minutes ago gives diff
			// 5,400,000 ms, day 0, hour 1, min 30, so the label is "1小时前". A future time gives
			// zero or negative parts and falls to the last branch.
			day = diff / nd;
			hour = diff / nh - day * 24;
			min = diff / nm - day * 24 * 60 - hour * 60;
			if(day > 0) {
				s = changeTime(strDate);
			} else if (hour > 0) {
				s = hour + "小时前";
			} else if (min > 0) {
				s = min + "分钟前";
			} else {
				s = "1分钟前";
			}
		} catch (ParseException e) {

		}
		// An unparsable input returns the empty string.
		return s;
	}
	
	public static boolean isBetween(String startTime, String endTime) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date start = dfs.parse(startTime);
			Date end = dfs.parse(endTime);
			Date now = new Date();
			// Both bounds are exclusive; a parse failure or a null argument returns false.
			return now.getTime() - start.getTime() > 0 && end.getTime() - now.getTime() > 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static Date addDay(Date date, int num) {
        Calendar startDT = new GregorianCalendar();
        startDT.setTime(date);
        // Calendar.add carries across month and year ends, so a negative num steps back correctly
        // over those boundaries.
        startDT.add(Calendar.DAY_OF_MONTH, num);
        return startDT.getTime();
    }
	public static String getAge(String birthday) {
		Calendar calendar = Calendar.getInstance();
		// Only the first four characters are read as the year; e.g. a birth year ten years before
		// the current one gives "11". Non-digits throw NumberFormatException.
		int birthYear = Integer.parseInt(birthday.substring(0, 4));
		int thisYear = calendar.get(Calendar.YEAR);
		int age = thisYear - birthYear + 1;// 出生当年算一岁
		return age + "";
	}
	/**
	 * 获取日期
	 */
	public static String getDateAtTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		String r = null;
		try {
			// parse reads only the leading yyyy-MM-dd, so a trailing time part is ignored; on
			// failure the stack trace is printed and null is returned.
			d = sdf.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			r = calendar.get(Calendar.DATE)+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 获取月份
	 */
	public static String getMonthAtTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d=null;
		String r=null;
		try {
			d = sdf.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			// Calendar.MONTH is zero-based, hence the +1.
			r = (calendar.get(Calendar.MONTH)+1)+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 获取年份
	 */
	public static String getYearAtTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d=null;
		String r=null;
		try {
			d = sdf.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			r = calendar.get(Calendar.YEAR)+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return r;
	}
	
    /**
     * 转换为指定形式的时间
     */
    public static String getTimeAsFormat(String strTime, String format) {
        formatBuilder = new SimpleDateFormat(format);
        // Relies on the deprecated Date(String) parser, which throws IllegalArgumentException for
        // text it cannot read.
        return formatBuilder.format(new Date(strTime));
    }
}
