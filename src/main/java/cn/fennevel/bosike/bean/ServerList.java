/*
 * Server list reply; an errCode of 0 is what UpdateService treats as success.
 */
package cn.fennevel.bosike.bean;

import java.util.List;

/**
 * 服务器列表应答
 */
public class ServerList {
	public int errCode;
	public Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		public List<ServerDetail> serverList;
	}
}
