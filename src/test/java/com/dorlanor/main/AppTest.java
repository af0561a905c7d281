package com.dorlanor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.dorlanor.main.view.wheel.WheelView;
import com.dorlanor.net.ServletClient;
import com.dorlanor.server.ApiServer;
import com.dorlanor.util.UserInfo;
import com.dream.api.entity.Members;
import com.dream.api.entity.Result;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh server replacement on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApiServer server;

	@Before
	public void startServer() {
		// A new server for every test. Port 0 lets the system pick a free port.
		server = ApiServer.start(0);
		// The host is static, so every client call goes here. Tests that change it get it reset by
		// the next @Before.
		ServletClient.SERVLET_HOST = server.getUrl();
	}

	@After
	public void stopServer() {
		// Requests still under way end here, against the server, not as errors in the next test.
		settle();
		server.stop();
		// These accounts and statuses are static. Clearing them keeps one test's sign-in or
		// payment result out of the next test.
		QQAuth.setTestAccount(null);
		SsoHandler.setTestAccount(null);
		PayTask.setTestStatus(null);
		LocationClient.setTestGeocoder(null);
	}

	/** Runs the main looper until the condition holds (background requests included). */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second wall-clock cap. Idling runs posted main-thread work, while sleeping lets
		// request threads move on.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			sleep(10);
		}
	}

	/** Lets requests in flight finish and their results reach the screen. */
	protected static void settle() {
		// Thirty rounds of 10 ms, about 300 ms in all. This gives no guarantee that a slow reply
		// has landed, so use waitFor when a condition is known.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	protected static void advance(long millis) {
		// Moves the main looper's clock ahead and runs tasks due within millis. No wall time
		// passes.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, null);
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		// setup runs the activity through create, start, resume and visible.
		return controller.setup().get();
	}

	/** The next screen the given one started, or null. */
	protected static Intent nextStarted(Activity activity) {
		// Each call removes the intent it returns, so a second call gives the one started after
		// it.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Calls a server method directly, as the app would. */
	protected static <T> Result<T> call(String method, Object parameter, TypeReference<Result<T>> type) throws Exception {
		return JSON.parseObject(ServletClient.excute(method, JSON.toJSONString(parameter)), type);
	}

	/** Registers (or logs in) a member by mobile and SMS code and keeps him as the app's user. */
	protected Members login(String mobile) throws Exception {
		// Skips the screens. It sends a code, reads it from the server, and checks it with
		// loginType 1. The mobile is pasted into the JSON unescaped, so it must hold no quotes.
		String body = "{\"data\":{\"loginName\":\"" + mobile + "\"}}";
		ServletClient.excute("passport/sendCode.do", body);
		String check = "{\"data\":{\"loginName\":\"" + mobile + "\",\"checkCode\":\"" + server.getCode(mobile)
				+ "\",\"loginType\":\"1\"}}";
		Members members = JSON.parseObject(ServletClient.excute("passport/check.do", check),
				new TypeReference<Result<Members>>() {}).getData();
		// Stores the member as the app's user, so screens start logged in.
		UserInfo.getInstance().setMembers(members);
		return members;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The visible texts of a view tree, one per line. */
	protected static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view hides its whole subtree, so texts inside a gone parent are not listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Turns a wheel forward by n items with one finger drag (DOWN, MOVE up by n items, UP). */
	protected static void turn(WheelView wheel, int n) {
		// The item height is taken as twice the text size, using 18sp when the wheel sets none.
		float size = wheel.TEXT_SIZE > 0 ? wheel.TEXT_SIZE : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				18, wheel.getResources().getDisplayMetrics());
		// Example: with 18 px text and n = 3, the drag runs 108 px, from y 400 to 292.
		float y = 400, to = y - n * (int) (size * 2);
		// All three events share one timestamp, so no time passes during the drag.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}
}
