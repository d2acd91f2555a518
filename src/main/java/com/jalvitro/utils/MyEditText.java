/*
 * EditText that forwards every selection change to one optional listener. On touch down and move
 * it asks its parent not to intercept the touch, so a scrolling container leaves drags inside the
 * field to the field itself.
 */
package com.jalvitro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface SelectionChangedListener {
        public abstract void onSelectionChanged(int start, int end);
    }

    private SelectionChangedListener mListener;

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The listener hears the change before the superclass handles it; with no listener set,
        // only the superclass runs.
        if (mListener != null) {
            mListener.onSelectionChanged(selStart, selEnd);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //通知父控件不要拦截touch事件
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //通知父控件不要拦截touch事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Replaces any earlier listener, and null turns notifications off.
     */
    public void setSelectionChangedListener(SelectionChangedListener selectionChangedListener) {
        this.mListener = selectionChangedListener;
    }

}
