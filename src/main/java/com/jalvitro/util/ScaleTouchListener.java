/*
 * Keeps no state, so one instance can be shared by several views.
 */
package com.jalvitro.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the view shrinks a little while it is pressed. The touch is not consumed, so
 * the view's click listener still runs.
 */
public class ScaleTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                break;
            // CANCEL is treated like UP, so a press that a scrolling parent takes over still
            // returns the view to full size.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                break;
        }
        return false;
    }
}
