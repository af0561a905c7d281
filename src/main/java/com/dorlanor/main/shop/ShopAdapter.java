/*
 * Binds product rows for either the shop screen or the payment screen, whichever constructor was
 * used, and the other activity reference stays null. Each row shows image, name, description,
 * prices, unit and a count control. A count change writes the number into the product and passes
 * BizUtil.getProductsList of the whole list back to the owning activity, which redraws its total.
 */
package com.dorlanor.main.shop;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.api.entity.Products;
import com.dorlanor.main.R;
import com.dorlanor.main.view.NumView;
import com.dorlanor.util.BitmapMgr;
import com.dorlanor.util.BizUtil;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Products> list;
	private ShopActivity shopActivity;
	private PaymentActivity paymentActivity;

	public ShopAdapter(ShopActivity context, List<Products> list) {
		this.shopActivity = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	public ShopAdapter(PaymentActivity context, List<Products> list) {
		this.paymentActivity = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Keeps the given list by reference and redraws; the shop screen uses this to swap lists when
	 * the tab changes.
	 */
	public void setList(List<Products> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows look up their child views once and keep them in a holder tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_list_item, null);
			holder = new ViewHolder();
			holder.mPhotoIv = (ImageView) convertView
					.findViewById(R.id.shop_photo_iv);
			holder.mNameTv = (TextView) convertView
					.findViewById(R.id.shop_name_tv);
			holder.mIntroTv = (TextView) convertView
					.findViewById(R.id.shop_intro_tv);
			holder.mMarketPriceTv = (TextView) convertView
					.findViewById(R.id.shop_market_price_tv);
			holder.mPriceTv = (TextView) convertView
					.findViewById(R.id.shop_price_tv);
			holder.mUnitTv = (TextView) convertView
					.findViewById(R.id.shop_unit_tv);
			holder.mCountNv = (NumView) convertView
					.findViewById(R.id.shop_count_nv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Products product = list.get(position);
		BitmapMgr.display(holder.mPhotoIv, product.getThumbnails());
		holder.mNameTv.setText(product.getName());
		holder.mIntroTv.setText(product.getDescription());
		// The market price shows, struck through, only when it exists and the discount is not
		// zero. setFlags replaces all the paint's flags.
		if (product.getMktPrice() != null&&product.getDiscount()!=0) {
			holder.mMarketPriceTv.setVisibility(View.VISIBLE);
			holder.mMarketPriceTv.setText(BizUtil.getPriceString(product.getMktPrice()));
			holder.mMarketPriceTv.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.mMarketPriceTv.setVisibility(View.GONE);
		}
		holder.mPriceTv.setText(BizUtil.getPriceString(product.getPrice()));
		holder.mUnitTv.setText(product.getUnit());
		holder.mCountNv.setVisibility(View.VISIBLE);
		// A product with no number yet shows a count of 0.
		if (product.getNumber() != null) {
			holder.mCountNv.setText(product.getNumber());
		} else {
			holder.mCountNv.setText(0);
		}
		// The listener is set again on each bind so a recycled row updates the product now shown
		// in it, not the one bound before.
		holder.mCountNv.setOnTextChangedListener(new NumView.TextChangedListener() {
			@Override
			public void onChanged(int num) {
				product.setNumber(num);
				// Only one of the two activity references is set, by the constructor used.
				if (shopActivity != null) {
					shopActivity.setProducts(BizUtil.getProductsList(list));
				}
				if (paymentActivity != null) {
					paymentActivity.setProducts(BizUtil.getProductsList(list));
				}				
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView mPhotoIv;
		private TextView mNameTv;
		private TextView mIntroTv;
		private TextView mMarketPriceTv;
		private TextView mPriceTv;
		private TextView mUnitTv;
		private NumView mCountNv;
	}
}
