/*
 * Asks the server whether a newer client version exists and, when checkAgainVerson is false, also
 * acts on follow-up flags the server returns. checkVersion snapshots identity, share, auto-run and
 * notification settings from preferences, picks one of two endpoints by checkAgainVerson, and
 * signs three version fields for it. The NetworkTask callback posts a large device report in
 * start(), then onResult parses the JSON. An outdated install triggers an update broadcast and a
 * VERSION_UPDATE message, while a non-zero status on the false path leads to share, WeChat,
 * public-account and common-phrase follow-ups.
 */
package com.jalvitro.getdata;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.CheckClientVersionBean;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.DialogHelper;
import com.jalvitro.util.IpAddressUtils;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;
import com.jalvitro.xwidget.ToastPopup;
import com.umeng.analytics.MobclickAgent;

import constants.PermissionConstants;
import autostart.NotificationChecker;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class VersionChecker {
    public void checkVersion(Activity activity, int keyType, String jpushClientKey, String pushKey, String keyType1,
                             int teacherShare, int userShare, boolean checkAgainVerson) {

        // When true, the check uses the appversion endpoint and shows the checking toast and the
        // latest-version dialog; when false, those are suppressed and responseError flags are
        // processed instead.
        final boolean isShowToast = checkAgainVerson;
        final ToastPopup toastPopup = new ToastPopup(activity);
        final AndroidUtils androidUtils = new AndroidUtils();
        final String userId = PreferenceHelper.getString(activity, "userId", "");
        final String loginName = PreferenceHelper.getString(activity, "loginName", "");
        // Share counters are stored per user, under the user id with QQ or WX appended; absent
        // keys read as 0.
        final int QQShare = PreferenceHelper.getInt(activity, userId + "QQ", 0);
        final int wexinShare = PreferenceHelper.getInt(activity, userId + "WX", 0);
        final int automatic = PreferenceHelper.getInt(activity, "auto_run_set", 0);
        final int automaticType = PreferenceHelper.getInt(activity, "auto_run_set_type", 0);
        // Defaults to "0" when nothing is stored for this user; it is both sent as versionNumbe
        // and later passed to CommonPhraseRequest.
        final String versionNumbe = PreferenceHelper.getString(activity, "version_num_stu_" + userId, "0");
        final String appNotice = NotificationChecker.isEnabled(activity) ? "1" : "0";
        String tempurl;
        // The chosen path is used twice: as the second generateSign argument and appended to
        // baseUrl in start(), so both uses must stay the same string.
        if(isShowToast){
            tempurl =  ApiEndpoints.appversionGetVersion;
        }else{
            tempurl =  ApiEndpoints.sysversionGetVersion;
        }
        // Only these three version fields are signed; start() sends them again alongside the
        // device report and this signature.
        Map signMap = new TreeMap();
        signMap.put("sysVersion", new AndroidUtils().getVersionName(activity));
        signMap.put("andriodORios", "0");
        signMap.put("versionname", "1");
        final String signature = SignatureUtils.generateSign(signMap, tempurl);
        NetworkTask networkTask = new NetworkTask(activity, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                // The checking toast appears only for the checkAgainVerson path.
                if(isShowToast){
                    toastPopup.showToast(activity.getResources().getString(R.string.checking_version), null);
                }
            }

            @Override
            public void onNoNetwork() {
            }

            @Override
            public String start() {
                String address = "";
                // Any exception from the location lookup or address resolution, and a null
                // address, leave address empty, so the report is still sent.
                try {
                    double[] location = androidUtils.getLocation(activity);
                    String address2 = androidUtils.getAddressFromLocation(activity, location[0], location[1], "");
                    if (address2 != null) {
                        address = address2;
                    }
                } catch (Exception e) {
                }
                // The raw TreeMap holds the signed three fields plus identity, device, push-key,
                // share, auto-run, resource and notification values.
                Map paramsMap = new TreeMap();
                paramsMap.put("sysVersion", androidUtils.getVersionName(activity));
                paramsMap.put("andriodORios", "0");
                paramsMap.put("versionname", "1");
                paramsMap.put("loginName", loginName);
                paramsMap.put("userId", userId);
                paramsMap.put("appType", androidUtils.getManufacturer());
                paramsMap.put("phoneUuid", androidUtils.getUuid(activity));
                paramsMap.put("systemName", "android");
                paramsMap.put("systemVersion", androidUtils.getOsVersion());
                paramsMap.put("appVersion", androidUtils.getVersionName(activity));
                paramsMap.put("ip", IpAddressUtils.getIpAddress(activity));
                paramsMap.put("address", address);
                paramsMap.put("jpushClientKey", jpushClientKey);
                paramsMap.put("keyType", String.valueOf(keyType));
                paramsMap.put("pushKey", pushKey);
                paramsMap.put("keyType1", keyType1);
                paramsMap.put("teacherShare", String.valueOf(teacherShare));
                paramsMap.put("userShare", String.valueOf(userShare));
                paramsMap.put("QQShare", String.valueOf(QQShare));
                paramsMap.put("wexinShare", String.valueOf(wexinShare));
                paramsMap.put("automatic", String.valueOf(automatic));
                paramsMap.put("automaticType", String.valueOf(automaticType));
                paramsMap.put("resourceType", "4");
                paramsMap.put("versionNumbe", versionNumbe);
                paramsMap.put("appNotice", appNotice);
                paramsMap.put("signature", signature);

                return new HttpTextClient(activity).post(ApiEndpoints.baseUrl + tempurl, paramsMap);
            }

            @Override
            public void onResult(String result) {
                // Runs for every result, including null or empty, before any parsing.
                if (isShowToast) {
                    toastPopup.showMessage(2, "");
                }
                // A null or empty result ends here with no further action.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        LogUtils.logInfo(this.getClass(), "检测版本: " + result);
                        if (jsonObject.optInt("responseStatus") == 0) {
                            JSONObject responseData = jsonObject.optJSONObject("responseData");
                            if (responseData != null) {
                                CheckClientVersionBean checkClientVersionBean = new Gson().fromJson(responseData.toString(), new TypeToken<CheckClientVersionBean>() {}.getType());
                                // Without a sysversion, nothing is compared and no dialog is
                                // shown.
                                if (checkClientVersionBean != null && checkClientVersionBean.sysversion != null) {
                                    String[] splitVersion1 = androidUtils.getVersionName(activity).split("\\.");
                                    String[] splitVersion2 = checkClientVersionBean.sysversion.split("\\.");
                                    // compare the installed version with the server's part by part; a part the installed
                                    // version lacks counts as 0
                                    for (int i = 0; i < splitVersion2.length; i++) {
                                        // Compares part by part, with a part missing from the
                                        // installed version counting as 0. Installed 2.3 against
                                        // server 2.3.1: the first two parts match, the third
                                        // compares 0 < 1, so the update broadcast is sent, the
                                        // bean is queued and the method returns.
                                        if ((i < splitVersion1.length ? Integer.parseInt(splitVersion1[i]) : 0) < Integer.parseInt(splitVersion2[i])) {
                                            activity.sendBroadcast(new Intent("com.jalvitro.action.app_update"), PermissionConstants.BROADCAST_PERMISSION);
                                            MessageQueue.getInstance().enqueue(MessageQueue.MessageType.VERSION_UPDATE,  checkClientVersionBean);
                                            return;
                                        }
                                        // Installed 2.4 against server 2.3.9 breaks at the second
                                        // part (4 > 3), so no update is signalled.
                                        if ((i < splitVersion1.length ? Integer.parseInt(splitVersion1[i]) : 0) > Integer.parseInt(splitVersion2[i])) {
                                            break;
                                        }
                                    }
                                    // Also reached when the loop ends with every server part
                                    // matched; installed 2.3.1 against server 2.3 is treated as
                                    // current, because extra installed parts are never examined.
                                    if (isShowToast) {
                                        new DialogHelper().showLatestVersionDialog(activity);
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        } else if (isShowToast) {
                            new DialogHelper().showLatestVersionDialog(activity);
                            return;
                        } else {
                            // Each flag below is checked independently, so one response can queue
                            // several messages.
                            JSONObject responseError = jsonObject.optJSONObject("responseError");
                            if (responseError != null) {
                                if (responseError.optInt("teacherShareType") == 1) {
                                    MessageQueue.getInstance().enqueue(MessageQueue.MessageType.SHARE_APP,  "");
                                }
                                if (responseError.optInt("wechatUidType") == 1) {
                                    MessageQueue.getInstance().enqueue(MessageQueue.MessageType.WX_AUTH,  "");
                                }
                                if (responseError.optInt("wechatType") == 1) {
                                    // The last prompt time is stored per login name, in seconds.
                                    int bind_wx_time = PreferenceHelper.getInt(activity, loginName + "bind_wx_time", 0);
                                    int currtime = (int) (System.currentTimeMillis() / 1000);
                                    // 7200 seconds is two hours: with a stored 1000 and a current
                                    // 8300, the difference of 7300 passes, while 8000 would not.
                                    if (currtime - bind_wx_time > 7200) {
                                        // The time is stored before the image is checked, so an
                                        // empty wechatHttpImage still restarts the two-hour
                                        // interval without queuing anything.
                                        PreferenceHelper.putInt(activity, loginName + "bind_wx_time", currtime);
                                        String wechatHttpImage = responseError.optString("wechatHttpImage");
                                        if (wechatHttpImage != null && !wechatHttpImage.equals("")) {
                                            MessageQueue.getInstance().enqueue(MessageQueue.MessageType.FOCUS_PUBLIC_NUMBER, wechatHttpImage);
                                        }
                                    }
                                }
                                // Requests common phrases with the stored versionNumbe, the app
                                // version name and the current time in seconds.
                                if (responseError.optInt("resourceVersion") == 1) {
                                    new CommonPhraseRequest(activity).requestCommonPhrases(versionNumbe, androidUtils.getVersionName(activity), (int) (System.currentTimeMillis() / 1000));
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // A non-numeric version part also ends up here as a NumberFormatException.
                        // Exceptions with a null message are not reported.
                        if (e.getMessage() != null) {
                            MobclickAgent.reportError(activity, "检测版本异常：" + e.getMessage());
                        }
                    }
                }
            }
        });
        networkTask.startTask();
    }
}
