/*
 * Shows one order fetched by its id and lets the user pay for it online. Views from two inflated
 * layouts become the list's header and footer around an OrderDetailAdapter of line items. The
 * detail request and both payment flows report back through the shared handler into handleResult.
 * The loaded order field feeds the pay actions, and the payment field holds the method that the
 * radio-style icons mark. A receiver is registered in onCreate and removed in onDestroy; it ends
 * the WeChat flow, refetching the order on success.
 */
package com.dorlanor.main.order;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.api.entity.OrderItems;
import com.dream.api.entity.Orders;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.wxapi.WXPayEntryActivity;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.BizUtil;
import com.dorlanor.util.alipay.AlipayResult;
import com.dorlanor.util.alipay.AlipayUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * These codes are compared with order.getPayment() in handleResult, so their values must match
	 * the codes in the order detail response.
	 */
	private static final int PAYMENT_CASH = 1;
	private static final int PAYMENT_ALIPAY = 2;
	private static final int PAYMENT_WECHAT = 3;

	public ListView mMainLv;
	public View topView;
	public View bottomView;

	public TextView mAddrTv;
	public TextView mCompanyTv;

	public TextView mTotalPriceTv;
	public LinearLayout mStatusLinear;
	public TextView mStatusTv;
	public LinearLayout mPaymentLinear;
	public TextView mPaymentTv;
	public LinearLayout mChoosePaymentLinear;
	public LinearLayout mWechatLinear;
	public ImageView mWechatIv;
	public LinearLayout mAlipayLinear;
	public ImageView mAlipayIv;
	public LinearLayout mCashLinear;
	public ImageView mCashIv;
	public Button mConfirmBtn;

	private long id;
	private List<OrderItems> lists;
	private Orders order;
	private OrderDetailAdapter adapter;
	/**
	 * This field default is replaced at once by initView's togglePayment(PAYMENT_WECHAT), and
	 * later by the order's own online method.
	 */
	private int payment = PAYMENT_ALIPAY;

	/**
	 * Kept so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private WechatPayBroadcastReceiver br;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		setTitle(R.string.order_detail_title);
		setBackBtn();
		init();

		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(br);
		super.onDestroy();
	}

	@Override
	@SuppressLint("InflateParams")
	protected void initView() {
		// Inflated with no parent because initLinster attaches them to the list as header and
		// footer.
		topView = LayoutInflater.from(this).inflate(R.layout.payment_top, null);
		bottomView = LayoutInflater.from(this).inflate(R.layout.payment_bottom, null);

		mAddrTv = (TextView) topView.findViewById(R.id.payment_addr_tv);
		mCompanyTv = (TextView) topView.findViewById(R.id.payment_company_tv);

		mMainLv = (ListView) findViewById(R.id.order_detail_main_lv);

		bottomView = LayoutInflater.from(this).inflate(R.layout.payment_bottom,
				null);

		mTotalPriceTv = (TextView) bottomView
				.findViewById(R.id.payment_total_price_tv);
		mStatusLinear = (LinearLayout) bottomView
				.findViewById(R.id.payment_status_linear);
		// The status row is forced visible, while the method chooser and the cash option start
		// hidden; handleResult shows the chooser only for an unpaid online order.
		mStatusLinear.setVisibility(View.VISIBLE);
		mStatusTv = (TextView) bottomView.findViewById(R.id.payment_status_tv);
		mPaymentLinear = (LinearLayout) bottomView
				.findViewById(R.id.payment_payment_linear);
		mPaymentTv = (TextView) bottomView.findViewById(R.id.payment_payment_tv);
		mChoosePaymentLinear = (LinearLayout) bottomView
				.findViewById(R.id.payment_choose_payment_linear);
		mChoosePaymentLinear.setVisibility(View.GONE);
		mWechatLinear = (LinearLayout) bottomView
				.findViewById(R.id.payment_wechat_linear);
		mWechatIv = (ImageView) bottomView.findViewById(R.id.payment_wechat_iv);
		mAlipayLinear = (LinearLayout) bottomView
				.findViewById(R.id.payment_alipay_linear);
		mAlipayIv = (ImageView) bottomView.findViewById(R.id.payment_alipay_iv);
		mCashLinear = (LinearLayout) bottomView
				.findViewById(R.id.payment_cash_linear);
		mCashLinear.setVisibility(View.GONE);
		mCashIv = (ImageView) bottomView.findViewById(R.id.payment_cash_iv);
		mConfirmBtn = (Button) bottomView.findViewById(R.id.payment_confirm_btn);
		mConfirmBtn.setText(R.string.order_detail_confirm);

		// If the extra is missing this yields 0, which is still sent as the order id.
		id = getIntent().getLongExtra("INTENT_ORDER_ID", 0);

		togglePayment(PAYMENT_WECHAT);
	}

	@Override
	protected void initLinster() {
		lists = new ArrayList<OrderItems>();
		adapter = new OrderDetailAdapter(this, lists);

		// The header is selectable and the footer is not (the last argument); both are added
		// before setAdapter, as older ListView versions require.
		mMainLv.addHeaderView(topView, null, true);
		mMainLv.addFooterView(bottomView, null, false);
		mMainLv.setAdapter(adapter);

		mWechatLinear.setOnClickListener(this);
		mAlipayLinear.setOnClickListener(this);
		mCashLinear.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	protected void initRequest() {
		startProgress();
		getOrderDetail();
	}

	private void getOrderDetail() {
		// The result comes back through mHandler with what set to METHOD_ORDER_DETAIL. The same
		// call is reused after a successful WeChat payment, overwriting slot 0.
		task[0] = new BaseAsyncTask(R.string.METHOD_ORDER_DETAIL, mHandler);
		task[0].execute(ParameterUtil.getParameterWithID(String.valueOf(id)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_wechat_linear:
			togglePayment(PAYMENT_WECHAT);
			break;
		case R.id.payment_alipay_linear:
			togglePayment(PAYMENT_ALIPAY);
			break;
		case R.id.payment_cash_linear:
			togglePayment(PAYMENT_CASH);
			break;
		case R.id.payment_confirm_btn:
			// Cash has no case here, so confirming with cash selected does nothing.
			switch (payment) {
			case PAYMENT_ALIPAY:
				// Alipay runs in two steps: the check result comes back as ALIPAY_SDK_CHECK_FLAG
				// carrying a boolean, and only a true value leads handleResult to call pay(); the
				// payment outcome returns as ALIPAY_SDK_PAY_FLAG.
				startProgress();
				AlipayUtil.setInstance(this, mHandler);
				AlipayUtil.getInstance().check();
				return;
			case PAYMENT_WECHAT:
				// The progress indicator stays up until the WeChat broadcast arrives: failure
				// stops it, and success refetches the order, whose handler stops it.
				startProgress();
				Intent intent = new Intent();
				intent.setClass(this, WXPayEntryActivity.class);
				// Reads the loaded order, so this relies on the detail request having completed.
				intent.putExtra("INTENT_ORDER_ID", order.getId());
				intent.putExtra("INTENT_ORDER_BODY",
						BizUtil.getOrderItemsString(order.getOrderItems()));
				intent.putExtra("INTENT_ORDER_PRICE", order.getFinalPrice());
				startActivity(intent);
				return;
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_ORDER_DETAIL:
			stopProgress();
			Result<Orders> result = (Result<Orders>) msg.obj;
			// Only code 1 updates the screen; any other code just dismisses the progress
			// indicator.
			if (result.getCode() == 1) {
				order = result.getData();
				mAddrTv.setText(BizUtil.getAddrString(order));
				if (order.getOrderItems() != null) {
					adapter.setList(order.getOrderItems());
				}
				mTotalPriceTv.setText(BizUtil.getPriceString(order
						.getFinalPrice()));
				mPaymentLinear.setVisibility(View.VISIBLE);
				// Cash orders hide the chooser. Online orders (2 or 3) get their method
				// preselected and show the chooser only while pay status is 1. Example: payment 3
				// with pay status 1 marks the WeChat icon and shows the chooser.
				switch (order.getPayment()) {
				case PAYMENT_CASH:
					mPaymentTv.setText(R.string.payment_cash);
					mChoosePaymentLinear.setVisibility(View.GONE);
					break;
				case PAYMENT_ALIPAY:
				case PAYMENT_WECHAT:
					mPaymentTv.setText(R.string.payment_online);
					togglePayment(order.getPayment());
					if (order.getPayStatus() == 1) {
						mChoosePaymentLinear.setVisibility(View.VISIBLE);
					} else {
						mChoosePaymentLinear.setVisibility(View.GONE);
					}
					break;
				}

				// A status other than 1, 2 or 3 leaves the status text as the layout set it.
				switch (order.getPayStatus()) {
				case 1:
					mStatusTv.setText(R.string.order_unpaid);
					break;
				case 2:
					mStatusTv.setText(R.string.order_paid);
					break;
				case 3:
					mStatusTv.setText(R.string.order_refunded);
					break;
				}
			}
			break;
		case R.string.ALIPAY_SDK_PAY_FLAG:
			stopProgress();
			AlipayResult resultObj = new AlipayResult((String) msg.obj);
			String resultStatus = resultObj.resultStatus;
			// The SDK status is compared as a string: 9000 gives the success toast and 8000 the
			// still-confirming toast. Any other value, including null, falls to the failure toast.
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.string.ALIPAY_SDK_CHECK_FLAG: {
			startProgress();
			boolean isAlipayExist = (boolean) msg.obj;
			// pay() uses the loaded order's id, item text and final price, together with the
			// shop_meal string as its title.
			if (isAlipayExist) {
				AlipayUtil.getInstance().pay(order.getId(),
						getString(R.string.shop_meal),
						BizUtil.getOrderItemsString(order.getOrderItems()),
						order.getFinalPrice());
			}
			break;
		}
		}
	}

	/**
	 * Stores the choice, sends PAYMENT_REFRESH to the handler, then swaps the three icons so only
	 * the chosen one shows payment_checked. An unknown code is stored but leaves the icons
	 * unchanged.
	 */
	private void togglePayment(int payment) {
		this.payment = payment;
		mHandler.sendEmptyMessage(R.string.PAYMENT_REFRESH);
		switch (payment) {
		case PAYMENT_WECHAT:
			mWechatIv.setImageResource(R.drawable.payment_checked);
			mAlipayIv.setImageResource(R.drawable.payment_unchecked);
			mCashIv.setImageResource(R.drawable.payment_unchecked);
			break;
		case PAYMENT_ALIPAY:
			mWechatIv.setImageResource(R.drawable.payment_unchecked);
			mAlipayIv.setImageResource(R.drawable.payment_checked);
			mCashIv.setImageResource(R.drawable.payment_unchecked);
			break;
		case PAYMENT_CASH:
			mWechatIv.setImageResource(R.drawable.payment_unchecked);
			mAlipayIv.setImageResource(R.drawable.payment_unchecked);
			mCashIv.setImageResource(R.drawable.payment_checked);
			break;
		}

	}

	private void registerReceiver() {
		br = new WechatPayBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts carrying this action reach the receiver.
		filter.addAction("com.dorlanor.broadcast.receiver.WECHAT_PAY");
		registerReceiver(br, filter);
	}

	private class WechatPayBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode defaults to -2, so only an explicit 0 counts as success. On
			// success the order is refetched, so the status and chooser reflect the payment.
			int errCode = intent.getIntExtra("INTENT_WECHAT_PAY_ERRCODE", -2);
			switch (errCode) {
			case 0:
				showToast(R.string.payment_pay_success);
				getOrderDetail();
				break;
			default:
				stopProgress();
				showToast(R.string.payment_pay_fail);
				break;
			}
		}

	}
}
