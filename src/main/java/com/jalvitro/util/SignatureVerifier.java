/*
 * Checks at runtime that the app is signed with an expected certificate and shuts the app down
 * otherwise. verifySignature hashes each signing certificate with MD5 through toMd5Hex and returns
 * as soon as one digest's hex text contains a fixed fragment. If none match, or reading the
 * package info throws, it shows a toast and starts a thread that waits three seconds, then logs
 * out and kills the process.
 */
package com.jalvitro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.jalvitro.R;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.utils.ShareNotifier;

import java.security.MessageDigest;

public class SignatureVerifier {



    /**
     * Returns the lowercase hex MD5 digest, two characters per byte, or null if hashing fails.
     * Masking with 0xff maps negative bytes to 0–255, and single-digit values get a leading 0,
     * e.g. byte 0x0a gives "0a" and byte -1 gives "ff".
     */
    private static String toMd5Hex(byte[] str) {
        try {
            //获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            mdInst.update(str);
            //获得摘要
            byte[] md = mdInst.digest();
            //把摘要转换成十六进制的字符串形式
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                int c = md[i] & 0xff;
                String tmp = Integer.toHexString(c);
                if (tmp.length() < 2) {
                    sb.append(0);
                }
                sb.append(tmp);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }


    public static void verifySignature(Context context){
        try {
            // 获取应用签名信息
            PackageManager packageManager = context.getPackageManager();
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // 验证签名是否与预期匹配
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // A null digest never matches, and a match needs the fragment anywhere in the
                    // hex text, not the whole digest.
                    String signatureInHex = toMd5Hex(signature.toByteArray());
                    // 比对签名的十六进制表示
                    if (signatureInHex != null && signatureInHex.contains("31eb90fc2a")) {
                        // 验证通过
                        return;
                    }
                }
            }
        } catch (Exception e) {

        }
        //验证失败
        ShareNotifier.getInstance().showLongToast(context, context.getResources().getString(R.string.sign_error));
        // 线程间隔3秒后退出APP
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // 线程间隔3秒后退出APP
                    Thread.sleep(3000);
                } catch (Exception e) {

                } finally {
                    // 退出APP，杀死进程
                    BaseApplication.logout();
                    // Runs in finally after logout, so the process is killed even if the sleep is
                    // interrupted.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        };

        thread.start();
    }


}
