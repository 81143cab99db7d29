/*
 * Login request fields, serialized to JSON under their own names.
 */
package cn.fennevel.bosike.bean;

/**
 * 登录请求参数
 */
public class ReqLoginPar {
	public int appId;
	public String idType;
	public String id;
	public String password;
	public String devType;
	public String serverId;
	public String captchaId;
	public String captcha;

	@Override
	public String toString() {
		// Lists every field except password and captcha.
		return "ReqLoginPar{appId=" + appId + ", idType=" + idType + ", id=" + id + ", devType=" + devType
				+ ", serverId=" + serverId + ", captchaId=" + captchaId + "}";
	}
}
