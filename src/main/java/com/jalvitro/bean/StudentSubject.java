/*
 * Subject with one student's score alongside the highest, lowest and average marks, all held as
 * strings.
 */
package com.jalvitro.bean;

public class StudentSubject extends Subject {

    private static final long serialVersionUID = 3376457577466727377L;

    public String highestscore;// 最高分
    public String lowestmark;// 最低分
    public String average;// 平均分
    public String fraction;// 分数
}
