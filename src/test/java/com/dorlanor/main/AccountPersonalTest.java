/*
 * Robolectric tests of the personal centre and the screens it leads to: edit, company choice,
 * suggestion, about, third-party binding, the update-tips switch and log-out. Most tests log in
 * through AppTest's login. They move between screens by clicking, then launching the Intent that
 * the click started, and they answer dialogs by button id. Results are checked on the screens and
 * in the server's members and advices records.
 */
package com.dorlanor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlanor.main.addr.AreaActivity;
import com.dorlanor.main.addr.CompanyActivity;
import com.dorlanor.main.health.HealthActivity;
import com.dorlanor.main.home.HomeActivity;
import com.dorlanor.main.login.RegActivity;
import com.dorlanor.main.my.AboutActivity;
import com.dorlanor.main.my.PasswordChangeActvity;
import com.dorlanor.main.my.PersonalActivity;
import com.dorlanor.main.my.PersonalEditActivity;
import com.dorlanor.main.my.SuggestionActivity;
import com.dorlanor.main.my.ThirdActivity;
import com.dorlanor.util.UserInfo;
import com.dream.api.entity.Company;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountPersonalTest extends AppTest {
	private static final String MOBILE = "13800138000";

	/**
	 * Clicks a view, checks that the started Intent names the expected activity, then launches it
	 * with that Intent so its extras reach the new screen.
	 */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		click(from, id);
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return launch(type, next);
	}

	/**
	 * Acts on the most recent dialog; in these tests button1 confirms and button2 cancels.
	 */
	private static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Job 4: personal centre for guest and member: version, update dialog, log-out. */
	@Test
	public void personalCentre() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		// For a guest, the home screen's top-right button leads to registration.
		click(home, R.id.home_top_right_btn);
		assertEquals(RegActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		login(MOBILE);
		// A member reaches the personal centre through the health screen's title button.
		PersonalActivity p = open(launch(HealthActivity.class), R.id.title_right_btn, PersonalActivity.class);
		// Waits for the update marker, which appears once the version check has replied.
		waitFor(() -> p.mHasUpdateTv.getVisibility() == View.VISIBLE);
		// With no user name set, the name row shows the spaced mobile.
		assertEquals("138 0013 8000", text(p, R.id.personal_name_tv));
		assertEquals("v1.0", text(p, R.id.personal_version_tv));
		click(p, R.id.personal_update_linear);
		assertEquals("发现新版本，是否更新？", dialogText(R.id.alertTitle));
		click(p, R.id.personal_exit_btn);
		assertEquals("确定要退出登录吗？", dialogText(R.id.message));
		// Confirming log-out finishes the screen, and home's button then leads back to
		// registration.
		clickInDialog(R.id.button1);
		assertTrue(p.isFinishing());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		open(launch(HomeActivity.class), R.id.home_top_right_btn, RegActivity.class);
	}

	/** Job 5: personal edit: name and sex dialogs, password and company rows. */
	@Test
	public void editsPersonalInfo() throws Exception {
		String id = login(MOBILE).getId();
		PersonalEditActivity a = open(launch(PersonalActivity.class), R.id.personal_edit_btn, PersonalEditActivity.class);
		// Confirming the name dialog with nothing typed sends nothing, so the server's name stays
		// null.
		click(a, R.id.personal_edit_name_linear);
		clickInDialog(R.id.button1);
		settle();
		assertNull(server.members.get(id).getUserName());
		click(a, R.id.personal_edit_name_linear);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.person_edit_name_edt)).setText("张三");
		clickInDialog(R.id.button1);
		waitFor(() -> "张三".equals(text(a, R.id.personal_edit_name_tv)));
		click(a, R.id.personal_edit_sex_linear);
		// Choosing female and confirming saves "女" on both the screen and the server.
		clickInDialog(R.id.person_edit_female_rb);
		clickInDialog(R.id.button1);
		waitFor(() -> "女".equals(text(a, R.id.personal_edit_sex_tv)));
		assertEquals("张三", server.members.get(id).getUserName());
		assertEquals("女", server.members.get(id).getSex());
		// A fresh personal centre shows the saved name in place of the mobile.
		assertEquals("张三", text(launch(PersonalActivity.class), R.id.personal_name_tv));
		open(a, R.id.personal_edit_pwd_linear, PasswordChangeActvity.class);
		// The company row passes action 2 to the next screen, the same value companiesOfChosenArea
		// uses.
		click(a, R.id.personal_edit_company_linear);
		assertEquals(2, nextStarted(a).getIntExtra("INTENT_AREA_ACTION", 0));
	}

	/** Job 7: company choice through the area screen; the personal screens show it. */
	@Test
	public void choosesCompany() throws Exception {
		String id = login(MOBILE).getId();
		AreaActivity area = open(launch(PersonalEditActivity.class), R.id.personal_edit_company_linear, AreaActivity.class);
		// Picking an area opens its company list and finishes the area screen.
		CompanyActivity c = open(area, R.id.area_00_btn, CompanyActivity.class);
		assertTrue(area.isFinishing());
		// This area lists three companies, and the one at position 1 has id 12.
		waitFor(() -> c.mMainLv.getCount() == 3);
		assertEquals("12", ((Company) c.mMainLv.getItemAtPosition(1)).getId());
		// Clicking it stores id 12 on the member, and both personal screens then show the
		// company's name.
		c.mMainLv.performItemClick(c.mMainLv.getChildAt(1), 1, 1);
		waitFor(c::isFinishing);
		assertEquals("12", server.members.get(id).getCompany());
		PersonalActivity p = launch(PersonalActivity.class);
		assertEquals(View.VISIBLE, p.mCompanyTv.getVisibility());
		assertEquals("华中科技大学", text(p, R.id.personal_company_tv));
		assertEquals("华中科技大学", text(launch(PersonalEditActivity.class), R.id.personal_edit_company_tv));
	}

	/** Job 8: suggestion: empty input shakes, text is sent and kept, the screen closes. */
	@Test
	public void sendsSuggestion() throws Exception {
		login(MOBILE);
		SuggestionActivity a = open(launch(PersonalActivity.class), R.id.personal_suggestion_linear, SuggestionActivity.class);
		// Empty input shakes the field and sends nothing to the server.
		click(a, R.id.suggestion_confirm_btn);
		assertNotNull(a.mInputEdt.getAnimation());
		settle();
		assertTrue(server.advices.isEmpty());
		a.mInputEdt.setText("多些水果");
		click(a, R.id.suggestion_confirm_btn);
		waitFor(a::isFinishing);
		// The text is stored as the remark.
		assertEquals("多些水果", server.advices.get(0).getRemark());
	}

	/** Job 9: about shows the manifest's version name. */
	@Test
	public void showsAbout() throws Exception {
		login(MOBILE);
		AboutActivity a = open(launch(PersonalActivity.class), R.id.personal_about_linear, AboutActivity.class);
		// The about label is V followed by the package's versionName, while the personal centre
		// shows a lower-case v.
		String name = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals("V" + name, text(a, R.id.about_version_tv));
	}

	/** Job 10: binding QQ and Weibo marks their rows and the server keeps them. */
	@Test
	public void bindsThirdParty() throws Exception {
		String id = login(MOBILE).getId();
		ThirdActivity a = open(launch(PersonalActivity.class), R.id.personal_third_linear, ThirdActivity.class);
		// Nothing is bound at first.
		assertFalse(a.mQqChk.isChecked());
		QQAuth.setTestAccount("qq-9");
		click(a, R.id.third_qq_linear);
		// Each box is ticked only after the bind reply arrives.
		waitFor(a.mQqChk::isChecked);
		SsoHandler.setTestAccount("wb-9");
		click(a, R.id.third_weibo_linear);
		waitFor(a.mWeiboChk::isChecked);
		assertEquals("qq-9", server.members.get(id).getQq());
		assertEquals("wb-9", server.members.get(id).getWeibo());
		ThirdActivity b = launch(ThirdActivity.class);
		// A fresh screen rebuilds the ticks from the member: QQ and Weibo are ticked, WeChat is
		// not.
		assertTrue(b.mQqChk.isChecked() && b.mWeiboChk.isChecked() && !b.mWechatChk.isChecked());
	}

	/** Rules: the update-tips switch is kept by fresh screens and home's version check obeys it. */
	@Test
	public void updateTipsSwitch() throws Exception {
		login(MOBILE);
		PersonalActivity p = launch(PersonalActivity.class);
		// The switch starts on; one click turns it off, and a fresh screen still shows it off.
		assertTrue(p.mAutoChk.isChecked());
		p.mAutoChk.performClick();
		assertFalse(launch(PersonalActivity.class).mAutoChk.isChecked());
		// With the switch off, home shows no dialog once its requests settle; with the switch on
		// again, the update dialog appears.
		launch(HomeActivity.class);
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		launch(PersonalActivity.class).mAutoChk.performClick();
		launch(HomeActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("发现新版本，是否更新？", dialogText(R.id.alertTitle));
	}

	/** Rules: the member stays for fresh screens until log-out is confirmed; log-out keeps the area. */
	@Test
	public void memberKeptUntilLogout() throws Exception {
		login(MOBILE);
		// Choosing area_02 sets the stored area id to 3, which log-out must leave in place.
		click(launch(AreaActivity.class), R.id.area_02_btn);
		PersonalActivity p = open(launch(HomeActivity.class), R.id.home_top_right_btn, PersonalActivity.class);
		click(p, R.id.personal_exit_btn);
		// Cancelling keeps the member and leaves the screen open.
		clickInDialog(R.id.button2);
		assertFalse(p.isFinishing());
		PersonalActivity q = open(launch(HomeActivity.class), R.id.home_top_right_btn, PersonalActivity.class);
		click(q, R.id.personal_exit_btn);
		clickInDialog(R.id.button1);
		// Confirming clears the member, and home routes to registration again.
		assertNull(UserInfo.getInstance().getMembers());
		assertEquals(3, UserInfo.getInstance().getAreaId());
		open(launch(HomeActivity.class), R.id.home_top_right_btn, RegActivity.class);
	}

	/** Rules: the company list is the chosen area's; an area without companies lists none. */
	@Test
	public void companiesOfChosenArea() throws Exception {
		login(MOBILE);
		// Action 2 is the value the edit screen's company row sends, and it makes the area buttons
		// open a company list.
		Intent intent = new Intent().putExtra("INTENT_AREA_ACTION", 2);
		CompanyActivity c = open(launch(AreaActivity.class, intent), R.id.area_01_btn, CompanyActivity.class);
		// area_01 lists two companies with 武汉大学 first, while area_03 lists none.
		waitFor(() -> c.mMainLv.getCount() == 2);
		assertTrue(visibleTexts(c.mMainLv).startsWith("武汉大学\n"));
		CompanyActivity d = open(launch(AreaActivity.class, intent), R.id.area_03_btn, CompanyActivity.class);
		settle();
		assertEquals(0, d.mMainLv.getCount());
	}

	/** Rules: a third-party account bound to another member is refused with the server's message. */
	@Test
	public void bindRefusedWhenTaken() throws Exception {
		// A member with another mobile owns qq-7, and the next login makes the MOBILE member the
		// app's user.
		server.members.get(login("13900139000").getId()).setQq("qq-7");
		String id = login(MOBILE).getId();
		ThirdActivity a = launch(ThirdActivity.class);
		QQAuth.setTestAccount("qq-7");
		click(a, R.id.third_qq_linear);
		// The server's refusal text is shown, and neither the tick nor the member's record
		// changes.
		waitFor(() -> "该账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.mQqChk.isChecked());
		assertNull(server.members.get(id).getQq());
	}
}
