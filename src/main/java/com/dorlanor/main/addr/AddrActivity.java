/*
 * Lists the member's delivery addresses. From here AddrEditActivity opens either with no address,
 * through the title's right button relabelled as new, or with a row's address attached, through
 * that row's edit button. The list is fetched in onResume rather than initRequest, and
 * handleResult swaps in the server's list or an empty one before refreshing the adapter. The
 * adapter reads the activity's list field directly, so replacing that field and calling
 * notifyDataSetChanged updates the rows.
 */
package com.dorlanor.main.addr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.api.entity.MemberDeliveryAddress;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.BizUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表
 */
public class AddrActivity extends BaseActivity {

	public ListView mMainLv;
	public Button mNewBtn;

	/**
	 * Never null: it starts empty, and handleResult substitutes an empty list on failure or null
	 * data, so getCount can call size() directly.
	 */
	private List<MemberDeliveryAddress> list = new ArrayList<MemberDeliveryAddress>();
	private AddrAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr);
		setTitle(R.string.addr_title);
		setBackBtn();
		setRightBtn();
		init();
	}

	// 每次回到本页都重新加载，编辑后的地址随即显示
	@Override
	protected void onResume() {
		super.onResume();
		// Uses task slot 0. onResume also runs right after onCreate, so this call is the first
		// load as well.
		task[0] = new BaseAsyncTask(R.string.METHOD_ADDRESS_LIST, mHandler);
		task[0].execute(ParameterUtil.getParameter());
	}

	// ***************************初始化************************//
	@Override
	protected void initView() {
		mMainLv = (ListView) findViewById(R.id.addr_main_lv);
		// Takes over the base title's right button by setting the new label and clearing its
		// drawables. setRightBtn in onCreate has already made it visible and routed its clicks to
		// onClick.
		mNewBtn = (Button) findViewById(R.id.title_right_btn);
		mNewBtn.setText(R.string.new_label);
		mNewBtn.setCompoundDrawables(null, null, null, null);
	}

	@Override
	protected void initLinster() {
		adapter = new AddrAdapter();
		mMainLv.setAdapter(adapter);
	}

	// 列表在onResume中加载
	@Override
	protected void initRequest() {
	}

	// ***************************事件************************//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			startActivity(new Intent(this, AddrEditActivity.class));
			break;
		// The row's address comes from the tag set in getView. It is passed under
		// INTENT_SHOP_ADDRESS, the same key PaymentActivity reads with getSerializableExtra.
		case R.id.addr_edit_btn:
			Intent intent = new Intent(this, AddrEditActivity.class);
			intent.putExtra("INTENT_SHOP_ADDRESS", (MemberDeliveryAddress) v.getTag());
			startActivity(intent);
			break;
		default:
			// Other ids, including the back button, go to BaseActivity.
			super.onClick(v);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_ADDRESS_LIST:
			Result<List<MemberDeliveryAddress>> result = (Result<List<MemberDeliveryAddress>>) msg.obj;
			// Code 1 with data counts as success. Anything else clears the list instead of keeping
			// stale rows.
			if (result.getCode() == 1 && result.getData() != null) {
				list = result.getData();
			} else {
				list = new ArrayList<MemberDeliveryAddress>();
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	// ***************************列表************************//
	private class AddrAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row passed in by the list is reused; only new rows are inflated.
				convertView = getLayoutInflater().inflate(R.layout.addr_list_item, null);
			}
			MemberDeliveryAddress address = list.get(position);
			((TextView) convertView.findViewById(R.id.addr_name_tv)).setText(address.getContact());
			((TextView) convertView.findViewById(R.id.addr_cell_tv)).setText(address.getMobile() == null
					? "" : BizUtil.getMobileString(address.getMobile()));
			((TextView) convertView.findViewById(R.id.addr_area_tv)).setText(BizUtil.getAreaString(address));
			((TextView) convertView.findViewById(R.id.addr_addr_tv)).setText(address.getArea());
			// 默认地址显示“默认”字样和选中标记
			int visibility = "true".equals(address.getRecommend()) ? View.VISIBLE : View.GONE;
			convertView.findViewById(R.id.addr_default_tv).setVisibility(visibility);
			convertView.findViewById(R.id.addr_checked_relative).setVisibility(visibility);
			Button editBtn = (Button) convertView.findViewById(R.id.addr_edit_btn);
			// The tag carries the row's address to onClick. It is reset on every bind, so a
			// recycled row never points at the address it showed before.
			editBtn.setTag(address);
			editBtn.setOnClickListener(AddrActivity.this);
			return convertView;
		}
	}
}
