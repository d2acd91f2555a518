/*
 * Serializable message record shared by group, mail, private and large-group notices. It carries
 * sender, class and recipient ids, content, counters for praise, signatures and reads, and
 * optional replies, labels, gathered information and vote options.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 所有的消息实体类
 */
public class Record implements Serializable {

    public int messageType;
    private static final long serialVersionUID = -3412218057555075978L;
    public int id;// 服务器上是id 上传--> 发给学生后，就删除掉
    public int userId;// 老师id
    public int classId;// 班级id
    public String shortTitle;
    public String url;
    public String title;
    public String img;
    public int type;// 2. 班子群 4. 邮件通知 5. 私聊 6. 大群
    public int noteID;// 哪一条消息
    public String noteText;// 消息类型位函数--即内容
    public int objId;// 单发接收人的id
    public String objName;// 单发接收人的名字
    public int objType;// 0... 1..
    public int readNum;
    public ArrayList<Student> studentInfo;
    public int isReply;
    public int noteAddTime;
    public int praiseNumS;
    public int isSignature;
    public int signatureNum;
    public int read;
    // *****************大量的签名，用来替代*****************************
    public int isTime;
    // 增值连接接口
    public String teacherName;
    public int urlId;
    public Annexes noteFileUrl;
    public ArrayList<Reply> replyData;
    // 发给家长
    public int hasSendParent;
    //周末作业根据任务模式控制颜色
    public int taskMode;
    //连续任务分期
    public int timing;
    //连续任务天数
    public int manyDay;

    public int isMe;
    //任务提醒个数
    public int taskNum;
    //老师上门
    public int isTask;
//标签
    public ArrayList<Label> label;
    //采集信息
    public ArrayList<GatherInformation> informationJsonAry;
    //投票信息
    public ArrayList<Vote> voteInformationArray;
    public int votingOptions;//支持几种投票
    public int timingType;//时间类型
    public boolean showReply;
    /**
     * Only noteFileUrl is created here, as an empty Annexes. studentInfo, replyData, label,
     * informationJsonAry and voteInformationArray stay null until assigned, so readers must check
     * them. teacherName defaults to "我", and the counters, isMe and isTask start at 0.
     */
    public Record() {
        praiseNumS = signatureNum = read = hasSendParent = 0;
        noteFileUrl = new Annexes();
        isMe = 0;
        teacherName = "我";
        isTask=0;
        showReply=false;
    }

}
