/*
 * Parses date strings with a SimpleDateFormat in Locale.PRC, by default as "yyyy-MM-dd HH:mm", and
 * returns null when parsing fails. compareNow returns a negative, zero or positive value as the
 * date is before, equal to or after now.
 */
package com.dorlanor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	
	public static Date getDateFromString(String dateString) {
		return getDateFromString(dateString, "yyyy-MM-dd HH:mm");
	}
	
	public static Date getDateFromString(String dateString, String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.PRC);
		Date date = null;
		try {
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static int compareNow(Date date) {
		return date.compareTo(new Date());
	}
	
}
