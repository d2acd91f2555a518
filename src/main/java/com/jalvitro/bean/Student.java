/*
 * Serializable student entry for lists and selection, with identity, parent number, latest note
 * text and timing values. isSelected tracks UI selection.
 */
package com.jalvitro.bean;

import java.io.Serializable;

//学生实体类
public class Student implements Serializable {

    private static final long serialVersionUID = 5346071041882927468L;
    public int studentId;
    public boolean isSelected;
    public int messageQuantity;
    public String studentImg;
    public String studentName;
    public String firstName;
    public String displayTime;
    public String parentNumber;
    public String noteText;
    public int lastTime;
    public int classId;
    public int userId;
    public int isReply;
    public int sortingTime;

    /**
     * isReply starts at 1 and every other field keeps its Java default.
     */
    public Student() {
        isReply = 1;
    }
}
