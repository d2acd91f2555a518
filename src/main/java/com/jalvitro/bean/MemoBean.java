/*
 * Memo with title, text, add time, images, labels and targets; needUpload and needdelete are kept
 * as strings.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 记事类
 * 
 */
public class MemoBean implements Serializable {

	private static final long serialVersionUID = -7060048985784701853L;

	public int memoID;

	public int id;

	public String memoTitle;

	public String memoText;

	public int memoAddTime;

	public ArrayList<ImageFile> memoImgUrl;

	public ArrayList<Label> label;

	public ArrayList<Target> memoTarget;

	public String needUpload;

	public String needdelete;

	/**
	 * Non-static inner class, so each Target is created through an enclosing MemoBean instance.
	 */
	public class Target implements Serializable {
		public int id;
		public int objId;
		public String objType;
		public int classId;
	}
}
