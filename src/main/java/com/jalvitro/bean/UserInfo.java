/*
 * Plain holder for a teacher's ids, login and display names, header URL and modify time.
 */
package com.jalvitro.bean;

public class UserInfo {

	public int id;
	public String teacher_id;
	public String login_name;
	public String teacher_name;
	public String header_url;
	public int modify_time;

}
