/*
 * One class entry within a grade group, with a member type and a selection flag.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public class GroupMember implements Serializable {

    private static final long serialVersionUID = -3415002735025668816L;
    public int memberType;
    public String className;
    public int classId;
    public boolean checked;
}
