/*
 * Serializable because UpdateService hands a chosen server to LoginActivity as an Intent extra.
 */
package cn.fennevel.bosike.bean;

import java.io.Serializable;

/**
 * 一个可选的服务器
 */
public class ServerDetail implements Serializable {
	public String id;
	public String desc;
	public String urlPrefix;
	public int appId;
}
