/*
 * Splits the raw text on semicolons and fills whichever of the three fields has a matching key;
 * unknown keys and malformed parts are skipped, and those fields stay null.
 */
package com.dorlanor.util.alipay;

/**
 * 解析支付宝返回的“resultStatus={..};memo={..};result={..}”文本。
 */
public class AlipayResult {
	public String resultStatus;
	public String memo;
	public String result;

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			int start = part.indexOf("={");
			if (start < 0 || !part.endsWith("}")) {
				continue;
			}
			// For the part "memo={ok}", start is 4, so value is "ok" and key is "memo".
			String value = part.substring(start + 2, part.length() - 1);
			String key = part.substring(0, start);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("memo".equals(key)) {
				memo = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}
}
