/*
 * Tries two sources in turn. Any exception from either source ends in the empty string and does
 * not reach the caller.
 */
package com.jalvitro.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The device's IPv4 address, sent with login, logout and the version check.
 */
public class IpAddressUtils {
    /**
     * The Wi-Fi address when Wi-Fi has one, else the first non-loopback IPv4 address, else "".
     */
    public static String getIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null) {
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                // 0 means Wi-Fi has no address yet, so the interface scan is used instead.
                if (ip != 0) {
                    // The int holds the address low byte first, so 0x0100A8C0 gives 192.168.0.1.
                    // The mask after each shift keeps the sign bits of a negative int out of the
                    // result.
                    return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
                }
            }
            // The first match wins, so with several interfaces the result depends on the order
            // getNetworkInterfaces returns them. IPv6 addresses are skipped.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> addresses = en.nextElement().getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // No address is known; "" is sent.
        }
        return "";
    }
}
