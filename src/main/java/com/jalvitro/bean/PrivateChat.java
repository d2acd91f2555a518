/*
 * Serializable one-to-one chat entry carrying sender, class and student ids, message content,
 * attachments and send and read state. appTime is a long and orders the chat list, while
 * noteAddTime is an int.
 */
package com.jalvitro.bean;

import java.io.Serializable;

//一对一聊天实体类
public class PrivateChat implements Serializable {

    private static final long serialVersionUID = 8499360794944924152L;

    public int id;// 属于哪个用户登录的id
    public int revoke;//撤销 是否被撤销
    public String from;
    public int userId;
    public int classId;
    public int studentId;
    public String headImgHttp;
    public int leaveTime;
    public int leaveType;
    public String shortTitle;
    public String url;
    public String title;
    public String img; // 1图片 2语音 3视频
    public int urlId;
    public int isSignature;
    public int type; // 0-私聊 1. 班子群 写2. 大群聊天 3. 接收通知 4. 邮件通知 5.同事聊天
    public int read;
    public long appTime;// 最新更新时间，排序默认用这个 聊天列表-->是否展示消息内容-->分享appTime操作
    // 是否已读 默认未读为0 已读为1

    public Annexes noteAnnexList;
    public String isNew;
    public int noteId;// 哪一条消息
    public String noteText;/// 消息类型位函数
    public int noteAddTime;
    public int messageType;
    public int sendStatus;
    public int isOriginal;
    public int signtype;
    public String localVideo;

    /**
     * revoke, type, read, sendStatus and signtype start at 0, and messageType starts at 1. isNew
     * starts as the string "0". noteAnnexList starts as an empty Annexes, so callers can add
     * attachments without a null check.
     */
    public PrivateChat() {
        revoke = type = 0;
        read = sendStatus = signtype = 0;
        noteAnnexList = new Annexes();
        isNew = "0";
        messageType = 1;
        isOriginal = 0;
    }

}
