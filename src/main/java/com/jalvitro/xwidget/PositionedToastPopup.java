/*
 * Shows a centered PopupWindow with a spinner and message, dims the activity while it is up, and
 * later swaps the spinner for a result that closes itself. showToastAt must run first, because
 * showMessage and showMessageFor do nothing unless the popup is showing. Any dismissal restores
 * full window alpha and calls the DismissCallback from the latest showToastAt. One static Handler,
 * shared by all instances, runs the delayed dim and delayed dismiss.
 */
package com.jalvitro.xwidget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvitro.R;

/**
 * Toast弹层
 */
public class PositionedToastPopup {

    @NonNull
    private Activity activity;
    @NonNull
    private PopupWindow popupWindow;
    @NonNull
    private View contentView;
    @NonNull
    private ProgressBar progressBar;
    @NonNull
    private ImageView okIcon;
    @NonNull
    private TextView messageText;

    /**
     * The handler is created at class load and bound to that thread's Looper. It is shared by
     * every instance, so its runnables are not tied to one popup.
     */
    private static Handler handler = new Handler();

    public PositionedToastPopup(@NonNull Activity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        contentView = View.inflate(activity, R.layout.pop_toast, null);
        progressBar = contentView.findViewById(R.id.loading_progressBar);
        okIcon = contentView.findViewById(R.id.tv_ok);
        messageText = contentView.findViewById(R.id.tv_text);
    }
    /**
     * 是否正在显示
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }
    /**
     * 设置窗口透明度
     *
     * @param activity 当前Activity
     * @param alpha    值
     */
    public void setWindowAlpha(@NonNull Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The alpha is set on the activity's own window, not the popup. 0.6 dims it and 1 restores
        // it, and the dim flag is added on every call.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 转菊花
     *
     * @param valueText 文本提示内容
     */
    public void showToastAt(@NonNull String valueText, @Nullable final PositionedToastPopup.DismissCallback callback, View positionView) {
        progressBar.setVisibility(View.VISIBLE);
        okIcon.setVisibility(View.GONE);
        messageText.setText(valueText);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is neither focusable nor closed by outside touches, so it stays up until a
        // dismiss call removes it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 解决遮盖输入法
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Dimming waits 100 ms and checks isShowing again, so a popup closed within that time does
        // not leave the activity dimmed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow.isShowing()) {
                    setWindowAlpha(activity, 0.6f);
                }
            }
        }, 100);
        // The listener is replaced on every call, so only the latest callback fires on dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1);
                if (callback != null) {
                    callback.dismiss();
                }
            }
        });
        popupWindow.setContentView(contentView);
        // positionView supplies the parent window. Gravity.CENTER with zero offsets centers the
        // popup in that window wherever the view sits.
        popupWindow.showAtLocation(positionView, Gravity.CENTER, 0, 0);
        // update() is skipped on API 24 only; every other level calls it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // Android 7.0 上不调用 update()
        } else {
            popupWindow.update();
        }
    }

    /**
     * 显示结果信息，1.5秒后关闭；内容为空时直接关闭
     *
     * @param mode      状态: 1带对勾；其他仅显示文本
     * @param valueText 文本提示内容
     */
    public void showMessage(final int mode, final @NonNull String valueText) {
        // Calls while the popup is hidden are ignored entirely, empty text included.
        if (popupWindow.isShowing()) {

            // Empty text dismisses at once, which still triggers the alpha restore and the
            // callback.
            if (valueText.equals("")) {
                popupWindow.dismiss();
            } else {
                progressBar.setVisibility(View.GONE);
                // iconMode (1) shows the check icon; any other mode, textMode included, only sets
                // the text. The icon is hidden again only by the next showToastAt.
                if (mode == iconMode) {
                    okIcon.setVisibility(View.VISIBLE);
                    messageText.setText(valueText);
                } else {
                    messageText.setText(valueText);
                }

                // After 1.5 s dismiss fires the onDismiss listener, which restores alpha and calls
                // the callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 1500);
            }
        }
    }

    /**
     * 显示结果信息；浮层保留指定时长，内容为空或时长为0时直接关闭
     *
     * @param mode           状态: 1带对勾；其他仅显示文本
     * @param valueText      文本提示内容
     * @param durationMillis 浮层停留时长
     */
    public void showMessageFor(final int mode, final @NonNull String valueText, int durationMillis) {
        if (popupWindow.isShowing()) {

            // A duration of 0 behaves like empty text and closes at once. Otherwise, for example,
            // 3000 keeps the result up for 3 s.
            if (valueText.equals("") || durationMillis == 0) {
                popupWindow.dismiss();
            } else {
                progressBar.setVisibility(View.GONE);
                if (mode == iconMode) {
                    okIcon.setVisibility(View.VISIBLE);
                    messageText.setText(valueText);
                } else {
                    messageText.setText(valueText);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, durationMillis);
            }
        }
    }
    /**
     * 浮层关闭回调
     */
    public interface DismissCallback {
        public void dismiss();
    }

    /**
     * Compared against mode in both message methods; these fields are public and non-final here.
     */
    public int iconMode = 1;
    public int textMode = 2;

}
