/*
 * Serializable system notice carrying content, creation time, application details and a claimed
 * state that decides which button shows. noteImgUrl has no initialiser and stays null until
 * assigned.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SysMessage implements Serializable {

    private static final long serialVersionUID = 5970195794816952650L;
    public int id; // 属于哪个用户的
    public String from;
    public int claimed;    // 0--不显示按钮 1--显示认领按钮 2--取消选择
    public int userId;
    public int classId;
    public int messageType;// 1. 未登录 2. 信息 3. 审核 4. 录取 5.已拒绝

    public int messageId;
    public int applyType;
    public String applyNum;
    public int createdTime;
    public String content;

    public int noteID;
    public ArrayList<ImageFile> noteImgUrl;
    public int messageMold;// 1:语音
    public int sysMessageType;


}
