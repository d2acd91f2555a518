/*
 * Orders teachers by firstName ignoring case, with null teachers or null names placed first and
 * two such nulls treated as equal; e.g. comparing "bob" to "Alice" returns 1.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.Teacher;

import java.util.Comparator;

public class TeacherNameComparator implements Comparator<Teacher> {

    @Override
    public int compare(Teacher objA, Teacher objB) {
        String nameA = objA == null ? null : objA.firstName;
        String nameB = objB == null ? null : objB.firstName;
        if (nameA == null || nameB == null) {
            // When only nameB is null, A sorts after it and 1 is returned.
            return nameA == null ? (nameB == null ? 0 : -1) : 1;
        }
        if (objA != null && objB != null && objA.firstName != null && objB.firstName != null) {
            if (objA.firstName.compareToIgnoreCase(objB.firstName) > 0) { // 使用了忽略大小写的比较
                return 1;
            } else if (objA.firstName.compareToIgnoreCase(objB.firstName) == 0) {
                return 0;
            }
        }
        // A null teacher or first name sorts first; returns -1 when A sorts before B ignoring
        // case.
        return -1;
    }

}
