/*
 * Keeps no state of its own, so one instance can serve several views.
 */
package com.jalvitro.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the view turns half transparent while it is pressed. The touch is not
 * consumed, so the view's click listener still runs.
 */
public class AlphaTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            // CANCEL is handled like UP, so a press that a scrolling parent takes over still
            // brings back full opacity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
