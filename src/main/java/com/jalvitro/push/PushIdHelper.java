/*
 * Picks the push identifier to report from Build.MANUFACTURER plus each vendor SDK's support
 * check, reading ids cached in preferences. The order is vivo when supported, OPPO when supported,
 * then Huawei; every other case falls back to Xiaomi. getPushType applies the same order to return
 * numeric codes 7, 8, 4 and 3, so the two methods must stay in step. When their caches are empty,
 * the vivo and Xiaomi lookups try to obtain an id. OPPO relies entirely on saveOppoId having been
 * called, and Huawei delegates to HuaweiPushHelper. The save methods ignore null, empty or blank
 * ids.
 */
package com.jalvitro.push;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.HeytapPushManager;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;

/**
 * 推送 ID 获取工具类：负责获取不同渠道（VIVO、OPPO、华为、小米）的推送标识，优先从本地缓存读取
 */
public class PushIdHelper {

    /**
     * 统一获取推送标识（VIVO/OPPO/华为/小米）
     */
    public static String getPushId(Context context) {
        String manufacturer = Build.MANUFACTURER;
        // Example: on an OPPO device where isSupportPush is false, no branch matches and the
        // Xiaomi id is returned, just as getPushType returns 3.
        if (manufacturer.equalsIgnoreCase("vivo") && PushClient.getInstance(context).isSupport()) {
            return getVivoId(context);

        }
        if (manufacturer.equalsIgnoreCase("OPPO") && HeytapPushManager.isSupportPush(context)) {
            return getOppoId(context);
        }
        // Huawei is chosen by manufacturer alone, with no SDK support check.
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            // This can return "" while the token is being fetched in the background.
            return (new HuaweiPushHelper()).getToken(context);
        }

        return getXiaomiId(context);

    }


    /**
     * 获取 OPPO 推送 ID（首次注册返回 regId，后续从本地缓存读取）
     * @param context 上下文
     * @return OPPO 推送 ID
     */
    private static String getOppoId(Context context) {
        String regId = PreferenceHelper.getString(context, constants.PushKeys.oppoIdKey, "");
        // No fetch is attempted here. The id comes only from the registration callback, through
        // saveOppoId.
        if (regId.isEmpty()) {
            LogUtils.logInfo(PushIdHelper.class,"未获取到 OPPO_ID，请确保 initOppo() 初始化成功，并在注册回调中保存 regId");
        }
        LogUtils.logInfo(PushIdHelper.class,"OPPO_ID = " + regId);

        return regId;
    }

    public static String getRegId(Context context) {
        // On every device this returns the Xiaomi id, not the id matching the manufacturer.
        return getXiaomiId(context);
    }


    /**
     * 从本地缓存获取 VIVO_ID，首次获取需异步初始化并缓存
     */
    private static String getVivoId(Context context) {
        String vivoId = PreferenceHelper.getString(context, constants.PushKeys.vivoIdKey, "");
        if (vivoId.isEmpty()) {
            // The query is asynchronous. A successful result is cached for later calls, and this
            // call still returns "".
            PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                @Override
                public void onSuccess(String regId) {
                    if (regId != null && !regId.isEmpty()) {
                        // 保存到本地缓存
                        PreferenceHelper.putString(context, constants.PushKeys.vivoIdKey, regId);
                        LogUtils.logInfo(PushIdHelper.class,"VIVO_ID = " + regId);
                    }
                }
                @Override
                public void onFail(Integer errorCode) {
                    String errCode = String.valueOf(errorCode);
                    LogUtils.logInfo(PushIdHelper.class,"获取 VIVO_ID 失败，错误码：" + errCode);

                }
            });
        }
        LogUtils.logInfo(PushIdHelper.class,"VIVO_ID = " + vivoId +"（注意：异步获取）");
        return vivoId;
    }

    /**
     * 从本地缓存获取 XIAOMI_ID（首次注册返回 regId，后续从缓存读取）
     */
    public static String getXiaomiId(Context context) {
        // "xiaomi_id" is the same key that saveXiaomiId writes.
        String regId = PreferenceHelper.getString(context, "xiaomi_id","");
        // With no cached id, the result of MiPushClient.getRegId is cached only when it is
        // non-empty; otherwise "" is returned.
        if (regId.isEmpty()) {
            String newId = com.xiaomi.mipush.sdk.MiPushClient.getRegId(context);
            if (newId != null && !newId.isEmpty()) {
                PreferenceHelper.putString(context, "xiaomi_id", newId);
                regId = newId;
            }
        }
        LogUtils.logInfo(PushIdHelper.class,"获取 XIAOMI_ID = " + regId);
        return regId;
    }

    /**
     * 获取当前设备的推送类型标识
     */
    public static int getPushType() {
        String manufacturer = Build.MANUFACTURER;
        // This uses the application-wide context held by BaseApplication, since the method takes
        // no Context parameter.
        if (manufacturer.equalsIgnoreCase("vivo") && PushClient.getInstance(BaseApplication.applicationContext).isSupport()) {
            return 7;
        }

        if (manufacturer.equalsIgnoreCase("OPPO") && HeytapPushManager.isSupportPush(BaseApplication.applicationContext)) {
            return 8;
        }
        if (manufacturer.equalsIgnoreCase("HUAWEI") ) {
            return 4;
        }
        // Every device not matched above, including unsupported vivo or OPPO devices, is reported
        // as Xiaomi.
        return 3; // 小米
    }

    /**
     * 获取推送渠道代码（用于上传服务器）
     */
    public static String getPushChannelCode() {
        // The code is the same on every device, whatever getPushType returns.
        return "3";
    }


    /**
     * 保存 Oppo 推送 Id
     */
    public static void saveOppoId(Context context, String oppoId) {
        // Invalid ids are dropped silently, leaving any id already cached untouched.
        if (context == null || oppoId == null || oppoId.trim().isEmpty()) {
            // 无效参数
        }else {
            PreferenceHelper.putString(context, constants.PushKeys.oppoIdKey, oppoId);
            LogUtils.logInfo(PushIdHelper.class,"保存 OPPO_ID = " + oppoId);
        }

    }
    /**
     * 保存 vivo 推送 Id
     */
    public static void saveVivoId(Context context, String vivoId) {
        if (context == null || vivoId == null || vivoId.trim().isEmpty()) {
            // 无效参数
        }else {
            PreferenceHelper.putString(context, constants.PushKeys.vivoIdKey, vivoId);
            LogUtils.logInfo(PushIdHelper.class,"保存 VIVO_ID = " + vivoId);
        }

    }


    /**
     * 保存 xioami 推送 Id
     */
    public static void saveXiaomiId(Context context, String xiaomiId) {
        if (context == null || xiaomiId == null || xiaomiId.trim().isEmpty()) {
            // 无效参数
        }else {
            PreferenceHelper.putString(context, "xiaomi_id", xiaomiId);
            LogUtils.logInfo(PushIdHelper.class,"保存 XIAOMI_ID = " + xiaomiId);
        }

    }
}
