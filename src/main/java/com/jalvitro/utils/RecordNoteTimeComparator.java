/*
 * Orders Record items by noteAddTime, newest first, by inverting the usual comparison. A null
 * argument gives -1.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.Record;

import java.util.Comparator;

public class RecordNoteTimeComparator implements Comparator<Record> {

	@Override
	public int compare(Record lhs, Record rhs) {
		if(lhs == null || rhs == null) return -1;
		if(lhs.noteAddTime < rhs.noteAddTime) {
			return 1;
		}else if(lhs.noteAddTime == rhs.noteAddTime) {
			return 0;
		}else {
			return -1;
		}
	}

}
