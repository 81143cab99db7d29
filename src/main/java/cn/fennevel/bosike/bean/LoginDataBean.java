/*
 * Serializable so the login token, login URL and appId can travel in an Intent.
 */
package cn.fennevel.bosike.bean;

import java.io.Serializable;

/**
 * 登录成功后传给主界面的数据
 */
public class LoginDataBean implements Serializable {
	public String logintoken;
	public String loginurl;
	public int appId;
}
