/*
 * Robolectric tests of log-in by SMS code, by password and by third-party account, and of password
 * change, run against the ApiServer that AppTest starts for each test. Codes are read straight
 * from the server. Each test checks the screen (shaken fields, countdown labels, toasts,
 * finishing) and the server's member records. The UserInfo singleton carries the member between
 * screens, so some tests log out before testing log-in.
 */
package com.dorlanor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dorlanor.main.login.LoginActivity;
import com.dorlanor.main.login.RegActivity;
import com.dorlanor.main.my.PasswordChangeActvity;
import com.dorlanor.util.UserInfo;
import com.dream.api.entity.Members;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends AppTest {
	/**
	 * Plain form of the number; screens show it spaced as "138 0013 8000", while the server keys
	 * its codes by this form.
	 */
	private static final String MOBILE = "13800138000";

	/**
	 * Asks for a code, then waits until the server has issued one and the button is counting down.
	 * The lookup always uses MOBILE, whatever was typed, so spaced input must reach the server
	 * unspaced.
	 */
	private String requestCode(RegActivity a, String mobile) {
		a.mCellEdt.setText(mobile);
		click(a, R.id.reg_get_ver_btn);
		waitFor(() -> server.getCode(MOBILE) != null && !a.mGetVerBtn.isEnabled());
		return server.getCode(MOBILE);
	}

	/**
	 * Drives the countdown by hand, up to 100 times: each pass records the label, sends message 1
	 * and runs one main-looper task, stopping once the button is enabled again. The last label
	 * seen must be the one-second label.
	 */
	private static void assertEndsAfterOne(Handler handler, Button button) {
		String last = null;
		for (int i = 0; i < 100 && !button.isEnabled(); i++) {
			last = button.getText().toString();
			handler.sendEmptyMessage(1);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("1秒后重新获取", last);
		assertEquals("获取验证码", button.getText().toString());
	}

	/** Job 1: registration / log-in by SMS code, with the countdown. */
	@Test
	public void registersBySmsCode() {
		RegActivity a = launch(RegActivity.class);
		click(a, R.id.reg_get_ver_btn);
		// An empty mobile shakes its field and sends nothing, so after settling the button is
		// still enabled.
		assertNotNull(a.mCellEdt.getAnimation());
		settle();
		assertTrue(a.mGetVerBtn.isEnabled());
		String code = requestCode(a, "138 0013 8000");
		// Right after the request, the label counts down from the fifties, such as 59.
		assertTrue(a.mGetVerBtn.getText().toString().matches("5\\d秒后重新获取"));
		assertEndsAfterOne(a.mHandler, a.mGetVerBtn);
		// Prefixing 9 makes the code wrong: the screen stays open and nobody is logged in.
		a.mVerEdt.setText("9" + code);
		click(a, R.id.reg_confirm_btn);
		settle();
		assertFalse(a.isFinishing());
		assertFalse(UserInfo.getInstance().isLogin());
		a.mVerEdt.setText(code);
		click(a, R.id.reg_confirm_btn);
		waitFor(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MOBILE, server.members.get(UserInfo.getInstance().getMemberId()).getMobile());
	}

	/** Job 2: password log-in, reached from registration. */
	@Test
	public void logsInByPassword() throws Exception {
		// Creates the member through the API, then sets his password directly on the server
		// record.
		Members m = login(MOBILE);
		server.members.get(m.getId()).setPassword("pw1234");
		UserInfo.getInstance().Logout();
		RegActivity reg = launch(RegActivity.class);
		click(reg, R.id.reg_login_btn);
		Intent next = nextStarted(reg);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity a = launch(LoginActivity.class, next);
		// Confirming with both fields empty shakes the user field; with only the user filled in,
		// it shakes the password field.
		click(a, R.id.login_confirm_btn);
		assertNotNull(a.mUserEdt.getAnimation());
		a.mUserEdt.setText(MOBILE);
		click(a, R.id.login_confirm_btn);
		assertNotNull(a.mPassEdt.getAnimation());
		// One character short of the stored password.
		a.mPassEdt.setText("pw123");
		click(a, R.id.login_confirm_btn);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserInfo.getInstance().isLogin());
		a.mPassEdt.setText("pw1234");
		click(a, R.id.login_confirm_btn);
		waitFor(a::isFinishing);
		assertEquals(m.getId(), UserInfo.getInstance().getMemberId());
	}

	/** Job 3: QQ and Weibo sign-in, binding a mobile; WeChat ends at its stand-in. */
	@Test
	public void logsInByThirdParty() {
		RegActivity a = launch(RegActivity.class);
		click(a, R.id.reg_wechat_btn);
		settle();
		assertTrue(server.members.isEmpty());
		// The account that QQ sign-in will report; AppTest clears it after each test.
		QQAuth.setTestAccount("qq-1");
		click(a, R.id.reg_qq_btn);
		// A QQ account with no member switches the screen to binding and hides the login row.
		waitFor(() -> a.mTipsTv.getText().toString().equals("您正在使用QQ登录，请绑定手机号"));
		assertEquals(View.GONE, a.mLoginLinear.getVisibility());
		a.mVerEdt.setText(requestCode(a, MOBILE));
		click(a, R.id.reg_confirm_btn);
		waitFor(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MOBILE, UserInfo.getInstance().getMobile());
		assertEquals("qq-1", server.members.get(UserInfo.getInstance().getMemberId()).getQq());
		SsoHandler.setTestAccount("wb-1");
		RegActivity b = launch(RegActivity.class);
		click(b, R.id.reg_weibo_btn);
		waitFor(() -> b.mTipsTv.getText().toString().equals("您正在使用微博登录，请绑定手机号"));
		assertEquals(View.GONE, b.findViewById(R.id.base_loading_relative).getVisibility());
		// Weibo sign-in also stops at binding, so the app is not logged in. It already holds a
		// member id whose server record has the Weibo account.
		assertFalse(UserInfo.getInstance().isLogin());
		assertEquals("wb-1", server.members.get(UserInfo.getInstance().getMemberId()).getWeibo());
		// qq-1 now belongs to a member with a mobile, so QQ sign-in finishes without binding.
		RegActivity c = launch(RegActivity.class);
		click(c, R.id.reg_qq_btn);
		waitFor(c::isFinishing);
		assertEquals(MOBILE, UserInfo.getInstance().getMobile());
	}

	/** Job 6: password change by SMS code; password log-in then takes the new one. */
	@Test
	public void changesPassword() throws Exception {
		login(MOBILE);
		PasswordChangeActvity a = launch(PasswordChangeActvity.class);
		// Filled in from the logged-in member, in spaced form.
		assertEquals("138 0013 8000", text(a, R.id.password_change_cell_edt));
		click(a, R.id.password_change_confirm_btn);
		assertNotNull(a.mVerEdt.getAnimation());
		click(a, R.id.password_change_get_ver_btn);
		waitFor(() -> server.getCode(MOBILE) != null && !a.mGetVerBtn.isEnabled());
		assertTrue(a.mGetVerBtn.getText().toString().matches("5\\d秒后重新获取"));
		assertEndsAfterOne(a.mHandler, a.mGetVerBtn);
		a.mVerEdt.setText(server.getCode(MOBILE));
		click(a, R.id.password_change_confirm_btn);
		assertNotNull(a.mPasswordEdt.getAnimation());
		a.mPasswordEdt.setText("new123");
		click(a, R.id.password_change_confirm_btn);
		waitFor(a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		UserInfo.getInstance().Logout();
		LoginActivity l = launch(LoginActivity.class);
		l.mUserEdt.setText(MOBILE);
		l.mPassEdt.setText("new123");
		click(l, R.id.login_confirm_btn);
		waitFor(l::isFinishing);
		assertEquals(MOBILE, UserInfo.getInstance().getMobile());
	}

	/** Rules: binding a mobile checks the code; a mobile with a member logs in as him, taking the QQ account. */
	@Test
	public void bindChecksCodeAndJoinsMember() throws Exception {
		String id = login(MOBILE).getId();
		UserInfo.getInstance().Logout();
		QQAuth.setTestAccount("qq-2");
		RegActivity a = launch(RegActivity.class);
		click(a, R.id.reg_qq_btn);
		waitFor(() -> a.mLoginLinear.getVisibility() == View.GONE);
		String code = requestCode(a, MOBILE);
		// A wrong code keeps the bind screen open and sets no mobile.
		a.mVerEdt.setText("9" + code);
		click(a, R.id.reg_confirm_btn);
		settle();
		assertFalse(a.isFinishing());
		assertNull(UserInfo.getInstance().getMobile());
		a.mVerEdt.setText(code);
		click(a, R.id.reg_confirm_btn);
		waitFor(a::isFinishing);
		// The right code logs in as the member who already owned the mobile, not as a new member,
		// and adds qq-2 to that member.
		assertEquals(id, UserInfo.getInstance().getMemberId());
		assertEquals("qq-2", server.members.get(id).getQq());
	}

	/** Rules: a wrong or unasked code changes no password and keeps the screen open. */
	@Test
	public void passwordChangeChecksCode() throws Exception {
		Members m = server.members.get(login(MOBILE).getId());
		PasswordChangeActvity a = launch(PasswordChangeActvity.class);
		// A code that was never requested is refused.
		a.mVerEdt.setText("123456");
		a.mPasswordEdt.setText("new123");
		click(a, R.id.password_change_confirm_btn);
		settle();
		assertFalse(a.isFinishing());
		click(a, R.id.password_change_get_ver_btn);
		waitFor(() -> server.getCode(MOBILE) != null);
		a.mVerEdt.setText("9" + server.getCode(MOBILE));
		click(a, R.id.password_change_confirm_btn);
		settle();
		assertFalse(a.isFinishing());
		// login set no password, so the unchanged record still has none.
		assertNull(m.getPassword());
	}
}
