/*
 * Reads the error code and the localized error or response message out of a parsed server reply.
 * Missing objects or fields give 0 or an empty string instead of throwing. The message field is
 * chosen by whether the app language starts with "zh".
 */
package com.jalvitro.util;

import com.jalvitro.activity.BaseApplication;
import com.jalvitro.utils.AndroidUtils;

import org.json.JSONObject;

public class ResponseUtil {
    /**
     * 从JSONObject中提取errorCode
     * @param jsonObject 包含响应数据的JSONObject
     * @return errorCode，如果未找到则返回0
     */
    public static int getErrorCode(JSONObject jsonObject) {
        if (jsonObject == null) {
            return 0;
        }

        JSONObject responseError = jsonObject.optJSONObject("responseError");
        if (responseError == null) {
            return 0;
        }

        // optInt gives 0 when errorCode is absent or not a number, so 0 also stands for no error
        // code.
        return responseError.optInt("errorCode");
    }

    /**
     * 从JSONObject中提取errorMsg
     * @param jsonObject 包含响应数据的JSONObject
     * @return errorMsg，如果未找到则返回空字符串
     */
    public static String getErrorMessage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }

        // A language such as "zh-CN" reads errorMsg, while any other, e.g. "en", reads errorMsgUS;
        // a missing field gives an empty string.
        JSONObject responseError = jsonObject.optJSONObject("responseError");
        if (responseError == null) {
            return "";
        }

        // 获取当前语言
        String language = AndroidUtils.getLanguage(BaseApplication.applicationContext);

        // 根据语言选择对应的错误信息字段
        if (language.startsWith("zh")) {
            // 中文使用errorMsg
            return responseError.optString("errorMsg");
        } else {
            // 其他语言使用errorMsgUS
            return responseError.optString("errorMsgUS");
        }
    }

    /**
     * 从JSONObject中提取responseMsg
     * @param jsonObject 包含响应数据的JSONObject
     * @return responseMsg，如果未找到则返回空字符串
     */
    public static String getResponseMessage(JSONObject jsonObject) {
        // Unlike the error getters, this reads the message at the top level of the reply, not
        // under responseError.
        if (jsonObject == null) {
            return "";
        }
        // 获取当前语言
        String language = AndroidUtils.getLanguage(BaseApplication.applicationContext);
        // 根据语言选择对应的响应信息字段
        if (language.startsWith("zh")) {
            // 中文使用responseMsg
            return jsonObject.optString("responseMsg");
        } else {
            // 其他语言使用responseMsgUS
            return jsonObject.optString("responseMsgUS");
        }
    }

}
