/*
 * Shows one supplier's page in a WebView, titled and addressed by the two extras CardActivity puts
 * on the intent; the other base-class hooks are left empty.
 */
package com.dorlanor.main.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;

public class CardSupplierActivity extends BaseActivity {

	public String mTitle;
	public String mLinked;
	
	public WebView mMainWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_suppliers);
		setBackBtn();
		init();
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("INTENT_CARD_SUPPLIER_TITLE");
		mLinked = intent.getStringExtra("INTENT_CARD_SUPPLIER_LINKED");
		
		setTitle(mTitle);
		
		mMainWv = (WebView) findViewById(R.id.card_suppliers_main_wv);
		mMainWv.loadUrl(mLinked);
		// Returning true after loading the URL here keeps every followed link inside this WebView
		// instead of handing it to another app.
		mMainWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void initLinster() {
	}

	@Override
	protected void initRequest() {

	}

	@Override
	protected void handleResult(Message msg) {
	}

}
