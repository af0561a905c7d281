/*
 * Shows the signed-in user's membership card and a grid of service suppliers. Each time the screen
 * comes to the front, onResume either sends the user elsewhere or calls init: a user without a
 * login goes to RegActivity, and a user lacking a company or user name goes to
 * PersonalEditActivity, with this screen closed in both cases. Two requests, card info and
 * supplier list, are built with a method id and mHandler, and handleResult matches msg.what
 * against those same ids to fill the card text views and swap the supplier list into the adapter.
 * Tapping a supplier that has a link opens CardSupplierActivity on that link.
 */
package com.dorlanor.main.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.api.entity.Card;
import com.dream.api.entity.Result;
import com.dream.api.entity.ServiceSuppliers;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.login.RegActivity;
import com.dorlanor.main.my.PersonalEditActivity;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CardActivity extends BaseActivity {

	private CardSupplierAdapter adapter;
	/**
	 * Shared with the adapter: handleResult points both this field and the adapter at the same
	 * list, so the position from a grid tap indexes the row that was drawn.
	 */
	private List<ServiceSuppliers> suppliers;
	
	public RelativeLayout mCardRelative;
	public ImageView mIv;
	public TextView mNameTv;
	public TextView mIdTv;
	public TextView mCompanyTv;
	
	public LinearLayout mTipsLinear;
	
	public GridView mSupplierGv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		setTitle(R.string.card_title);
		setBackBtn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!UserInfo.getInstance().isLogin()){
			startActivity(new Intent(this, RegActivity.class));
			finish();
		}else{
			// Both checks must pass; missing either the company or the user name sends the user to
			// edit the profile and ends this screen.
			if(UserInfo.getInstance().hasCompany() && UserInfo.getInstance().hasUserName()){
				init();
			}else{
				showToast(R.string.card_need_company);
				startActivity(new Intent(this, PersonalEditActivity.class));
				finish();
			}
		}
	}
	
	@Override
	protected void initView() {
		mCardRelative = (RelativeLayout) findViewById(R.id.card_card_relative);
		mIv = (ImageView) findViewById(R.id.card_card_iv);
		mNameTv = (TextView) findViewById(R.id.card_name_tv);
		mIdTv = (TextView) findViewById(R.id.card_id_tv);
		mCompanyTv = (TextView) findViewById(R.id.card_company_tv);
		
		mTipsLinear = (LinearLayout) findViewById(R.id.card_tips_linear);
		
		mSupplierGv = (GridView) findViewById(R.id.card_supplier_gv);
	}

	@Override
	protected void initLinster() {
		mCardRelative.setOnClickListener(this);
		mTipsLinear.setOnClickListener(this);
		
		// Starts empty so the adapter's getCount has a list to size before the supplier request
		// returns.
		suppliers = new ArrayList<ServiceSuppliers>();
		adapter = new CardSupplierAdapter(this, suppliers);
		mSupplierGv.setAdapter(adapter);
		mSupplierGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServiceSuppliers ss = suppliers.get(position);
				// Suppliers with a null or empty link do nothing on tap; the two extra keys must
				// match the ones CardSupplierActivity reads.
				if(!TextUtils.isEmpty(ss.getLinked())){
					Intent intent = new Intent(CardActivity.this, CardSupplierActivity.class);
					intent.putExtra("INTENT_CARD_SUPPLIER_TITLE", ss.getTitle());
					intent.putExtra("INTENT_CARD_SUPPLIER_LINKED", ss.getLinked());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initRequest() {
		task[0] = new BaseAsyncTask(R.string.METHOD_CARD_INFO, mHandler);
		task[0].execute(ParameterUtil.getParameter());
		task[1] = new BaseAsyncTask(R.string.METHOD_CARD_SERVICE, mHandler);
		task[1].execute(ParameterUtil.getParameter());
	}

	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_CARD_INFO:
			Result<Card> result = (Result<Card>)msg.obj;
			// Only code 1 fills the card; any other code leaves the text views as they were.
			if(result.getCode() == 1){
				Card card = result.getData();
				mIdTv.setText(card.getIdCard());
				mNameTv.setText(card.getMember().getUserName());
				mCompanyTv.setText(card.getMember().getCompanyName());
			}
			break;
		case R.string.METHOD_CARD_SERVICE:
			Result<List<ServiceSuppliers>> supplierResult = (Result<List<ServiceSuppliers>>) msg.obj;
			if(supplierResult.getCode() == 1){
				suppliers = supplierResult.getData();
				adapter.setList(suppliers);
			}
			break;
		}
	}
}
