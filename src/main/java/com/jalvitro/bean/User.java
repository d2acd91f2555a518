/*
 * Serializable profile of the logged-in user. userId is a string, and lastModifyTime is stored as
 * an int.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = -5735784661300121239L;
    public String userName;// 用户姓名
    public String headerUrl;//头像地址
    public String schoolName;//学校名称
    public String email;//邮箱
    public String loginName;//用户名
    public int lastModifyTime;//最后登录时间
    public String userId;// 对应用户登录表id
}
