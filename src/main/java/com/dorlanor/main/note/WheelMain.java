/*
 * Builds a year/month/day picker, with optional hour and minute, from five WheelView widgets in
 * the activity's layout, and reads the chosen value back as a string or a Calendar.
 * initDateTimePicker assigns the wheel fields, so it must run before getTime or getCalendar. The
 * day wheel's range is set from month lengths and leap-year rules at setup. Listeners rebuild it
 * whenever the year or month wheel changes, each reading the other wheel's current item.
 * START_YEAR is static, so it is shared by every instance, and each initDateTimePicker call
 * overwrites it.
 */
package com.dorlanor.main.note;

import android.app.Activity;
import android.view.View;

import com.dorlanor.main.R;
import com.dorlanor.main.view.wheel.NumericWheelAdapter;
import com.dorlanor.main.view.wheel.OnWheelChangedListener;
import com.dorlanor.main.view.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelMain {

	/**
	 * Activity whose layout must contain the five wheel views looked up in initDateTimePicker.
	 */
	private Activity activity;
	/**
	 * These stay null until initDateTimePicker assigns them, and getTime and getCalendar read
	 * their current items.
	 */
	public WheelView mYearWheel, mMonthWheel, mDayWheel, mHourWheel, mMinWheel;
	/**
	 * Decides whether the hour and minute wheels are shown and whether getTime and getCalendar
	 * include them.
	 */
	private boolean hasSelectTime = false;
	/**
	 * Copied into every wheel's TEXT_SIZE only at the end of initDateTimePicker, so it has to be
	 * set before that call to take effect.
	 */
	public int textSize = 0;
	/**
	 * The year wheel lists START_YEAR through END_YEAR, and an item index plus START_YEAR gives
	 * the year.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	
	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	/**
	 * Lasts only until the next initDateTimePicker, which replaces START_YEAR with its year
	 * argument.
	 */
	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	public WheelMain(Activity activity) {
		this.activity = activity;
		hasSelectTime = false;
	}

	public WheelMain(Activity activity, boolean hasSelectTime) {
		this.activity = activity;
		this.hasSelectTime = hasSelectTime;
	}

	/**
	 * Date-only entry; hour and minute default to 0.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		this.initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * month is zero-based (0 is January) and day is one-based. Example: (2024, 1, 15) gives month
	 * 2, which is in neither list, so February; 2024 is a leap year, so the day wheel gets 1..29
	 * with item 14 selected.
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {

		// Because the given year becomes the first one, the year wheel opens at index 0 and
		// earlier years cannot be picked.
		START_YEAR = year;			
		// Month numbers are kept as strings to match String.valueOf(month + 1); a month in neither
		// list is February.
		final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		mYearWheel = (WheelView) activity.findViewById(R.id.note_edit_year_wheel);
		mYearWheel.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		mYearWheel.setCyclic(true);
		mYearWheel.setLabel("年");
		// This is always 0, because START_YEAR was just set to year.
		mYearWheel.setCurrentItem(year - START_YEAR);

		mMonthWheel = (WheelView) activity.findViewById(R.id.note_edit_month_wheel);
		mMonthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		mMonthWheel.setCyclic(true);
		mMonthWheel.setLabel("月");
		mMonthWheel.setCurrentItem(month);

		mDayWheel = (WheelView) activity.findViewById(R.id.note_edit_day_wheel);
		// Day counts come from the month lists; February gets 29 when the year is divisible by 4
		// but not by 100, or by 400, so 2000 gets 29 and 1900 gets 28.
		mDayWheel.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			mDayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			mDayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				mDayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			else
				mDayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
		mDayWheel.setLabel("日");
		// day - 1 turns the one-based day into the wheel's zero-based item.
		mDayWheel.setCurrentItem(day - 1);

		mHourWheel = (WheelView) activity.findViewById(R.id.note_edit_hour_wheel);
		mMinWheel = (WheelView) activity.findViewById(R.id.note_edit_min_wheel);

		// Both time wheels are looked up either way so they can be hidden when unused; hidden
		// wheels get no adapter.
		if (hasSelectTime) {
			mHourWheel.setVisibility(View.VISIBLE);
			mMinWheel.setVisibility(View.VISIBLE);

			mHourWheel.setAdapter(new NumericWheelAdapter(0, 23));
			mHourWheel.setCyclic(true);
			mHourWheel.setLabel("时");
			mHourWheel.setCurrentItem(h);

			mMinWheel.setAdapter(new NumericWheelAdapter(0, 59));
			mMinWheel.setCyclic(true);
			mMinWheel.setLabel("分");
			mMinWheel.setCurrentItem(m);

		} else {
			mHourWheel.setVisibility(View.GONE);
			mMinWheel.setVisibility(View.GONE);
		}

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			// Changing the year only matters for February, 28 or 29 days. The adapter is still
			// replaced for every month; WheelView.setAdapter moves a day past the month's end to
			// its last day.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the year item index, so adding START_YEAR gives the year; the month
				// comes from the month wheel's current item.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(mMonthWheel.getCurrentItem() + 1))) {
					mDayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(mMonthWheel.getCurrentItem() + 1))) {
					mDayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						mDayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						mDayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month item 0..11 becomes 1..12 to match the string lists, and February's length
				// uses the year wheel's current year.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					mDayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					mDayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((mYearWheel.getCurrentItem() + START_YEAR) % 4 == 0 && (mYearWheel.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (mYearWheel.getCurrentItem() + START_YEAR) % 400 == 0)
						mDayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						mDayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}

			}
		};

		// From here on, any year or month change rebuilds the day adapter.
		mYearWheel.addChangingListener(wheelListener_year);
		mMonthWheel.addChangingListener(wheelListener_month);

		// 指定选择器字体的大小
		mDayWheel.TEXT_SIZE = textSize;
		mMonthWheel.TEXT_SIZE = textSize;
		mYearWheel.TEXT_SIZE = textSize;
		mHourWheel.TEXT_SIZE = textSize;
		mMinWheel.TEXT_SIZE = textSize;

	}

	/**
	 * Builds "year-month-day", plus " hour:minute" when time is selected, without zero padding.
	 * With START_YEAR 1990 and items year 34, month 1, day 4, hour 9, minute 5, the result is
	 * "2024-2-5 9:5".
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		if (!hasSelectTime)
			sb.append(
					(mYearWheel.getCurrentItem() + START_YEAR))
					.append("-").append((mMonthWheel.getCurrentItem() + 1))
					.append("-").append((mDayWheel.getCurrentItem() + 1));
		else
			sb.append(
					(mYearWheel.getCurrentItem() + START_YEAR))
					.append("-").append((mMonthWheel.getCurrentItem() + 1))
					.append("-").append((mDayWheel.getCurrentItem() + 1))
					.append(" ").append(mHourWheel.getCurrentItem() + ":")
					.append(mMinWheel.getCurrentItem());
		return sb.toString();
	}
	
	/**
	 * The month item is passed as it is because Calendar months are also zero-based. Seconds are
	 * set to 0, and without time the hour and minute are 0 as well.
	 */
	public Calendar getCalendar() {
		Calendar calendar=Calendar.getInstance();
		if(!hasSelectTime)
			calendar.set(mYearWheel.getCurrentItem()+ START_YEAR, 
					mMonthWheel.getCurrentItem(), mDayWheel.getCurrentItem()+ 1, 0, 0,0);
		else
			calendar.set(
					mYearWheel.getCurrentItem() + START_YEAR, mMonthWheel.getCurrentItem(), 
					mDayWheel.getCurrentItem()+ 1, mHourWheel.getCurrentItem(), mMinWheel.getCurrentItem(),0);
		return calendar;
	}

}
