/*
 * Config reply: a version string plus a list of name/value property items.
 */
package cn.fennevel.bosike.bean;

import java.util.List;

/**
 * 配置项（版本号、下载地址）应答
 */
public class RespVersionBean {
	public String version;
	public Result result;

	public static class Result {
		public List<Item> itemList;

		public static class Item {
			public String propName;
			public String propValue;
		}
	}
}
