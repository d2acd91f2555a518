/*
 * Message record whose string fields default to empty, with type defaulting to 1, read to 0 and
 * show to false. Times, teacher and class ids, and operation status and type are plain ints.
 */
package com.jalvitro.bean;

import java.io.Serializable;

/**
 * 消息对象
 * 
 */
public class MessageBean implements Serializable {

	private static final long serialVersionUID = -2127085959173722032L;
	public int messageId;
	public int createdTime;
	public String title="";
	public String content="";
	public int type=1;// 消息类型
	public int read=0;// 是否已读
	public int teacherId;
	public int operateStatus;// 操作状态
	public int operateType;
	public int startTime;// 开始时间
	public int endTime;// 结束时间
	public boolean show = false;//是否显示
	
	public String teacherPhone="";
	public String shortTtitle = "";
	
	public String img = "";

	public String networkConnections = "";
	
	public int classId;// 班级Id
}
