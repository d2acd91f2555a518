/*
 * Builds a request signature by joining the map's values in ascending key order, without the keys,
 * then adding the key in front, salting and hashing twice with Md5Util. For example, {b=2, a=1}
 * gives key + "12" + the salt suffix before hashing.
 */
package com.jalvitro.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * 签名工具
 */
public class SignatureUtils {
	
	/**
	 * 生成签名
	 * 
	 * @param inputMap
	 *            需要签名的数据
	 * @param key
	 *            秘钥
	 * 
	 * @return String
	 *            签名
	 */
	public static String generateSign(Map<String, ?> inputMap, String key) {

		// TreeMap sorts the entries by key. A null key makes its constructor throw
		// NullPointerException outside the try block.
		Set<Entry<String, Object>> set = new TreeMap<String, Object>(inputMap).entrySet();

		StringBuilder sb = new StringBuilder();

		Iterator<Entry<String, Object>> iter = set.iterator();

		while(iter.hasNext()) {

			Entry<String, Object> entry = iter.next();
			Object value = entry.getValue();
			// A null value is appended as the text null.
			sb.append(value);
		}

		String content = key +sb.toString().trim()+ "&" + "SIGN_SALT_PLACEHOLDER" + "@";

		try {

			return Md5Util.md5(Md5Util.md5(content) + "&" + "SIGN_SALT_PLACEHOLDER" + "@");

		} catch (Exception e) {

			String message = e.getMessage();

			//Encryption exception
			LogUtils.logInfo(SignatureUtils.class, "Encryption exception："+message);
			
			// Exceptions from Md5Util are logged and returned as null.
			return null;
		}
	}
}
