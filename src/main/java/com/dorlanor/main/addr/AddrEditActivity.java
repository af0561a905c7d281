/*
 * Lets a user add or edit a delivery address by picking a company on a wheel, whose choice fills
 * in the province, city, county and street text. onStart and onRestart request the company list
 * for the saved area. handleResult fills the wheel and, once a create or update succeeds, either
 * opens the payment screen (when products came in from an order) or finishes with RESULT_OK. The
 * shared `address` object collects both the form fields and the wheel choice. Guests are sent to
 * registration first, and the create then runs in onActivityResult. When opened from an order, a
 * receiver closes the screen if the area changes.
 */
package com.dorlanor.main.addr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.api.entity.Company;
import com.dream.api.entity.MemberDeliveryAddress;
import com.dream.api.entity.Products;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.login.RegActivity;
import com.dorlanor.main.shop.PaymentActivity;
import com.dorlanor.main.view.ClearEditText;
import com.dorlanor.main.view.wheel.OnWheelChangedListener;
import com.dorlanor.main.view.wheel.WheelAdapter;
import com.dorlanor.main.view.wheel.WheelView;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.BizUtil;
import com.dorlanor.util.LULog;
import com.dorlanor.util.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址添加修改类
 */
public class AddrEditActivity extends BaseActivity {

	public LinearLayout mInputLinear;
	public TextView mWorkAreaTv;
	public Button mWorkAreaBtn;
	public ClearEditText mNameEt;
	public ClearEditText mCellEt;
	public TextView mAreaTv;
	public ClearEditText mAddrEt;
	public LinearLayout mRecommendLinear;
	public CheckBox mRecommendChk;
	public Button mConfirmBtn;
	/**
	 * Hidden until the address field is clicked or focused; its rows come from `companys` through
	 * setWheelAdapter.
	 */
	public WheelView mCompanyWheel;

	private boolean isUpdate = false; // 判断是添加还是修改
	private boolean isFromOrder = false; // 判断是否是从下订单页面跳转过来的

	/**
	 * Comes from the "INTENT_SHOP_ADDRESS" extra when editing, otherwise it is a new object with
	 * default province, city and county. The form values and wheel choice are written into it
	 * before it is sent.
	 */
	private MemberDeliveryAddress address;
	/**
	 * Non-null only when the intent carries "INTENT_SHOP_PRODUCTS"; it is passed on unchanged to
	 * PaymentActivity.
	 */
	private List<Products> products;
	/**
	 * Kept in step with the checkbox; sent as the string "true" or "false" on confirm.
	 */
	private boolean isRecommend = true;
	/**
	 * These three defaults are used only to seed a new address in initView.
	 */
	private String province;
	private String city;
	private String country;
	/**
	 * Null until the first load in onStart; after setWheelAdapter it holds at least five entries,
	 * padded with blank companies.
	 */
	private List<Company> companys;
	private boolean isChangeArea = false; // 标识是否改变了区域
	private ChangeAreaBroadcastReceiver mChangeAreaBroadcastReceiver; // 广播接收器
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_edit);
		setTitle(R.string.addr_edit_title);
		setBackBtn();
		init();
	}

	@Override
	protected void onStart() {
		// Without a saved company or area there is nothing to load companies for, so the area
		// picker opens first. The company list is fetched only until one has been loaded, so a
		// chosen company survives the return from registration.
		if (!UserInfo.getInstance().hasCompany() && !UserInfo.getInstance().hasAreaId()) {
			Intent intent = new Intent(this, AreaActivity.class);
			startActivity(intent);
		} else if (companys == null) {
			// An empty list makes setWheelAdapter show five blank rows while the request runs; the
			// response replaces the list in handleResult.
			companys = new ArrayList<Company>();
			setWheelAdapter();
			mCompanyWheel.setVisibility(View.GONE);
			mWorkAreaTv.setText(UserInfo.getInstance().getArea());
			task[0] = new BaseAsyncTask(R.string.METHOD_COMPANY_LIST, mHandler);
			Company company = new Company();
			company.setCenter(UserInfo.getInstance().getAreaId());
			// The only filter sent is the area id, as the company's center; the reply arrives in
			// handleResult as METHOD_COMPANY_LIST.
			task[0].execute(ParameterUtil.getParameterWithData(0, company));
		}
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// isChangeArea is set only by the work-area button, so the list is reloaded only after a
		// return from AreaActivity opened that way, even if the same area was picked again.
		if (isChangeArea) {
			isChangeArea = false;
			companys = new ArrayList<Company>();
			setWheelAdapter();
			mCompanyWheel.setVisibility(View.GONE);
			mWorkAreaTv.setText(UserInfo.getInstance().getArea());
			task[0] = new BaseAsyncTask(R.string.METHOD_COMPANY_LIST, mHandler);
			Company company = new Company();
			company.setCenter(UserInfo.getInstance().getAreaId());
			task[0].execute(ParameterUtil.getParameterWithData(0, company));
		}
		super.onRestart();
	}
	
	/**
	 * The receiver exists only when initView registered it (order flow). Unregistering one that
	 * was never registered would throw IllegalArgumentException, hence the null check.
	 */
	@Override
	protected void onDestroy() {
		
		/* 注销广播 */
		if (mChangeAreaBroadcastReceiver != null)
			unregisterReceiver(mChangeAreaBroadcastReceiver);

		super.onDestroy();
	}

	@Override
	protected void initView() {
		mInputLinear = (LinearLayout) findViewById(R.id.addr_edit_input_linear);
		mWorkAreaTv = (TextView) findViewById(R.id.addr_edit_work_area_tv);
		mWorkAreaBtn = (Button) findViewById(R.id.addr_edit_work_area_btn);
		mNameEt = (ClearEditText) findViewById(R.id.addr_edit_name_et);
		mCellEt = (ClearEditText) findViewById(R.id.addr_edit_cell_et);
		mAreaTv = (TextView) findViewById(R.id.addr_edit_area_tv);
		mAddrEt = (ClearEditText) findViewById(R.id.addr_edit_addr_et);
		mRecommendLinear = (LinearLayout) findViewById(R.id.addr_edit_recommend_linear);
		mRecommendChk = (CheckBox) findViewById(R.id.addr_edit_recommend_chk);
		mConfirmBtn = (Button) findViewById(R.id.addr_edit_confirm_btn);
		mCompanyWheel = (WheelView) findViewById(R.id.addr_edit_company_wheel);
		mCompanyWheel = (WheelView) findViewById(R.id.addr_edit_company_wheel);
		mAddrEt.setHasClearBtn(false); // 地址栏不显示删除按钮
		// getDimension returns pixels, truncated here to an int for the wheel's text size.
		mCompanyWheel.TEXT_SIZE = (int) getResources().getDimension(R.dimen.sp_016);
		mConfirmBtn = (Button) findViewById(R.id.addr_edit_confirm_btn);

		/* 默认省市区 */
		province = "湖北省";
		city = "武汉市";
		country = "洪山区";

		// The extras decide the mode: an address means update, and products mean the order flow.
		Intent intent = getIntent();
		address = (MemberDeliveryAddress) intent.getSerializableExtra("INTENT_SHOP_ADDRESS");
		if (address != null) {
			isUpdate = true;
			mNameEt.setText(address.getContact());
			mCellEt.setText(BizUtil.getMobileString(address.getMobile()));
			mAddrEt.setText(address.getArea());
			// When editing an address that is already recommended, the checkbox is locked so it
			// can't be unset; the row click in onClick respects this lock.
			if ("true".equals(address.getRecommend())) {
				isRecommend = true;
				mRecommendChk.setClickable(false);
			} else {
				isRecommend = false;
			}
		} else {
			/* 表明是添加地址的操作 */
			address = new MemberDeliveryAddress();
			address.setProvince(province);
			address.setCity(city);
			address.setCountry(country);
			// Guests get an empty phone field; members get their stored mobile number prefilled.
			if (UserInfo.getInstance().isLogin()) {
				mCellEt.setText(BizUtil.getMobileString(UserInfo.getInstance().getMobile()));
			}
			isRecommend = true;
		}
		mRecommendChk.setChecked(isRecommend);
		mAreaTv.setText(BizUtil.getAreaString(address));

		// Unchecked cast of the serialized list; its presence alone switches on the order flow and
		// the area-change receiver.
		products = (List<Products>) intent.getSerializableExtra("INTENT_SHOP_PRODUCTS");
		if (products != null) {
			isFromOrder = true;
			registerReceiver();
		}
	}

	@Override
	protected void initLinster() {
		mInputLinear.setOnClickListener(this);
		mWorkAreaBtn.setOnClickListener(this);
		mRecommendLinear.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mAddrEt.setOnClickListener(this);
		// Focusing the address field opens the company wheel instead of the keyboard, since the
		// wheel supplies the address text.
		mAddrEt.setOnPlusFocusChangeListener(new ClearEditText.OnPlusFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCompanyWheel.setVisibility(View.VISIBLE);
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				} else {
					mCompanyWheel.setVisibility(View.GONE);
				}
			}
		});
		// Also fires for toggle() from the row click, so isRecommend follows both ways of changing
		// the box.
		mRecommendChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isRecommend = isChecked;
			}
		});
	}

	@Override
	protected void initRequest() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Registration was started from onClick with R.layout.reg as the request code. After it
		// succeeds, the address is always created, since a guest has no stored address to update,
		// and it belongs to the member who has just registered.
		case R.layout.reg:
			// Compared against the same resource-id code this class passes to setResult.
			if (resultCode == R.string.RESULT_OK) {
				// The member id only exists after registration, so it is set here rather than on
				// confirm.
				address.setMemberId(UserInfo.getInstance().getMemberId());
				task[0] = new BaseAsyncTask(R.string.METHOD_ADDRESS_CREATE, mHandler);
				task[0].execute(ParameterUtil.getParameterWithData(address));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void handleResult(Message msg) {
		// msg.what is the method resource id that was given to BaseAsyncTask.
		switch (msg.what) {
		case R.string.METHOD_ADDRESS_CREATE:
		case R.string.METHOD_ADDRESS_UPDATE:
			Result<MemberDeliveryAddress> resultAddress = (Result<MemberDeliveryAddress>) msg.obj;
			// Only code 1 counts as success; any other code leaves the screen open with no
			// message.
			if (resultAddress.getCode() == 1) {
				// The payment screen gets the saved address and the original products. This
				// activity is not finished here.
				if (isFromOrder) {
					/* 从下订单跳转而来时，添加地址或者修改地址成功后显示确认收货信息 */
					Intent intent = new Intent();
					intent.putExtra("INTENT_SHOP_ADDRESS", address);
					intent.putExtra("INTENT_SHOP_PRODUCTS", (Serializable) products);
					intent.setClass(this, PaymentActivity.class);
					startActivity(intent);
				} else {
					/* 否则直接结束该Activity */
					setResult(R.string.RESULT_OK);
					this.finish();
				}
			}
			break;
		case R.string.METHOD_COMPANY_LIST:
			Result<List<Company>> resultCompany = (Result<List<Company>>) msg.obj;
			// Code 1 replaces the list; code 2 shows the no-company message and leaves the blank
			// rows in place.
			if (resultCompany.getCode() == 1) {
				companys = resultCompany.getData();
				setWheelAdapter();
			} else if (resultCompany.getCode() == 2) {
				showToast(R.string.addr_edit_no_company);
			}
			break;
		}
	}

	/**
	 * 设置数据适配器
	 */
	private void setWheelAdapter() {
		// Pads the list to five rows. For example, 3 companies get 2 blanks appended (size 5) and
		// 0 get 5; lists of five or more are left as they are. Blank entries set only a name.
		if (companys.size() < 5) {
			int len = companys.size();
			// The bound uses len, read before adding, because the list's size grows inside the
			// loop.
			for (int i = 0; i < 5 - len; i++) {
				Company company = new Company();
				company.setName("空白");
				companys.add(company);
			}
		}
		WheelAdapter wheelAdapter = new WheelAdapter() {

			@Override
			public int getMaximumLength() {
				return -1;
			}

			@Override
			public int getItemsCount() {
				return companys.size();
			}

			@Override
			public String getItem(int index) {
				return companys.get(index).getName();
			}
		};
		mCompanyWheel.setAdapter(wheelAdapter);
		mCompanyWheel.setCyclic(true);
		// Index 2 always exists because of the padding above.
		mCompanyWheel.setCurrentItem(2);
		// Copies the chosen company's location into the visible fields and into `address`, so a
		// confirm sends that company's province, city, county, id and name. It overwrites any
		// typed street text.
		OnWheelChangedListener listener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Company company = companys.get(newValue);
				mAreaTv.setText(BizUtil.getAreaString(company));
				mAddrEt.setText(company.getArea());

				/* 记忆地址选择 */
				address.setProvince(company.getProvince());
				address.setCity(company.getCity());
				address.setCountry(company.getCountry());
				address.setCompany(company.getId());
				address.setCompanyName(company.getName());
			}
		};
		mCompanyWheel.addChangingListener(listener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addr_edit_work_area_btn:
			/* 标识区域改变 */
			isChangeArea = true;
			/* 修改区域 */
			Intent intent = new Intent(this, AreaActivity.class);
			startActivity(intent);
			break;
		case R.id.addr_edit_addr_et:
			/* 显示地址轮询View */
			mCompanyWheel.setVisibility(View.VISIBLE);
			break;
		case R.id.addr_edit_recommend_linear:
			/* 选中推荐按钮 */
			if (mRecommendChk.isClickable()) {
				mRecommendChk.toggle();
			}
			break;
		case R.id.addr_edit_confirm_btn:
			/* 表单数据验证 */
			if (mNameEt.isEmpty()) {
				mNameEt.startShakeAnimation();
			} else if (mCellEt.isEmpty()) {
				mCellEt.startShakeAnimation();
			} else if (mAddrEt.isEmpty()) {
				mAddrEt.startShakeAnimation();
			} else {
				address.setContact(mNameEt.getString());
				address.setMobile(mCellEt.getString());
				address.setArea(mAddrEt.getString());
				address.setMemberId(UserInfo.getInstance().getMemberId());
				address.setDeleted("false");
				if (isRecommend)
					address.setRecommend("true");
				else
					address.setRecommend("false");
				// A logged-in member saves directly, choosing update or create by isUpdate. A
				// guest registers first with R.layout.reg as the request code.
				if (UserInfo.getInstance().isLogin()) {
					if (isUpdate) {
						task[0] = new BaseAsyncTask(R.string.METHOD_ADDRESS_UPDATE, mHandler);
						task[0].execute(ParameterUtil.getParameterWithData(address));
					} else {
						task[0] = new BaseAsyncTask(R.string.METHOD_ADDRESS_CREATE, mHandler);
						task[0].execute(ParameterUtil.getParameterWithData(address));
					}
				} else {
					// Reuses the `intent` declared in the work-area case, since all switch cases
					// share one scope.
					intent = new Intent();
					intent.putExtra("INTENT_SHOP_ADDRESS", address);
					intent.setClass(this, RegActivity.class);
					startActivityForResult(intent, R.layout.reg);
				}
			}
			break;
		default:
			super.onClick(view);
			break;
		}
	}
	
	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		IntentFilter iFilter = new IntentFilter();
		// The same action that AreaActivity broadcasts when the saved area id changes.
		iFilter.addAction("com.dorlanor.broadcast.receiver.CHANGE_AREA");
		mChangeAreaBroadcastReceiver = new ChangeAreaBroadcastReceiver();
		registerReceiver(mChangeAreaBroadcastReceiver, iFilter);
	}
	
	/**
	 * 改变了区域广播实现类
	 */
	private class ChangeAreaBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Closes the screen on any area-change broadcast. It is registered only in the order flow;
		 * a standalone edit screen reloads companies in onRestart instead.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			LULog.i("改变了区域");
			finish();
		}
		
	}

}
