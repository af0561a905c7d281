/*
 * Turns an order's OrderItems into rows of shop_list_item for the detail list, reusing row views
 * through a ViewHolder stored as each view's tag. The activity passes in an empty list at creation
 * and swaps in the loaded items with setList, which triggers a redraw. Count, item lookup and
 * binding all read whichever list was set last.
 */
package com.dorlanor.main.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.api.entity.OrderItems;
import com.dorlanor.main.R;
import com.dorlanor.util.BitmapMgr;
import com.dorlanor.util.BizUtil;
import com.dorlanor.util.LULog;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

	private OrderDetailActivity orderDetailActivity;
	private LayoutInflater layoutInflater;
	private List<OrderItems> list;

	public OrderDetailAdapter(OrderDetailActivity orderDetailActivity,
			List<OrderItems> list) {
		this.orderDetailActivity = orderDetailActivity;
		this.layoutInflater = LayoutInflater.from(orderDetailActivity);
		this.list = list;
	}

	/**
	 * Keeps the passed reference, so getCount and getView read the activity's order items
	 * directly.
	 */
	public void setList(List<OrderItems> list) {
		LULog.i("setList");
		this.list = list;
		notifyDataSetChanged();
	}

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
		// The row position doubles as the id, so ids are not stable across setList calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their child views looked up once; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_list_item, null);
			holder = new ViewHolder();
			holder.mPhotoIv = (ImageView) convertView
					.findViewById(R.id.shop_photo_iv);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
			holder.mIntroTv = (TextView) convertView.findViewById(R.id.shop_intro_tv);
			holder.mMarketPriceTv = (TextView) convertView
					.findViewById(R.id.shop_market_price_tv);
			holder.mPriceTv = (TextView) convertView.findViewById(R.id.shop_price_tv);
			holder.mUnitTv = (TextView) convertView.findViewById(R.id.shop_unit_tv);
			holder.mCountTv = (TextView) convertView.findViewById(R.id.shop_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderItems orderItems = list.get(position);
		BitmapMgr.display(holder.mPhotoIv, orderItems.getProudctThumbnails());
		holder.mNameTv.setText(orderItems.getProductName());
		// The shared shop row layout has both fields, so here the market price is hidden and the
		// count is forced visible.
		holder.mMarketPriceTv.setVisibility(View.GONE);
		holder.mPriceTv.setText(BizUtil.getPriceString(orderItems.getTotalPrice()));
		holder.mCountTv.setVisibility(View.VISIBLE);
		// A null number shows as x0, and a number of 3 shows as x3.
		int count = 0;
		if (orderItems.getNumber() != null) {
			count = orderItems.getNumber();
		}
		holder.mCountTv.setText("x" + count);
		return convertView;
	}

	private class ViewHolder {
		private ImageView mPhotoIv;
		private TextView mNameTv;
		private TextView mIntroTv;
		private TextView mMarketPriceTv;
		private TextView mPriceTv;
		private TextView mUnitTv;
		private TextView mCountTv;
	}

}
