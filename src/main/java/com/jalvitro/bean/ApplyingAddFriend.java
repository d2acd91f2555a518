/*
 * Friend-request record extending Person with the requester's classes, school, contact details and
 * messages; userType defaults to "1" and status to "0".
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplyingAddFriend extends Person {
    public ArrayList<Clas> classArray;

    public String schoolName;
    public String userType = "1";
    public String userPhone;
    public String status = "0";
    public String nickName;

    public String teacherMail;

    public ArrayList<Msg> teacherMessageArray;

    /**
     * Msg is an inner class with a package-private constructor, so code outside this package
     * builds one through this factory; nickName becomes the message's from.
     */
    public Msg getMsg(String messageText, String nickName) {

        return new Msg(messageText, nickName);
    }

    public class Msg implements Serializable {
        public String messageText;
        public String from;

        Msg(String messageText, String nickName) {
            this.messageText = messageText;
            this.from = nickName;
        }
    }

    public class Clas implements Serializable {
        public String className;
        public String classNumber;
    }

}
