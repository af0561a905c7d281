/*
 * Holds the app's WeChat API handle, registered under APP_ID, and sends login, text-share and
 * payment requests through it. pay records the order fields and starts GetPayAccessTokenTask,
 * whose chain reads them back through getInstance, so setInstance must run before any call. Each
 * setInstance call replaces the shared instance and its activity.
 */
package com.dorlanor.util.wechat;

import android.app.Activity;

import com.dorlanor.util.Config;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

public class WechatUtil {
	/** 微信支付 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
	public static final String PARTNER_KEY = "YOUR_WECHAT_PARTNER_KEY";
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	public static final String APP_KEY = "YOUR_WECHAT_APP_KEY";
	/** The manifest's signature permission that the WeChat auth broadcast is sent and received under. */
	public static final String AUTH_PERMISSION = "com.dorlanor.main.permission.WECHAT_AUTH";
	private static WechatUtil mInstance = null;

	public static void setInstance(Activity activity) {
		mInstance = new WechatUtil(activity);
	}

	public static WechatUtil getInstance() {
		return mInstance;
	}

	private IWXAPI api;
	private Activity activity;
	private int type;
	private String outTradeNo;
	private String body;
	private double price;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Returns the price times 100 as a whole-number string, or "1" whenever Config.isDebug() is
	 * true. Going through String.valueOf keeps the decimal digits exact: 0.29 gives 29, where 0.29
	 * * 100 as a double would truncate to 28. intValue drops any remaining fraction, so 12.345
	 * gives "1234".
	 */
	public String getPrice() {
		if (Config.isDebug()) {
			return "1";
		}
		return String.valueOf((new BigDecimal(String.valueOf(price))).multiply(new BigDecimal(100)).intValue());
	}

	public WechatUtil(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, WechatUtil.APP_ID);
		api.registerApp(WechatUtil.APP_ID);
		this.activity = activity;
	}

	public boolean isPaySupported() {
		// Compares the installed WeChat's supported API level against a fixed minimum for payment.
		return api.getWXAppSupportAPI() >= 0x22000001;
	}

	public void pay(String outTradeNo, String body, Double price) {
		this.type = 5;
		this.outTradeNo = outTradeNo;
		this.body = body;
		// A null price fails here when it is unboxed to double.
		this.price = price;
		(new GetPayAccessTokenTask()).execute();
	}

	public void login() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		api.sendReq(req);
	}

	public void sendText(String text, boolean isTimeline) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Puts the type in front of the current time in milliseconds, or uses the time alone when type
	 * is null. Requests built in different milliseconds therefore get different transaction ids.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void sendPayReq(PayReq req) {
		api.sendReq(req);
	}

	public Activity getActivity() {
		return activity;
	}

}
