/*
 * Shows one non-cyclic wheel of the numbers 1..itemCount and reports the chosen number to its
 * listener on each change. init builds the wheel, so setItemCount only matters before init, and
 * getCurrentNum needs init to have run.
 */
package com.jalvitro.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class NumPicker extends LinearLayout {
	private int itemCount = 30;
	private WheelView wheel;
	private OnNumChangeListener changeListener;
	private OnWheelChangedListener scrollListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			handleWheelChange(NumPicker.this);
		}
	};

	public NumPicker(Context context) {
		super(context);
	}

	private static void handleWheelChange(NumPicker baseTimePicker) {
		baseTimePicker.dispatchNumChanged();
	}

	private void dispatchNumChanged() {
		if (changeListener != null) {
			// The adapter starts at 1, so index 0 holds 1 and the number is index + 1.
			changeListener.onNumChanged(wheel.getCurrentItem() + 1);
		}
	}

	public void init(Context context) {
		wheel = new WheelView(context);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // The wheel takes 30% of the display width in pixels, read through DisplayMetrics.
        int width=(int)(metric.widthPixels*0.3);
		LinearLayout.LayoutParams lp = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		wheel.setLayoutParams(lp);
		// Entries run from 1 to itemCount inclusive, so the default gives 30 entries.
		wheel.setAdapter(new NumericWheelAdapter(1, itemCount));
		wheel.setVisibleItems(3);
		wheel.setCyclic(false);
		wheel.addChangingListener(scrollListener);
		addView(wheel);

	}

	public NumPicker setItemCount(int itemCount) {
		this.itemCount = itemCount;
		return this;
	}

	public int getCurrentNum() {
		return wheel.getCurrentItem() + 1;
	}

	public NumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public void setOnChangeListener(OnNumChangeListener listener) {
		changeListener = listener;
	}

	public interface OnNumChangeListener {
		public void onNumChanged(int num);
	}
}
