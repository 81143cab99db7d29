package cn.fennevel.bosike.bean;

/**
 * 验证码应答，imageData 为 base64 编码的图片
 */
public class AuthCodeBean {
	public Result result;

	public static class Result {
		public String imageData;
		public String captchaId;
	}
}
