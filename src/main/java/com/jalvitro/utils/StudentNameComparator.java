/*
 * Orders Students by firstName alphabetically, ignoring case; equal names give 0, a null entry on
 * either side returns -1, and a null firstName throws.
 */
package com.jalvitro.utils;

import com.jalvitro.bean.Student;

import java.util.Comparator;

/**
 * 学生姓名比较类
 * 实现Comparator接口，用于按firstName排序
 * 排序规则：忽略大小写，升序排列
 *
 */
 public class StudentNameComparator  implements Comparator<Student> {
    @Override
    public int compare(Student lhs, Student rhs) {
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
