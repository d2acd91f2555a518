package com.jalvitro.utils;

import com.jalvitro.bean.Friend;

import java.util.Comparator;

/**
 * 好友排序（按firstName，忽略大小写）
 *
 */
public class FriendComparator implements Comparator<Friend> {
	@Override
	public int compare(Friend lhs, Friend rhs) {
		if (lhs != null && rhs != null) {
			// A missing firstName sorts as an empty one, before every letter. The comparison
			// ignores case, so "amy" and "Amy" compare as 0.
			String l = lhs.firstName != null ? lhs.firstName : "";
			String r = rhs.firstName != null ? rhs.firstName : "";
			if (l.compareToIgnoreCase(r) > 0) {
				return 1;
			} else if (l.compareToIgnoreCase(r) == 0) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}
}
