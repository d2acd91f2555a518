/*
 * Makes an EditText single-line with the given IME action and runs a callback when the editor
 * reports an action.
 */
package com.jalvitro.utils;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 编辑器操作辅助类
 * 处理EditText的完成操作（IME动作）
 *
 */
public class EditorActionHelper {
    /**
     * 编辑器完成动作回调接口
     */
    public interface EditorActionCallback {
        void onAction();  // 完成操作回调
    }

    /**
     * 设置编辑器完成动作监听
     * 利用onEditorActionListener方法，使单行文本框监听到回车键
     *
     * @param editText 目标EditText
     * @param actionId 动作ID（如EditorInfo.IME_ACTION_DONE）
     * @param callback 完成动作回调
     */
    public void setOnEditorDone(EditText editText, int actionId, final EditorActionCallback callback) {
        if (editText != null && callback != null) {
            editText.setImeOptions(actionId);
            // In single-line mode, Enter raises an editor action instead of inserting a newline.
            editText.setSingleLine();
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Runs for every action the editor reports, not only the configured actionId;
                    // returning true consumes it, so the default handling is skipped.
                    callback.onAction();
                    return true;
                }
            });
        }
    }
}
