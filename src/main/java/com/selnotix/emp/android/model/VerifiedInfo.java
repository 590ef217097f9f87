package com.selnotix.emp.android.model;

/**
 * A plain holder with public String fields. success and timeout are strings, not boolean or
 * number.
 */
public class VerifiedInfo {
	public String errorPage;		//错误页面地址
	public String owerPage;		//操作成功页面地址
	public String message;	//失败提示信息
	public String success;	//验证成功标志位
	public String username;	//当前登录用户姓名
	public String allPages;	//当前用户所有权限集合
	public String timeout;
}
