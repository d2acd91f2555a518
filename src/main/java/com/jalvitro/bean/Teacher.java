/*
 * Serializable teacher entry for a class, with contact details and an isChecked selection flag.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public class Teacher implements Serializable {

    private static final long serialVersionUID = 5676937908965269225L;
    public int teacherId;
    public int classId;
    public String teacherName;
    public String firstName;
    public String teacherPhone;
    public String teacherImg;
    public boolean isChecked;//是否选中

    public int teacherType;//1 主班 2 副班

    /**
     * teacherType starts at 1, the main-class teacher per the field's comment.
     */
    public Teacher() {
        teacherType = 1;
    }

}
