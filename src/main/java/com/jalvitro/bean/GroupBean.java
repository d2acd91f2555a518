/*
 * Grade grouping: a grade name with its class members, plus a class id and a selection flag.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBean implements Serializable {
    private static final long serialVersionUID = 4282981997644513010L;
    public String gradeName;
    public ArrayList<GroupMember> gradeClass;

    public int classId;
    public boolean checked;
}
