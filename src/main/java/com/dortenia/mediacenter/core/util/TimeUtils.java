package com.dortenia.mediacenter.core.util;

/**
 * Conversions between milliseconds and the UPnP "H+:MM:SS" time form.
 */
public class TimeUtils {

	/**
	 * Milliseconds to "HH:MM:SS", e.g. 3725000 gives "01:02:05"; hours go on past 23 and a
	 * negative time gives "00:00:00".
	 */
	public static String convertToRealTime(int ms) {
		int totalSeconds = Math.max(ms, 0) / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;
		return String.format(java.util.Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * "H+:MM:SS" with optional fraction ("0:01:02.500") to milliseconds, e.g. "01:02:05" gives
	 * 3725000; text that is not such a time gives 0.
	 */
	public static int convertRealTimeToInt(String realTime) {
		if (realTime == null) {
			return 0;
		}
		String[] parts = realTime.trim().split(":");
		if (parts.length != 3) {
			return 0;
		}
		try {
			int hours = Integer.parseInt(parts[0]);
			int minutes = Integer.parseInt(parts[1]);
			double seconds = Double.parseDouble(parts[2]);
			return (int) Math.round(((hours * 60 + minutes) * 60 + seconds) * 1000);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
