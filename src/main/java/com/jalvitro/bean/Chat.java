/*
 * Abstract Serializable base that gives chat subclasses a message id and an int message time.
 */
package com.jalvitro.bean;

import java.io.Serializable;

/**
 * 聊天对象基类
 * 
 */
public abstract class Chat  implements Serializable {

	private static final long serialVersionUID = 5464438756610046111L;
	public int messageTime;
	public int messageId;

}
