/*
 * Converts between epoch milliseconds and yyyy-MM-dd HH:mm:ss text in the JVM default time zone,
 * creating a new SimpleDateFormat on each call.
 */
package com.calrovik.commons.utils;

import java.text.SimpleDateFormat;

/**
 * 时间工具, 时间字符串格式为yyyy-MM-dd HH:mm:ss
 */
public class KTimeTools {

	private static final String Pattern = "yyyy-MM-dd HH:mm:ss";

	public static long getTimeLong() {
		return System.currentTimeMillis();
	}

	public static String Long2String(long time) {
		return new SimpleDateFormat(Pattern).format(new java.util.Date(time));
	}

	public static long String2Long(String time) throws Exception {
		return String2Long(time, Pattern);
	}

	public static long String2Long(String time, String pattern) throws Exception {
		return new SimpleDateFormat(pattern).parse(time).getTime();
	}

	/**
	 * 显示用: 去掉秒, 得到yyyy-MM-dd HH:mm
	 */
	public static String parseTime(String time) {
		// Null, or text shorter than 16 characters, is returned as is; longer text is cut after
		// the minutes field.
		if (time == null || time.length() < 16) {
			return time;
		}
		return time.substring(0, 16);
	}
}
