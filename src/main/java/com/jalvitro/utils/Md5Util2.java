package com.jalvitro.utils;

import java.security.MessageDigest;

/**
 * Hex-encoded MD5 of a string.
 */
public class Md5Util2 {
    public static String md5(String str) throws Exception {
        // 获取 MD5 算法的 MessageDigest 对象
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // 使用指定的字节数组更新摘要
        md5.update(str.getBytes());
        // 将摘要转化为 byte 数组
        byte[] md = md5.digest();
        String r = "";
        // 将每个 byte 转化为对应的十六进制表示
        for (int i = 0; i < md.length; i++) {
            int tmp = (md[i]) & 0xff;
            // Pads bytes below 16, so 0x0a becomes "0a". The result is always 32 lowercase hex
            // characters.
            if (tmp <= 0xf) r += "0";
            r += Integer.toHexString(tmp);
        }
        // 返回最终的 MD5 签名字符串
        return r;
    }
}
