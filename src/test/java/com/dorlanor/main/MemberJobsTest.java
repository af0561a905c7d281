/*
 * Robolectric tests that drive the member screens (health, card, notes, images) against the base
 * class's `server` object, and check the supplier opening-hours and area rules in TimeUtil and
 * UserInfo. Each test logs in or builds a member by calling server endpoints directly, then
 * launches the activity. It polls with waitFor until the asynchronous answers land, then asserts
 * on views, toasts, started intents and the server's maps. Some steps post Result objects straight
 * to an activity's handler to reach failure branches. The UserInfo instance is shared by every
 * step of a test, so the order of login, setMembers and launch matters.
 */
package com.dorlanor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dorlanor.main.card.CardActivity;
import com.dorlanor.main.card.CardSupplierActivity;
import com.dorlanor.main.health.HealthActivity;
import com.dorlanor.main.login.RegActivity;
import com.dorlanor.main.my.PersonalEditActivity;
import com.dorlanor.main.note.NoteActivity;
import com.dorlanor.main.note.NoteEditActivity;
import com.dorlanor.main.order.OrderDetailActivity;
import com.dorlanor.main.shop.ShopActivity;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.net.ServletClient;
import com.dorlanor.util.DeviceInfo;
import com.dorlanor.util.TimeUtil;
import com.dorlanor.util.UserInfo;
import com.dorlanor.main.view.ProgressWheel;
import com.dream.api.entity.Members;
import com.dream.api.entity.Notes;
import com.dream.api.entity.Result;
import com.dream.api.entity.UserSuppliers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Every test here relies on the helpers inherited from AppTest (login, call, launch, waitFor,
 * advance, settle, nextStarted, visibleTexts, click, turn) and its server object.
 */
public class MemberJobsTest extends AppTest {
	/**
	 * Returns the class name of the next intent the activity started. If it started none, this
	 * throws a NullPointerException, so use it only where a start is expected.
	 */
	private static String next(android.app.Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	/**
	 * Logs in the test mobile, gives the member a name and company code 11, and saves this through
	 * member/update.do. The server's returned member is stored in UserInfo, so the card and shop
	 * screens see a company.
	 */
	private Members member() throws Exception {
		Members m = login("13800000001");
		m.setUserName("张三");
		m.setCompany("11");
		m.setCompanyName("光谷软件园");
		m = call("member/update.do", ParameterUtil.getParameterWithData(m), new TypeReference<Result<Members>>() {}).getData();
		// Login alone leaves the member without a company, as card() shows. Later launches only
		// see the update once it is stored here.
		UserInfo.getInstance().setMembers(m);
		return m;
	}

	/** Health: today's figures, the history of past days, choosing a plan type (back closes the chooser first). */
	@Test
	public void health() throws Exception {
		// Posts a sport record through the server before the screen loads, because the heat
		// figures asserted below come from server state at load time.
		call("healthSport/sport.do", ParameterUtil.getParameter("3"), new TypeReference<Result<Object>>() {});
		HealthActivity health = launch(HealthActivity.class);
		// The tips text and the six plan types come from separate asynchronous answers, so the
		// test waits for both.
		waitFor(() -> health.mTipsTv.length() > 0 && health.mPlanGv.getCount() == 6);
		assertEquals("已完成50%", health.mHeatTv.getText().toString());
		assertEquals(50, health.mHeatProg.getProgress());
		assertEquals("已完成0%", health.mNutritionalTv.getText().toString());
		assertEquals(0, health.mNutritionalProg.getProgress());
		assertEquals("今日已消耗150千卡，目标300千卡", health.mTipsTv.getText().toString());
		// The plan wheel reports 25, separate from the heat bar's 50.
		assertEquals(25, health.mPlanProg.getPrecent());
		assertEquals("保持身材", health.mTodayPlanTv.getText().toString());

		// Tab 1 is the history list, which fills asynchronously with three past days.
		health.mTab.setCurrentTab(1);
		waitFor(() -> health.mHistoryLv.getCount() == 3);
		// Builds row 0 straight from the adapter, so no layout pass is needed to read it.
		View row = health.mHistoryLv.getAdapter().getView(0, null, health.mHistoryLv);
		// The first row is yesterday: the ISO date from LocalDate.toString, a newline, then the
		// plan name.
		assertEquals(LocalDate.now().minusDays(1) + "\n保持身材", ((TextView) row.findViewById(R.id.health_history_tv)).getText().toString());
		assertEquals(50, ((ProgressWheel) row.findViewById(R.id.health_history_prog)).getPrecent());

		// Back first closes the open chooser and leaves the activity running.
		health.mChangePlanBtn.performClick();
		assertEquals(View.VISIBLE, health.mChoosePlanLinear.getVisibility());
		health.onBackPressed();
		assertEquals(View.GONE, health.mChoosePlanLinear.getVisibility());
		assertFalse(health.isFinishing());
		health.mChangePlanBtn.performClick();
		// Position 1 is the second plan type. The server then stores type "2" under this device's
		// uuid.
		health.mPlanGv.performItemClick(null, 1, health.mPlanGv.getItemIdAtPosition(1));
		waitFor(() -> health.mChoosePlanLinear.getVisibility() == View.GONE);
		assertEquals("2", server.plans.get(DeviceInfo.getInstance().getUuid()));
		assertEquals("微微减肥", health.mTodayPlanTv.getText().toString());
		assertEquals("微微减肥", health.mCurrentPlanTv.getText().toString());
		assertEquals(View.VISIBLE, health.mPlanLinear.getVisibility());

		// Failed answers without data keep what is shown, also with no stored plan.
		Result<Object> failed = new Result<>();
		// Code 2 with no data is used as a failed answer for both handler messages.
		failed.setCode(2);
		// Clearing the stored plan type covers a failure arriving while no plan is known.
		UserInfo.getInstance().setHealthPlanType(null);
		// The message's what is the string resource id and obj is the Result.
		health.mHandler.obtainMessage(R.string.METHOD_HEALTHPLANFINISHED_CURRENT, failed).sendToTarget();
		health.mHandler.obtainMessage(R.string.METHOD_HEALTHPLAN_TYPELIST, failed).sendToTarget();
		// Runs the two queued messages before the shown values are checked.
		advance(0);
		assertEquals("今日已消耗150千卡，目标300千卡", health.mTipsTv.getText().toString());
		assertEquals(6, health.mPlanGv.getCount());
	}

	/** Card: a guest goes to registration, a member without company to personal edit; else the card and its suppliers. */
	@Test
	public void card() throws Exception {
		// With nobody logged in, the card screen starts registration instead.
		assertEquals(RegActivity.class.getName(), next(launch(CardActivity.class)));
		login("13800000001");
		// A member without a company is sent to personal edit and shown the need-company toast.
		assertEquals(PersonalEditActivity.class.getName(), next(launch(CardActivity.class)));
		assertEquals(MyApplication.getInstance().getString(R.string.card_need_company), ShadowToast.getTextOfLatestToast());
		Members m = member();
		CardActivity card = launch(CardActivity.class);
		// The supplier grid and the card id arrive on separate answers, so the test waits for
		// both.
		waitFor(() -> card.mSupplierGv.getCount() == 3 && card.mIdTv.length() > 0);
		// The id shown must be the one the server issued for this member.
		assertEquals(server.cards.get(m.getId()), card.mIdTv.getText().toString());
		assertEquals("张三", card.mNameTv.getText().toString());
		assertEquals("光谷软件园", card.mCompanyTv.getText().toString());
		assertTrue(visibleTexts(card.mSupplierGv).startsWith("体检预约\n营养咨询\n健身会馆"));
		// A click on the third supplier starts no page.
		card.mSupplierGv.performItemClick(null, 2, 2);
		assertNull(nextStarted(card));
		card.mSupplierGv.performItemClick(null, 0, 0);
		// Robolectric records started intents without starting them, so the supplier page is
		// launched by hand from the intent.
		CardSupplierActivity page = launch(CardSupplierActivity.class, nextStarted(card));
		assertEquals("体检预约", text(page, R.id.title_tv));
		// The web view loads supplier image s1 at size 480_800 from the server's image/show.do.
		assertEquals(server.getUrl() + "image/show.do?id=s1&size=480_800", shadowOf(page.mMainWv).getLastLoadedUrl());
	}

	/** Notes: listed, narrowed by search, a new note saved and listed, an opened note changed. */
	@Test
	public void notes() throws Exception {
		Members m = login("13800000001");
		Notes old = new Notes();
		old.setMemberId(m.getId());
		old.setTitle("买菜");
		old.setContent("西红柿");
		// Sets the remind time one day (86,400,000 ms) ahead, so the note passes the future-time
		// rule.
		old.setRemindTime(new Date(System.currentTimeMillis() + 86400000L));
		call("note/create.do", ParameterUtil.getParameterWithData(old), new TypeReference<Result<Notes>>() {});
		// Built with a controller rather than launch, so the list can later be paused and resumed
		// to reload.
		ActivityController<NoteActivity> list = Robolectric.buildActivity(NoteActivity.class).setup();
		NoteActivity notes = list.get();
		waitFor(() -> notes.mMainLv.getCount() == 1);
		assertTrue(visibleTexts(notes.mMainLv).startsWith("买菜\n西红柿\n"));

		// The title bar's right button opens an empty editor.
		click(notes, R.id.title_right_btn);
		NoteEditActivity edit = launch(NoteEditActivity.class, nextStarted(notes));
		edit.mTitleEdt.setText("开会");
		edit.mContentEdt.setText("三楼会议室");
		// One step on the year wheel moves the remind time about a year ahead, which the 300-day
		// check below relies on.
		turn(edit.wheelMain.mYearWheel, 1);
		edit.mConfirmBtn.performClick();
		// The editor finishes only once saving is done, so the test waits for that.
		waitFor(edit::isFinishing);
		// The server assigns the id, so the saved note is found by its title.
		Notes saved = server.notes.values().stream().filter(n -> "开会".equals(n.getTitle())).findFirst().get();
		assertEquals("三楼会议室", saved.getContent());
		// 300 * 86400000L is computed as a long (25,920,000,000 ms); as an int product it would
		// overflow past 2^31.
		assertTrue(saved.getRemindTime().getTime() > System.currentTimeMillis() + 300 * 86400000L);
		// Pause then resume makes the list fetch again and show both notes.
		list.pause().resume();
		waitFor(() -> notes.mMainLv.getCount() == 2);

		notes.mSearchEdt.setText("开会");
		notes.mSearchBtn.performClick();
		waitFor(() -> notes.mMainLv.getCount() == 1);
		// Search leaves one row: title, content, then the remind time formatted by
		// TimeUtil.getTime.
		assertTrue(visibleTexts(notes.mMainLv).startsWith("开会\n三楼会议室\n" + TimeUtil.getTime(saved.getRemindTime())));

		// A row click opens the editor prefilled with that note.
		notes.mMainLv.performItemClick(null, 0, 0);
		NoteEditActivity change = launch(NoteEditActivity.class, nextStarted(notes));
		assertEquals("开会", change.mTitleEdt.getText().toString());
		change.mContentEdt.setText("改到五楼");
		change.mConfirmBtn.performClick();
		waitFor(change::isFinishing);
		assertEquals("改到五楼", server.notes.get(saved.getId()).getContent());
		// Two notes remain, so the change updated the existing note in place.
		assertEquals(2, server.notes.size());
	}

	/** Notes rule: an empty title or content, or a remind time not in the future, is refused with its text. */
	@Test
	public void noteRefusals() throws Exception {
		login("13800000001");
		NoteEditActivity edit = launch(NoteEditActivity.class);
		// With the title left empty, the title rule is the first to refuse.
		edit.mContentEdt.setText("内容");
		edit.mConfirmBtn.performClick();
		assertEquals(edit.getString(R.string.create_input_title), ShadowToast.getTextOfLatestToast());
		edit.mTitleEdt.setText("标题");
		// Content of a single space counts as empty.
		edit.mContentEdt.setText(" ");
		edit.mConfirmBtn.performClick();
		assertEquals(edit.getString(R.string.create_input_content), ShadowToast.getTextOfLatestToast());
		// With title and content valid, the untouched wheel time is refused as not in the future.
		edit.mContentEdt.setText("内容");
		edit.mConfirmBtn.performClick();
		assertEquals(edit.getString(R.string.create_remind_error), ShadowToast.getTextOfLatestToast());
		// Lets pending work finish before checking that nothing closed or was saved.
		settle();
		assertFalse(edit.isFinishing());
		assertTrue(server.notes.isEmpty());
	}

	/**
	 * True once the image view is laid out wider than 1 px and holds a bitmap of exactly its own
	 * width and height. This tells a load sized to the view from any other drawable.
	 */
	private static boolean loaded(ViewGroup list, int id) {
		ImageView view = list.findViewById(id);
		return view != null && view.getWidth() > 1 && view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == view.getWidth()
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == view.getHeight();
	}

	/** Images: product, supplier and order photos load from image/show.do at their views' size. */
	@Test
	public void images() throws Exception {
		// member() supplies the company that both the shop and the card need.
		Members m = member();
		ShopActivity shop = launch(ShopActivity.class);
		waitFor(() -> loaded(shop.mMainLv, R.id.shop_photo_iv));
		CardActivity card = launch(CardActivity.class);
		waitFor(() -> loaded(card.mSupplierGv, R.id.card_suppliers_iv));
		// Orders are placed with raw JSON through ServletClient: create answers with the new id in
		// data.id, and insert confirms that id.
		String order = JSON.parseObject(ServletClient.excute("order/create.do", "{\"memberId\":\"" + m.getId()
				+ "\",\"data\":{\"orderItems\":[{\"productId\":\"5101\",\"number\":1}]}}")).getJSONObject("data").getString("id");
		ServletClient.excute("order/insert.do", "{\"memberId\":\"" + m.getId() + "\",\"id\":\"" + order + "\"}");
		// The detail screen reads the order id as a long extra.
		OrderDetailActivity detail = launch(OrderDetailActivity.class,
				new Intent(shop, OrderDetailActivity.class).putExtra("INTENT_ORDER_ID", Long.parseLong(order)));
		waitFor(() -> loaded(detail.mMainLv, R.id.shop_photo_iv));
	}

	/** Rules: a supplier is open within its hours (end minute included, overnight hours wrap, unknown hours open); setAreaId reports a change. */
	@Test
	public void openHoursAndAreaChange() throws InterruptedException {
		// HH:mm strings have minute precision. If the minute rolled over between computing now and
		// isOpen's own clock reading, the end-minute case would flip.
		while (LocalTime.now().getSecond() >= 58) {
			Thread.sleep(200); // the cases below must run within one minute
		}
		DateTimeFormatter f = DateTimeFormatter.ofPattern("HH:mm");
		LocalTime now = LocalTime.now();
		// Open cases: a window from 30 minutes before to 30 minutes after; one ending this minute;
		// and an overnight window (now 10:00 gives 09:00-08:00). A null start and a 25:00 start
		// are unknown hours.
		String[][] open = {{now.minusMinutes(30).format(f), now.plusMinutes(30).format(f)},
				{now.minusHours(1).format(f), now.format(f)},
				{now.minusHours(1).format(f), now.minusHours(2).format(f)}, {null, "12:00"}, {"25:00", "12:00"}};
		// Closed cases: a window starting in an hour, and a wrapping window 1 h ahead to 1 h back
		// that excludes now (now 10:00 gives 11:00-09:00).
		String[][] closed = {{now.plusHours(1).format(f), now.plusHours(2).format(f)},
				{now.plusHours(1).format(f), now.minusHours(1).format(f)}};
		for (String[][] cases : new String[][][] {open, closed}) {
			for (String[] hours : cases) {
				UserSuppliers supplier = new UserSuppliers();
				supplier.setStartTime(hours[0]);
				supplier.setEndTime(hours[1]);
				// The assertion message names the window. cases == open compares array identity to
				// choose the expected answer.
				assertEquals(hours[0] + "-" + hours[1], cases == open, TimeUtil.isOpen(supplier));
			}
		}
		// A null supplier counts as open.
		assertTrue(TimeUtil.isOpen(null));

		UserInfo user = UserInfo.getInstance();
		assertFalse(user.hasAreaId());
		// setAreaId returns true only on a change: 2, then 2 again gives false, then 3 gives true.
		assertTrue(user.setAreaId(2));
		assertFalse(user.setAreaId(2));
		assertTrue(user.setAreaId(3));
		assertEquals(3, user.getAreaId());
		assertEquals("商务区", user.getArea());
	}
}
