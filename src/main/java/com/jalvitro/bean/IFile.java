package com.jalvitro.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文件对象基类
 * 
 */
public abstract class IFile implements Serializable {

	private static final long serialVersionUID = -3790674412731108233L;
	/**
	 * The local database id. Its JSON name differs from "id" because DataFile declares its own
	 * server "id", and Gson takes no two fields under one name.
	 */
	@SerializedName("localId")
	public int id;
	
	/**
	 * Each subclass chooses which of its fields it writes.
	 */
	public abstract JSONObject fileToJson();


}
