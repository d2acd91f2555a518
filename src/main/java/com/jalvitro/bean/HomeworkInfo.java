/*
 * Homework task with text, images, audio and marking fields. Each instance builds its own map from
 * integer codes 1 to 11 to the grade labels set in the constructor; taskComment starts empty and
 * fraction at 0.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 家庭作业对象
 * 
 */
public class HomeworkInfo implements Serializable {

	private static final long serialVersionUID = -3390682369577452613L;
	public int taskId;
	public int studentTaskTime;
	public ArrayList<String> taskText;
	public ArrayList<ImageFile> taskImg;
	public ArrayList<AudioFile> taskAudio;
	public int taskRepeat;
	public int taskType;
	public int taskMark;
	public TreeMap<Integer, String> map;
	public  String taskComment="";
	public int fraction=0;
	

	public HomeworkInfo() {
		// TreeMap keeps the keys sorted, so iteration yields the labels in code order 1 through
		// 11.
		map = new TreeMap<Integer, String>();// 自动对Key排序
		map.put(1, "合格");
		map.put(2, "不合格");
		map.put(3, "_A");
		map.put(4, "B");
		map.put(5, "C");
		map.put(6, "D");
		map.put(7, "E");

		map.put(8, "优");
		map.put(9, "良");
		map.put(10, "中");
		map.put(11, "差");
	}
}
