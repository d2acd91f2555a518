/*
 * Orders Chat items by messageTime, earliest first. If either argument is null the result is -1.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.Chat;

import java.util.Comparator;

public class ChatMessageTimeComparator implements Comparator<Chat> {

	@Override
	public int compare(Chat lhs, Chat rhs) {
		if(lhs == null || rhs == null) return -1;
		if(lhs.messageTime > rhs.messageTime) {
			return 1;
		}else if(lhs.messageTime == rhs.messageTime) {
			return 0;
		}else {
			return -1;
		}
	}
	
}
