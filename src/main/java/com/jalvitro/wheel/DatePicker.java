/*
 * Builds a single non-cyclic wheel of consecutive days and reports the chosen day's year, month,
 * day and weekday to a listener whenever the wheel changes. init reads itemCount and timeOffset to
 * build the items, so setItemCount and setTimeOffset only take effect before it. The change
 * dispatch relies on the items list and wheel that only init creates.
 */
package com.jalvitro.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalvitro.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePicker extends LinearLayout {
	private OnDateChangeListener changeListener;

	private Calendar calendar = Calendar.getInstance();
	private WheelView wheel;
	private ArrayList<WheelItem> items;
	private int itemCount = 30;
	/**
	 * 160 * 15 * 1000 = 2,400,000 ms, added to the current time before each item's day is taken.
	 */
	private long timeOffset = 160 * 15 * 1000L;

	public DatePicker(Context context) {
		super(context);
	}

	private OnWheelChangedListener scrollListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			handleWheelChange(DatePicker.this);
		}
	};

	private static void handleWheelChange(DatePicker baseTimePicker) {
		baseTimePicker.dispatchDateChanged();
	}

	private void dispatchDateChanged() {
		if (changeListener != null) {
			changeListener.onDateChanged(
					items.get(wheel.getCurrentItem()).year,
					items.get(wheel.getCurrentItem()).month,
					items.get(wheel.getCurrentItem()).day,
					items.get(wheel.getCurrentItem()).weekday);
		}
	}

	public void init(Context context) {
		// 根据当前时间初始化时间
		items = new ArrayList<WheelItem>();
		for (int i = 0; i < itemCount; i++) {
			// Item i is the day holding now + i days + timeOffset; e.g. at 23:30 the default
			// 2,400,000 ms moves item 0 to the next day.
			calendar.setTimeInMillis(System.currentTimeMillis()
					+ TimeUtils.ONE_DAY_MILLIS * i + timeOffset);
			// Calendar months are zero-based, so one is added to store 1..12.
			items.add(new WheelItem(calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.DAY_OF_WEEK)));
		}

		wheel = new WheelView(context);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The wheel takes 60% of the default display width.
		int width = (int) (wm.getDefaultDisplay().getWidth() * 0.6);
		LinearLayout.LayoutParams lp = new LayoutParams(
				width, LayoutParams.WRAP_CONTENT);
		wheel.setLayoutParams(lp);
		wheel.setAdapter(new ArrayListWheelAdapter(items, itemCount));
		wheel.setVisibleItems(3);
		wheel.setCyclic(false);
		wheel.addChangingListener(scrollListener);
		addView(wheel);

	}

	public DatePicker setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
		return this;
	}

	public DatePicker setItemCount(int itemCount) {
		this.itemCount = itemCount;
		return this;
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public void setOnChangeListener(OnDateChangeListener listener) {
		changeListener = listener;
	}

	public interface OnDateChangeListener {
		public void onDateChanged(int year, int month, int dayOfMonth,
				int dayOfWeek);
	}
}
