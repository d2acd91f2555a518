/*
 * Reports device details and user settings to the server and asks for version information.
 * checkVersion reads the user id, login name, per-user share flags, auto-run settings and a stored
 * version number from preferences, and checks whether notifications are enabled. It then signs
 * only three fields under sysversion/getVersion. The NetworkTask's start() looks up the device
 * location and address, gathers device, push and share values into a form of over two dozen keys,
 * adds the signature and posts it.
 */
package com.jalvitro.getdata;

import android.content.Context;

import autostart.NotificationChecker;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.util.IpAddressUtils;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 检查 App 版本更新
 * 对应接口：POST /sysversion/getVersion
 */
public class VersionChecker2 {

    /**
     * Holds no state. The Context is passed to each checkVersion call instead of being stored.
     */
    public VersionChecker2() {}

    /**
     * 上报设备信息与设置，并获取版本信息。
     */
    public void checkVersion(final Context context, final int keyType, final String jpushClientKey,
                             final String pushKey, final int keyType1,
                             final int teacherShare, final int userShare) {

        // A single instance is captured by the callback and reused for every device lookup in
        // start().
        final AndroidUtils androidUtils = new AndroidUtils();

        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // The share flags are stored per user under userId + "QQ" and userId + "WX". With an empty
        // userId the keys become plain "QQ" and "WX". A missing flag defaults to 0.
        final int QQShare = PreferenceHelper.getInt(context, userId + "QQ", 0);
        final int WXShare = PreferenceHelper.getInt(context, userId + "WX", 0);
        final int automatic = PreferenceHelper.getInt(context, "auto_run_set", 0);
        final int automaticType = PreferenceHelper.getInt(context, "auto_run_set_type", 0);
        // The stored version number is looked up under "version_num_stu_" + userId and defaults to
        // "0" when it is absent.
        final String versionNumbe = PreferenceHelper.getString(context, "version_num_stu_" + userId, "0");

        // The notification state is read once, when checkVersion is called, and is sent as "1" or
        // "0".
        final String appNotice = NotificationChecker.isEnabled(context) ? "1" : "0";

        // Only sysVersion, andriodORios and versionname are signed. Every other field added in
        // start() is posted without being part of the signature.
        final Map<String, String> signParams = new TreeMap<>();
        signParams.put("sysVersion",    new AndroidUtils().getVersionName(context));
        signParams.put("andriodORios",  "0");
        signParams.put("versionname",   "1");
        final String signature = SignatureUtils.generateSign(signParams, "sysversion/getVersion");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onResult(String result) { }

            @Override
            public void onNoNetwork() { }

            @Override
            public String start() {
                // address stays empty when the reverse lookup returns null. Any exception thrown
                // while getting or reading the coordinates is swallowed, including one from a null
                // or too-short array, so the post is still sent.
                String address = "";
                try {
                    double[] pointArr = androidUtils.getLocation(context);
                    String addressTemp = androidUtils.getAddressFromLocation(context, pointArr[0], pointArr[1], "");
                    if (addressTemp != null) address = addressTemp;
                } catch (Exception ignored) { }

                final Map<String, String> params = new TreeMap<>();
                // sysVersion and appVersion both carry the app version name, while systemVersion
                // carries the OS version.
                params.put("sysVersion",            androidUtils.getVersionName(context));
                params.put("andriodORios",          "0");
                params.put("versionname",           "1");
                params.put("loginName",             loginName);
                params.put("jpushClientKey",        jpushClientKey);
                params.put("userId",                userId);
                params.put("appType",               androidUtils.getManufacturer());
                params.put("phoneUuid",             androidUtils.getUuid(context));
                params.put("systemName",            "android");
                params.put("systemVersion",         androidUtils.getOsVersion());
                params.put("appVersion",            androidUtils.getVersionName(context));
                params.put("ip",                    IpAddressUtils.getIpAddress(context));
                params.put("address",               address);
                params.put("keyType",               String.valueOf(keyType));
                params.put("pushKey",               pushKey);
                params.put("keyType1",              String.valueOf(keyType1));
                params.put("teacherShare",          String.valueOf(teacherShare));
                params.put("userShare",             String.valueOf(userShare));
                params.put("QQShare",               String.valueOf(QQShare));
                params.put("wexinShare",            String.valueOf(WXShare));
                params.put("automatic",             String.valueOf(automatic));
                params.put("automaticType",         String.valueOf(automaticType));
                // resourceType is a fixed "4". versionNumbe carries the preference value read
                // before the task started.
                params.put("resourceType",          "4");
                params.put("versionNumbe",          versionNumbe);
                params.put("appNotice",             appNotice);
                params.put("signature",             signature);

                return new HttpTextClient(context).post(
                        ApiEndpoints.baseUrl + ApiEndpoints.sysversionGetVersion, params);
            }
        }).startTask();
    }
}
