/*
 * Shows each Company as one text cell: the name on the first line, and on the second BizUtil's
 * area string followed by the company's area field. It keeps the list it is given, and setList
 * replaces that list and tells the list view to redraw.
 */
package com.dorlanor.main.addr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dream.api.entity.Company;
import com.dorlanor.main.R;
import com.dorlanor.util.BizUtil;

import java.util.List;

/**
 * 单位列表：名称，下一行为省市区和地址
 */
public class CompanyAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<Company> list;

	public CompanyAdapter(CompanyActivity companyActivity, List<Company> list) {
		this.layoutInflater = LayoutInflater.from(companyActivity);
		this.list = list;
	}

	public void setList(List<Company> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null, since size() is called on it directly.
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
			convertView = layoutInflater.inflate(R.layout.company_list_item, null);
		}
		Company company = list.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.company_item_tv);
		tv.setText(company.getName() + "\n" + BizUtil.getAreaString(company) + " " + company.getArea());
		return convertView;
	}
}
