package com.jalvitro.utils;

import com.jalvitro.bean.Teacher;

import java.util.Comparator;

public class TeacherNameComparator implements Comparator<Teacher> {

    @Override
    public int compare(Teacher objA, Teacher objB) {
        if (objA != null && objB != null && objA.firstName != null && objB.firstName != null) {
            if (objA.firstName.compareToIgnoreCase(objB.firstName) > 0) { // 使用了忽略大小写的比较
                return 1;
            } else if (objA.firstName.compareToIgnoreCase(objB.firstName) == 0) {
                return 0;
            }
        }
        // Returns -1 when either teacher or first name is null, and when A sorts before B ignoring
        // case.
        return -1;
    }

}
