// Stand-in for Alipay's SDK (PayTask): billing answers unpaid (cancelled) unless a test set a status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String sTestStatus;

	// 测试用：设置 pay() 返回的 resultStatus，null 清除
	public static void setTestStatus(String status) {
		sTestStatus = status;
	}

	public PayTask(Activity activity) {
	}

	public boolean checkAccountIfExist() {
		return true;
	}

	/**
	 * Returns at once with no payment screen, unlike Alipay's pay(), which blocks while the user
	 * pays.
	 */
	public String pay(String orderInfo) {
		String status = sTestStatus;
		if (status == null) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
	}
}
