/*
 * Serializable feedback entry linked to a message by noteId and to a student by student_id. isRead
 * is held as a string.
 */
package com.jalvitro.bean;

import java.io.Serializable;

//反馈列表的实体类
public class Reply implements Serializable {

    private static final long serialVersionUID = 6795280607469886753L;
    public String from;
    public int id;// 属于哪个登录的用户
    public int noteId;// 属于哪条消息
    public String replyMessage;// 反馈内容
    public int student_id;// 学生id
    public int replyId;
    public int replyTime;
    public String isRead;
}
