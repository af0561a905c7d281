/*
 * Binds a list of Messages to rows of the home_message_item layout, reusing inflated rows through
 * a ViewHolder kept in each row's tag. setList swaps the list, asks the list widget to redraw and
 * then calls back into the owning HomeActivity's getHealthPlan; the constructor goes through
 * setList too, so that callback also fires once at construction. getView fills title, description
 * and remind time, hides the content image and the four timecard images, then picks an icon from
 * the message's numeric category. Categories 3 and 4 show all four timecards, with the first
 * getCount() of them drawn as checked.
 */
package com.dorlanor.main.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.api.entity.Messages;
import com.dorlanor.main.R;
import com.dorlanor.util.TimeUtil;

import java.util.List;

public class HomeMessageAdapter extends BaseAdapter {
	private HomeActivity homeActivity;
	private LayoutInflater layoutInflater;
	/**
	 * Must not be null: getCount and getItem call it directly.
	 */
	private List<Messages> list;

	public HomeMessageAdapter(HomeActivity homeActivity, List<Messages> list) {
		this.homeActivity = homeActivity;
		layoutInflater = LayoutInflater.from(homeActivity);
		// homeActivity is assigned before this call because setList calls
		// homeActivity.getHealthPlan(); with the order reversed the constructor would throw a
		// NullPointerException.
		setList(list);
	}

	public void setList(List<Messages> list) {
		this.list = list;
		notifyDataSetChanged();
		homeActivity.getHealthPlan();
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
		// The id is the position, so it identifies a slot in the list, not a particular message.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.home_message_item, null);
			holder = new ViewHolder();
			holder.mIconIv = (ImageView) convertView.findViewById(R.id.home_message_icon_iv);
			holder.mTitleTv = (TextView) convertView.findViewById(R.id.home_message_title_tv);
			holder.mContentTv = (TextView) convertView.findViewById(R.id.home_message_content_tv);
			holder.mContentIv = (ImageView) convertView.findViewById(R.id.home_message_content_iv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.home_message_time_tv);
			// Exactly four slots, one per timecard view; the check loops in cases 3 and 4 walk all
			// four.
			holder.mTimecardIv = new ImageView[4];
			holder.mTimecardIv[0] = (ImageView) convertView.findViewById(R.id.home_message_timecard_iv);
			holder.mTimecardIv[1] = (ImageView) convertView.findViewById(R.id.home_message_timecard2_iv);
			holder.mTimecardIv[2] = (ImageView) convertView.findViewById(R.id.home_message_timecard3_iv);
			holder.mTimecardIv[3] = (ImageView) convertView.findViewById(R.id.home_message_timecard4_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Messages msg = list.get(position);
		holder.mTitleTv.setText(msg.getTitle());
		holder.mContentTv.setText(msg.getDescription());
		// Recycled rows keep whatever visibility an earlier bind gave them, so the content image
		// and every timecard are reset on each bind before the category decides what shows.
		holder.mContentIv.setVisibility(View.GONE);
		holder.mTimeTv.setText(TimeUtil.getRemindString(TimeUtil.getRemindMillis(msg.getRemindTime())));

		for (ImageView iv : holder.mTimecardIv) {
			iv.setVisibility(View.GONE);
		}
		
		int index = 0;
		// Categories 1 to 8 each pick an icon; any other value sets no icon.
		switch (Integer.valueOf(msg.getCategory())) {
		case 1:
			holder.mIconIv.setImageResource(R.drawable.home_message_weather);
			break;
		case 2:
			holder.mIconIv.setImageResource(R.drawable.home_message_positive);
			break;
		case 3:
			holder.mIconIv.setImageResource(R.drawable.home_message_sport);
			for (ImageView iv : holder.mTimecardIv) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.home_message_run_uncheck);
				// Worked example: count 2 checks index 0 and 1 and leaves 2 and 3 unchecked; count
				// 4 or more checks all four; a null count leaves all four unchecked.
				if (msg.getCount() != null && index < msg.getCount()) {
					iv.setImageResource(R.drawable.home_message_run_checked);
				}
				index++;
			}

			break;
		case 4:
			holder.mIconIv.setImageResource(R.drawable.home_message_drink);
			for (ImageView iv : holder.mTimecardIv) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.home_message_drink_uncheck);
				if (msg.getCount() != null && index < msg.getCount()) {
					iv.setImageResource(R.drawable.home_message_drink_checked);
				}
				index++;
			}
			break;
		case 5:
			holder.mIconIv.setImageResource(R.drawable.home_message_meal);
			break;
		case 6:
			holder.mIconIv.setImageResource(R.drawable.home_message_fruit);
			break;
		case 7:
			holder.mIconIv.setImageResource(R.drawable.home_message_market);
			break;
		case 8:
			holder.mIconIv.setImageResource(R.drawable.home_message_note);
			break;
		default:
			break;
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView mIconIv;
		private TextView mTitleTv;
		private TextView mContentTv;
		private ImageView mContentIv;
		private TextView mTimeTv;
		private ImageView[] mTimecardIv;
	}
}
