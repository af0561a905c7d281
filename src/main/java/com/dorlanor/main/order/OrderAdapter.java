/*
 * Renders each order as a list row showing its id, pay status text, created time and final price.
 * The row shows either one product's details or up to three product thumbnails. Rows are recycled
 * through a ViewHolder kept in the view's tag, so the findViewById lookups run only when a new row
 * is inflated. OrderActivity hands in the list it fills and calls setList after each page, which
 * swaps the reference and asks the list to redraw.
 */
package com.dorlanor.main.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.api.entity.OrderItems;
import com.dream.api.entity.Orders;
import com.dorlanor.main.R;
import com.dorlanor.util.BitmapMgr;
import com.dorlanor.util.BizUtil;
import com.dorlanor.util.TimeUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private List<Orders> list;
	private OrderActivity orderActivity;
	
	public OrderAdapter(OrderActivity orderActivity, List<Orders> list) {
		this.orderActivity = orderActivity;
		this.layoutInflater = LayoutInflater.from(orderActivity);
		this.list = list;
	}
	
	/**
	 * OrderActivity passes the same instance it already shares, so this mainly triggers the redraw
	 * through notifyDataSetChanged.
	 */
	public void setList(List<Orders> list) {
		this.list = list;
		this.notifyDataSetChanged();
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
		// This is the order id as a long, and OrderActivity forwards it to the detail screen when
		// the row is clicked.
		return Long.valueOf(list.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse: inflate one and cache its child views
		// in a holder. Otherwise the holder comes back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_list_item, null);
			holder = new ViewHolder();
			holder.mIdTv = (TextView) convertView.findViewById(R.id.order_list_id_tv);
			holder.mStatusTv = (TextView) convertView.findViewById(R.id.order_list_status_tv);
			holder.mPhotoIv = (ImageView) convertView.findViewById(R.id.order_list_photo_iv);
			holder.mPhoto2Relative = (RelativeLayout) convertView.findViewById(R.id.order_list_photo2_relative);
			holder.mPhoto2Iv = (ImageView) convertView.findViewById(R.id.order_list_photo2_iv);
			holder.mPhoto3Relative = (RelativeLayout) convertView.findViewById(R.id.order_list_photo3_relative);
			holder.mPhoto3Iv = (ImageView) convertView.findViewById(R.id.order_list_photo3_iv);
			holder.mSingleLinear = (LinearLayout) convertView.findViewById(R.id.order_list_single_linear);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.order_list_name_tv);
			holder.mIntroTv = (TextView) convertView.findViewById(R.id.order_list_intro_tv);
			holder.mPriceTv = (TextView) convertView.findViewById(R.id.order_list_price_tv);
			holder.mCountTv = (TextView) convertView.findViewById(R.id.order_list_count_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.order_list_time_tv);
			holder.mTotalPriceTv = (TextView) convertView.findViewById(R.id.order_list_total_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Orders order = list.get(position);
		holder.mIdTv.setText(order.getId());
		// Pay status 1, 2 and 3 map to the unpaid, paid and refunded texts.
		switch(order.getPayStatus()) {
		case 1:
			holder.mStatusTv.setText(R.string.order_unpaid);
			break;
		case 2:
			holder.mStatusTv.setText(R.string.order_paid);
			break;
		case 3:
			holder.mStatusTv.setText(R.string.order_refunded);
			break;
		}
		// The product views are filled only when the order has an item list.
		if(order.getOrderItems() != null) {
			setShopItem(holder, order.getOrderItems());
		}
		holder.mTimeTv.setText( TimeUtil.getTime(order.getCreated()));
		holder.mTotalPriceTv.setText( BizUtil.getPriceString(order.getFinalPrice()));
		return convertView;
	}
	
	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	private class ViewHolder {
		private TextView mIdTv;
		private TextView mStatusTv;
		private ImageView mPhotoIv;
		private RelativeLayout mPhoto2Relative;
		private ImageView mPhoto2Iv;
		private RelativeLayout mPhoto3Relative;
		private ImageView mPhoto3Iv;
		private LinearLayout mSingleLinear;
		private TextView mNameTv;
		private TextView mIntroTv;
		private TextView mPriceTv;
		private TextView mCountTv;
		private TextView mTimeTv;
		private TextView mTotalPriceTv;
	}
	
	/**
	 * A single item shows its thumbnail, name, description, price and quantity. Several items hide
	 * those views and show one thumbnail each, up to three.
	 */
	private void setShopItem(ViewHolder holder,  List<OrderItems> orderItems){
		// Indexed by item position, so item i goes into ivs[i].
		ImageView[] ivs = { holder.mPhotoIv, holder.mPhoto2Iv, holder.mPhoto3Iv};
		if(orderItems.size() == 1) {
			holder.mSingleLinear.setVisibility(View.VISIBLE);
			holder.mCountTv.setVisibility(View.VISIBLE);
			holder.mPhoto2Relative.setVisibility(View.GONE);
			holder.mPhoto3Relative.setVisibility(View.GONE);
			OrderItems orderItem = orderItems.get(0);
			BitmapMgr.display(ivs[0], orderItem.getProudctThumbnails());
			holder.mNameTv.setText(orderItem.getProductName());
			holder.mIntroTv.setText(orderItem.getDescription());
			holder.mPriceTv.setText(BizUtil.getPriceString(orderItem.getTotalPrice()));
			// A missing quantity is shown as x0.
			int number = 0;
			if(orderItem.getNumber() != null) {
				number = orderItem.getNumber();
			}
			holder.mCountTv.setText("x" + number);
		}
		else if(orderItems.size() > 1) {
			holder.mSingleLinear.setVisibility(View.GONE);
			holder.mCountTv.setVisibility(View.GONE);
			// Both extra photo slots are hidden first and reopened only for items that exist,
			// since a recycled row may have shown three.
			holder.mPhoto2Relative.setVisibility(View.GONE);
			holder.mPhoto3Relative.setVisibility(View.GONE);
			for(int i = 0; i < orderItems.size(); i++) {
				// Items after the third are ignored: with 5 items, positions 0 to 2 get thumbnails
				// and the loop stops at 3.
				if(i > 2) {
					break;
				}
				if(i == 1)
					holder.mPhoto2Relative.setVisibility(View.VISIBLE);
				if(i == 2)
					holder.mPhoto3Relative.setVisibility(View.VISIBLE);
				BitmapMgr.display(ivs[i], orderItems.get(i).getProudctThumbnails());
			}
		}
	}

	


}
