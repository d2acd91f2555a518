/*
 * Abstract serializable base for subjects, identified by a numeric id and a name.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public abstract class Subject implements Serializable {

    private static final long serialVersionUID = -8875056256434010858L;
    public int subjectId;
    public String subjectName;

}
