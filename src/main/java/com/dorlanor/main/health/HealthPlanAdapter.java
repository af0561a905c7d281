/*
 * Binds plan types to HealthActivity's chooser grid, pairing each position with a fixed picture
 * and the type's name.
 */
package com.dorlanor.main.health;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.api.entity.HealthPlanType;
import com.dorlanor.main.R;

import java.util.List;

public class HealthPlanAdapter extends BaseAdapter {

	private List<HealthPlanType> list;
	private LayoutInflater layoutInflater;
	private HealthActivity healthActivity;
	/**
	 * Pictures are picked by position, not by type id, so the first type gets the first of these
	 * six drawables, the second type the second, and so on.
	 */
	private int[] imgs = {R.drawable.health_keep_figure,R.drawable.health_lose_weight,R.drawable.health_more_nutrition,R.drawable.health_lose_harder,R.drawable.health_stronger,R.drawable.health_thin};
	private String[] strings = {"保持身材","微微减肥","强化营养","狂甩十斤","强壮体魄","骨瘦如柴"};
	
	public HealthPlanAdapter(HealthActivity healthActivity, List<HealthPlanType> list) {
		this.healthActivity = healthActivity;
		this.layoutInflater = LayoutInflater.from(healthActivity);
		this.list = list;
	}
	
	public void setList(List<HealthPlanType> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the type itself; HealthActivity's item click reads it back through
		// getItemAtPosition.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The type id string must parse as a long, for example "4" gives 4; HealthActivity sends
		// this value as the update parameter.
		return Long.valueOf(list.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call; convertView is not reused.
		View view = layoutInflater.inflate(R.layout.health_plan_item, null);
		ImageView mHealthPlanIv = (ImageView) view.findViewById(R.id.health_plan_iv);
		TextView mHealthPlanTv = (TextView) view.findViewById(R.id.health_plan_tv);
		mHealthPlanIv.setImageResource(imgs[position]);
		mHealthPlanTv.setText(list.get(position).getName());
		return view;
	}
}
