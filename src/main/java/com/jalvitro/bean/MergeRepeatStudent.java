/*
 * Group of ParentRelationship entries with a checked flag that starts as true.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.List;

public class MergeRepeatStudent implements Serializable {

	private static final long serialVersionUID = -1510032079887145552L;
	
	public List<ParentRelationship> stu;	
	public boolean checked = true;
}
