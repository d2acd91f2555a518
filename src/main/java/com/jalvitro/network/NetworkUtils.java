/*
 * Static helpers around Android connectivity and telephony services: a yes/no connectivity test
 * used before network work, reads of the operator and network type, and diagnostic logging of
 * Wi-Fi and GSM signal data. Signal-strength listening keeps its one listener in a static field,
 * so startSignalStrengthListening and stopPhoneStateListening work as a pair, and stop always
 * undoes the most recent start.
 */
package com.jalvitro.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.jalvitro.util.SignalStrengthListener;
import com.jalvitro.utils.LogUtils;

import java.util.List;

public class NetworkUtils {

    /**
     * Holds the listener registered by the latest start so stop can unregister that same instance;
     * null while nothing is registered.
     */
    private static PhoneStateListener sPhoneStateListener;


    public static void startSignalStrengthListening(Context context) {

        if (context == null) return;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sPhoneStateListener = new SignalStrengthListener(context);//信号强度监听
        // Registers for signal-strength changes only; they keep arriving at the listener until
        // stop runs.
        telephonyManager.listen(sPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static void stopPhoneStateListening(Context context) {

        if (context == null || sPhoneStateListener == null) return;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Passing 0 asks for no events, which removes the registration; clearing the field then
        // makes a second stop call return early.
        telephonyManager.listen(sPhoneStateListener, 0);
        sPhoneStateListener = null;
    }


    /**
     * 网络是否已连接(WiFi和移动网络均可)
     *
     * @param context 上下文
     * @return 是否已连接
     */
    public static boolean isNetworkConnected(Context context) {

        if (context == null) return false;
        final boolean wifiConnected = isWifiConnected(context);
        boolean mobileConnected = isMobileConnected(context);
        // Either transport counts, and each check also accepts a network that is still connecting,
        // so true does not mean traffic can flow yet.
        return wifiConnected || mobileConnected;
    }

    public static String getNetworkOperator(Context context) {
        // An empty string comes back both for a null context and when the read throws
        // SecurityException; the failure is only logged.
        if (context == null) return "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        String networkOperator = "";

        try {
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (SecurityException e) {
            LogUtils.logInfo(NetworkUtils.class, "读取网络运营商失败：" + e.getMessage());
        }


        return networkOperator;

    }

    public static void logNetworkType(Context context) {

        if (context == null) return;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        try {
            // Logs the raw integer type code, not a readable name.
            int type = telephonyManager.getNetworkType();
            LogUtils.logInfo(NetworkUtils.class, "网络类型：" + type);
        } catch (SecurityException e) {
            LogUtils.logInfo(NetworkUtils.class, "读取网络类型失败：" + e.getMessage());
        }


    }

    @SuppressLint("NewApi")
    public static void logWifiInfo(Context context) {

        if (context == null) return;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Logged as the packed integer WifiInfo returns, not as dotted text.
        int ipAddress = wifiInfo.getIpAddress();
        String ssid = wifiInfo.getSSID();
        // calculateSignalLevel maps the RSSI onto 5 levels, 0 to 4.
        int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        int speed = wifiInfo.getLinkSpeed();
        int rssi = wifiInfo.getRssi();

        LogUtils.logInfo(NetworkUtils.class, "ipAddress = " + ipAddress + ",ssid = " + ssid + ",signalLevel = " + signalLevel + ",speed = " + speed + ",rssi = " + rssi);


        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading cell info is gated on ACCESS_FINE_LOCATION; without it only a log line is
        // written.
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            // 已授予权限
            try {
                List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
                // 仅GSM小区可读取GSM信号强度
                if (cellInfos != null && !cellInfos.isEmpty() && cellInfos.get(0) instanceof CellInfoGsm) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) (cellInfos.get(0));
                    CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                    int dbm = cellSignalStrengthGsm.getDbm();
                    LogUtils.logInfo(NetworkUtils.class, "Dbm = " + dbm);
                }
            } catch (SecurityException e) {
                LogUtils.logInfo(NetworkUtils.class, "读取信号强度失败：" + e.getMessage());
            }

        } else {
            LogUtils.logInfo(NetworkUtils.class, "权限 ACCESS_FINE_LOCATION 未授权，无法获取信号强度");


        }


    }

    /**
     * 移动网络是否已连接
     *
     * @param context 上下文
     * @return 是否已连接
     */
    private static boolean isMobileConnected(Context context) {

        if (context == null) return false;

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // isConnectedOrConnecting makes a mobile network that is still coming up count as
        // connected; a null NetworkInfo gives false.
        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Wi-Fi网络是否已连接
     *
     * @param context 上下文
     * @return 是否已连接
     */

    public static boolean isWifiConnected(Context context) {

        if (context == null) return false;

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Same rule as the mobile check, applied to the Wi-Fi transport.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
