/*
 * Builds one RpInfo record per report call and sends it through AppLogReporter. The record holds
 * the user id from preferences, the action details and pages, a timestamp in seconds, the network
 * type and IP, screen size, OS, language and app version. The Activity given to the constructor
 * serves the preferences, network checks, Wi-Fi service, device details and the reporter. Nothing
 * is returned to the caller, and a failed upload only prints its message.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalvitro.bean.RpInfo;
import com.jalvitro.getdata.AppLogReporter;
import com.jalvitro.network.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 统计路径信息（进入的页面、上一页面、停留时间、网络和设备信息）
 *
 */
public class RouteReporter {
    private AndroidUtils deviceInfo;
    private Activity activity;

    public RouteReporter(Activity activity) {
        deviceInfo = new AndroidUtils();

        this.activity = activity;
    }

    /**
     * 上传路点数据
     *
     * @param info 路点信息
     */
    private void upload(RpInfo info) {
        new AppLogReporter(activity).reportAppLog(info, new AppLogReporter.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(final String msg) {
				System.out.println("路点信息：" + msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private String getLocalIpv4() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, or null
            // when there is none or enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getWifiIp() {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

        return ip;
    }

    /**
     * 统计当前用户走过页面的路径
     *
     * @param residenceTime 停留时间
     * @param actionName    动作名称
     * @param prevPage      上一界面
     * @param currentPage   当前界面
     * @param actionStatus  动作状态
     * @param statusMsg     消息状态
     */
    public void report(int residenceTime, String actionName, String prevPage, String currentPage, int actionStatus, String statusMsg) {
        RpInfo info = new RpInfo();
        String userId = PreferenceHelper.getString(activity, "userId", "");
        // An empty stored id is sent as 0. A non-numeric one makes Integer.parseInt throw, and
        // report does not catch it.
        if (userId.equals("")) {
            info.userId = 0;
        } else {
            info.userId = Integer.parseInt(userId);
        }

        info.actionName = actionName;
        // Seconds since the epoch, narrowed to int.
        info.actionTime = (int) (System.currentTimeMillis() / 1000);
        info.actionStatus = actionStatus;
        info.statusMsg = statusMsg;
        info.prevPage = prevPage;
        info.currentPage = currentPage;
        // 当前联网类型
        if (NetworkUtils.isNetworkConnected(activity)) {
            if (NetworkUtils.isWifiConnected(activity)) {
                info.online = 1;
                info.clientIp = getWifiIp();
            } else {
                info.online = 2;
                info.clientIp = getLocalIpv4();
            }
        } else {
            info.online = 0;
            info.clientIp = "";
        }

        info.residenceTime = residenceTime;
        // Screen size, OS and app version come from the AndroidUtils created once per reporter.
        info.screenPxX = deviceInfo.getScreenWidth(activity);
        info.screenPxY = deviceInfo.getScreenHeight(activity);
        info.os = deviceInfo.getOsVersion();
        info.osLang = Locale.getDefault().getLanguage();
        info.appVersion = deviceInfo.getVersionName(activity);
        upload(info);
    }
}
