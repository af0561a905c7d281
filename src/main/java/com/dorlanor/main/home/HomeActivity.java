/*
 * Runs the home screen: a weather header, a health-plan progress bar, a pull-to-refresh message
 * list and a pop-up menu of five buttons with labels. Each network request is a BaseAsyncTask
 * keyed by a string resource id. Its result is handled in handleResult under that same id,
 * together with two delayed handler messages: the repeating heartbeat and the reset of the
 * double-back exit window. The message list is one shared instance, refilled in place and read by
 * both the adapter and the click handlers. isShown and isAnimationing decide whether the menu may
 * open or close.
 */
package com.dorlanor.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.api.entity.HealthDrink;
import com.dream.api.entity.HealthPlanFinished;
import com.dream.api.entity.HealthSports;
import com.dream.api.entity.Messages;
import com.dream.api.entity.Result;
import com.dream.api.entity.Version;
import com.dream.api.entity.Weather;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.card.CardActivity;
import com.dorlanor.main.health.HealthActivity;
import com.dorlanor.main.note.NoteActivity;
import com.dorlanor.main.shop.ShopActivity;
import com.dorlanor.main.view.PullDownUpListView;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.DeviceInfo;
import com.dorlanor.util.SPUtil;
import com.dorlanor.util.animation.Effectstype;
import com.nineoldandroids.animation.Animator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity{
	
	public RelativeLayout mTopRelative;				// 顶部区域布局
	public RelativeLayout mTopWeatherRelative;		// 天气区域布局
	public TextView mTopWeatherTv;					// 天气状态文本
	public ImageView mWeatherIv;					// 天气标识图片
	public TextView mTemperatureTv;					// 天气温度文本
	public TextView mCityTv;						// 城市文本
	public Button mTopRightBtn;						// 右上角按钮
	public Button mHealthBtn;						// 健康按钮
	public TextView mHealthTv;						// 健康文本
	public ProgressBar mHealthProg;					// 健康进度条
	public Button mMenuBgBtn;						// 菜单背景按钮
	public Button mMenuBtn;							// 菜单按钮
	public Button[] mMenuBtns;						// 菜单选项按钮数组
	public TextView[] mMenuTvs;						// 菜单对应按钮的文字数组
	public PullDownUpListView mMessageLv;			// 消息列表
	
	private HomeMessageAdapter homeMessageAdapter;	// 消息列表适配器
	/**
	 * True from a sport or drink tap until its result arrives, so only one such request is pending
	 * at a time; the two result cases clear it.
	 */
	private boolean isLoading = false;				// 是否正在加载
	/**
	 * Set from the hour in initView and read by the weather result to choose day or night
	 * backgrounds.
	 */
	private boolean isDay = true;					// 是否是白天不同状态的切换
	/**
	 * Flipped at the start of an open or close animation, not at its end, so a close can follow
	 * immediately after an open.
	 */
	private boolean isShown = false;				// 菜单是否正在显示
	/**
	 * Stays true until the last menu button finishes moving; only the main menu button checks it
	 * before toggling.
	 */
	private boolean isAnimationing = false;			// 是否在动画中
	/**
	 * True only during the two seconds after a first back press; a second press in that window
	 * exits.
	 */
	private boolean isExit = false;					// 是否退出
	/**
	 * Read from preferences with a default of true; when false, initRequest skips the version
	 * check.
	 */
	private boolean isUpdateTips;					// 是否需要更新提示
	/**
	 * The adapter holds this same instance, so result handlers clear and refill it rather than
	 * replacing it.
	 */
	private List<Messages> list = new ArrayList<Messages>();
	
	/**
	 * Updates the city label from DeviceInfo when the location broadcast arrives; the null check
	 * covers a broadcast arriving before initView has bound the label.
	 */
	protected BroadcastReceiver locationSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mCityTv != null) {
				mCityTv.setText(DeviceInfo.getInstance().getCity());
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView(-1);
		setContentView(R.layout.home);
		setRightBtn();
		init();
	}
	
	@Override
	protected void onPause() {
		// Collapses the menu so it is closed when the screen returns; startMenusAnimOut does
		// nothing if the menu is not shown.
		startMenusAnimOut();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with exactly this action string reach the city receiver.
		filter.addAction("RECEIVER_LOCATION_SUCCESS");
		registerReceiver(locationSuccessReceiver, filter);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(locationSuccessReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void initView() {
		mMessageLv = (PullDownUpListView) findViewById(R.id.home_message_lv);
		mTopRelative = (RelativeLayout) findViewById(R.id.home_top_relative);
		mTopWeatherRelative = (RelativeLayout) findViewById(R.id.home_top_weather_relative);
		mTopWeatherTv = (TextView) findViewById(R.id.home_top_weather_tv);
		mHealthBtn = (Button) findViewById(R.id.home_health_btn);
		mHealthTv = (TextView) findViewById(R.id.home_health_tv);
		mHealthProg = (ProgressBar) findViewById(R.id.home_health_prog);
		mMenuBgBtn = (Button) findViewById(R.id.home_menu_bg_btn);
		mCityTv = (TextView) findViewById(R.id.home_city_tv);
		mWeatherIv = (ImageView) findViewById(R.id.home_weather_iv);
		mTemperatureTv = (TextView) findViewById(R.id.home_temperature_tv);
		mTopRightBtn = (Button) findViewById(R.id.home_top_right_btn);
		// Shows whatever city DeviceInfo already holds; the location receiver replaces it later.
		mCityTv.setText(DeviceInfo.getInstance().getCity());
		
		mMenuBtn = (Button) findViewById(R.id.home_menu_btn);
		
		// Index order must match mMenuTvs, and index i sets both the slot height and the start
		// delay of each button, so index 0 sits nearest the menu button.
		mMenuBtns = new Button[5];
		mMenuBtns[0] = (Button) findViewById(R.id.home_menu_meal_btn);
		mMenuBtns[1] = (Button) findViewById(R.id.home_menu_card_btn);
		mMenuBtns[2] = (Button) findViewById(R.id.home_menu_note_btn);
		mMenuBtns[3] = (Button) findViewById(R.id.home_menu_health_btn);
		mMenuBtns[4] = (Button) findViewById(R.id.home_menu_back_btn);
		
		mMenuTvs = new TextView[5];
		mMenuTvs[0] = (TextView) findViewById(R.id.home_menu_meal_tv);
		mMenuTvs[1] = (TextView) findViewById(R.id.home_menu_card_tv);
		mMenuTvs[2] = (TextView) findViewById(R.id.home_menu_note_tv);
		mMenuTvs[3] = (TextView) findViewById(R.id.home_menu_health_tv);
		mMenuTvs[4] = (TextView) findViewById(R.id.home_menu_back_tv);
		/* 时间判断  */
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 7 to 18 count as day; for example 19:00 gives night. The sunny background is only
		// a default until the weather result picks one.
		if (hour >= 7 && hour < 19) {
			isDay = true;
			mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_day_sunny);
		} else {
			isDay = false;
			mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_night_sunny);
		}
		
		isUpdateTips = SPUtil.getInstance().getBoolean("GLOBAL_UPDATE_TIPS", true);
	}
	
	@Override
	protected void initLinster() {
		mTopWeatherRelative.setOnClickListener(this);
		mHealthBtn.setOnClickListener(this);
		mMenuBgBtn.setOnClickListener(this);
		mTopRightBtn.setOnClickListener(this);
		mMenuBtn.setOnClickListener(this);
		for (Button btn: mMenuBtns) {
			btn.setOnClickListener(this);
		}
		homeMessageAdapter = new HomeMessageAdapter(this, list);
		mMessageLv.setAdapter(homeMessageAdapter);
		// Only pull-down refresh is used, so onLoad is left empty.
		mMessageLv.setPullUpToLoadEnable(false);
		mMessageLv.setOnRefreshOrLoadListener(new PullDownUpListView.OnRefreshOrLoadListener() {
			@Override
			public void onRefresh() {
				// Repeats the initial message-list request in slot 0; its result ends the refresh
				// and replaces the list.
				task[0] = new BaseAsyncTask(R.string.METHOD_MESSAGE_LIST, mHandler);
				task[0].execute(ParameterUtil.getParameter(0));
			}
			@Override
			public void onLoad() {}
		});
		mMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				Messages messages;
				// The clicked position is one higher than the list index, so row 1 reads
				// list.get(0). The category must parse as an integer, and categories not handled
				// here are ignored.
				switch (Integer.valueOf(list.get(position - 1).getCategory())) {
				case 3: // 运动
					messages = list.get(position - 1);
					// Only active messages send a request. isLoading is set before execute, so a
					// second tap is ignored until handleResult clears it. The request uses slot 3,
					// which the version check also uses.
					if (messages.isActived() && !isLoading) {
						isLoading = true;
						task[3] = new BaseAsyncTask(R.string.METHOD_HEALTHSPORT_SPORT, mHandler);
						task[3].execute(ParameterUtil.getParameter(list.get(position - 1).getId()));
					}
					break;
				case 4: // 喝奶
					messages = list.get(position - 1);
					if (messages.isActived() && !isLoading) {
						isLoading = true;
						task[3] = new BaseAsyncTask(R.string.METHOD_HEALTHDRINK_DRINK, mHandler);
						task[3].execute(ParameterUtil.getParameter(list.get(position - 1).getId()));
					}
					break;
				case 5: // 点餐（早餐）
					intent = new Intent(HomeActivity.this, ShopActivity.class);
					// The extra selects the shop tab: 0, 1 and 2 for breakfast, lunch and dinner,
					// matching the case comments.
					intent.putExtra("INTENT_SHOP_CURRENT", 0);
					startActivity(intent);
					break;
				case 6: // 点餐（午餐）
					intent = new Intent(HomeActivity.this, ShopActivity.class);
					intent.putExtra("INTENT_SHOP_CURRENT", 1);
					startActivity(intent);
					break;
				case 7: // 点餐（晚餐）
					intent = new Intent(HomeActivity.this, ShopActivity.class);
					intent.putExtra("INTENT_SHOP_CURRENT", 2);
					startActivity(intent);
					break;
				case 8: // 笔记
					intent = new Intent(HomeActivity.this, NoteActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}
	
	@Override
	protected void initRequest() {
		// Starts the message list, weather and health-plan requests in slots 0, 2 and 1. The
		// version check in slot 3 runs only when isUpdateTips is set.
		task[0] = new BaseAsyncTask(R.string.METHOD_MESSAGE_LIST, mHandler);
		task[0].execute(ParameterUtil.getParameter(0));
		task[2] = new BaseAsyncTask(R.string.METHOD_WEATHER_GETWEATHERINFO, mHandler);
		task[2].execute();
		
		getHealthPlan();
		
		// 跳动动画，间隔5秒
		startProgress();
		// Starts the heartbeat loop. This message comes back to handleResult under the button's
		// id, which replays the animation and posts itself again every 5000 ms.
		mHandler.sendEmptyMessageDelayed(R.id.home_health_btn, 5000);
		
		if (isUpdateTips) {
			task[3] = new BaseAsyncTask(R.string.METHOD_VERSION_CHECK, mHandler);
			task[3].execute(ParameterUtil.getParameter());
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.home_top_right_btn: // 跳转个人中心
			gotoPersonalCenter();
			break;
		case R.id.home_health_btn: // 跳转至健康主页
			intent = new Intent(this, HealthActivity.class);
			startActivity(intent);
			break;
		case R.id.home_menu_bg_btn:
			// Tapping the background overlay closes an open menu. It does not wait for a running
			// animation to finish.
			if (isShown) {
				startMenusAnimOut();
			}
			break;
		case R.id.home_menu_health_btn:
			intent = new Intent(this, HealthActivity.class);
			startActivity(intent);
			break;
		case R.id.home_menu_note_btn:
			intent = new Intent(this, NoteActivity.class);
			startActivity(intent);
			break;
		case R.id.home_menu_meal_btn:
			intent = new Intent(this, ShopActivity.class);
			intent.putExtra("INTENT_SHOP_CURRENT", 0);
			startActivity(intent);
			break;
		case R.id.home_menu_back_btn:
			startMenusAnimOut();
			break;
		case R.id.home_menu_card_btn:
			intent = new Intent(this, CardActivity.class);
			startActivity(intent);
			break;
		case R.id.home_menu_btn:
			// Taps are ignored while any menu animation is running, so open and close sequences
			// never overlap from this button.
			if (!isAnimationing) {
				if (isShown) {
					startMenusAnimOut();
				} else {
					startMenusAnimIn();
				}
			}
			break;
		default:
			// Any other id is passed to the base class handler.
			super.onClick(v);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open menu. Otherwise a first press sets isExit and shows a toast,
		// and the home_exit message clears isExit after 2000 ms. A second press inside that window
		// finishes the activity and kills the process.
		if (isShown) {
			startMenusAnimOut();
		} else {
			if (isExit) {
				super.onBackPressed();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				isExit = true;
				showToast(R.string.home_exit);
				mHandler.sendEmptyMessageDelayed(R.string.home_exit, 2000);
			}
		}
	}
	
	private Animation getRotateAnimation(float start, float end, int during) {
		// Pivots at the centre of the view, 0.5 of its own width and height, and fillAfter keeps
		// the end angle once it stops.
		RotateAnimation rotateAnimation = new RotateAnimation(start, end
				, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(during);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}
	
	/**
	 * 向上弹出动画
	 */
	private void startMenusAnimIn() {
		// Flags are set before any animation starts, so a tap arriving during the sequence already
		// sees the menu as shown.
		isShown = true;
		isAnimationing = true;
		mMenuBgBtn.setVisibility(View.VISIBLE);
		Effectstype.MenuClick.getAnimator().setDuration(300).start(mMenuBtn);
		final float height = getResources().getDimension(R.dimen.dp_054);
		final float margin = getResources().getDimension(R.dimen.dp_005);
		for (int i = 0; i < mMenuBtns.length; i++) {
			final int j = i;
			// Each button rises one slot per index. With a slot of height plus margin, button 2
			// moves up 3 slots, and the delay of i * 30 ms starts button 4 last, at 120 ms.
			float distance = -(i + 1) * (height + margin);
			mMenuBtns[i].setVisibility(View.VISIBLE);
			Effectstype.MenuUp.getAnimator().setOffset(distance)
								.setDelay(i * 30).setDuration(300)
								.setAnimatorListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					// A label only appears once its button has finished moving, and slides in by
					// that button's offset; not if the menu was closed meanwhile.
					if (isShown) {
						mMenuTvs[j].setVisibility(View.VISIBLE);
						Effectstype.MenuLeft.getAnimator().setDuration(300)
											.setOffset(-(j + 1) * (height + margin))
											.start(mMenuTvs[j]);
					}
					// The button at the last index has the largest delay and the same duration, so
					// it finishes last, and clearing the flag here marks the whole sequence as
					// done.
					if (j == mMenuBtns.length - 1) {
						isAnimationing = false;
					}
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
			}).start(mMenuBtns[i]);
		}
	}
	
	/**
	 * 向下弹回动画
	 */
	private void startMenusAnimOut() {
		// Skipped when the menu is already closed, so onPause and the back button can call it
		// freely.
		if (isShown) {
			isShown = false;
			isAnimationing = true;
			mMenuBgBtn.setVisibility(View.GONE);
			Effectstype.MenuClick.getAnimator().setDuration(300).start(mMenuBtn);
			float height = getResources().getDimension(R.dimen.dp_054);
			float margin = getResources().getDimension(R.dimen.dp_005);
			for (int i = 0; i < mMenuBtns.length; i++) {
				final int j = i;
				// Uses the same offsets as opening, so each button returns from the slot it rose
				// to.
				float distance = -(i + 1) * (height + margin);
				// Labels are hidden at once, but each button is hidden only when its own downward
				// animation ends.
				mMenuTvs[i].setVisibility(View.GONE);
				Effectstype.MenuDown.getAnimator().setOffset(distance)
									.setDelay(i * 30).setDuration(300)
									.setAnimatorListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							mMenuBtns[j].setVisibility(View.GONE);
							if (j == mMenuBtns.length - 1) {
								isAnimationing = false;
							}
						}
						@Override
						public void onAnimationCancel(Animator animation) {}
				}).start(mMenuBtns[i]);
			}
		}
	}

	/** 获取健康方案数据 */
	public void getHealthPlan() {
		// Uses task slot 1; the average arrives in handleResult under
		// METHOD_HEALTHPLANFINISHED_AVERAGE.
		task[1] = new BaseAsyncTask(R.string.METHOD_HEALTHPLANFINISHED_AVERAGE, mHandler);
		task[1].execute(ParameterUtil.getParameter());
	}
	
	@Override
	protected void handleResult(Message msg) {
		// msg.what is either a request's method string id or the id of a delayed message posted in
		// this class.
		switch (msg.what) {
		case R.string.home_exit: // 退出
			isExit = false;
			break;
		case R.string.METHOD_WEATHER_GETWEATHERINFO: // 天气返回
			Result<Weather> resultWeather = (Result<Weather>) msg.obj;
			Weather weather = resultWeather.getData();
			String weatherText = weather.getWeather();
			// The weather checks are separate ifs, not else-ifs, so later matches override earlier
			// ones. For example, text containing both 多云 and 雨 ends with the overcast icon and the
			// rain background.
			if (weatherText.contains("晴")) {
				mWeatherIv.setImageResource(R.drawable.weather_sunny);
				if (isDay) {
					mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_day_sunny);
				} else {
					mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_night_sunny);
				}
			}
			if (weatherText.contains("多云")) {
				mWeatherIv.setImageResource(R.drawable.weather_cloudy);
				if (isDay) {
					mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_day_cloudy);
				} else {
					mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_night_cloudy);
				}
			}
			if (weatherText.contains("阴")) {
				mWeatherIv.setImageResource(R.drawable.weather_overcast);
				if (isDay) {
					mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_day_overcast);
				} else {
					mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_night_overcast);
				}
			}
			if (weatherText.contains("雨")) {
				mWeatherIv.setImageResource(R.drawable.weather_overcast);
				if (isDay) {
					mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_day_rain);
				} else {
					mTopWeatherRelative.setBackgroundResource(R.drawable.home_top_night_rain);
				}
			}
			// Snow and fog only change the icon and keep the background set by an earlier match,
			// or the default from initView.
			if (weatherText.contains("雪")) {
				mWeatherIv.setImageResource(R.drawable.weather_snow);
			}
			if (weatherText.contains("雾") || weatherText.contains("尘") || weatherText.contains("沙") || weatherText.contains("霾")) {
				mWeatherIv.setImageResource(R.drawable.weather_fog);
			}
			// The temperature is shown whichever keywords matched, including none.
			mTemperatureTv.setText(weather.getTemperature());
			break;
		case R.string.METHOD_ACTIVITY_LIST: // 当前活动返回
			Result resultActivityList = (Result) msg.obj;
			
			break;
		case R.string.METHOD_MESSAGE_LIST: // 消息列表返回
			// Ends the progress started in initRequest and closes the pull-down header for both
			// the first load and later refreshes.
			stopProgress();
			mMessageLv.onFinishRefresh();
			
			Result<List<Messages>> resultMessagesList = (Result<List<Messages>>) msg.obj;
			// Refills the shared instance in place, so the adapter's reference and the
			// click-position indexing stay consistent.
			list.clear();
			list.addAll(resultMessagesList.getData());
			homeMessageAdapter.setList(list);
			break;
		case R.string.METHOD_HEALTHSPORT_SPORT: // 运动返回
			// Cleared before the code check, so a failed response still allows the next tap.
			isLoading = false;
			Result<HealthSports> resultSport = (Result<HealthSports>) msg.obj;
			if (resultSport.getCode() == 1) {
				HealthSports healthSport = resultSport.getData();
				for (Messages msgs: list) {
					// Finds the message by id, stores the server's count and deactivates it, so
					// later taps on it send nothing.
					if (msgs.getId().equals(healthSport.getMessageId())) {
						msgs.setCount(healthSport.getCounted());
						msgs.setActived(false);
					}
				}
				homeMessageAdapter.setList(list);
			}
			break;
		case R.string.METHOD_HEALTHDRINK_DRINK: // 喝奶返回
			// Same flow as the sport result: the flag is cleared first, and only a code of 1
			// updates and deactivates the matching message.
			isLoading = false;
			Result<HealthDrink> resultDrink = (Result<HealthDrink>) msg.obj;
			if (resultDrink.getCode() == 1) {
				HealthDrink healthDrink = resultDrink.getData();
				for (Messages msgs: list) {
					if (msgs.getId().equals(healthDrink.getMessageId())) {
						msgs.setCount(healthDrink.getCounted());
						msgs.setActived(false);
					}
				}
				homeMessageAdapter.setList(list);
			}
			break;
		case R.string.METHOD_HEALTHPLANFINISHED_AVERAGE: // 健康方案均值返回
			Result<HealthPlanFinished> resultHealthPlan = (Result<HealthPlanFinished>) msg.obj;
			HealthPlanFinished healthPlanFinished = resultHealthPlan.getData();
			mHealthTv.setText(MessageFormat.format(getString(R.string.health_finish), healthPlanFinished.getTotalPlan()));
			// getTotalPlan() is used both as the text value and as the progress.
			mHealthProg.setProgress(healthPlanFinished.getTotalPlan());
			break;
		/* 版本更新数据返回 */
		case R.string.METHOD_VERSION_CHECK: 
			Result<Version> resultVersion = (Result<Version>) msg.obj;
			Version version = resultVersion.getData();
			int code = version.getCode();
			// The update dialog opens only when the server code is strictly greater than the
			// installed version code; an equal code does nothing.
			if (code > DeviceInfo.getInstance().getVersionCode()) {
				getUpdateDialog(version).show();
			}
			break;
			// 跳动
		case R.id.home_health_btn:
			// Each heartbeat posts the next one, so the loop keeps going for as long as the
			// handler keeps delivering messages.
			Effectstype.HeartBeat.getAnimator().start(mHealthBtn);
			mHandler.sendEmptyMessageDelayed(R.id.home_health_btn, 5000);
			break;
		}
	}
}
