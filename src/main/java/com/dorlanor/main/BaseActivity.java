/*
 * Base for every screen: it wraps each subclass layout in a shared frame with an optional title
 * bar and a loading overlay, and delivers network results on the main thread. Subclasses call
 * setContentView and then init, which runs initView, initLinster and initRequest in that order, so
 * views exist before listeners attach and before any request fires. Requests are BaseAsyncTask
 * instances given mHandler. The handler shows a toast for timeout or unknown-host messages and
 * then passes every message to handleResult. The title's back button finishes the screen, and its
 * right button opens the personal center or registration.
 */
package com.dorlanor.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorlanor.main.login.RegActivity;
import com.dorlanor.main.my.PersonalActivity;
import com.dorlanor.main.view.niftydialog.NiftyDialogBuilder;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.util.Config;
import com.dorlanor.util.DialogUtil;
import com.dorlanor.util.UserInfo;
import com.dream.api.entity.Version;

/**
 * 所有页面的基类：标题栏、加载遮罩、请求任务槽和消息分发。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/** 请求任务槽 */
	protected BaseAsyncTask[] task = new BaseAsyncTask[6];
	/** 每条消息交给handleResult，网络错误先给出提示 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message codes are string resource ids. The overlay is hidden here because the
			// shown subclasses' handleResult switches do not match these two codes, so without
			// this a screen that called startProgress would keep its overlay after a network
			// failure.
			if (msg.what == R.string.HTTP_TIMEOUT) {
				stopProgress();
				showToast(R.string.tips_timeout);
			} else if (msg.what == R.string.HTTP_UNKNOWNHOST) {
				stopProgress();
				showToast(R.string.tips_unknownhost);
			}
			// This runs for every message, including the two error codes above, so subclasses
			// receive them too and must ignore codes they do not handle.
			handleResult(msg);
		}
	};
	/**
	 * setContentView inflates this layout into title_stub. A value of -1 skips the title bar,
	 * which leaves the title text and button fields null.
	 */
	private int titleLayout = R.layout.base_title;
	private TextView mTitleTv;
	private Button mTitleBackBtn;
	private Button mTitleRightBtn;
	/**
	 * This is the overlay found in base_content. It stays null until setContentView runs, which is
	 * why startProgress and stopProgress check for null.
	 */
	private View mLoadingRelative;

	protected abstract void initView();

	protected abstract void initLinster();

	protected abstract void initRequest();

	protected abstract void handleResult(Message msg);

	/**
	 * The order is fixed: views first, then listeners that reference them, then requests whose
	 * results may update those views.
	 */
	protected void init() {
		initView();
		initLinster();
		initRequest();
	}

	// ***************************生命周期************************//
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clears messages already queued, so handleResult is not run for them after the screen is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// ***************************视图框架************************//
	/**
	 * 标题布局，-1表示没有标题栏；须在setContentView之前调用。
	 */
	protected void setTitleView(int layoutResID) {
		titleLayout = layoutResID;
	}

	/**
	 * 页面内容放入base_content的内容区，其上是标题栏，其上层是加载遮罩。
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The window layout is always base_content; the caller's layout id goes into body_stub
		// below.
		super.setContentView(R.layout.base_content);
		if (titleLayout != -1) {
			// The title views are looked up only after the stub inflates, since their ids live in
			// the inflated title layout.
			ViewStub titleStub = (ViewStub) findViewById(R.id.title_stub);
			titleStub.setLayoutResource(titleLayout);
			titleStub.inflate();
			mTitleTv = (TextView) findViewById(R.id.title_tv);
			mTitleBackBtn = (Button) findViewById(R.id.title_back_btn);
			mTitleRightBtn = (Button) findViewById(R.id.title_right_btn);
			// Copies the title the activity already has, such as the manifest label. Titles set
			// later reach the text view through onTitleChanged.
			mTitleTv.setText(getTitle());
		}
		ViewStub bodyStub = (ViewStub) findViewById(R.id.body_stub);
		bodyStub.setLayoutResource(layoutResID);
		bodyStub.inflate();
		mLoadingRelative = findViewById(R.id.base_loading_relative);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// This is null when no title bar was inflated or setContentView has not run yet; in that
		// case only the activity title changes.
		if (mTitleTv != null) {
			mTitleTv.setText(title);
		}
	}

	/**
	 * Does nothing when the title bar was skipped or setContentView has not run yet, because the
	 * button field is still null; otherwise clicks go to this activity's onClick.
	 */
	protected void setBackBtn() {
		if (mTitleBackBtn != null) {
			mTitleBackBtn.setVisibility(View.VISIBLE);
			mTitleBackBtn.setOnClickListener(this);
		}
	}

	protected void setRightBtn() {
		if (mTitleRightBtn != null) {
			mTitleRightBtn.setVisibility(View.VISIBLE);
			mTitleRightBtn.setOnClickListener(this);
		}
	}

	protected void startProgress() {
		if (mLoadingRelative != null) {
			mLoadingRelative.setVisibility(View.VISIBLE);
		}
	}

	protected void stopProgress() {
		if (mLoadingRelative != null) {
			mLoadingRelative.setVisibility(View.GONE);
		}
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// **************************点击事件********************************//
	@Override
	public void onClick(View v) {
		// Subclasses override onClick and fall through to this method in their default branch, so
		// the title buttons keep working.
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_right_btn:
			gotoPersonalCenter();
			break;
		default:
			break;
		}
	}

	// ***************************业务逻辑****************************//
	/** 已登录进入个人中心，否则进入注册登录 */
	protected void gotoPersonalCenter() {
		if (UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(this, PersonalActivity.class));
		} else {
			startActivity(new Intent(this, RegActivity.class));
		}
	}

	/** 新版本对话框，确定后打开下载地址 */
	protected NiftyDialogBuilder getUpdateDialog(final Version version) {
		// The listener captures version, so its URL is read when the confirm button is tapped and
		// opened with ACTION_VIEW.
		return DialogUtil.init(this, R.string.update_tips, version.getDescription(),
				R.string.update, R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
					}
				}, null);
	}

	/** 百度统计，按配置的渠道上报 */
	protected void initBaiduMtj() {
		StatService.setAppChannel(this, Config.getChannel(), true);
	}
}
