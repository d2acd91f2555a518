/*
 * Handles the result of the upload started by SchoolLocator.submitSchool, using the locator's
 * getters to reach its popup, context and dialog. onSuccess shows the modifying message over the
 * dialog view and onComplete shows a no-network toast. onError parses the server reply: on status
 * 0 it writes the school name and time to the local user row, shows success and closes the dialog
 * a second later; otherwise it shows the server's message or a generic failure.
 */
package com.jalvitro.util;

import android.content.ContentValues;

import com.jalvitro.R;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.getdata.TeacherInfoUploadApi;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import app.db.UserDao;

import org.json.JSONObject;

class SchoolUpdateCallback implements TeacherInfoUploadApi.TeacherInfoUploadCallback{

    final SchoolLocator locator;

    final String schoolName;

    /**
     * Same seconds timestamp that was sent in the upload.
     */
    final int modifyTime;

    final String userId;

    SchoolUpdateCallback(SchoolLocator locator, String schoolName, int modifyTime, String userId){
        this.locator = locator;
        this.schoolName = schoolName;
        this.modifyTime = modifyTime;
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        locator.getLoadingDialog().showToastAt(locator.getContext().getResources().getString(R.string.modifying_user_information), null, locator.getDialogView());
    }

    @Override
    public void onComplete() {
        ShareNotifier.getInstance().showShortToast(locator.getActivity(), locator.getContext().getResources().getString(R.string.no_network));
    }

    @Override
    public void onError(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt gives 0 for a missing key, so a reply without responseStatus takes the
            // success branch.
            if (jsonObject.optInt("responseStatus") == 0) {
                // 修改成功
                ContentValues userValues = new ContentValues();
                // A null or empty name leaves school_name untouched in the local row, while
                // modify_time is written in both cases.
                if (schoolName != null && !schoolName.isEmpty()) {
                    userValues.put("school_name", schoolName);
                }
                userValues.put("modify_time", modifyTime);
                UserDao userDao = new UserDao(locator.getContext());
                userDao.updateUser(userId, userValues);
                // 提示修改成功
                locator.getLoadingDialog().showMessage(locator.getLoadingDialog().iconMode, locator.getContext().getResources().getString(R.string.modify_user_information_success));
                // 关闭学校选择框
                BaseApplication.mainHandler.postDelayed(() -> {
                    if (locator.getDialog() != null && locator.getDialog().isShowing()) {
                        locator.getDialog().dismiss();
                    }
                }, 1000);

                LogUtils.logInfo(getClass(), "修改用户信息成功");
            } else {
                String msg = ResponseUtil.getErrorMessage(jsonObject);
                LogUtils.logInfo(getClass(), "修改用户信息失败：" + msg);
                // An empty or null server message falls back to the generic failure text.
                if (msg != null && !msg.isEmpty()) {
                    locator.getLoadingDialog().showMessage(locator.getLoadingDialog().textMode, msg);
                } else {
                    locator.getLoadingDialog().showMessage(locator.getLoadingDialog().textMode, locator.getContext().getResources().getString(R.string.modify_user_information_failed));
                }
            }
        } catch (Exception e) {
            // Bad JSON, or any exception in the update steps, shows the same generic failure text.
            LogUtils.logInfo(getClass(), "修改用户信息异常：" + e.getMessage());
            locator.getLoadingDialog().showMessage(locator.getLoadingDialog().textMode, locator.getContext().getResources().getString(R.string.modify_user_information_failed));
        }
    }
}
