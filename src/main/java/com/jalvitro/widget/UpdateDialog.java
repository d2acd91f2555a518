/*
 * Shows a custom-styled new-version dialog with a fixed title, a caller message and two button
 * labels, and routes clicks to a ConfirmCallback. The constructor only stores values. Views are
 * looked up and filled in onCreate, which runs when the dialog is first shown. Each button calls
 * its callback method first and then dismisses the dialog if it is still showing. The dialog is
 * sized to 74% of the display width.
 */
package com.jalvitro.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvitro.R;

/**
 * 版本更新提示框
 */
public class UpdateDialog extends Dialog {

    private Activity activity;
    private String message;
    private String positiveText;
    private String negativeText;
    private ConfirmCallback callback;
    private TextView titleText;
    private TextView contentText;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * This is compared as a string. Only "0" hides the cancel button; any other value, "1"
     * included, shows it. A null value makes onCreate throw.
     */
    private String showNegative;

    /**
     * 构造函数
     * @param activity    //所属Activity
     * @param message    //提示文字
     * @param positiveText    //确定按钮文字
     * @param negativeText    //取消按钮文字
     * @param showNegative    //为"0"时隐藏取消按钮
     * @param callback    //按钮回调接口
     */
    public UpdateDialog(Activity activity, String message, String positiveText, String negativeText, String showNegative, ConfirmCallback callback){
        super(activity, R.style.dialog_custom);
        this.activity = activity;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.callback = callback;
        this.showNegative = showNegative;
    }
    /**
     *  按键触发接口
     */
    public interface ConfirmCallback {
        //确定按钮触发事件
        void confirm();
        //取消按钮触发事件
        void cancel();
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setOwnerActivity(activity);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.dialog_update_app_version);

        // 初始化界面控件
        positiveButton = findViewById(R.id.exit_positive_btn);
        negativeButton = findViewById(R.id.exit_negative_btn);
        contentText = findViewById(R.id.tv_dialog_content);
        titleText = findViewById(R.id.tv_dialog_title);
        // 初始化信息
        titleText.setText(R.string.check_client_version_has_new);
        contentText.setText(message);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        // Both non-"0" branches make the button visible, so "1" has no separate effect.
        if (showNegative.equals("0")) {
            negativeButton.setVisibility(View.GONE);
        } else if (showNegative.equals("1")) {
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
        }
        // This runs after setContentView because adjustWidth looks up exit_layout inside the
        // inflated layout.
        adjustWidth();

        // 初始化确定和取消按钮的点击事件
        positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs while the dialog is still showing, and it must not be null.
                callback.confirm();

                // The isShowing check skips dismiss when the callback has already closed the
                // dialog.
                if(isShowing()){
                    dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View position) {
                callback.cancel();

                if(isShowing()){
                    dismiss();
                }
            }
        });
    }
    /**
     * 根据窗口调整弹层的宽度
     */
    private void adjustWidth(){
        // For example, a 1080-pixel-wide display gives (int)(1080 * 0.74) = 799 for the layout
        // width.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout exitLayout = findViewById(R.id.exit_layout);
        // The existing layout params are changed in place, before the dialog is first laid out.
        exitLayout.getLayoutParams().width = (int)(width * 0.74);
    }
}
