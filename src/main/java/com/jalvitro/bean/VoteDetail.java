/*
 * Serializable result for one vote option: its count, its label and the VoteInfo list of voters.
 * That list starts null.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VoteDetail implements Serializable{

    public int studentVoteInformationNum;
    public String studentVoteInformationInfo;
    public ArrayList<VoteInfo> studentVoteInformationArray;
    private static final long serialVersionUID = -6464737514382866596L;
    public VoteDetail(){

    }
}
