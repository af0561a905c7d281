/*
 * Handles a payment request and the SDK callback in one activity. When an order id arrives as an
 * extra, it hands the activity to WechatUtil and either starts payment or broadcasts an error code
 * and finishes. It then always creates an IWXAPI and passes the current intent to handleIntent,
 * which calls back onReq or onResp. onResp broadcasts the response error code for pay responses
 * and closes the activity.
 */
package com.dorlanor.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorlanor.util.wechat.WechatUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	private String orderId;
	private String body;
	private double price;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		orderId = intent.getStringExtra("INTENT_ORDER_ID");
		body = intent.getStringExtra("INTENT_ORDER_BODY");
		// If the price extra is absent, 0.01 is charged.
		price = intent.getDoubleExtra("INTENT_ORDER_PRICE", 0.01);
		
		if(orderId!=null){
			WechatUtil.setInstance(this);
			if(WechatUtil.getInstance().isPaySupported()){
				WechatUtil.getInstance().pay(orderId, body, price);
				
			}else{
				// pay not supported: report error code -5
				Intent it = new Intent();
				it.putExtra("INTENT_WECHAT_PAY_ERRCODE", -5);
				it.setAction("com.dorlanor.broadcast.receiver.WECHAT_PAY");
				sendBroadcast(it);
				finish();
				
			}
		}
    	// This runs whether or not an order extra was present, so an intent without order extras
    	// still reaches handleIntent.
    	api = WXAPIFactory.createWXAPI(this, WechatUtil.APP_ID);
    	api.handleIntent(this.getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
    	// Replacing the stored intent makes later getIntent calls return this newer intent rather
    	// than the launch one.
    	setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.getType()) {
		case 5: // pay response
			Intent intent = new Intent();
			intent.putExtra("INTENT_WECHAT_PAY_ERRCODE", resp.errCode);
			intent.setAction("com.dorlanor.broadcast.receiver.WECHAT_PAY");
			sendBroadcast(intent);
			break;

		default:
			break;
		}
		// The activity finishes after every response, whatever its type.
		finish();
	}  
}
