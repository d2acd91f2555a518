/*
 * Serializable record of one student's vote: the name and the vote time.
 */
package com.jalvitro.bean;

import java.io.Serializable;

//投票详情实体类
public class VoteInfo implements Serializable{
    public String studentName;
    public int voteTime;
    private static final long serialVersionUID = -7194486957189883559L;
    public VoteInfo(){

    }
}
