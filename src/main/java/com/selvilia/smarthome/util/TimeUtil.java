/*
 * Formats a duration in milliseconds and drops any part below a second.
 */
package com.selvilia.smarthome.util;

import java.util.Locale;

/**
 * 时长显示。
 */
public class TimeUtil {

	/** 不到一小时为 mm:ss，否则 HH:mm:ss */
	public static String format(long ms) {
		// Example: 3,725,000 ms is 3725 s, giving "01:02:05"; 59,999 ms gives "00:59".
		long seconds = ms / 1000;
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		if (hours == 0) {
			return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
	}
}
