/*
 * Runs the health-plan screen: a Today tab with calorie, nutrition and overall progress, a History
 * tab listing past days, and a panel for choosing a plan type that takes the place of the plan
 * panel. initRequest asks for today's figures and the plan type list, the History tab asks for
 * history each time it is selected, and tapping a plan type sends an update. Every request is
 * built with a method id and mHandler, and handleResult switches on msg.what against those ids.
 * The chosen type waits in tempHealthPlanType until the update succeeds, then goes to UserInfo and
 * the labels.
 */
package com.dorlanor.main.health;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dream.api.entity.HealthPlanFinished;
import com.dream.api.entity.HealthPlanType;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.view.ProgressWheel;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.UserInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HealthActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	public TabHost mTab;
	
	public LinearLayout mPlanLinear;
	public LinearLayout mTodayPlanLinear;
	public TextView mTodayPlanTv;
	public TextView mTipsTv;
	public ProgressWheel mPlanProg;
	public Button mChangePlanBtn;
	
	public ListView mHistoryLv;
	
	public LinearLayout mChoosePlanLinear;
	public TextView mCurrentPlanTv;
	public GridView mPlanGv;
	public TextView mHeatTv;
	public ProgressBar mHeatProg;
	public TextView mNutritionalTv;
	public ProgressBar mNutritionalProg;
	
	private ImageView tabIv[];
	private TextView tabTv[];
	private int[] tabIds;
	private int[] titleIds;
	private View[] tabs;
	private int tabPosition;
	
	private List<HealthPlanFinished> list;
	private HealthPlanFinished healthPlanFinished;
	private List<HealthPlanType> listType;
	private HealthHistoryAdapter historyAdapter;
	private HealthPlanAdapter planAdapter;
	
	private HealthPlanType tempHealthPlanType;//暂时存储，用以设置完成之后的切换。
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health);
		setTitle(R.string.health_title);
		setBackBtn();
		setRightBtn();
		init();
	}
	
	@Override
	protected void initView() {
		
		mPlanLinear = (LinearLayout) findViewById(R.id.health_plan_linear);
		mTodayPlanLinear = (LinearLayout) findViewById(R.id.health_today_plan_linear);
		mTodayPlanTv = (TextView) findViewById(R.id.health_today_plan_tv);
		mChangePlanBtn = (Button) findViewById(R.id.health_change_plan_btn);
		mPlanProg = (ProgressWheel) findViewById(R.id.health_plan_prog);
		mPlanProg.setBarColor(getResources().getColor(R.color.health_pgr_green_top), getResources().getColor(R.color.health_pgr_green_bottom));
		mTipsTv = (TextView) findViewById(R.id.health_tips_tv);
		
		mHistoryLv = (ListView) findViewById(R.id.health_history_lv);
		
		mChoosePlanLinear = (LinearLayout) findViewById(R.id.health_choose_plan_linear);
		mCurrentPlanTv = (TextView) findViewById(R.id.health_current_plan_tv);
		mPlanGv = (GridView) findViewById(R.id.health_plan_gv);
		// A plan stored in UserInfo labels both plan views at once; with none stored, the
		// type-list result picks a default.
		if(UserInfo.getInstance().getHealthPlanType() != null){
			mTodayPlanTv.setText(UserInfo.getInstance().getHealthPlanType().getName());
			mCurrentPlanTv.setText(UserInfo.getInstance().getHealthPlanType().getName());
		}
		
		mHeatTv = (TextView) findViewById(R.id.health_heat_tv);
		mHeatProg = (ProgressBar) findViewById(R.id.health_heat_prog);
		mNutritionalTv = (TextView) findViewById(R.id.health_nutritional_tv);
		mNutritionalProg = (ProgressBar) findViewById(R.id.health_nutritional_prog);
		
		mTab = (TabHost) findViewById(R.id.health_tab);
		mTab.setup();
		titleIds = new int[]{R.string.health_today,R.string.health_history};
		tabs = new View[titleIds.length];
		tabIds = new int[]{R.id.health_tab1_linear,R.id.health_tab2_linear};
		tabTv = new TextView[titleIds.length];
		tabIv = new ImageView[titleIds.length];
		// Each tab's tag is its index as a string, which onTabChanged parses back into
		// tabPosition; titleIds and tabIds must stay the same length.
		for (int i = 0; i < tabIds.length; i++) {
			tabs[i] = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			tabTv[i] = (TextView) tabs[i].findViewById(R.id.tab_tv);
			tabIv[i] = (ImageView) tabs[i].findViewById(R.id.tab_iv);
			tabTv[i].setText(titleIds[i]);
			mTab.addTab(mTab.newTabSpec(String.valueOf(i)).setIndicator(tabs[i]).setContent(tabIds[i]));
		}
		mTab.setOnTabChangedListener(this);
		tabPosition = 0;
		mTab.setCurrentTab(tabPosition);
		setTabBack();
	}

	@Override
	protected void initLinster() {
		// Clicks on the change-plan button come back to this activity's onClick.
		mChangePlanBtn.setOnClickListener(this);
		
		// Both adapters start on empty lists that handleResult later replaces through setList.
		list = new ArrayList<HealthPlanFinished>();
		historyAdapter = new HealthHistoryAdapter(this, list);
		mHistoryLv.setAdapter(historyAdapter);
		
		listType = new ArrayList<HealthPlanType>();
		planAdapter = new HealthPlanAdapter(this, listType);
		mPlanGv.setAdapter(planAdapter);
		mPlanGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the HealthPlanType from HealthPlanAdapter.getItem, and
				// id is that type's numeric id from getItemId, so a type with id "3" sends the
				// parameter "3".
				tempHealthPlanType = (HealthPlanType) parent.getItemAtPosition(position);
				task[4] = new BaseAsyncTask(R.string.METHOD_HEALTHPLAN_UPDATE, mHandler);
				task[4].execute(ParameterUtil.getParameter(String.valueOf(id)));
				// The progress started here is stopped when the update result arrives, whatever
				// its code.
				startProgress();
			}
		});
		mPlanGv.requestFocus();
		mPlanGv.setSelection(2);
	}

	@Override
	protected void initRequest() {
		// Only the current-plan result stops this progress; the type list request is sent without
		// parameters.
		startProgress();
		task[0] = new BaseAsyncTask(R.string.METHOD_HEALTHPLANFINISHED_CURRENT, mHandler);
		task[0].execute(ParameterUtil.getParameter());
		task[2] = new BaseAsyncTask(R.string.METHOD_HEALTHPLAN_TYPELIST, mHandler);
		task[2].execute();
	}

	@Override
	@SuppressLint("UseValueOf")
	public void onTabChanged(String tabId) {
		// Tags are "0" and "1", so this yields the tab index.
		tabPosition = new Integer(tabId);
		setTabBack();
	}
	
	/**
	 * Marks the selected tab with the selected color and a visible indicator image, hides the
	 * others' images, and swaps between the today panel and the history list; selecting tab 1
	 * fires a fresh history request every time.
	 */
	private void setTabBack(){
		for (int i = 0; i < tabIds.length; i++) {
			if(tabPosition == i){
				tabTv[i].setTextColor(getResources().getColor(R.color.tab_selected));
				tabIv[i].setVisibility(View.VISIBLE);
			}else{
				tabTv[i].setTextColor(getResources().getColor(R.color.tab_noselected));
				tabIv[i].setVisibility(View.GONE);
			}
		}
		switch(tabPosition){
		case 0:
			mTodayPlanLinear.setVisibility(View.VISIBLE);
			mHistoryLv.setVisibility(View.GONE);
			break;
		case 1:
			mTodayPlanLinear.setVisibility(View.GONE);
			mHistoryLv.setVisibility(View.VISIBLE);
			task[1] = new BaseAsyncTask(R.string.METHOD_HEALTHPLANFINISHED_HISTORY, mHandler);
			task[1].execute(ParameterUtil.getParameter(0));
			break;
		}
	}
	
	public List<HealthPlanType> getListType(){
		return listType;
	}
	
	/**
	 * Linear search of the loaded types; returns null when the list is null, when no id matches,
	 * or when id is null.
	 */
	public String getTypeName(String id){
		if(listType != null){
			for (HealthPlanType hpt : listType) {
				if(hpt.getId() != null && hpt.getId().equals(id)){
					return hpt.getName();
				}
			}
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Hides the plan panel behind the plan chooser; onBackPressed and a successful update swap
		// them back.
		case R.id.health_change_plan_btn:
			mPlanLinear.setVisibility(View.GONE);
			mChoosePlanLinear.setVisibility(View.VISIBLE);
			break;
		default:
			super.onClick(v);
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the chooser is open, Back closes it instead of leaving the screen.
		if(mChoosePlanLinear.getVisibility() == View.VISIBLE){
			mPlanLinear.setVisibility(View.VISIBLE);
			mChoosePlanLinear.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_HEALTHPLANFINISHED_CURRENT:
			// Stops the progress from initRequest before the data check, so a load without data
			// still clears it.
			stopProgress();
			Result<HealthPlanFinished> result = (Result<HealthPlanFinished>)msg.obj;
			// Without data, as after a failure, the figures already shown stay.
			if (result.getData() == null) {
				break;
			}
			healthPlanFinished = result.getData();
			// The calorie and intake plan values feed both a label and the matching progress bar;
			// the overall total drives the wheel's percentage and its text.
			mHeatTv.setText(MessageFormat.format(getString(R.string.health_finish), healthPlanFinished.getCaloriePlan()));
			mHeatProg.setProgress(healthPlanFinished.getCaloriePlan());
			mNutritionalTv.setText(MessageFormat.format(getString(R.string.health_finish), healthPlanFinished.getIngestionPlan()));
			mNutritionalProg.setProgress(healthPlanFinished.getIngestionPlan());
			mTipsTv.setText(MessageFormat.format(getString(R.string.health_tips), healthPlanFinished.getCalorieFinsh(), healthPlanFinished.getCalorie()));
			mPlanProg.setPrecent(healthPlanFinished.getTotalPlan());
			mPlanProg.setText(MessageFormat.format(getString(R.string.health_today_finish), healthPlanFinished.getTotalPlan()));
			break;
		case R.string.METHOD_HEALTHPLANFINISHED_HISTORY:
			Result<List<HealthPlanFinished>>  resultPlan = (Result<List<HealthPlanFinished>>) msg.obj;
			// Null history data keeps the rows already shown.
			if(resultPlan.getData() != null){
				list = resultPlan.getData();
				historyAdapter.setList(list);
			}
			break;
		case R.string.METHOD_HEALTHPLAN_TYPELIST:
			Result<List<HealthPlanType>> resultType = (Result<List<HealthPlanType>>) msg.obj;
			// A null type list keeps the types already shown.
			if(resultType.getData() != null){
				listType = resultType.getData();
				planAdapter.setList(listType);
			}
			// With no stored plan, the first type in the list becomes the user's plan.
			if(UserInfo.getInstance().getHealthPlanType() == null && !listType.isEmpty()){
				UserInfo.getInstance().setHealthPlanType(listType.get(0));
				mTodayPlanTv.setText(listType.get(0).getName());
				mCurrentPlanTv.setText(listType.get(0).getName());
			}
			break;
		case R.string.METHOD_HEALTHPLAN_UPDATE:
			Result resultUpdate = (Result) msg.obj;
			stopProgress();
			// Code 1 commits the chosen type to UserInfo and both labels and returns to the plan
			// panel; other codes leave the chooser open with the old plan.
			if(resultUpdate.getCode() == 1){
				UserInfo.getInstance().setHealthPlanType(tempHealthPlanType);
				mTodayPlanTv.setText(tempHealthPlanType.getName());
				mCurrentPlanTv.setText(tempHealthPlanType.getName());
				mPlanLinear.setVisibility(View.VISIBLE);
				mChoosePlanLinear.setVisibility(View.GONE);
			}
			break;
		}
	}

}
