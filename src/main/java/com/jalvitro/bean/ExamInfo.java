/*
 * Transcript summary: exam id, name and time, a comment, a read flag, and signature and read
 * counts.
 */
package com.jalvitro.bean;

import java.io.Serializable;

/**
 * 成绩单
 * 
 */
public class ExamInfo implements Serializable {

	private static final long serialVersionUID = -6954418220066538142L;
	
	public int examinationId;
	public String examinationName;
	public int examinationTime;
	public String toComment;
	public int isRead;
	public int signatureNum;
	
	public int readNum;
	
}
