/*
 * Shows orders page by page in a pull-down/pull-up list: the first page loads on start, a
 * pull-down reloads from page 0 and a pull-up loads the next page. state records which gesture
 * started the pending request, so handleResult stops the matching indicator. current counts the
 * pages loaded and serves as the next page number. Tapping a row opens OrderDetailActivity with
 * that row's id.
 */
package com.dorlanor.main.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dream.api.entity.Orders;
import com.dream.api.entity.PageInfo;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.view.PullDownUpListView;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {
	
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_REFRESH = 1;
	public static final int STATUS_LOAD = 2;	
	/**
	 * Which request is pending: STATUS_NORMAL for the first load, REFRESH or LOAD for the
	 * gestures. It returns to STATUS_NORMAL after every result.
	 */
	private int state;
	/**
	 * Pages loaded so far, which is also the page index the next pull-up requests.
	 */
	private int current = 0;
	
	public PullDownUpListView mMainLv;
	private List<Orders> lists;
	public OrderAdapter orderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order);
		this.setTitle(R.string.order_title);
		this.setBackBtn();
		this.init();
	}

	@Override
	protected void initView() {
		mMainLv = (PullDownUpListView) findViewById(R.id.order_main_lv);
	}

	@Override
	protected void initLinster() {
		
		// The adapter shares this same list instance, and handleResult changes it in place.
		lists = new ArrayList<Orders>();
		orderAdapter = new OrderAdapter(this, lists);
		mMainLv.setAdapter(orderAdapter);
		mMainLv.setPullDownToRefreshEnable(true);
		mMainLv.setOnRefreshOrLoadListener(new PullDownUpListView.OnRefreshOrLoadListener() {
			@Override
			public void onRefresh() {
				state = STATUS_REFRESH;
				getOrders(0);
			}
			
			@Override
			public void onLoad() {
				state = STATUS_LOAD;
				getOrders(current);
			}
		});
		mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
				// id comes from OrderAdapter.getItemId, which returns the order id as a long.
				intent.putExtra("INTENT_ORDER_ID", id);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void initRequest() {
		state = STATUS_NORMAL;
		startProgress();
		getOrders(current);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handleResult(Message msg) {
		switch(msg.what) {
		case R.string.METHOD_ORDER_LIST:
			this.stopProgress();
			Result<List<Orders>> result = (Result<List<Orders>>) msg.obj;
			// The indicators stop whether or not the request succeeded.
			if(state == STATUS_REFRESH) 
				mMainLv.onFinishRefresh();
			if(state == STATUS_LOAD)
				mMainLv.onFinishLoad();
			if(result.getCode() == 1) {
				if(state == STATUS_REFRESH) {
					// A refresh starts over: after the increment below, current is 1, so the next
					// pull-up asks for page 1. With 3 pages, loading pages 0, 1 and 2 takes
					// current to 3, which turns pull-up off.
					current = 0;
					lists.clear();
					mMainLv.setPullUpToLoadEnable(true);
				}
				lists.addAll(result.getData());
				orderAdapter.setList(lists);
				current++;
				PageInfo pi = result.getPageInfo();
				if(current >= pi.getPageCount()) {
					mMainLv.setPullUpToLoadEnable(false);
				}
			}
			state = STATUS_NORMAL;
			break;
		}
	}
	
	/**
	 * 读取数据
	 */
	private void getOrders(int page) {
		// Slot 0 of the inherited task array is replaced on each request; the result comes back
		// through mHandler, tagged with the id that handleResult matches in msg.what.
		task[0] = new BaseAsyncTask(R.string.METHOD_ORDER_LIST, mHandler);
		task[0].execute(ParameterUtil.getParameter(page));
	}
	
}
