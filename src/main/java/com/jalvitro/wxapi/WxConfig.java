/*
 * Holds the WeChat identifiers as public, static, non-final strings that any code can read or
 * reassign.
 */
package com.jalvitro.wxapi;

public class WxConfig {

    public static String appId = "YOUR_WECHAT_APP_ID";

    public static String miniProgramId = "YOUR_MINI_PROGRAM_ID";
    public static String appIdAlt = "YOUR_WECHAT_OPEN_APP_ID";
    public static String appSecret = "YOUR_WECHAT_APP_SECRET";


}
