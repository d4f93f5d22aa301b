/*
 * Converts between the server's date-time strings and Date values and builds the display texts
 * used in the app: fixed patterns, relative times for posts, and today, yesterday and this-year
 * forms for chat. Most helpers parse with SERVER_PATTERN first and return the input unchanged when
 * it does not parse. Year and day comparisons format both dates and compare the resulting strings.
 */
package com.lanravio.rose.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的解析与显示. 服务端时间的格式为"yyyy-MM-dd HH:mm:ss"
 */
public class DateUtil {
	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 按pattern解析, 为空或格式不符时返回null
	 */
	public static Date parse(String dateStr, String pattern) {
		if (dateStr == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat is built for each call because the class is not thread-safe.
			// DateFormat.parse only needs a matching prefix, so any text after the pattern is
			// ignored.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 日期选择的结果, 如"1990-05-01"
	 */
	public static String formart(Calendar calendar) {
		return format(calendar.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 当前时间按pattern格式化
	 */
	public static String formartCurrentDate(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * 服务端时间只显示到日, 如"2015-06-01"; 无法解析时原样返回
	 */
	public static String getTimeEndWithDayFormat(String time) {
		// A date-only input such as "2015-06-01" does not fit SERVER_PATTERN and is returned
		// unchanged.
		return reformat(time, "yyyy-MM-dd");
	}

	/**
	 * 评价时间, 如"2015-06-01 12:30"
	 */
	public static String getPostTimeFormat(String time) {
		return reformat(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 交易记录时间, 如"06-01 12:30"; 不是今年时带年份
	 */
	public static String getDealDetailTime(String time) {
		Date date = parse(time, SERVER_PATTERN);
		if (date == null) {
			return time;
		}
		return format(date, isSameYear(date, new Date()) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
	}

	private static String reformat(String time, String pattern) {
		Date date = parse(time, SERVER_PATTERN);
		return date == null ? time : format(date, pattern);
	}

	/**
	 * 帖子、回复的时间: 刚刚、N分钟前、N小时前、N天前(一周内), 更早为日期
	 */
	public static String getDiffDiscPost(String time, Context context) {
		Date date = parse(time, SERVER_PATTERN);
		if (date == null) {
			return time;
		}
		// A time in the future gives a negative diff and is shown as 刚刚.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Integer division floors the value: a diff of 150000 ms gives 2分钟前.
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 聊天中的时间: 今天"12:30", 昨天"昨天 12:30", 今年"06-01 12:30", 更早"2014-06-01 12:30"; date为null时为""
	 */
	public static String parseTimeForCurrentChat(Date date) {
		if (date == null) {
			return "";
		}
		Date now = new Date();
		if (isSameDay(date, now)) {
			return format(date, "HH:mm");
		} else if (isSameDay(date, new Date(now.getTime() - DAY))) {
			return "昨天 " + format(date, "HH:mm");
		} else if (isSameYear(date, now)) {
			return format(date, "MM-dd HH:mm");
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 会话列表中的时间: 今天"12:30", 昨天"昨天", 今年"06-01", 更早"2014-06-01"
	 */
	public static String parseTimeForRecentList(Date date) {
		Date now = new Date();
		if (isSameDay(date, now)) {
			return format(date, "HH:mm");
		} else if (isSameDay(date, new Date(now.getTime() - DAY))) {
			return "昨天";
		} else if (isSameYear(date, now)) {
			return format(date, "MM-dd");
		}
		return format(date, "yyyy-MM-dd");
	}

	private static boolean isSameDay(Date a, Date b) {
		// Both dates are formatted in the default time zone, so the comparison is by local
		// calendar day.
		return format(a, "yyyyMMdd").equals(format(b, "yyyyMMdd"));
	}

	private static boolean isSameYear(Date a, Date b) {
		return format(a, "yyyy").equals(format(b, "yyyy"));
	}
}
