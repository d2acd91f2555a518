package com.jalvitro.bean;

public class RpInfo {
	public int id;//ID
	public String actionName;//动作名称/事件名称
	
	public String currentPage;//当前页面ID或名称
	public String prevPage;//上一个页面ID或名称
	public int actionTime;//用户触发动作的时间
	public int actionStatus;//动作（调用API）的下载状态值
	
	public String statusMsg;//动作结果描述
	public int residenceTime;//当前页面停留时间
	public int userId;// 用户id
	public int online;//网络理解状态 0：未连接 1：WIFI 2：2G/3G
	public String clientIp;//客户终端ip地址
	
	public String appName;//应用名称
	public String appVersion;// 软件版本
	public String os;// 操作系统名称
	public int screenPxX;//屏幕横向分辩率
	public int screenPxY;//屏幕纵向分辩率
	
	public String osLang;//系统语言 
	/**
	 * Prints only actionName and the two page fields to standard output.
	 */
	public void sysout(){
		System.out.println("[actionName=" + actionName + ",prevPage=" + prevPage + ",currentPage=" + currentPage + "]");
	}
	
	/**
	 * Every instance gets this fixed appName. All other fields keep Java defaults.
	 */
	public RpInfo(){
		this.appName = "老师说 教师端";
	}
}
