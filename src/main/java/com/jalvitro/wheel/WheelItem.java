/*
 * Holds one wheel entry and builds its display label. The two-argument constructor makes an hour
 * or minute entry, the four-argument one a date entry. Labels read string resources through the
 * application context. Date and month text changes order depending on whether the app language
 * starts with "zh".
 */
package com.jalvitro.wheel;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalvitro.R;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.utils.AndroidUtils;

public class WheelItem {

	public String label;
	public int hour;// 小时
	public int minute; // 分钟
	public int year;// 年
	public int month; // 月
	public int day; // 日
	public int weekday; // 星期
	public Context context =BaseApplication.applicationContext;

	/**
	 * The flag picks hour (true) or minute (false), and the argument wraps modulo 24 or 60; e.g.
	 * 25 becomes hour 01 and 70 becomes minute 10.
	 */
	public WheelItem(int hour, boolean b) {
		if (b) {
			if (hour >= 24) {
				this.hour = hour % 24;
			} else {
				this.hour = hour;
			}
			this.label = String.format("%02d", this.hour)
					+ context.getResources().getString(R.string.hour1);
		} else {
			if (hour >= 60) {
				this.minute = hour % 60;
			} else {
				this.minute = hour;
			}
			this.label = String.format("%02d", this.minute)
					+ context.getResources().getString(R.string.minute);
		}
	}

	public WheelItem(int year, int month, int day, int dayOfWeek) {
		this.year = year;
		this.month = month;
		this.day = day;
		// Folds the input into 1..7 with Sunday as 1 and Saturday as 7; a 0 also maps to 7.
		this.weekday = dayOfWeek%7==0?7:dayOfWeek%7;
		this.label = formatLabel(this.month, this.day, dayOfWeek);
	}

	private String formatLabel(int month, int day, int dayOfWeek) {
		if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")){
			return String.format("%02d", month) + "月"
					+ String.format("%02d", this.day) + "日 "+getWeekdayName
					(context,weekday);
		}else{
			// Non-Chinese labels put the weekday name first, then the two-digit day and the month
			// abbreviation.
			return getWeekdayName
					(context,weekday)+String.format("%02d",
					this.day)+" "+getMonthName(month);
		}
	}

	public static String getWeekdayName(Context context, int weekday) {
		switch (weekday) {
			case 2:
				return context.getResources().getString(R.string.mon);
			case 3:
				return context.getResources().getString(R.string.tue);
			case 4:
				return context.getResources().getString(R.string.wed);
			case 5:
				return context.getResources().getString(R.string.thu);
			case 6:
				return context.getResources().getString(R.string.fri);
			case 7:
				return context.getResources().getString(R.string.sta);
			case 1:
				return context.getResources().getString(R.string.sun);
		}
		// Values outside 1..7 give null.
		return null;
	}

	@SuppressLint("DefaultLocale")
	public static String getMonthName(int
			monthOfYear) {
		if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")){
				// In Chinese the month stays numeric, as two digits.
				return String.format("%02d", monthOfYear);
		}else{
			switch (monthOfYear) {

				case 1:
					return "Jan";
				case 2:
					return "Feb";
				case 3:
					return "Mar";
				case 4:
					return "Apr";
				case 5:
					return "May";
				case 6:
					return "June";
				case 7:
					return "July";
				case 8:
					return "Aug";
				case 9:
					return "Sept";
				case 10:
					return "Oct";
				case 11:
					return "Nov";
				case 12:
					return "Dec";
			}
		}
		// In the non-Chinese branch, months outside 1..12 give an empty string.
		return "";
	}

}
