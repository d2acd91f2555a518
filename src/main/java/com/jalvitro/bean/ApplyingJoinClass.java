/*
 * Request to join a class, extending Person with class and student identifiers and the applicant's
 * contact fields, convertible to a Student.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 请求加入班级
 *
 */

public class ApplyingJoinClass extends Person {
    public ArrayList<Clas> classArray;

    public int classId;
    public String className;
    public String classNumber;
    public String userType;
    public String status;

    public String studentId;
    public String class_audit_id;

    public String guardianStatu;
    public String userPhoneNumber;
    /**
     * studentId is a String here but an int in Student, so Integer.parseInt throws
     * NumberFormatException when it is null or not a number; classId, name and phone are copied as
     * they are.
     */
    public Student toStudent() {
        Student student = new Student();
        student.studentId = Integer.parseInt(this.studentId);
        student.studentName = this.userName;
        student.classId = classId;
        student.parentNumber = userPhoneNumber;
        return student;
    }

    public class Clas implements Serializable {
        public String className;
        public String classNumber;
    }

}
