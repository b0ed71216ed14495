/*
 * Formats dates as ISO 8601 days, RFC 1123 GMT timestamps or GMT clock times, and parses H:M:S
 * strings to seconds. Each shared SimpleDateFormat is locked while in use, because that class
 * keeps mutable state and is not thread-safe.
 */
package com.dortenia.mediacenter.core.util;

import com.dortenia.mediacenter.common.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Class DateUtils.
 */
public class DateUtils {

    /** The format dateFormatISO8601YYYYMMDD.
     * yyyy-MM-dd
     */
    private static DateFormat dateFormatISO8601YYYYMMDD = new SimpleDateFormat(
            "yyyy-MM-dd");

    /** The format dateFormatRFC1123, in GMT. */
    private static DateFormat dateFormatRFC1123 = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    static {
        // RFC 1123 timestamps are in GMT; the US locale keeps day and month names in English.
        dateFormatRFC1123.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static DateFormat dateFormatHHMMSS = null;

    static {
        dateFormatHHMMSS = new SimpleDateFormat("HH:mm:ss", Locale.US);
        dateFormatHHMMSS.setTimeZone(TimeZone.getTimeZone("GMT"));
    }


    /**
     * Format ISO 8601 yyyy-MM-dd.
     * 
     * @param date
     *            the date
     * @return the string
     */
    public static String formatISO8601YYYYMMDD(Date date) {
        synchronized (dateFormatISO8601YYYYMMDD) {
            return dateFormatISO8601YYYYMMDD.format(date);
        }
    }

    /**
     * Format rfc1123.
     *
     * @param date the date
     * @return the string
     */
    public static String formatRFC1123(Date date) {
        synchronized (dateFormatRFC1123) {
            return dateFormatRFC1123.format(date);
        }
    }

    public static String timeToHHMMSS(long time){
        synchronized (dateFormatHHMMSS) {
            // The long is taken as milliseconds and formatted as a GMT time of day, so 3723000
            // gives 01:02:03 and a 25-hour value wraps to 01:00:00.
            return dateFormatHHMMSS.format(new Date(time));
        }
    }
    
    /**
     * m3u播放列表中的播放时间转成秒
     * @param time
     * @return
     */
    public static Integer timeToSeconds(String time){
    	if( !StringUtils.hasLength(time)){
    		return null;
    	}
    	// Drops any fractional part and needs exactly three fields, so 01:02:03.500 gives 3723,
    	// while 2:03 or empty input gives null.
    	time = (time.indexOf(".")>-1)?time.substring(0, time.indexOf(".")):time;
    	String[] temp = time.split(":");
    	if( temp.length != 3)return null;
    	try{
    		return Integer.parseInt(temp[0])*3600
    				+Integer.parseInt(temp[1])*60
    				+Integer.parseInt(temp[2]);
    	}catch (NumberFormatException e) {
    		return null;
		}
    }

}
