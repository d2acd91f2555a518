/*
 * Returns the lowercase hex MD5 digest of a string's UTF-8 bytes, always 32 characters long. If
 * MD5 or UTF-8 is unavailable it returns an empty string.
 */
package com.jalvitro.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5(String string) {
		byte[] hash;
		try {
			// 实例化一个指定摘要算法为 MD5 的 MessageDigest 对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 使用指定的 byte 数组更新摘要
			md.update(string.getBytes("UTF-8"));
			// 通过执行诸如填充之类的最终操作完成哈希计算
			hash = md.digest();
			StringBuffer buf = new StringBuffer("");
			for (byte b : hash) {

				// Maps a signed byte to the range 0 to 255, so -1 becomes 255 and prints as "ff".
				// Values below 16 get a leading zero, so 10 prints as "0a".
				int i = b;
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";

	}
}
