/*
 * Splits a payment result string into named brace-wrapped fields and keeps the resultStatus and
 * result values, which the getters return.
 */
package cn.fennevel.bosike.zfbpay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付 SDK 返回的结果串：resultStatus={…};result={…};memo={…}
 */
public class PayResult {
	/**
	 * The lazy value ends only at a "}" that is followed by ";name={" or by the end of input, so a
	 * value can contain ";" and "=". DOTALL lets a value span lines.
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher matcher = FIELD.matcher(rawResult);
		// Keys other than resultStatus and result are skipped. If a key repeats, its last value
		// wins. A missing key or a null input leaves the field null, and for
		// "resultStatus={9000};result={out_trade_no=1;total=0.01};memo={}" this gives "9000" and
		// "out_trade_no=1;total=0.01".
		while (matcher.find()) {
			if (matcher.group(1).equals("resultStatus")) {
				resultStatus = matcher.group(2);
			} else if (matcher.group(1).equals("result")) {
				result = matcher.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
