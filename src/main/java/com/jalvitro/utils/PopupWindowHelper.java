/*
 * Wraps one reusable PopupWindow for an activity, configured by public fields that callers set
 * before each show and can restore with reset. Both show methods apply the fields, set the content
 * view and display the popup. When a dismiss listener is given, they also schedule dimAmount to be
 * passed to dimHelper 100 ms later, through a class-wide Handler. showAsDropDown does not use
 * animationStyle, gravity or the offsets; only showAtLocation applies them.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowHelper {

    public View.OnTouchListener touchListener;
    public int animationStyle = 0;
    public int width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.WRAP_CONTENT, gravity = Gravity.BOTTOM, offsetX = 0, offsetY = 0;
    public boolean outsideTouchable = true;
    public float dimAmount = 0.6f;
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Built with the no-argument constructor during class initialization, so it binds to the
     * Looper of the thread that first loads this class; that thread must have a Looper.
     */
    private static Handler handler = new Handler();
    private AndroidUtils dimHelper;

    public PopupWindowHelper(Activity activity) {

        this.activity = activity;

        this.popupWindow = new PopupWindow(activity);

        this.dimHelper = new AndroidUtils();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Restores every public field to its declared default; the PopupWindow and the dismiss
     * listener already set on it are kept.
     */
    public void reset() {
        this.animationStyle = 0;
        this.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.gravity = Gravity.BOTTOM;
        this.offsetX = 0;
        this.offsetY = 0;
        this.outsideTouchable = true;
        this.dimAmount = 0.6f;
        this.touchListener = null;
    }

    public void showAsDropDown(View layout, View anchor, final PopupWindow.OnDismissListener onDismissListener) {

        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(outsideTouchable);

        if (onDismissListener != null) {
            popupWindow.setOnDismissListener(onDismissListener);

            // The delayed run comes after the show below; the isShowing check skips the dimming if
            // the popup was dismissed within those 100 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow.isShowing()) {
                        dimHelper.setWindowAlpha(activity, dimAmount);
                    }
                }
            }, 100);
        }

        popupWindow.setTouchInterceptor(touchListener);
        popupWindow.setContentView(layout);// 设置弹出层的布局
        popupWindow.showAsDropDown(anchor);
        popupWindow.update();
    }

    public void showAtLocation(View layout, View parent, final PopupWindow.OnDismissListener onDismissListener) {

        popupWindow.setWindowLayoutMode(width, height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        if (onDismissListener != null) {
            popupWindow.setOnDismissListener(onDismissListener);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow.isShowing()) {
                        dimHelper.setWindowAlpha(activity, dimAmount);
                    }
                }
            }, 100);
        }

        popupWindow.setTouchInterceptor(touchListener);
        popupWindow.setAnimationStyle(animationStyle);
        popupWindow.setContentView(layout);// 设置弹出层的布局

        popupWindow.showAtLocation(parent, gravity, offsetX, offsetY);
        // update() is skipped only on API 24.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }
}
