/*
 * Binds the supplier list to CardActivity's grid, one cell per supplier showing a thumbnail and a
 * title; CardActivity replaces the whole list through setList once the supplier request succeeds.
 */
package com.dorlanor.main.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.api.entity.ServiceSuppliers;
import com.dorlanor.main.R;
import com.dorlanor.util.BitmapMgr;

import java.util.List;

public class CardSupplierAdapter extends BaseAdapter {

	private List<ServiceSuppliers> list;
	private LayoutInflater layoutInflater;
	private CardActivity cardActivity;

	public CardSupplierAdapter(CardActivity cardActivity, List<ServiceSuppliers> list) {
		this.cardActivity = cardActivity;
		this.layoutInflater = LayoutInflater.from(cardActivity);
		this.list = list;
	}
	
	/**
	 * The list must not be null, as getCount reads its size; notifyDataSetChanged makes the grid
	 * redraw from the new list.
	 */
	public void setList(List<ServiceSuppliers> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; CardActivity's click handler uses the position to index
		// its own copy of the same list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell keeps its ViewHolder in the tag, so only new cells inflate the layout
		// and look up the child views.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.card_suppliers_item, null);
			holder = new ViewHolder();
			holder.mCardSuppliersIv = (ImageView) convertView.findViewById(R.id.card_suppliers_iv);
			holder.mCardSuppliersTv = (TextView) convertView.findViewById(R.id.card_suppliers_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ServiceSuppliers ss = list.get(position);
		BitmapMgr.display(holder.mCardSuppliersIv, ss.getThumbnails());
		holder.mCardSuppliersTv.setText(ss.getTitle());
		
		return convertView;
	}

	private class ViewHolder {
		
		public ImageView mCardSuppliersIv;
		public TextView mCardSuppliersTv;
		
	}
}
