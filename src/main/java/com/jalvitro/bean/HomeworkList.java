/*
 * One student's homework: the newest task, earlier tasks in oldTask, the student id and a task
 * time.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 家庭作业
 * 
 */
public class HomeworkList implements Serializable {

	private static final long serialVersionUID = 2321162888038833104L;
	public String studentName;
	public HomeworkInfo newTask;
	public ArrayList<HomeworkInfo> oldTask;
	public int studentId;
	public int taskTime;	
}
