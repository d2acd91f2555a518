/*
 * Orders PrivateChat items by noteAddTime, oldest first. If either argument is null the result is
 * -1.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.PrivateChat;

import java.util.Comparator;

public class PrivateChatNoteTimeComparator implements Comparator<PrivateChat> {

	@Override
	public int compare(PrivateChat lhs, PrivateChat rhs) {
		if(lhs == null || rhs == null) return -1;
		if(lhs.noteAddTime > rhs.noteAddTime) {
			return 1;
		}else if(lhs.noteAddTime == rhs.noteAddTime) {
			return 0;
		}else {
			return -1;
		}
	}

}
