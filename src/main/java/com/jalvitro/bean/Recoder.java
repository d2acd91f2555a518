/*
 * Serializable note record holding text, image and audio lists, linked students and replies, and
 * int flags and counters for reply, signature, praise and read state.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Recoder implements Serializable {
	private static final long serialVersionUID = 6763849449925942601L;
	public int id;
	public int noteID;
	public int objType;
	public int isReply;
	public int classId;
	public int hasSendParent;

	public int praiseNumS = 0;

	public int signatureNum = 0;
	public int isSignature;
	// 是否已读
	public int read = 0;
	public ArrayList<Student> studentInfo;
	public ArrayList<Reply> replyData;

	public String objName;
	public int objId;
	public int noteAddTime;
	public String noteText;
	public ArrayList<ImageFile> noteImgUrl;
	public ArrayList<AudioFile> noteAudioUrl;

	/**
	 * Defaults to 我 ("me") until another name is assigned; showReply and isMe also start off.
	 */
	public String teacherName = "我";
	public boolean showReply = false;
	public int isMe = 0;
	public int readNum;

}
