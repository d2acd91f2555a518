/*
 * Orders ParentRelationships by firstName alphabetically, ignoring case; equal names give 0, a
 * null entry on either side returns -1, and a null firstName throws.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.ParentRelationship;

import java.util.Comparator;

/**
 * 家长姓名比较器
 * 排序规则：按firstName忽略大小写排序
 *
 */
 public class ParentNameComparator  implements Comparator<ParentRelationship> {

    @Override
    public int compare(ParentRelationship lhs, ParentRelationship rhs) {
        if (lhs == null || rhs == null) {
            return -1;
        }
        if (lhs.firstName.compareToIgnoreCase(rhs.firstName) > 0) {
            return 1;
        } else if (lhs.firstName.compareToIgnoreCase(rhs.firstName) == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
