/*
 * Carries the login token together with the list of device ids to query.
 */
package cn.fennevel.bosike.bean;

import java.util.List;

/**
 * 查询设备的请求参数，targetIdList 为空时查询全部
 */
public class ReqTargetsPar {
	public String loginToken;
	public List<String> targetIdList;
}
