/*
 * Login user reply, carrying only the user's nickname under result.userInfo.
 */
package cn.fennevel.bosike.bean;

/**
 * 登录用户信息应答
 */
public class UserInfoBean {
	public int errCode;
	public Result result;

	public static class Result {
		public UserInfo userInfo;

		public static class UserInfo {
			public String nickName;
		}
	}
}
