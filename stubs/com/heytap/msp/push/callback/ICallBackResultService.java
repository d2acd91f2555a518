// Stand-in for OPPO/HeyTap Push's ICallBackResultService (not served on Maven Central).
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId, String packageName, String miniPackageName);

    void onUnRegister(int responseCode, String packageName, String miniPackageName);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onSetPushTime(int responseCode, String result);

    void onError(int errorCode, String message, String packageName, String miniPackageName);
}
