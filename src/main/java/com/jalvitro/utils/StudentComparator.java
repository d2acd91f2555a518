/*
 * Orders students by lastTime from largest to smallest; if either student is null the result is
 * -1.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.Student;

import java.util.Comparator;

/**
 * [Public] 学生列表排序（按lastTime从大到小）
 *
 */
public class StudentComparator implements Comparator<Student> {
    @Override
    public int compare(Student lhs, Student rhs) {
        if (lhs != null && rhs != null) {
            // Times 90 and 40 return 1 here, so 90 sorts first.
            if (lhs.lastTime < rhs.lastTime) {
                return 1;
            } else if (lhs.lastTime == rhs.lastTime) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
}
