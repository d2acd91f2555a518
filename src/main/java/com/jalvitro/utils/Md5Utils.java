/*
 * Returns the lowercase hex MD5 digest of a string, computed over its bytes in the platform
 * default charset. Null or empty input returns null, and a missing algorithm returns an empty
 * string.
 */
package com.jalvitro.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5加密算法
 */
public class Md5Utils {
	
	public String md5(String str) {
		if(str==null||str.equals("")){
			return null;
		}
		// 进行MD5加密
		try {
			MessageDigest instance = MessageDigest.getInstance("md5");
			byte[] digest = instance.digest(str.getBytes());
			StringBuilder sb = new StringBuilder();
			// 转换为十六进制字符串
			for (byte b : digest) {
				// Masking makes each byte 0..255, and one-digit values get a leading zero, so 0x0a
				// becomes "0a" and the result is 32 characters.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
