/*
 * The first call to sharedInstance creates the shared instance and later calls return the same
 * object. Text views with tappable spans set it as their movement method.
 */
package com.jalvitro.util;

import android.text.method.LinkMovementMethod;

/**
 * Lets taps on the links in a message text view reach their spans.
 */
public class SpanTouchMovementMethod extends LinkMovementMethod {
    private static SpanTouchMovementMethod instance;

    public static SpanTouchMovementMethod sharedInstance() {
        if (instance == null) {
            instance = new SpanTouchMovementMethod();
        }
        return instance;
    }
}
