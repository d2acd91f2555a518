/*
 * Abstract serializable base holding a user's string id, name and image.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public abstract class Person implements Serializable {

	public String userId;
	public String userName;
	public String userImg;

}
