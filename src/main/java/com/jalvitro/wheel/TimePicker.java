/*
 * Builds an hour wheel and a minute wheel that offer times from now plus an offset to the end of
 * the day, with minutes in ten-minute steps. A change on either wheel sends the chosen hour and
 * minute to the listener. init(context, true) rebuilds both wheels; init(context, false) keeps the
 * hour wheel and rebuilds only the minutes, so the first call must pass true.
 */
package com.jalvitro.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class TimePicker extends LinearLayout {
	private OnTimeChangeListener changeListener;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private ArrayList<WheelItem> hourItems;
	private ArrayList<WheelItem> minuteItems;

	private Calendar calendar = Calendar.getInstance();

	/**
	 * 2,400,000 ms added to the current time before the first hour and minute are read.
	 */
	private long timeOffset = 160 * 15 * 1000L;

	public TimePicker(Context context) {
		super(context);
	}

	private OnWheelChangedListener hourScrollListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			handleWheelChange(TimePicker.this);
		}
	};
	private OnWheelChangedListener minuteScrollListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			handleWheelChange(TimePicker.this);
		}
	};

	private static void handleWheelChange(TimePicker baseTimePicker) {
		baseTimePicker.dispatchTimeChanged();
	}

	private void dispatchTimeChanged() {
		if (changeListener != null) {
			changeListener.onTimeChanged(getHourOfDay(), getMinute());
		}
	}

	public void init(Context context, boolean updateHour) {
		// 根据当前时间初始化时间
		calendar.setTimeInMillis(System.currentTimeMillis() + timeOffset);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		// E.g. at 14:37, the offset gives 15:17: 9 hours (15 to 23) and 6 - 1 = 5 minute slots (10
		// to 50).
		int hourCount = 24 - currentHour;
		int minuteCount = 6 - (currentMinute / 10);
		// A zero offset offers the full day, but both lists still start at the current hour and
		// ten-minute slot, so WheelItem wraps values past 23 and 50 modulo 24 and 60.
		if (timeOffset == 0L) {
			hourCount = 24;
			minuteCount = 6;
		}
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = (int) (wm.getDefaultDisplay().getWidth() * 0.2);
		LinearLayout.LayoutParams lp = new LayoutParams(
				width, LayoutParams.WRAP_CONTENT);

		if (updateHour) {
			this.removeAllViews(); // 移除所有view
			hourItems = new ArrayList<WheelItem>();
			for (int i = 0; i < hourCount; i++) {
				hourItems.add(new WheelItem(currentHour + i, true));
			}
			hourWheel = new WheelView(context);
			hourWheel.setLayoutParams(lp);
			hourWheel.setAdapter(new ArrayListWheelAdapter(hourItems, hourCount));
			// With a single remaining value, one row is shown instead of three.
			if (hourCount==1) {
				hourWheel.setVisibleItems(1);
			} else {
				hourWheel.setVisibleItems(3);
			}
			hourWheel.setCyclic(true);
			hourWheel.addChangingListener(hourScrollListener);
			addView(hourWheel);
		}else {
			// Only the old minute wheel is removed; the hour wheel and its items stay.
			this.removeView(minuteWheel);
		}

		minuteItems = new ArrayList<WheelItem>();
		for (int i = 0; i < minuteCount; i++) {
			minuteItems.add(new WheelItem((currentMinute / 10 + i) * 10, false));
		}
		minuteWheel = new WheelView(context);
		minuteWheel.setLayoutParams(lp);
		minuteWheel.setAdapter(new ArrayListWheelAdapter(minuteItems,
				minuteCount));
		if (minuteCount==1) {
			minuteWheel.setVisibleItems(1);
		} else {
			minuteWheel.setVisibleItems(3);
		}
		minuteWheel.setCyclic(true);
		minuteWheel.addChangingListener(minuteScrollListener);
		addView(minuteWheel);

	}

	public TimePicker setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
		return this;
	}

	public int getHourOfDay() {
		return hourItems.get(hourWheel.getCurrentItem()).hour;
	}

	public int getMinute() {
		return minuteItems.get(minuteWheel.getCurrentItem()).minute;
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public void setOnChangeListener(OnTimeChangeListener listener) {
		changeListener = listener;
	}

	public interface OnTimeChangeListener {
		public void onTimeChanged(int hourOfDay, int minute);
	}
}
