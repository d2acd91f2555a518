package com.jalvitro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * 对话框工具类
 * 提供对话框创建和显示功能
 *
 */
public class DialogUtils {
    /**
     * 创建并显示对话框
     *
     * @param context    上下文
     * @param view       对话框内容视图
     * @param cancel     是否可以取消对话框（含触摸外部取消）
     *                   true=允许取消，false=禁止取消
     * @param needEditor 是否需要输入框
     *                   true=添加EditText，false=不添加
     * @return 创建的AlertDialog对象
     */
    public AlertDialog createDialog(final Activity context, View view, boolean cancel, boolean needEditor) {
        // The caller owns the returned dialog and must dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancel);
        if (needEditor) {
            dialog.setView(new EditText(context));
        }
        dialog.show();
        // Must follow show(). Replaces the whole window content, including the EditText added
        // above.
        dialog.getWindow().setContentView(view);

        return dialog;
    }

    /**
     * 显示确认对话框
     *
     * @param context  上下文
     * @param title    对话框标题
     * @param msg      对话框消息内容
     * @param negative 取消按钮文本
     * @param cancel   取消按钮点击监听器
     * @param sure     确定按钮文本
     * @param yes      确定按钮点击监听器
     */
    public void showConfirmDialog(Context context, String title, String msg,
                                  String negative, DialogInterface.OnClickListener cancel, String sure,
                                  DialogInterface.OnClickListener yes) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton(negative, cancel);
        alertDialog.setPositiveButton(sure, yes);
        Dialog dialog = alertDialog.create();// 创建
        // A touch outside or the back key dismisses without calling either listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();// 显示
    }
}
