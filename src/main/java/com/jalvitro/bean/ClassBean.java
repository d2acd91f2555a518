/*
 * Serializable class record holding identifiers, type codes, teacher and parent counts, member
 * lists, transcript summary and read records, plus a selection flag. Counters default to 0, and
 * classType and teacherType to 1.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassBean implements Serializable {

	private static final long serialVersionUID = -3041882876619799657L;

	public int createTime = 0;

	public int classId;
	public String className;
	public String classNumber;
	public int classType = 1;
	public int teacherType = 1;
	public int teacherNums;
	public int parentNums;
	
	public int ClassQuantity = 0;
	
	public int isReply = 0;

	public int studentNameRepeat = 0;

	public ArrayList<Teacher> teacherInfo;
	public ArrayList<Student> studentInfo;
	public ExamInfo transcripts;// 成绩单信息
	public Record messageRead;
	public Record messagesRead;

	public boolean checked;

}
