/*
 * Serializable link between a parent entry and a student, class and user. The student deletion
 * check starts false and the parent check starts true.
 */
package com.jalvitro.bean;

import java.io.Serializable;

//家长实体类
public class ParentRelationship implements Serializable{
	private static final long serialVersionUID = -5729099183736056966L;
	public int studentId;
	public String studentName;
	public String studentImg;
	public int classId;
	public String parentNumber;
	public int userId;
	public String firstName;
	public String guardianStatu;
	public boolean isStudentCheck=false;//学生删除验证状态
	public  boolean isParentCheck=true;//家长删除验状态
}
