/*
 * Runs in two phases. doInBackground posts an order package, built from the shared WechatUtil
 * instance, to the prepay endpoint and pulls out prepayid. onPostExecute, on the UI thread, then
 * either broadcasts error code -1 or builds a signed PayReq and hands it to WechatUtil.sendPayReq.
 * The WechatUtil instance must already hold the trade number, body, price and activity before
 * execute is called.
 */
package com.dorlanor.util.wechat;

import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 用支付access_token换取预支付ID，再向微信发起支付；拿不到时广播支付失败。
 */
public class GetPayPrepayIdTask extends AsyncTask<Void, Void, String> {
	private String token;

	public GetPayPrepayIdTask(String token) {
		this.token = token;
	}

	@Override
	protected String doInBackground(Void... params) {
		// A null token returns null, which onPostExecute turns into the failure broadcast.
		if (token == null) {
			return null;
		}
		WechatUtil wechat = WechatUtil.getInstance();
		JSONObject body = new JSONObject();
		body.put("appid", WechatUtil.APP_ID);
		body.put("traceid", wechat.getOutTradeNo());
		body.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		body.put("package", "bank_type=WX&body=" + wechat.getBody() + "&out_trade_no=" + wechat.getOutTradeNo()
				+ "&partner=" + WechatUtil.PARTNER_ID + "&total_fee=" + wechat.getPrice());
		// Seconds since the epoch; for example, 5999 ms becomes "5".
		body.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		byte[] response = Util.httpPost("https://api.weixin.qq.com/pay/genprepay?access_token=" + token,
				body.toJSONString());
		if (response == null || response.length == 0) {
			return null;
		}
		// A reply without a prepayid key also yields null and so the failure broadcast.
		return JSONObject.parseObject(new String(response)).getString("prepayid");
	}

	@Override
	protected void onPostExecute(String prepayId) {
		WechatUtil wechat = WechatUtil.getInstance();
		if (prepayId == null) {
			// 没有预支付ID，支付无法进行
			Intent intent = new Intent("com.dorlanor.broadcast.receiver.WECHAT_PAY");
			intent.putExtra("INTENT_WECHAT_PAY_ERRCODE", -1);
			wechat.getActivity().sendBroadcast(intent);
			return;
		}
		PayReq req = new PayReq();
		req.appId = WechatUtil.APP_ID;
		req.partnerId = WechatUtil.PARTNER_ID;
		req.prepayId = prepayId;
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		// The key/value pairs are joined in alphabetical key order with the app key appended last,
		// and the signature is the uppercase MD5 hex of that string.
		req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + WechatUtil.APP_KEY);
		wechat.sendPayReq(req);
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02X pads and uppercases each byte: byte 10 gives "0A" and byte -1 gives "FF".
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
