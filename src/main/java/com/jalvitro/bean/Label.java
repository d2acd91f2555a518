/*
 * Selectable label with both labelid and id fields, a creation time, and isSelected and isNew
 * flags that start false.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public class Label implements Serializable {

	private static final long serialVersionUID = -7117396529914459772L;
	public int labelid;
	public String labelName;
	public int id;
	public int create_time;
	public boolean isSelected = false;
	public boolean isNew = false;
}
