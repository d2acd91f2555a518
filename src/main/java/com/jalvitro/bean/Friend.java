/*
 * Friend entry extending Person with contact, last-message and unread-count fields; userType
 * defaults to "1" and status to "0".
 */
package com.jalvitro.bean;

public class Friend extends Person {
    public String userType = "1";
    public String message;
    public String userPhone;
    public String status = "0";

    public String firstName = "";
    public int messageTime;
    public int messageUnreadNumber;//未读消息数
    public String accountStatus;
    public boolean isSelected;

}
