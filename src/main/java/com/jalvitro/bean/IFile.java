package com.jalvitro.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文件对象基类
 * 
 */
public abstract class IFile implements Serializable {

	private static final long serialVersionUID = -3790674412731108233L;
	public int id;
	
	/**
	 * Each subclass chooses which of its fields it writes.
	 */
	public abstract JSONObject fileToJson();


}
