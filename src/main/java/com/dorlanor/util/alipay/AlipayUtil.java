/*
 * Holds one shared instance bound to an Activity and a Handler, and setInstance must run before
 * getInstance, which otherwise returns null. check and pay each run the blocking PayTask call on a
 * new thread. They then post the outcome to the Handler with a string resource ID as the message
 * what, and the Handler delivers it on its own looper thread.
 */
package com.dorlanor.util.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.dorlanor.main.R;

import java.math.BigDecimal;

/**
 * 支付宝支付：检查账户、发起支付，结果以消息交给页面的Handler。
 */
public class AlipayUtil {
	/**
	 * Replaced on every setInstance call, so only the latest Activity and Handler receive results.
	 */
	private static AlipayUtil mInstance;
	private Activity activity;
	private Handler handler;

	public static void setInstance(Activity activity, Handler handler) {
		mInstance = new AlipayUtil(activity, handler);
	}

	public static AlipayUtil getInstance() {
		return mInstance;
	}

	private AlipayUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** 检查是否有支付宝账户，结果为Boolean，消息ALIPAY_SDK_CHECK_FLAG */
	public void check() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isExist = new PayTask(activity).checkAccountIfExist();
				send(R.string.ALIPAY_SDK_CHECK_FLAG, isExist);
			}
		}).start();
	}

	/** 支付订单，结果为支付宝返回的文本，消息ALIPAY_SDK_PAY_FLAG */
	public void pay(String orderId, String subject, String body, Double price) {
		// String.valueOf keeps the decimal text, so 12.345 becomes 12.35 with half-up rounding; a
		// null price throws here on the caller's thread.
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\""
				+ new BigDecimal(String.valueOf(price)).setScale(2, BigDecimal.ROUND_HALF_UP) + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				send(R.string.ALIPAY_SDK_PAY_FLAG, result);
			}
		}).start();
	}

	private void send(int what, Object obj) {
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}
}
