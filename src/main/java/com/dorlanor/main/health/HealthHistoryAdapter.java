/*
 * Binds past daily results to HealthActivity's History list: each row shows the day's overall
 * completion as a percentage wheel, plus the date and the plan type's name. HealthActivity
 * replaces the list through setList and supplies type names through getTypeName.
 */
package com.dorlanor.main.health;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dream.api.entity.HealthPlanFinished;
import com.dorlanor.main.R;
import com.dorlanor.main.view.ProgressWheel;
import com.dorlanor.util.TimeUtil;

import java.util.List;

public class HealthHistoryAdapter extends BaseAdapter {

	private List<HealthPlanFinished> list;
	private LayoutInflater layoutInflater;
	private HealthActivity healthActivity;

	public HealthHistoryAdapter(HealthActivity healthActivity, List<HealthPlanFinished> list) {
		this.healthActivity = healthActivity;
		this.layoutInflater = LayoutInflater.from(healthActivity);
		this.list = list;
	}
	
	public void setList(List<HealthPlanFinished> list){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their ViewHolder from the tag; only new rows inflate the layout and
		// look up the child views.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.health_history_item, null);
			holder = new ViewHolder();
			holder.mHealthPlanTv = (TextView) convertView.findViewById(R.id.health_history_tv);
			holder.mHistoryProg = (ProgressWheel) convertView.findViewById(R.id.health_history_prog);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		HealthPlanFinished hpf = list.get(position);
		// The bar colors are set on every bind, so a recycled wheel gets them too.
		holder.mHistoryProg.setBarColor(healthActivity.getResources().getColor(R.color.health_pgr_green_top), healthActivity.getResources().getColor(R.color.health_pgr_green_bottom));
		// A missing total counts as 0; a total of 75 shows the fixed label, a line break and
		// "75%".
		int percent = hpf.getTotalPlan()==null?0:hpf.getTotalPlan();
		holder.mHistoryProg.setPrecent(percent);
		holder.mHistoryProg.setText("目标完成\n" + percent + "%");
		// finishDate must be set, since its milliseconds are passed to TimeUtil.getDate; the
		// second line is the name getTypeName finds for the row's plan type id.
		holder.mHealthPlanTv.setText(TimeUtil.getDate(hpf.getFinishDate().getTime()) + "\n" +  healthActivity.getTypeName(hpf.getPlanType()));
		
		return convertView;
	}

	private class ViewHolder {
		
		private ProgressWheel mHistoryProg;
		private TextView mHealthPlanTv;
		
	}
}
