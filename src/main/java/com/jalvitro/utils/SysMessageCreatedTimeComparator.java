/*
 * Orders SysMessage objects by ascending createdTime, for use wherever a Comparator is accepted.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.SysMessage;

import java.util.Comparator;

public class SysMessageCreatedTimeComparator implements Comparator<SysMessage> {

	@Override
	public int compare(SysMessage lhs, SysMessage rhs) {
		// Returns -1 if either argument is null, whichever position it is in.
		if(lhs == null || rhs == null) return -1;
		if(lhs.createdTime > rhs.createdTime) {
			return 1;
		}else if(lhs.createdTime == rhs.createdTime) {
			return 0;
		}else {
			return -1;
		}
	}

}
