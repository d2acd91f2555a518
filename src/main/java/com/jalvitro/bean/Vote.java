/*
 * Serializable vote option holding its id, label and voteNum tally.
 */
package com.jalvitro.bean;

import java.io.Serializable;

//投票信息实体类
public class Vote implements Serializable{
    public int voteId;//0 1 2 3 4 5 6
    public String voteInfo;//1 2 3 4 5 6 7
    public int voteNum;
    private static final long serialVersionUID = 6569110477691532863L;
    public Vote(){

    }
}
