/*
 * Converts between epoch milliseconds and "HH:mm" times of day for display, and checks whether the
 * current time falls within a supplier's daily hours. Formatting uses a new SimpleDateFormat with
 * the China locale and the default time zone on each call. Times of day are parsed by getMinutes,
 * which returns -1 for anything it cannot read, and each caller then treats the time as unknown.
 */
package com.dorlanor.util;

import com.dream.api.entity.UserSuppliers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：首页消息的提醒时间、历史和订单的日期、商家营业时间。
 */
public class TimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * 提醒时间的显示文本：一小时以内显示“N分钟后/前”，否则显示“HH:mm”。
	 */
	public static String getRemindString(long millis) {
		if (millis <= 0) {
			return "";
		}
		// Within a minute either way gives "现在". Because division truncates, 90 seconds ahead
		// gives "1分钟后". A gap of an hour or more falls through to HH:mm.
		long diff = millis - System.currentTimeMillis();
		if (Math.abs(diff) < MINUTE) {
			return "现在";
		} else if (diff > 0 && diff < HOUR) {
			return diff / MINUTE + "分钟后";
		} else if (diff < 0 && -diff < HOUR) {
			return -diff / MINUTE + "分钟前";
		}
		return format("HH:mm", millis);
	}

	/**
	 * 把“HH:mm”换算成今天该时刻的毫秒数，无法解析时返回0。
	 */
	public static long getRemindMillis(String remindTime) {
		int minutes = getMinutes(remindTime);
		if (minutes < 0) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		// This uses today's date; for example "07:30" gives 450 minutes, which is set as 7 h 30
		// min with seconds and milliseconds cleared.
		calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
		calendar.set(Calendar.MINUTE, minutes % 60);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static String getDate(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	public static String getTime(Date date) {
		return date == null ? "" : format("yyyy-MM-dd HH:mm", date.getTime());
	}

	/**
	 * 当前时间是否在商家营业时间内（含结束的那一分钟）；结束早于开始表示营业到次日。
	 * 不知道营业时间时视为营业。
	 */
	public static boolean isOpen(UserSuppliers suppliers) {
		if (suppliers == null) {
			return true;
		}
		int start = getMinutes(suppliers.getStartTime());
		int end = getMinutes(suppliers.getEndTime());
		if (start < 0 || end < 0) {
			return true;
		}
		Calendar now = Calendar.getInstance();
		int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (start <= end) {
			// A same-day range includes both ends, so 09:00–21:00 is open through 21:00 and closed
			// at 21:01. Equal start and end are open only during that one minute.
			return current >= start && current <= end;
		}
		// An overnight range such as 22:00–02:00 is open at 23:00 or 01:00 and closed at 12:00.
		return current >= start || current <= end;
	}

	/** “HH:mm”换算成当天的分钟数，无法解析时返回-1 */
	private static int getMinutes(String time) {
		if (time == null) {
			return -1;
		}
		// "8" parses as 08:00 and "8:5" as 08:05; parts after the second are ignored, and
		// non-numeric parts end up as -1 through the catch.
		String[] parts = time.trim().split(":");
		try {
			int hour = Integer.parseInt(parts[0]);
			int minute = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
				return -1;
			}
			return hour * 60 + minute;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.PRC).format(new Date(millis));
	}
}
