/*
 * Supplies a WeChat server access token for payment, reusing the stored one while its expiry lies
 * ahead and otherwise fetching and storing a fresh one. It then hands the token to
 * GetPayPrepayIdTask.
 */
package com.dorlanor.util.wechat;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.dorlanor.util.SPUtil;
import com.dorlanor.util.wechat.entity.AccessToken;

import java.util.Calendar;

public class GetPayAccessTokenTask extends AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		Calendar now = Calendar.getInstance();
		if (SPUtil.getInstance().hasKey("WECHAT_PAY_ACCESS_TOKEN")) {
			AccessToken accessToken = SPUtil.getInstance().getObject("WECHAT_PAY_ACCESS_TOKEN", AccessToken.class);
			// The stored expiry already subtracts 5 s, so a token is dropped slightly before the
			// server's deadline.
			if (accessToken.getExpires() > now.getTimeInMillis()) {
				return accessToken.getAccess_token();
			}
		}
		String url = String.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s", WechatUtil.APP_ID, WechatUtil.APP_SECRET);
		byte[] response = Util.httpGet(url);
		if (response != null && response.length != 0) {
			String json = new String(response);
			AccessToken accessToken = JSONObject.parseObject(json, AccessToken.class);
			if (accessToken.getAccess_token() != null) {
				accessToken.setExpires(now.getTimeInMillis() + accessToken.getExpires_in() * 1000 - 5000L);
				SPUtil.getInstance().putObject("WECHAT_PAY_ACCESS_TOKEN", accessToken);
				result = accessToken.getAccess_token();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// This runs even when result is null, so the next task receives null whenever no token was
		// obtained.
		new GetPayPrepayIdTask(result).execute();
	}
}
