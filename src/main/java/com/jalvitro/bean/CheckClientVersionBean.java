/*
 * Version-check result whose string fields start as "0", "" or "??", so an unfilled string field
 * is never null.
 */
package com.jalvitro.bean;

public class CheckClientVersionBean {

	public String starttime = "0";
	public String sysversion = "0";// 系统版本
	public String versionexplain = "";// 版本更新说明
	public String url = "";// 下载地址
	public String forcedType = "1";
	public int teacherShareType = 0;
	
	public String appSize = "??";
}
