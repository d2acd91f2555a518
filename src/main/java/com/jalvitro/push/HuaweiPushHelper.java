/*
 * Gets a Huawei push token, keeps it in preferences under "huawei_id", and reports a changed token
 * to the server with device details. getToken returns whatever is cached and, when nothing is
 * cached, starts requestToken. requestToken reads the app_id on a new thread and asks
 * HmsInstanceId for a token. It passes any non-empty token to uploadToken. uploadToken acts only
 * when the token differs from the stored one: it saves the token first, then sends it with user
 * and device data to PushDeviceChecker. setNotificationEnabled switches HMS push on or off and
 * only logs the outcome.
 */
package com.jalvitro.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.jalvitro.getdata.PushDeviceChecker;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;

public class HuaweiPushHelper {

    /** 存储华为token */
    public static void saveToken(Context context, String token) {
        // Null, empty and whitespace-only tokens are not stored, so any token already saved stays
        // in place.
        if (context == null || token == null || token.trim().equals("")) {
            // 无效参数
        } else {
            PreferenceHelper.putString(context, "huawei_id", token);
        }

        // This log runs on every call, including calls whose token was rejected above.
        LogUtils.logInfo(HuaweiPushHelper.class,"保存华为token = "+token);

    }

    /**
     * 获取华为token，本地没有时异步请求
     */
    public String getToken(Context context) {
        String token = PreferenceHelper.getString(context, "huawei_id", "");
        // The fetch is asynchronous, so the first call on a fresh install returns "" and only a
        // later call sees the saved token.
        if (token.equals("")) {
            requestToken(context);
        }


        LogUtils.logInfo(getClass(), "获取华为token = "+token);
        return token;

    }


    /**
     * 初始化华为推送token
     */
    public void requestToken(Context context) {

        // Each call starts a new thread so the token lookup does not block the caller. Results
        // reach the app only through uploadToken and preferences.
        new Thread("HuaweiTokenInitThread") {
            @Override
            public void run() {

                try {
                    // 1. 读取 app_id
                    String appId = com.huawei.agconnect.AGConnectInstance.getInstance().getOptions().getString("client/app_id");
                    // 2. 检查 app_id 是否存在（null 或空字符串）
                    if (TextUtils.isEmpty(appId)) {
                        LogUtils.logInfo(HuaweiPushHelper.class, "华为Token获取失败：app_id为空，请检查agconnect-service.json配置");
                        // Without an app_id no token request is made. Nothing is saved, and a
                        // later call simply tries again.
                        return;
                    }

                    String token = HmsInstanceId.getInstance(context)
                            .getToken(appId, "HCM");

                    // Empty tokens are dropped here, so uploadToken always receives a non-empty
                    // string from this path.
                    if (!TextUtils.isEmpty(token)) {
                        uploadToken(context,token);
                    }
                } catch (ApiException e) {
                    String message = e.getMessage();
                    LogUtils.logInfo(HuaweiPushHelper.class,"初始化华为token-异常: " + message);
                } catch (Exception e) {
                    String message = e.getMessage();
                    LogUtils.logInfo(HuaweiPushHelper.class,"初始化华为token-未知异常: " + message);
                }


            }
        }.start();
    }



    public void uploadToken(Context context, String token) {
        // 1. 比较当前 Token 与上次保存的 Token
        String storedToken =  PreferenceHelper.getString(context, "huawei_id", "");
        // The comparison happens before saving. Because the token is saved before the upload is
        // attempted, a later call with the same token skips the upload whatever the check's
        // outcome.
        if(!token.equals(storedToken)) {
            // 2. Token 不同，需要上传
            saveToken(context, token);
            // The upload uses the value read back from preferences, which equals the token just
            // saved when saveToken accepted it.
            String savedToken =  PreferenceHelper.getString(context, "huawei_id", "");
            String userId =  PreferenceHelper.getString(context, "userId", "");
            String loginName =  PreferenceHelper.getString(context, "loginName", "");

            //  查询 uuid 是否暂存 在这台设备信息
            AndroidUtils androidUtils = new AndroidUtils();

            String appVersion = androidUtils.getVersionName(context);
            String imei = androidUtils.getUuid(context);
            // PushIdHelper.getRegId always returns the Xiaomi id, so the channel id sent here is
            // the Xiaomi registration id even on Huawei devices.
            String channelId = PushIdHelper.getRegId(context);
            String channel = PushIdHelper.getPushChannelCode();
            // The value 4 matches the push type that PushIdHelper.getPushType returns for Huawei
            // devices. The callbacks leave every outcome unhandled.
            new PushDeviceChecker(context).checkUuidTeacher(userId,loginName , savedToken, 4, appVersion, imei, channelId, channel, new PushDeviceChecker.PushDeviceCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String errMsg) {
                }

                @Override
                public void onComplete() {
                }
            });

        }
    }

    /**
     * 开启或关闭华为通知栏
     */
    public void setNotificationEnabled(Context context, boolean enable) {
        // Both branches are asynchronous. The method returns before the switch completes, and the
        // result is only written to the log.
        if (enable) {
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(
                    new com.huawei.hmf.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.huawei.hmf.tasks.Task<Void> task) {
                            if (task.isSuccessful()) {
                                LogUtils.logInfo(getClass(), "开启通知栏成功");

                            } else {
                                LogUtils.logInfo(getClass(), "开启通知栏失败: " + task.getException().getMessage());
                            }
                        }
                    });
        } else {
            HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(
                    new com.huawei.hmf.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.huawei.hmf.tasks.Task<Void> task) {
                            if (task.isSuccessful()) {
                                LogUtils.logInfo(getClass(), "关闭通知栏成功");

                            } else {
                                LogUtils.logInfo(getClass(),"关闭通知栏失败: " + task.getException().getMessage());

                            }
                        }
                    });
        }
    }


}
