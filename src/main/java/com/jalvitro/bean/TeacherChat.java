package com.jalvitro.bean;

//老师说列表的-》一对一聊天实体类
public class TeacherChat extends Chat {
    private static final long serialVersionUID = -9110565770771298448L;

    public String from;
    public int userId;//接收某个人 用户id
    public String shortTitle;//接收某个人 名字
    public String url;//接收某个人 url
    public String title;//接收某个人 title
    public String img; //接收某个人 img
    public int urlId;//接收某个人 urlId
    public String headImg;//发立即消息 头像
    public String messageText;//消息 文字显示部分
    public int sendStatus;//消息发送状态
    public String localVideo;//消息 本地视频路径

    public Annexes noteAnnexList;
    public int messageType;//消息类型--是否是多老师说(老师，又称同事)
    public long appTime;//最新更新时间
    public int revokeType;//撤销消息
    public int isOriginal;

    /**
     * Defaults match PrivateChat: messageType 1, isOriginal 0, sendStatus 0, and a fresh Annexes
     * so noteAnnexList is never null.
     */
    public TeacherChat() {
        sendStatus = 0;
        noteAnnexList = new Annexes();
        messageType = 1;
        isOriginal = 0;
    }
}
