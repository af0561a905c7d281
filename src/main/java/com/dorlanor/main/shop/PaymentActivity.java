/*
 * Confirms and pays for an order. initView reads the delivery address and product list from the
 * intent and places the address header and the payment footer around the product list. It stores
 * the ordering subset from BizUtil.getProductsList through setProducts. initRequest asks the
 * server for the price. Confirm then chains METHOD_ORDER_CREATE and, with the returned id,
 * METHOD_ORDER_INSERT, before starting the chosen cash, Alipay or WeChat payment. Successful
 * orders end in showPayResult, which replaces the list with a result page. Alipay reports back
 * through mHandler and WeChat through a broadcast.
 */
package com.dorlanor.main.shop;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.api.entity.MemberDeliveryAddress;
import com.dream.api.entity.Orders;
import com.dream.api.entity.Products;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.wxapi.WXPayEntryActivity;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.BizUtil;
import com.dorlanor.util.TimeUtil;
import com.dorlanor.util.UserInfo;
import com.dorlanor.util.alipay.AlipayResult;
import com.dorlanor.util.alipay.AlipayUtil;

import java.util.List;

/**
 * 确认订单：收货地址、商品（可改数量）、支付方式；下单并支付后显示结果
 */
public class PaymentActivity extends BaseActivity {

	/**
	 * These codes are sent as the order's payment value. showPayResult also uses the code minus
	 * one to index its label array, so they must stay 1, 2 and 3 in this order.
	 */
	private static final int PAYMENT_CASH = 1;
	private static final int PAYMENT_ALIPAY = 2;
	private static final int PAYMENT_WECHAT = 3;

	public ListView mMainLv;
	/**
	 * The header and footer are inflated on their own, so their child views are looked up on these
	 * views rather than on the activity.
	 */
	public View topView;
	public View bottomView;

	public TextView mAddrTv;
	public TextView mCompanyTv;

	public TextView mTotalPriceTv;
	public LinearLayout mStatusLinear;
	public LinearLayout mPaymentLinear;
	public LinearLayout mChoosePaymentLinear;
	public LinearLayout mWechatLinear;
	public ImageView mWechatIv;
	public LinearLayout mAlipayLinear;
	public ImageView mAlipayIv;
	public LinearLayout mCashLinear;
	public ImageView mCashIv;
	public Button mConfirmBtn;

	private MemberDeliveryAddress address;
	private List<Products> products; // 选中的商品（数量大于0）
	/**
	 * Set from the METHOD_ORDER_INSERT result and null until then. The WeChat receiver checks it
	 * before showing a result.
	 */
	private Orders order;
	/**
	 * Holds the current payment choice. It defaults to cash and only togglePayment changes it.
	 */
	private int payment = PAYMENT_CASH;

	private WechatPayBroadcastReceiver br;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		setTitle(R.string.payment_title);
		setBackBtn();
		init();
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(br);
		super.onDestroy();
	}

	// ***************************初始化************************//
	@SuppressWarnings("unchecked")
	@Override
	@SuppressLint("InflateParams")
	protected void initView() {
		// Inflated with no parent because the ListView takes them as its header and footer.
		topView = LayoutInflater.from(this).inflate(R.layout.payment_top, null);
		bottomView = LayoutInflater.from(this).inflate(R.layout.payment_bottom, null);

		mAddrTv = (TextView) topView.findViewById(R.id.payment_addr_tv);
		mCompanyTv = (TextView) topView.findViewById(R.id.payment_company_tv);

		mMainLv = (ListView) findViewById(R.id.payment_main_lv);

		mTotalPriceTv = (TextView) bottomView.findViewById(R.id.payment_total_price_tv);
		mStatusLinear = (LinearLayout) bottomView.findViewById(R.id.payment_status_linear);
		// The footer starts in choose-payment mode: the status and payment sections are hidden,
		// and the chooser and cash option are shown.
		mStatusLinear.setVisibility(View.GONE);
		mPaymentLinear = (LinearLayout) bottomView.findViewById(R.id.payment_payment_linear);
		mPaymentLinear.setVisibility(View.GONE);
		mChoosePaymentLinear = (LinearLayout) bottomView.findViewById(R.id.payment_choose_payment_linear);
		mChoosePaymentLinear.setVisibility(View.VISIBLE);
		mWechatLinear = (LinearLayout) bottomView.findViewById(R.id.payment_wechat_linear);
		mWechatIv = (ImageView) bottomView.findViewById(R.id.payment_wechat_iv);
		mAlipayLinear = (LinearLayout) bottomView.findViewById(R.id.payment_alipay_linear);
		mAlipayIv = (ImageView) bottomView.findViewById(R.id.payment_alipay_iv);
		mCashLinear = (LinearLayout) bottomView.findViewById(R.id.payment_cash_linear);
		mCashLinear.setVisibility(View.VISIBLE);
		mCashIv = (ImageView) bottomView.findViewById(R.id.payment_cash_iv);
		mConfirmBtn = (Button) bottomView.findViewById(R.id.payment_confirm_btn);

		// The address extra must be present, because it is dereferenced on the next lines.
		address = (MemberDeliveryAddress) getIntent().getSerializableExtra("INTENT_SHOP_ADDRESS");
		mAddrTv.setText(BizUtil.getAddrString(address));
		mCompanyTv.setText(address.getCompanyName());

		// 列表显示传入的全部商品，数量可改；下单只取数量大于0的
		List<Products> list = (List<Products>) getIntent().getSerializableExtra("INTENT_SHOP_PRODUCTS");
		// Added before setAdapter, which older Android versions require for header and footer
		// views; false makes them unselectable.
		mMainLv.addHeaderView(topView, null, false);
		mMainLv.addFooterView(bottomView, null, false);
		mMainLv.setAdapter(new ShopAdapter(this, list));
		// Sets the initial selection and a locally computed total, which the server check in
		// initRequest may overwrite.
		setProducts(BizUtil.getProductsList(list));

		// Sets the three payment icons to match the cash default.
		togglePayment(PAYMENT_CASH);
	}

	@Override
	protected void initLinster() {
		mWechatLinear.setOnClickListener(this);
		mAlipayLinear.setOnClickListener(this);
		mCashLinear.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	// 由服务器核算总价
	@Override
	protected void initRequest() {
		// Runs after initView, so products is already set. The overlay stays up until handleResult
		// gets the price, or until the base handler hides it on a network error.
		startProgress();
		task[0] = new BaseAsyncTask(R.string.METHOD_CART_CHECKPRICE, mHandler);
		task[0].execute(ParameterUtil.getParameterWithData(BizUtil.getOrderItemsList(products)));
	}

	/**
	 * 商品数量改变时由ShopAdapter调用：保存选中的商品并重算总价
	 */
	public void setProducts(List<Products> products) {
		this.products = products;
		// The local total shows immediately. The server-checked price replaces it only once, at
		// startup; later quantity changes show the local total.
		mTotalPriceTv.setText(BizUtil.getPriceString(BizUtil.getTotalPrice(products)));
	}

	// ***************************事件************************//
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
			// Confirm does nothing when no product is selected, and no message is shown.
			if (products.size() > 0) {
				startProgress();
				// Builds the order from the address fields, the current member, the selected items
				// and the payment code. Task slot 1 keeps this request apart from the price check
				// in slot 0.
				Orders data = BizUtil.setOrderAddr(new Orders(), address);
				data.setMemberId(UserInfo.getInstance().getMemberId());
				data.setOrderItems(BizUtil.getOrderItemsList(products));
				data.setPayment(payment);
				task[1] = new BaseAsyncTask(R.string.METHOD_ORDER_CREATE, mHandler);
				task[1].execute(ParameterUtil.getParameterWithData(data));
			}
			break;
		// This is the finish button on the result page; showPayResult registers this activity as
		// its listener.
		case R.id.pay_success_finish_btn:
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		Result<Orders> result;
		switch (msg.what) {
		case R.string.METHOD_CART_CHECKPRICE:
			stopProgress();
			result = (Result<Orders>) msg.obj;
			// The local total stays when the check fails or returns no final price.
			if (result.getCode() == 1 && result.getData() != null && result.getData().getFinalPrice() != null) {
				mTotalPriceTv.setText(BizUtil.getPriceString(result.getData().getFinalPrice()));
			}
			break;
		case R.string.METHOD_ORDER_CREATE:
			result = (Result<Orders>) msg.obj;
			if (result.getCode() == 1) {
				// Second step of ordering: the created order's id goes to METHOD_ORDER_INSERT, and
				// the overlay stays up across both requests.
				task[2] = new BaseAsyncTask(R.string.METHOD_ORDER_INSERT, mHandler);
				task[2].execute(ParameterUtil.getParameterWithID(result.getData().getId()));
			} else {
				stopProgress();
				if (result.getMessage() != null) {
					showToast(result.getMessage());
				}
			}
			break;
		case R.string.METHOD_ORDER_INSERT:
			result = (Result<Orders>) msg.obj;
			// A failed insert only hides the overlay, with no message, and leaves the confirm
			// screen in place.
			if (result.getCode() != 1) {
				stopProgress();
				break;
			}
			// The payment details below come from this inserted order, not from the local product
			// list.
			order = result.getData();
			// 通知订餐页清空已选商品
			sendBroadcast(new Intent("com.dorlanor.broadcast.receiver.INSERT_ORDER_SUCCESS"));
			switch (payment) {
			// Cash needs no online step, so the result page shows at once with success text and
			// unpaid status.
			case PAYMENT_CASH:
				showPayResult(false);
				break;
			case PAYMENT_ALIPAY:
				// The Alipay outcome comes back to handleResult: first ALIPAY_SDK_CHECK_FLAG with
				// a Boolean, then ALIPAY_SDK_PAY_FLAG with a result string after pay.
				AlipayUtil.setInstance(this, mHandler);
				AlipayUtil.getInstance().check();
				break;
			case PAYMENT_WECHAT:
				// WXPayEntryActivity receives the order id, item text and final price.
				// WechatPayBroadcastReceiver handles the outcome.
				Intent intent = new Intent(this, WXPayEntryActivity.class);
				intent.putExtra("INTENT_ORDER_ID", order.getId());
				intent.putExtra("INTENT_ORDER_BODY", BizUtil.getOrderItemsString(order.getOrderItems()));
				intent.putExtra("INTENT_ORDER_PRICE", order.getFinalPrice());
				startActivity(intent);
				break;
			}
			break;
		case R.string.ALIPAY_SDK_CHECK_FLAG:
			// When the check reports false the order still exists, so after a toast the result
			// page shows it as not paid.
			if ((Boolean) msg.obj) {
				AlipayUtil.getInstance().pay(order.getId(), getString(R.string.shop_meal),
						BizUtil.getOrderItemsString(order.getOrderItems()), order.getFinalPrice());
			} else {
				showToast(R.string.payment_pay_unsupport);
				showPayResult(false);
			}
			break;
		case R.string.ALIPAY_SDK_PAY_FLAG:
			// The order counts as paid only when resultStatus equals the string 9000. Any other
			// status shows the failure text and unpaid status.
			showPayResult(TextUtils.equals(new AlipayResult((String) msg.obj).resultStatus, "9000"));
			break;
		}
	}

	private void togglePayment(int payment) {
		this.payment = payment;
		// Exactly one icon is checked: the one whose code matches payment.
		mWechatIv.setImageResource(payment == PAYMENT_WECHAT ? R.drawable.payment_checked : R.drawable.payment_unchecked);
		mAlipayIv.setImageResource(payment == PAYMENT_ALIPAY ? R.drawable.payment_checked : R.drawable.payment_unchecked);
		mCashIv.setImageResource(payment == PAYMENT_CASH ? R.drawable.payment_checked : R.drawable.payment_unchecked);
	}

	/**
	 * 用pay_success替换页面内容显示下单结果；paid为在线支付成功，货到付款为未支付
	 */
	private void showPayResult(boolean paid) {
		stopProgress();
		// The list's parent is the body container. Once removeAllViews detaches the list, its
		// parent becomes null, which is how a second call is detected.
		ViewGroup body = (ViewGroup) mMainLv.getParent();
		if (body == null) {
			return; // 结果已显示
		}
		setTitle(R.string.pay_success_title);
		body.removeAllViews();
		// pay_success is inflated into the activity's own hierarchy, so the result views below are
		// found with the activity's findViewById.
		LayoutInflater.from(this).inflate(R.layout.pay_success, body, true);

		((TextView) findViewById(R.id.pay_success_success_tv)).setText(paid || payment == PAYMENT_CASH
				? R.string.pay_success_success : R.string.payment_pay_fail);
		((TextView) findViewById(R.id.pay_success_order_id_tv)).setText(order.getId());
		((TextView) findViewById(R.id.pay_success_product_tv)).setText(BizUtil.getOrderItemsString(order.getOrderItems()));
		((TextView) findViewById(R.id.pay_success_total_price_tv)).setText(BizUtil.getPriceString(order.getFinalPrice()));
		((TextView) findViewById(R.id.pay_success_create_time_tv)).setText(TimeUtil.getTime(order.getCreated()));
		// The index is payment minus one: cash 1 gives payment_cash, Alipay 2 gives payment_alipay
		// and WeChat 3 gives payment_wechat. The success text shows when paid is true or for cash,
		// while the status reads paid only when paid is true, so a cash order shows success but
		// unpaid.
		int[] payments = { R.string.payment_cash, R.string.payment_alipay, R.string.payment_wechat };
		((TextView) findViewById(R.id.pay_success_payment_tv)).setText(payments[payment - 1]);
		((TextView) findViewById(R.id.pay_success_status_tv)).setText(paid ? R.string.order_paid : R.string.order_unpaid);
		// The finish button is routed to onClick, which closes the screen.
		findViewById(R.id.pay_success_finish_btn).setOnClickListener(this);
	}

	// 注册微信支付结果广播接收器
	private void registerReceiver() {
		br = new WechatPayBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorlanor.broadcast.receiver.WECHAT_PAY");
		// Registered for the screen's whole life and unregistered in onDestroy.
		registerReceiver(br, filter);
	}

	private class WechatPayBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 0为成功，其余为失败或取消；只处理本页发起的微信支付
			if (order == null || payment != PAYMENT_WECHAT) {
				return;
			}
			// A missing error code defaults to -2, so the order counts as not paid.
			showPayResult(intent.getIntExtra("INTENT_WECHAT_PAY_ERRCODE", -2) == 0);
		}
	}
}
