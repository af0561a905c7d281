/*
 * Robolectric tests of the launcher and the home screen: the device check and timed start, debug
 * server choice, the location city, messages, weather, health progress, heartbeat, menu,
 * back-to-exit and server errors. Time moves by advance and by single looper tasks, so delays are
 * checked to the millisecond. Server state is read from maps that the server keys by device uuid.
 * reply injects handler messages so the home screen's rules can be tested without the network.
 */
package com.dorlanor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.baidu.location.LocationClient;
import com.dorlanor.main.health.HealthActivity;
import com.dorlanor.main.home.HomeActivity;
import com.dorlanor.main.note.NoteActivity;
import com.dorlanor.main.shop.ShopActivity;
import com.dorlanor.main.splash.SplashActivity;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.net.ServletClient;
import com.dorlanor.util.Config;
import com.dorlanor.util.DeviceInfo;
import com.dream.api.entity.HealthPlanFinished;
import com.dream.api.entity.Messages;
import com.dream.api.entity.Result;
import com.dream.api.entity.Version;
import com.dream.api.entity.Weather;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeJobsTest extends AppTest {
	@After
	public void forgetFix() {
		// Clears any location fix a test left in the DeviceInfo singleton, so the next test starts
		// without one.
		DeviceInfo.getInstance().setLocation(null);
	}

	/**
	 * The device uuid, which keys the server's devices, messages and daily maps.
	 */
	private static String owner() {
		return DeviceInfo.getInstance().getUuid();
	}

	private static HomeActivity openHome() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		HomeActivity home = launch(HomeActivity.class);
		// Touch mode is set before launch. The wait lasts until the message list has more than two
		// rows and both the temperature and health texts are filled.
		waitFor(() -> home.mMessageLv.getCount() > 2 && home.mTemperatureTv.length() > 0 && home.mHealthTv.length() > 0);
		return home;
	}

	private static String next(android.app.Activity activity) {
		Intent intent = nextStarted(activity);
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * The resource id the drawable was built from, taken from the view's background or from the
	 * ImageView's image.
	 */
	private static int res(View view, boolean background) {
		return shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** Start: the launcher sends the device check and opens the home screen after two seconds. */
	@Test
	public void start() {
		SplashActivity splash = launch(SplashActivity.class);
		// The device check reaches the server first. At 1900 ms nothing has started; 100 ms later,
		// at 2000 ms, home opens and the splash finishes.
		waitFor(() -> server.devices.containsKey(owner()));
		advance(1900);
		assertNull(nextStarted(splash));
		advance(100);
		assertEquals(HomeActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
		assertEquals("official", Config.getChannel());
	}

	/** Start (debug): the server wheel picks the host, confirm starts. */
	@Test
	public void debugStart() {
		// Restored in finally, because Config is shared with later tests.
		Config.setDebug(true);
		try {
			SplashActivity splash = launch(SplashActivity.class);
			assertEquals(View.VISIBLE, splash.mServerWheel.getVisibility());
			assertEquals(View.VISIBLE, splash.mConfirmBtn.getVisibility());
			// In debug mode the splash waits: after 3000 ms nothing has started and no device
			// check has been sent.
			advance(3000);
			assertNull(nextStarted(splash));
			assertTrue(server.devices.isEmpty());
			// A three-item drag sets the host at once, to entry 1 of lulu_server. The host is then
			// pointed back at the test server before confirming.
			turn(splash.mServerWheel, 3);
			assertEquals(splash.getResources().getStringArray(R.array.lulu_server)[1], ServletClient.SERVLET_HOST);
			ServletClient.SERVLET_HOST = server.getUrl();
			splash.mConfirmBtn.performClick();
			// Confirming sends the device check, and home opens 2000 ms later.
			waitFor(() -> !server.devices.isEmpty());
			advance(2000);
			assertEquals(HomeActivity.class.getName(), next(splash));
		} finally {
			Config.setDebug(false);
		}
	}

	/** Location: a fix reaches MyLocationListener and the home city text becomes its city. */
	@Test
	public void location() {
		SplashActivity splash = launch(SplashActivity.class);
		advance(2000);
		HomeActivity home = launch(HomeActivity.class, nextStarted(splash));
		// Before any fix, the city reads 武汉市.
		assertEquals("武汉市", home.mCityTv.getText().toString());
		// The geocoder answers 北京市 for any coordinates and is handed to LocationClient; the fix is
		// supplied as the last known GPS location.
		Geocoder geocoder = new Geocoder(home);
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		shadowOf(geocoder).setFromLocation(List.of(address));
		LocationClient.setTestGeocoder(geocoder);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// 5000 ms of looper time is enough for the fix to reach the home city text.
		advance(5000);
		assertEquals("北京市", home.mCityTv.getText().toString());
	}

	/** Home: messages with pull-down refresh, weather, health average, update dialog, heartbeat, menu, back twice. */
	@Test
	public void home() throws Exception {
		// Taken before launch, so the first heartbeat can be timed from it.
		long launched = SystemClock.uptimeMillis();
		HomeActivity home = openHome();
		assertTrue(visibleTexts(home.mMessageLv).contains("今日天气"));
		// Changes the first message on the server, so only a refresh can show the new title.
		server.messages.get(owner()).get(0).setTitle("天气早知道");
		long t = SystemClock.uptimeMillis();
		// Touches down at y 10, moves to 20 and then 2000, and lifts: a long pull-down on the list
		// that triggers the refresh.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
			home.mMessageLv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		waitFor(() -> visibleTexts(home.mMessageLv).contains("天气早知道"));

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals(R.drawable.weather_cloudy, res(home.mWeatherIv, false));
		// Day backgrounds apply from 7:00 up to 19:00 and night backgrounds otherwise; both are
		// cloudy here to match the server's weather.
		assertEquals(hour >= 7 && hour < 19 ? R.drawable.home_top_day_cloudy : R.drawable.home_top_night_cloudy,
				res(home.mTopWeatherRelative, true));
		assertEquals("22℃", home.mTemperatureTv.getText().toString());

		// Asks the server for the same average the screen uses; the text shows it as a percentage
		// and the bar shows it as progress.
		int average = call("healthPlanFinished/average.do", ParameterUtil.getParameter(),
				new TypeReference<Result<HealthPlanFinished>>() {}).getData().getTotalPlan();
		assertEquals("已完成" + average + "%", home.mHealthTv.getText().toString());
		assertEquals(average, home.mHealthProg.getProgress());

		// The update dialog opened on its own at start and is dismissed before the test goes on.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(home.getString(R.string.update_tips), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		// The first heartbeat peaks between 5000 and 5500 ms after launch, and the next one comes
		// exactly 5000 ms later.
		long first = beat(home);
		assertTrue(first - launched >= 5000 && first - launched < 5500);
		assertEquals(5000, beat(home) - first);

		// Opening the menu takes 800 ms, after which all five buttons and labels are shown.
		home.mMenuBtn.performClick();
		advance(800);
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, home.mMenuBtns[i].getVisibility());
			assertEquals(View.VISIBLE, home.mMenuTvs[i].getVisibility());
		}
		// Pressing back with the menu open closes it and shows no exit toast.
		int toasts = ShadowToast.shownToastCount();
		home.onBackPressed();
		advance(800);
		for (int i = 0; i < 5; i++) {
			assertEquals(View.GONE, home.mMenuBtns[i].getVisibility());
			assertEquals(View.GONE, home.mMenuTvs[i].getVisibility());
		}
		assertEquals(toasts, ShadowToast.shownToastCount());
		home.mMenuBtn.performClick();
		advance(800);
		// Button 4 also closes the menu.
		home.mMenuBtns[4].performClick();
		advance(800);
		assertEquals(View.GONE, home.mMenuBtns[4].getVisibility());

		// The first back shows the exit toast. After 2000 ms that window has passed, so the next
		// back does not finish and starts a new window.
		home.onBackPressed();
		assertEquals(home.getString(R.string.home_exit), ShadowToast.getTextOfLatestToast());
		advance(2000);
		home.onBackPressed();
		assertFalse(home.isFinishing());
		// The security manager turns System.exit into an exception carrying its status and allows
		// everything else, so the third back's exit(0) can be seen without ending the test run.
		// The old manager is restored in finally.
		SecurityManager manager = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(manager);
		}
		// Exiting also finishes the activity and kills the process.
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Runs main-looper tasks one at a time, up to 999 per phase: first while the health button is
	 * scaled above 1, then until it reaches 1.1. Each task moves the clock to its own time, so the
	 * returned uptime is that of the peak.
	 */
	private static long beat(HomeActivity home) {
		for (int i = 0; i < 999 && home.mHealthBtn.getScaleX() > 1f; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		for (int i = 0; i < 999 && home.mHealthBtn.getScaleX() < 1.1f; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return SystemClock.uptimeMillis();
	}

	/**
	 * Position and id are both the message index, and no row view is passed.
	 */
	private static void tap(HomeActivity home, int message) {
		home.mMessageLv.performItemClick(null, message, message);
	}

	/**
	 * Builds a fresh row for the position, so the card drawables reflect the current data.
	 */
	private static int card(HomeActivity home, int message, int id) {
		View row = home.mMessageLv.getAdapter().getView(message, null, home.mMessageLv);
		return res(row.findViewById(id), false);
	}

	/** Home messages: a sport or drink tap counts once; meals open the shop tab; the note opens the notes. */
	@Test
	public void homeMessageActions() {
		HomeActivity home = openHome();
		// Positions 3 (sport) and 4 (drink), each with its expected first and second card
		// drawables.
		int[][] counted = {{3, R.drawable.home_message_run_checked, R.drawable.home_message_run_uncheck},
				{4, R.drawable.home_message_drink_checked, R.drawable.home_message_drink_uncheck}};
		for (int[] c : counted) {
			Messages message = (Messages) home.mMessageLv.getItemAtPosition(c[0]);
			tap(home, c[0]);
			// The first tap deactivates the message, so the second tap adds nothing.
			waitFor(() -> !message.isActived());
			tap(home, c[0]);
			settle();
			// On the server, a message sits one index below its list position.
			Messages kept = server.messages.get(owner()).get(c[0] - 1);
			assertEquals(1, (int) kept.getCount());
			assertFalse(kept.isActived());
			assertEquals(1, (int) message.getCount());
			assertEquals(c[1], card(home, c[0], R.id.home_message_timecard_iv));
			assertEquals(c[2], card(home, c[0], R.id.home_message_timecard2_iv));
		}
		// After one counted tap each, today's daily record for this device holds 1 at index 0 and
		// 1 at index 1.
		assertEquals(1, server.daily.get(owner()).get(LocalDate.now().toString())[0]);
		assertEquals(1, server.daily.get(owner()).get(LocalDate.now().toString())[1]);
		// Positions 5 to 7 open the shop on tabs 0, 1 and 2, and position 8 opens the notes.
		for (int meal = 0; meal < 3; meal++) {
			tap(home, 5 + meal);
			Intent intent = nextStarted(home);
			assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(meal, intent.getIntExtra("INTENT_SHOP_CURRENT", -1));
		}
		tap(home, 8);
		assertEquals(NoteActivity.class.getName(), next(home));
	}

	/** Server errors: unreachable ends in tips_unknownhost, a silent server in tips_timeout; the overlay goes. */
	@Test
	public void serverErrors() throws Exception {
		// Binding a socket and then closing it leaves a free port that nothing listens on.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		ServletClient.SERVLET_HOST = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		HealthActivity health = launch(HealthActivity.class);
		View overlay = health.findViewById(R.id.base_loading_relative);
		waitFor(() -> overlay.getVisibility() == View.GONE);
		// The refused connection ends with the tips_unknownhost toast and the loading overlay
		// hidden.
		assertEquals(health.getString(R.string.tips_unknownhost), ShadowToast.getTextOfLatestToast());
		int timeout = ServletClient.TIMEOUT;
		// This socket listens but never accepts or answers, so with a 300 ms timeout the request
		// ends in tips_timeout; the old timeout is restored in finally.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			ServletClient.SERVLET_HOST = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			ServletClient.TIMEOUT = 300;
			HealthActivity slow = launch(HealthActivity.class);
			View loading = slow.findViewById(R.id.base_loading_relative);
			assertEquals(View.VISIBLE, loading.getVisibility());
			waitFor(() -> loading.getVisibility() == View.GONE);
			assertEquals(slow.getString(R.string.tips_timeout), ShadowToast.getTextOfLatestToast());
		} finally {
			ServletClient.TIMEOUT = timeout;
		}
	}

	/**
	 * Feeds the home handler a reply as if it came from the server. The message's what is the
	 * method's string resource id, the result carries code 1 and the data, and advance(0) handles
	 * it at once.
	 */
	private static void reply(HomeActivity home, int method, Object data) {
		Result<Object> result = new Result<>();
		result.setCode(1);
		result.setData(data);
		home.mHandler.obtainMessage(method, result).sendToTarget();
		advance(0);
	}

	/** Home rules: weather keywords pick icon and background; no update dialog for the same version. */
	@Test
	public void weatherKeywordsAndVersion() {
		HomeActivity home = openHome();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// 0 for day, 1 for night.
		int d = hour >= 7 && hour < 19 ? 0 : 1;
		// Each case gives a keyword, its expected icon and its day and night backgrounds. 晴转多云
		// contains 晴 but gets the cloudy pair. 小雨 gets the overcast icon with the rain background,
		// and the snow and fog keywords also use the rain backgrounds.
		Object[][] cases = {
				{"晴", R.drawable.weather_sunny, new int[] {R.drawable.home_top_day_sunny, R.drawable.home_top_night_sunny}},
				{"晴转多云", R.drawable.weather_cloudy, new int[] {R.drawable.home_top_day_cloudy, R.drawable.home_top_night_cloudy}},
				{"阴", R.drawable.weather_overcast, new int[] {R.drawable.home_top_day_overcast, R.drawable.home_top_night_overcast}},
				{"小雨", R.drawable.weather_overcast, new int[] {R.drawable.home_top_day_rain, R.drawable.home_top_night_rain}},
				{"大雪", R.drawable.weather_snow, new int[] {R.drawable.home_top_day_rain, R.drawable.home_top_night_rain}},
				{"雨夹雪", R.drawable.weather_snow, new int[] {R.drawable.home_top_day_rain, R.drawable.home_top_night_rain}},
				{"雾霾", R.drawable.weather_fog, new int[] {R.drawable.home_top_day_rain, R.drawable.home_top_night_rain}},
				{"扬沙", R.drawable.weather_fog, new int[] {R.drawable.home_top_day_rain, R.drawable.home_top_night_rain}}};
		for (Object[] c : cases) {
			Weather weather = new Weather();
			weather.setWeather((String) c[0]);
			weather.setTemperature("9℃");
			reply(home, R.string.METHOD_WEATHER_GETWEATHERINFO, weather);
			assertEquals((String) c[0], c[1], res(home.mWeatherIv, false));
			assertEquals((String) c[0], ((int[]) c[2])[d], res(home.mTopWeatherRelative, true));
		}
		int dialogs = ShadowDialog.getShownDialogs().size();
		Version same = new Version();
		// A version code equal to the device's own opens no further dialog.
		same.setCode(DeviceInfo.getInstance().getVersionCode());
		reply(home, R.string.METHOD_VERSION_CHECK, same);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
