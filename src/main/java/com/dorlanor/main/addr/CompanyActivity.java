/*
 * Lists the companies in the saved area and saves the tapped one as the member's company.
 * initRequest asks for the list, using the area id as the center, and handleResult adds the reply
 * to the adapter's list. A tap sends a member update carrying only the company's id, name and
 * location; on success the returned member is stored in UserInfo and the screen closes.
 */
package com.dorlanor.main.addr;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dream.api.entity.Company;
import com.dream.api.entity.Members;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.view.ClearEditText;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择公司Activity
 */
public class CompanyActivity extends BaseActivity {

	public ClearEditText mSearchEdt;
	public Button mSearchBtn;
	public ListView mMainLv;
	
	private Company company;
	/**
	 * Created in initLinster and shared with companyAdapter, which is handed the same list again
	 * after each load.
	 */
	private List<Company> list;
	private CompanyAdapter companyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company);
		setTitle(R.string.company_title);
		setBackBtn();
		init();
	}

	@Override
	protected void initView() {
		mSearchEdt = (ClearEditText) findViewById(R.id.company_search_edt);
		mSearchBtn = (Button) findViewById(R.id.company_search_btn);
		mMainLv = (ListView) findViewById(R.id.company_main_lv);
	}

	@Override
	protected void initLinster() {
		mSearchBtn.setOnClickListener(this);
		list = new ArrayList<Company>();
		companyAdapter = new CompanyAdapter(this, list);
		mMainLv.setAdapter(companyAdapter);
		mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's Company comes from the adapter. Members fields other than the
				// company and location ones are left unset.
				Company company = (Company) parent.getItemAtPosition(position);
				Members members = new Members();
				members.setCompany(company.getId());
				members.setCompanyName(company.getName());
				members.setProvince(company.getProvince());
				members.setCity(company.getCity());
				members.setCountry(company.getCountry());
				members.setArea(company.getArea());
				task[0] = new BaseAsyncTask(R.string.METHOD_MEMBER_UPDATE, mHandler);
				task[0].execute(ParameterUtil.getParameterWithData(members));
			}
		});
	}

	@Override
	protected void initRequest() {
		company = new Company();
		company.setCenter(UserInfo.getInstance().getAreaId());
		task[0] = new BaseAsyncTask(R.string.METHOD_COMPANY_LIST, mHandler);
		task[0].execute(ParameterUtil.getParameterWithData(0, company));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.company_search_btn:
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_MEMBER_UPDATE:
			Result<Members> result = (Result<Members>) msg.obj;
			// Any code but 1 leaves the screen open without a message.
			if(result.getCode()==1){
				UserInfo.getInstance().setCompanyInfo(result.getData());
				finish();
			}
			break;
		case R.string.METHOD_COMPANY_LIST:
			Result<List<Company>> resultCompany = (Result<List<Company>>) msg.obj;
			// Results are appended rather than replaced, so a second response would add duplicate
			// rows. Any code but 1 (2: the area has no companies) lists nothing.
			if (resultCompany.getCode() == 1) {
				list.addAll(resultCompany.getData());
				// The adapter is given back the same list it was built with, now holding the
				// appended rows.
				companyAdapter.setList(list);
			}
			break;
		}
	}

}
