/*
 * Orders Records by noteAddTime ascending, oldest first: the later time compares as greater, equal
 * times give 0, and a null on either side returns -1.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.Record;

import java.util.Comparator;

/**
 * 记录时间比较器
 * 用于按noteAddTime升序排列记录列表
 * 比较逻辑：比较noteAddTime字段值
 *
 */
 public class RecordTimeComparator  implements Comparator<Record> {
    @Override
    public int compare(Record lhs, Record rhs) {
        if (lhs == null || rhs == null) {
            return -1;
        }
        if (lhs.noteAddTime > rhs.noteAddTime) {
            return 1;
        } else if (lhs.noteAddTime == rhs.noteAddTime) {
            return 0;
        } else {
            return -1;
        }
    }
}
