/*
 * Exchanges a WeChat authorization code for an access token off the main thread and stores the
 * token with a computed expiry. On success it broadcasts the returned unionid to receivers holding
 * AUTH_PERMISSION.
 */
package com.dorlanor.util.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.dorlanor.util.SPUtil;
import com.dorlanor.util.wechat.entity.AccessToken;

import java.util.Calendar;

public class GetAuthTask extends AsyncTask<Void, Void, String> {
	private Activity activity;
	private String code;

	public GetAuthTask(Activity activity, String code) {
		this.activity = activity;
		this.code = code;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		// The time is taken before the request, so the expiry counts from when the exchange began.
		Calendar now = Calendar.getInstance();
		String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
				WechatUtil.APP_ID, WechatUtil.APP_SECRET, code);
		byte[] response = Util.httpGet(url);
		if (response != null && response.length != 0) {
			String json = new String(response);
			AccessToken accessToken = JSONObject.parseObject(json, AccessToken.class);
			if (accessToken.getAccess_token() != null) {
				// The expiry is set 5 s early: an expires_in of 7200 gives now + 7,195,000 ms.
				accessToken.setExpires(now.getTimeInMillis() + accessToken.getExpires_in() * 1000 - 5000L);
				SPUtil.getInstance().putObject("WECHAT_AUTH_ACCESS_TOKEN", accessToken);
				result = accessToken.getUnionid();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result, from an empty response or a JSON reply without a token, sends no
		// broadcast.
		if (result != null) {
			Intent intent = new Intent();
			intent.setAction("com.dorlanor.broadcast.receiver.WECHAT_AUTH");
			intent.putExtra("INTENT_WECHAT_AUTH_UNIONID", result);
			activity.sendBroadcast(intent, WechatUtil.AUTH_PERMISSION);
		}
	}
}
