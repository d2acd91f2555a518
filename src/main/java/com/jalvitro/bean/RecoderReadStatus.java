/*
 * Per-student read status of a message. New instances start with status 1 and with SMS type and
 * message time at 0.
 */
package com.jalvitro.bean;

public class RecoderReadStatus {

    public int status;
    public int studentId;
    public String studentName;
    public int studentSMSType;
    public int messageTime;

    public RecoderReadStatus() {
        status = 1;
        studentSMSType = 0;
        messageTime = 0;
    }
}
