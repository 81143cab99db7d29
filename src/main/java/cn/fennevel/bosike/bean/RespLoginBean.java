/*
 * Gson target for the login reply. The fields are private and Gson fills them by reflection, so
 * only the getters expose them.
 */
package cn.fennevel.bosike.bean;

import java.util.List;

/**
 * 登录应答
 */
public class RespLoginBean {
	private int errCode;
	private String errMsg;
	private Result result;

	public int getErrCode() {
		return errCode;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String loginToken;
		private String userType;
		private List<Integer> allows;

		public String getLoginToken() {
			return loginToken;
		}

		public String getUserType() {
			return userType;
		}

		public List<Integer> getAllows() {
			return allows;
		}
	}

	@Override
	public String toString() {
		// Prints errCode and errMsg only, never the token held inside result.
		return "RespLoginBean{errCode=" + errCode + ", errMsg=" + errMsg + "}";
	}
}
