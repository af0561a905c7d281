/*
 * Robolectric tests for the shop flow: area choice, product list and counts, check-out, address
 * form, payment, the order list and order detail, plus BizUtil's plain rules. Tests set UserInfo's
 * area or log in, then open screens through launch or an ActivityController. They drive the
 * screens with clicks, synthetic touch pulls and direct handler messages, then poll with waitFor.
 * Assertions cover views, toasts, dialogs, started intents and the server's maps. The private
 * helpers at the end fake the local clock, scroll rows into view, pull the paging list, and seed
 * addresses and orders through server endpoints. atLocalTime swaps the default time zone, and
 * restoreZone puts it back after every test.
 */
package com.dorlanor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dorlanor.main.addr.AddrActivity;
import com.dorlanor.main.addr.AddrEditActivity;
import com.dorlanor.main.addr.AreaActivity;
import com.dorlanor.main.login.RegActivity;
import com.dorlanor.main.order.OrderActivity;
import com.dorlanor.main.order.OrderDetailActivity;
import com.dorlanor.main.shop.PaymentActivity;
import com.dorlanor.main.shop.ShopActivity;
import com.dorlanor.main.view.PullDownUpListView;
import com.dorlanor.main.wxapi.WXPayEntryActivity;
import com.dorlanor.util.BizUtil;
import com.dorlanor.util.UserInfo;
import com.dream.api.entity.MemberDeliveryAddress;
import com.dream.api.entity.Members;
import com.dream.api.entity.OrderItems;
import com.dream.api.entity.Orders;
import com.dream.api.entity.Parameter;
import com.dream.api.entity.Products;
import com.dream.api.entity.Result;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The screen is fixed at 360x640 dp, because row() and visibleTexts depend on which rows are laid
 * out.
 */
@Config(qualifiers = "w360dp-h640dp")
public class ShopJobsTest extends AppTest {
	/**
	 * The broadcast counted by sent(), and sent by hand to the shop in shop().
	 */
	private static final String CHANGE_AREA = "com.dorlanor.broadcast.receiver.CHANGE_AREA";
	/**
	 * JUnit 4 makes a new instance per test, so this holds the zone that test started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Undoes atLocalTime, so a shifted zone never leaks into later tests.
		TimeZone.setDefault(zone);
	}

	/** Job 1: area choice before the shop. */
	@Test
	public void areaChoice() {
		// Fakes local noon, which is outside this area's 06:00-06:30 hours.
		atLocalTime(12 * 60);
		ShopActivity shop = launch(ShopActivity.class);
		// With no area set, the shop starts AreaActivity and finishes itself.
		Intent areas = nextStarted(shop);
		assertTrue(shop.isFinishing());
		assertEquals(AreaActivity.class.getName(), areas.getComponent().getClassName());
		AreaActivity a = launch(AreaActivity.class, areas);
		click(a, R.id.area_02_btn);
		assertTrue(a.isFinishing());
		// The area_02 button sets area id 3 and sends one change broadcast.
		assertEquals(3, UserInfo.getInstance().getAreaId());
		assertEquals(1, sent(CHANGE_AREA));
		ShopActivity opened = launch(ShopActivity.class, nextStarted(a));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Outside the hours, the shop shows a dialog but stays open.
		assertEquals("营业时间为06:00至06:30，当前不在营业时间", dialogMessage());
		assertFalse(opened.isFinishing());
		// Choosing the same area again sends no broadcast, matching setAreaId's false. area_00 is
		// a different area, so the count reaches 2.
		click(launch(AreaActivity.class, areas), R.id.area_02_btn);
		assertEquals(1, sent(CHANGE_AREA));
		click(launch(AreaActivity.class, areas), R.id.area_00_btn);
		assertEquals(2, sent(CHANGE_AREA));
	}

	/** Job 2: the shop of the member's company. */
	@Test
	public void shop() throws Exception {
		// Fakes 21:00, which is after company 12's 07:00-20:00 hours.
		atLocalTime(21 * 60);
		Members m = login("13800000002");
		m.setCompany("12");
		UserInfo.getInstance().setMembers(m);
		// Renames one product on the server, so the fruit tab's header can be told apart.
		server.products.get("6201").setName("华科苹果");
		ShopActivity a = openShop();
		assertEquals("营业时间为07:00至20:00，当前不在营业时间", dialogMessage());
		assertTrue(visibleTexts(a.mTab).contains("套餐\n水果\n超市"));
		assertEquals("香煎鸡胸套餐", text(a, R.id.shop_top_desc_tv));
		// Row 4 is the fish set: plus, plus, minus leaves a count of 1, and the total is that
		// single item's 32.0.
		View fish = row(a.mMainLv, 4);
		fish.findViewById(R.id.num_plus_btn).performClick();
		fish.findViewById(R.id.num_plus_btn).performClick();
		fish.findViewById(R.id.num_minus_btn).performClick();
		assertEquals("1", ((TextView) fish.findViewById(R.id.num_tv)).getText().toString());
		assertEquals("￥32.0", a.mTotalPriceTv.getText().toString());
		// Outside the hours, confirm only shows the closed dialog again (two dialogs in all) and
		// starts nothing.
		click(a, R.id.shop_confirm_btn);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertNull(nextStarted(a));
		// A row click opens a preview popup whose image loads at the view's width. A second click
		// closes it.
		a.mMainLv.performItemClick(fish, 4, 4);
		View preview = popup(a);
		assertEquals("鲜嫩鲈鱼，少油少盐", text(preview, R.id.shop_preview_tv));
		ImageView image = preview.findViewById(R.id.shop_preview_iv);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth());
		a.mMainLv.performItemClick(fish, 4, 4);
		assertNull(popup(a));
		// Each pull up adds a page: 24 rows, then 27. After that, assertLastPage finds no more.
		for (int rows : new int[] { 24, 27 }) {
			pull(a.mMainLv, -300);
			waitFor(() -> a.mMainLv.getCount() == rows);
		}
		assertLastPage(a.mMainLv);
		a.mTab.setCurrentTab(1);
		// Waits until the rows are tab 1's own products (category 2) and not left over from tab 0.
		waitFor(() -> a.mMainLv.getCount() > 12 && "2".equals(((Products) a.mMainLv.getItemAtPosition(2)).getCategoryId()));
		advance(100);
		assertEquals("华科苹果", text(a, R.id.shop_top_desc_tv));
		// A new area reloads the shown tab; another tab loads, header included, when shown.
		a.sendBroadcast(new Intent(CHANGE_AREA));
		waitFor(() -> a.mMainLv.getCount() > 12);
		a.mTab.setCurrentTab(0);
		waitFor(() -> a.findViewById(R.id.shop_top_desc_tv) != null);
		assertEquals("香煎鸡胸套餐", text(a, R.id.shop_top_desc_tv));
	}

	/** Job 3: check-out from the shop. */
	@SuppressWarnings("unchecked")
	@Test
	public void checkOut() throws Exception {
		// An area is set but nobody is logged in.
		UserInfo.getInstance().setAreaId(1);
		ShopActivity shop = openShop();
		View fish = row(shop.mMainLv, 4);
		// Three plus clicks ask for more than the server's stock. Confirm is refused with a toast
		// and the loading overlay hidden.
		for (int i = 0; i < 3; i++) {
			fish.findViewById(R.id.num_plus_btn).performClick();
		}
		click(shop, R.id.shop_confirm_btn);
		waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, shop.findViewById(R.id.base_loading_relative).getVisibility());
		// Back at 2, a guest is sent to the address form with the picked products, and only one
		// intent is started.
		fish.findViewById(R.id.num_minus_btn).performClick();
		click(shop, R.id.shop_confirm_btn);
		Intent form = waitForStart(shop);
		assertNull(nextStarted(shop));
		assertEquals(AddrEditActivity.class.getName(), form.getComponent().getClassName());
		List<Products> picked = (List<Products>) form.getSerializableExtra("INTENT_SHOP_PRODUCTS");
		assertEquals("清蒸鲈鱼套餐", picked.get(0).getName());
		assertEquals(2, (int) picked.get(0).getNumber());
		// A member with no address also gets the address form. Once a default address is seeded,
		// confirm goes to payment with that address and the one picked product.
		Members m = login("13800000003");
		click(shop, R.id.shop_confirm_btn);
		assertEquals(AddrEditActivity.class.getName(), waitForStart(shop).getComponent().getClassName());
		address(m, "张三", "true");
		click(shop, R.id.shop_confirm_btn);
		Intent pay = waitForStart(shop);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("张三", ((MemberDeliveryAddress) pay.getSerializableExtra("INTENT_SHOP_ADDRESS")).getContact());
		assertEquals(1, ((List<Products>) pay.getSerializableExtra("INTENT_SHOP_PRODUCTS")).size());
	}

	/** Job 4: the address form from check-out, by a guest who registers. */
	@Test
	public void addressForm() throws Exception {
		UserInfo.getInstance().setAreaId(1);
		// A controller is kept so the activity can be stopped and restarted around the
		// registration round trip.
		ActivityController<AddrEditActivity> c = Robolectric.buildActivity(AddrEditActivity.class,
				new Intent().putExtra("INTENT_SHOP_PRODUCTS", picked("1103", 2))).setup();
		AddrEditActivity a = c.get();
		// The company wheel fills from the server for area 1.
		waitFor(() -> "光谷软件园".equals(a.mCompanyWheel.getAdapter().getItem(0)));
		assertEquals("中心区", text(a, R.id.addr_edit_work_area_tv));
		// Tapping the address field shows the company wheel instead of typing. Turning it 4 steps
		// fills region and street from the chosen company.
		click(a, R.id.addr_edit_addr_et);
		assertEquals(View.VISIBLE, a.mCompanyWheel.getVisibility());
		turn(a.mCompanyWheel, 4);
		assertEquals("湖北省 武汉市 洪山区", text(a, R.id.addr_edit_area_tv));
		assertEquals("珞喻路1037号", text(a, R.id.addr_edit_addr_et));
		a.mCellEt.setText("13800000004");
		// With the name still empty, confirm sets a shake animation on the name field and does not
		// save.
		click(a, R.id.addr_edit_confirm_btn);
		assertNotNull(a.mNameEt.getAnimation());
		a.mNameEt.setText("李四");
		click(a, R.id.addr_edit_confirm_btn);
		// A guest with a complete form is sent to register.
		Intent reg = nextStarted(a);
		assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
		// The activity stops, the new number logs in, and the activity restarts before the
		// registration result is delivered, in that order.
		c.pause().stop();
		Members m = login("13800000004");
		c.restart();
		shadowOf(a).receiveResult(reg, R.string.RESULT_OK, null);
		c.resume();
		// After the result, the form saves the address for the new member and moves on to payment.
		Intent pay = waitForStart(a);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(m.getId(), ((MemberDeliveryAddress) pay.getSerializableExtra("INTENT_SHOP_ADDRESS")).getMemberId());
		MemberDeliveryAddress saved = server.addresses.values().iterator().next();
		assertEquals(m.getId(), saved.getMemberId());
		// getAddrString gives the contact and the mobile grouped 3-4-4, then the region and street
		// on the next line.
		assertEquals("李四 138 0000 0004\n湖北省 武汉市 洪山区 珞喻路1037号", BizUtil.getAddrString(saved));
		assertEquals("12", saved.getCompany());
	}

	/** Job 5: the member's addresses, edited and added. */
	@Test
	public void addresses() throws Exception {
		UserInfo.getInstance().setAreaId(1);
		Members m = login("13800000005");
		// Two addresses, with only the first as default.
		address(m, "王五", "true");
		address(m, "赵六", "false");
		ActivityController<AddrActivity> c = Robolectric.buildActivity(AddrActivity.class).setup();
		AddrActivity a = c.get();
		waitFor(() -> a.mMainLv.getCount() == 2);
		advance(100);
		// advance lets the rows lay out before child views are read. Only row 0 carries the
		// default mark.
		assertEquals("湖北省 武汉市 洪山区\n关山大道1号\n王五\n138 0000 0005\n默认\n编辑\n", visibleTexts(a.mMainLv.getChildAt(0)));
		assertFalse(visibleTexts(a.mMainLv.getChildAt(1)).contains("默认"));
		// Row 1's edit button opens the editor for that address.
		a.mMainLv.getChildAt(1).findViewById(R.id.addr_edit_btn).performClick();
		AddrEditActivity edit = launch(AddrEditActivity.class, nextStarted(a));
		edit.mNameEt.setText("赵六六");
		click(edit, R.id.addr_edit_confirm_btn);
		waitFor(edit::isFinishing);
		// The title bar's right button opens an empty form to add one.
		click(a, R.id.title_right_btn);
		AddrEditActivity add = launch(AddrEditActivity.class, nextStarted(a));
		// The mobile is left as prefilled from the member.
		add.mNameEt.setText("孙七");
		add.mAddrEt.setText("珞喻路1037号");
		click(add, R.id.addr_edit_confirm_btn);
		waitFor(add::isFinishing);
		// Resume reloads the list. The added address is now default, and row 0 has lost its mark.
		c.pause().resume();
		waitFor(() -> a.mMainLv.getCount() == 3);
		advance(100);
		assertTrue(visibleTexts(a.mMainLv.getChildAt(1)).contains("赵六六"));
		assertTrue(visibleTexts(a.mMainLv.getChildAt(2)).contains("孙七\n138 0000 0005\n默认"));
		assertFalse(visibleTexts(a.mMainLv.getChildAt(0)).contains("默认"));
	}

	/** Job 6: payment from the shop, cash on delivery. */
	@Test
	public void payment() throws Exception {
		UserInfo.getInstance().setAreaId(1);
		Members m = login("13800000006");
		address(m, "张三", "true");
		ShopActivity shop = openShop();
		// Row 5 is the rice set, and two are picked.
		View rice = row(shop.mMainLv, 5);
		rice.findViewById(R.id.num_plus_btn).performClick();
		rice.findViewById(R.id.num_plus_btn).performClick();
		click(shop, R.id.shop_confirm_btn);
		Intent intent = waitForStart(shop);
		// Raising the server price after picking makes the first total 2 x 25.0 = 50.0. After one
		// plus the screen shows 78.0 (3 x 26.0), while the placed order totals 75.0 (3 x 25.0).
		server.products.get("1103").setPrice(25.0);
		PaymentActivity p = launch(PaymentActivity.class, intent);
		waitFor(() -> "￥50.0".equals(p.mTotalPriceTv.getText().toString()));
		assertEquals("张三 138 0000 0006\n湖北省 武汉市 洪山区 关山大道1号", p.mAddrTv.getText().toString());
		assertEquals("光谷软件园", p.mCompanyTv.getText().toString());
		assertEquals(View.VISIBLE, p.mChoosePaymentLinear.getVisibility());
		View row = row(p.mMainLv, 1);
		assertTrue(visibleTexts(row).contains("牛肉杂粮饭"));
		row.findViewById(R.id.num_plus_btn).performClick();
		assertEquals("￥78.0", p.mTotalPriceTv.getText().toString());
		p.mConfirmBtn.performClick();
		// With no payment chosen, confirm places order 10001 as cash on delivery.
		waitFor(() -> p.findViewById(R.id.pay_success_order_id_tv) != null);
		assertEquals("10001", text(p, R.id.pay_success_order_id_tv));
		assertEquals("牛肉杂粮饭x3", text(p, R.id.pay_success_product_tv));
		assertEquals("￥75.0", text(p, R.id.pay_success_total_price_tv));
		assertEquals("货到付款", text(p, R.id.pay_success_payment_tv));
		assertEquals("未支付", text(p, R.id.pay_success_status_tv));
		assertEquals("订单提交成功！", text(p, R.id.pay_success_success_tv));
		Orders o = server.orders.get("10001");
		assertEquals(m.getId(), o.getMemberId());
		// Payment 1 is cash on delivery here. order() below uses 2 for the online case.
		assertEquals(1, (int) o.getPayment());
		// Once the order is placed, the shop's counts and total are cleared.
		settle();
		assertEquals("￥0.0", shop.mTotalPriceTv.getText().toString());
		assertEquals(0, (int) ((Products) shop.mMainLv.getItemAtPosition(5)).getNumber());
	}

	/** Job 7: the member's orders, paged. */
	@Test
	public void orders() throws Exception {
		Members m = login("13800000007");
		// Ten single-item orders of 1 to 10 rice sets, then one with three items. Their ids run
		// from 10001 to 10011.
		for (int i = 1; i <= 10; i++) {
			order(m, 1, i);
		}
		order(m, 1, 1, 1, 1);
		OrderActivity a = launch(OrderActivity.class);
		// The first page holds ten orders.
		waitFor(() -> a.orderAdapter.getCount() == 10);
		advance(100);
		// List position 0 sits before the first order, so position 1 is the newest order (the
		// three-item one) and position 2 is 10010.
		View multi = row(a.mMainLv, 1);
		assertEquals(View.GONE, multi.findViewById(R.id.order_list_single_linear).getVisibility());
		assertEquals(View.VISIBLE, multi.findViewById(R.id.order_list_photo3_relative).getVisibility());
		String single = visibleTexts(row(a.mMainLv, 2));
		// 10 rice sets at 26.0 give 260.0. The time is matched by pattern because it is when the
		// order was made.
		assertTrue(single, single.matches("10010\n未支付\n牛肉杂粮饭\n黑椒牛肉配五谷杂粮\n￥260.0\nx10\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n合计：\n￥260.0\n"));
		// Pulling up fetches the eleventh and last order.
		pull(a.mMainLv, -300);
		waitFor(() -> a.orderAdapter.getCount() == 11);
		assertLastPage(a.mMainLv);
		order(m, 1, 2);
		// After one more order, a pull down (positive dy) reloads the first page, now headed by
		// 10012.
		pull(a.mMainLv, 900);
		waitFor(() -> a.orderAdapter.getCount() == 10 && "10012".equals(((Orders) a.orderAdapter.getItem(0)).getId()));
		// List position 1 maps to adapter item 0, so the started detail carries 10012.
		a.mMainLv.performItemClick(row(a.mMainLv, 1), 1, a.orderAdapter.getItemId(0));
		assertEquals(10012L, nextStarted(a).getLongExtra("INTENT_ORDER_ID", 0));
	}

	/** Job 8: the detail of an unpaid Alipay order, paid again. */
	@Test
	public void orderDetail() throws Exception {
		Members m = login("13800000008");
		// Payment 2, with 2 rice sets and 1 of product 1104: 2 x 26.0 + 18.0 = 70.0.
		Orders o = order(m, 2, 2, 1);
		OrderDetailActivity a = launch(OrderDetailActivity.class,
				new Intent().putExtra("INTENT_ORDER_ID", Long.parseLong(o.getId())));
		waitFor(() -> a.mStatusTv.getText().length() > 0);
		assertEquals("张三 13800000008\n湖北省 武汉市 洪山区 关山大道1号", a.mAddrTv.getText().toString());
		assertEquals("￥70.0", a.mTotalPriceTv.getText().toString());
		assertEquals("在线支付", a.mPaymentTv.getText().toString());
		assertEquals("未支付", a.mStatusTv.getText().toString());
		assertEquals(View.VISIBLE, a.mChoosePaymentLinear.getVisibility());
		advance(100);
		assertTrue(visibleTexts(a.mMainLv).contains("牛肉杂粮饭\n￥52.0\nx2\n蔬菜沙拉轻食\n￥18.0\nx1\n"));
		// Paying again fails: a toast, the overlay hidden, and the pay status left at 1.
		a.mConfirmBtn.performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.base_loading_relative).getVisibility());
		assertEquals(1, (int) server.orders.get(o.getId()).getPayStatus());
		// A cash order's detail shows no pay button.
		OrderDetailActivity cash = launch(OrderDetailActivity.class,
				new Intent().putExtra("INTENT_ORDER_ID", Long.parseLong(order(m, 1, 1).getId())));
		waitFor(() -> cash.mStatusTv.getText().length() > 0);
		assertFalse(cash.mConfirmBtn.isShown());
	}

	/** BizUtil: totals, picked products, item and mobile strings, order address. */
	@Test
	public void bizRules() {
		// 7 of 1203, 0 of 1202 and a blank product go in. getProductsList keeps only items with a
		// count, here one.
		List<Products> list = new ArrayList<>(picked("1203", 7));
		list.addAll(picked("1202", 0));
		list.add(new Products());
		List<Products> chosen = BizUtil.getProductsList(list);
		assertEquals(1, chosen.size());
		// 7 x 7.9 = 55.3. Adding 7 of 1201 at 6.8 brings the total to 102.9.
		assertEquals("￥55.3", BizUtil.getPriceString(BizUtil.getTotalPrice(chosen)));
		chosen.addAll(picked("1201", 7));
		assertEquals("￥102.9", BizUtil.getPriceString(BizUtil.getTotalPrice(chosen)));
		List<OrderItems> items = BizUtil.getOrderItemsList(chosen);
		// Items render as name x count, one per line.
		assertEquals("赣南脐橙x7\n红富士苹果x7", BizUtil.getOrderItemsString(items));
		assertEquals("", BizUtil.getOrderItemsString(new ArrayList<OrderItems>()));
		// clearProductsListNum zeroes the counts in the list itself, so nothing stays picked.
		BizUtil.clearProductsListNum(list);
		assertEquals(0, BizUtil.getProductsList(list).size());
		// 11 digits are grouped 3-4-4, and a 10-digit number passes through unchanged.
		assertEquals("138 1234 5678", BizUtil.getMobileString("13812345678"));
		assertEquals("1381234567", BizUtil.getMobileString("1381234567"));
		Orders order = new Orders();
		order.setCompany("12");
		MemberDeliveryAddress addr = new MemberDeliveryAddress();
		addr.setContact("张三");
		addr.setMobile("13812345678");
		// The address has no company, yet the order keeps its company 12. The contact is copied to
		// receiveUser.
		BizUtil.setOrderAddr(order, addr);
		assertEquals("12", order.getCompany());
		assertEquals("张三", order.getReceiveUser());
	}

	/** Shop paging: each tab pages on its own; the count stays within 0 to 99. */
	@Test
	public void shopPagingAndCounts() {
		UserInfo.getInstance().setAreaId(1);
		ShopActivity a = openShop();
		View salad = row(a.mMainLv, 6);
		// Minus starts disabled at a count of 0.
		assertFalse(salad.findViewById(R.id.num_minus_btn).isEnabled());
		// 99 clicks reach the cap and disable plus: 99 x 18.0 = 1782.0.
		for (int i = 0; i < 99; i++) {
			salad.findViewById(R.id.num_plus_btn).performClick();
		}
		assertFalse(salad.findViewById(R.id.num_plus_btn).isEnabled());
		assertEquals("￥1782.0", a.mTotalPriceTv.getText().toString());
		a.mTab.setCurrentTab(1);
		waitFor(() -> a.mMainLv.getCount() > 12 && "2".equals(((Products) a.mMainLv.getItemAtPosition(2)).getCategoryId()));
		pull(a.mMainLv, -300);
		// Tab 1 pages from its own count up to 16.
		waitFor(() -> a.mMainLv.getCount() == 16);
		assertLastPage(a.mMainLv);
		a.mTab.setCurrentTab(0);
		advance(100);
		// Tab 0 keeps its own 14 rows when shown again.
		assertEquals(14, a.mMainLv.getCount());
		// A page asked for before a tab switch goes to the tab that asked.
		pull(a.mMainLv, -300);
		a.mTab.setCurrentTab(1);
		settle();
		// Tab 1 keeps 16 while tab 0's page lands. On return, tab 0 shows 24.
		assertEquals(16, a.mMainLv.getCount());
		a.mTab.setCurrentTab(0);
		waitFor(() -> a.mMainLv.getCount() == 24);
	}

	/** Shop load failures: a refused supplier ends the load with its message; a failed category list or an empty recommendation leaves the shop working. */
	@Test
	public void shopLoadFailures() throws Exception {
		Members m = login("13800000013");
		// Company 99 has no supplier, so the load ends with a toast and the overlay hidden.
		m.setCompany("99");
		UserInfo.getInstance().setMembers(m);
		ShopActivity none = launch(ShopActivity.class);
		waitFor(() -> "暂无供应商".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, none.findViewById(R.id.base_loading_relative).getVisibility());
		m.setCompany("11");
		UserInfo.getInstance().setMembers(m);
		ShopActivity a = openShop();
		// Code 2 with no data is a failed category answer, and code 1 with an empty list is an
		// empty recommendation.
		Result<List<Products>> failed = new Result<>();
		failed.setCode(2);
		Result<List<Products>> empty = new Result<>();
		empty.setCode(1);
		empty.setData(new ArrayList<Products>());
		a.mHandler.obtainMessage(R.string.METHOD_PRODUCTCATEGORY_LIST, failed).sendToTarget();
		a.mHandler.obtainMessage(R.string.METHOD_PRODUCT_RECOMMEND, 0, 0, empty).sendToTarget();
		settle();
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.base_loading_relative).getVisibility());
	}

	/** Payment refusals: the price check and the stock check at order time. */
	@Test
	public void paymentRefusals() throws Exception {
		Members m = login("13800000010");
		ArrayList<Products> rice = picked("1103", 1);
		// Removing the product after picking makes the server refuse the order by product id. The
		// total still shows the local 26.0.
		server.products.remove("1103");
		PaymentActivity p = launch(PaymentActivity.class, payIntent(m, rice));
		waitFor(() -> p.findViewById(R.id.base_loading_relative).getVisibility() == View.GONE);
		assertEquals("￥26.0", p.mTotalPriceTv.getText().toString());
		p.mConfirmBtn.performClick();
		waitFor(() -> "商品不存在: 1103".equals(ShadowToast.getTextOfLatestToast()));
		// Stock 1 against 2 wanted is refused by product name, and neither an order nor a draft is
		// left.
		server.stock.put("1102", 1);
		PaymentActivity r = launch(PaymentActivity.class, payIntent(m, picked("1102", 2)));
		r.mConfirmBtn.performClick();
		waitFor(() -> "库存不足: 清蒸鲈鱼套餐".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(r.findViewById(R.id.pay_success_order_id_tv));
		assertTrue(server.orders.isEmpty() && server.drafts.isEmpty());
	}

	/** Online payments (Alipay, WeChat) end unpaid with the failure text. */
	@Test
	public void onlinePaymentsEndUnpaid() throws Exception {
		Members m = login("13800000011");
		PaymentActivity p = launch(PaymentActivity.class, payIntent(m, picked("1101", 1)));
		// With the first option chosen, payment ends in the result view with the failure text.
		p.mAlipayLinear.performClick();
		p.mConfirmBtn.performClick();
		waitFor(() -> p.findViewById(R.id.pay_success_status_tv) != null);
		assertEquals("支付失败", text(p, R.id.pay_success_success_tv));
		assertEquals("支付宝支付", text(p, R.id.pay_success_payment_tv));
		assertEquals("未支付", text(p, R.id.pay_success_status_tv));
		PaymentActivity w = launch(PaymentActivity.class, payIntent(m, picked("1101", 1)));
		w.mWechatLinear.performClick();
		w.mConfirmBtn.performClick();
		// The second option starts an intent. Launching WXPayEntryActivity with it delivers the
		// outcome, here a failure.
		Intent wx = waitForStart(w);
		launch(WXPayEntryActivity.class, wx);
		waitFor(() -> w.findViewById(R.id.pay_success_status_tv) != null);
		assertEquals("支付失败", text(w, R.id.pay_success_success_tv));
		assertEquals("微信支付", text(w, R.id.pay_success_payment_tv));
		assertEquals("未支付", text(w, R.id.pay_success_status_tv));
		// Order 10002 is paid again from its detail page and fails the same way. Both orders keep
		// pay status 1.
		OrderDetailActivity d = launch(OrderDetailActivity.class, new Intent().putExtra("INTENT_ORDER_ID", 10002L));
		waitFor(() -> d.mStatusTv.getText().length() > 0);
		d.mConfirmBtn.performClick();
		launch(WXPayEntryActivity.class, nextStarted(d));
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, d.findViewById(R.id.base_loading_relative).getVisibility());
		assertEquals(1, (int) server.orders.get("10001").getPayStatus());
		assertEquals(1, (int) server.orders.get("10002").getPayStatus());
	}

	/** Address form branches: no company in the area, shakes, update keeps the default, area change from check-out. */
	@Test
	public void addressFormBranches() throws Exception {
		// Area 4 has no company, so the form asks for one yet can still be saved. The mobile comes
		// prefilled.
		UserInfo.getInstance().setAreaId(4);
		login("13800000012");
		AddrEditActivity a = launch(AddrEditActivity.class);
		waitFor(() -> "请先选择单位".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("138 0000 0012", a.mCellEt.getText().toString());
		a.mNameEt.setText("周八");
		// An empty mobile shakes the mobile field. Once the mobile is filled, an empty street
		// shakes the street field.
		a.mCellEt.setText("");
		click(a, R.id.addr_edit_confirm_btn);
		assertNotNull(a.mCellEt.getAnimation());
		a.mCellEt.setText("13800000012");
		click(a, R.id.addr_edit_confirm_btn);
		assertNotNull(a.mAddrEt.getAnimation());
		a.mAddrEt.setText("解放大道1号");
		click(a, R.id.addr_edit_confirm_btn);
		waitFor(a::isFinishing);
		// Saving returns RESULT_OK, and the first address becomes the default.
		assertEquals(R.string.RESULT_OK, shadowOf(a).getResultCode());
		MemberDeliveryAddress saved = server.addresses.values().iterator().next();
		assertEquals("true", saved.getRecommend());
		// The JSON round trip passes a separate copy, so the form cannot change the server's
		// stored object.
		AddrEditActivity u = launch(AddrEditActivity.class, new Intent().putExtra("INTENT_SHOP_ADDRESS",
				JSON.parseObject(JSON.toJSONString(saved), MemberDeliveryAddress.class)));
		assertTrue(u.mRecommendChk.isChecked());
		// Clicking the default row on the default address leaves it checked.
		click(u, R.id.addr_edit_recommend_linear);
		assertTrue(u.mRecommendChk.isChecked());
		u.mNameEt.setText("周八八");
		click(u, R.id.addr_edit_confirm_btn);
		waitFor(u::isFinishing);
		assertEquals("周八八", server.addresses.get(saved.getId()).getContact());
		assertEquals("true", server.addresses.get(saved.getId()).getRecommend());
		assertEquals(1, server.addresses.size());
		// From check-out, choosing another area makes the form finish.
		AddrEditActivity o = launch(AddrEditActivity.class, new Intent().putExtra("INTENT_SHOP_PRODUCTS", picked("1101", 1)));
		click(o, R.id.addr_edit_work_area_btn);
		click(launch(AreaActivity.class, nextStarted(o)), R.id.area_00_btn);
		settle();
		assertTrue(o.isFinishing());
	}

	/**
	 * Sets a fixed-offset default zone so the local clock reads the given minute of the day. now
	 * is the UTC minute, and the offset is folded into -720..719 minutes. Example: UTC 13:30 (810)
	 * with target 21:00 (1260) gives floorMod(1170, 1440) - 720 = 450, that is UTC+7:30.
	 */
	private static void atLocalTime(int minutes) {
		long now = System.currentTimeMillis() / 60000 % 1440;
		TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(minutes - now + 720, 1440) - 720) * 60000, "test"));
	}

	/**
	 * Launches the shop, waits for more than 12 rows, then lets layout settle. An area or member
	 * must be set first, or the shop goes to area choice.
	 */
	private static ShopActivity openShop() {
		ShopActivity a = launch(ShopActivity.class);
		waitFor(() -> a.mMainLv.getCount() > 12);
		advance(100);
		return a;
	}

	/**
	 * Scrolls the position into view. ListView only keeps visible children, so the child index is
	 * the position minus the first visible position.
	 */
	private static View row(ListView lv, int position) {
		lv.setSelection(position);
		advance(100);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/**
	 * Fakes a drag: negative dy pulls up from the last row, and positive pulls down from the top.
	 * For dy -300, y goes 300, 270, 240, 0, 0.
	 */
	private static void pull(PullDownUpListView lv, int dy) {
		lv.setSelection(dy < 0 ? lv.getCount() - 1 : 0);
		advance(100);
		long t = SystemClock.uptimeMillis();
		int[][] events = { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 300 + dy / 10 },
				{ MotionEvent.ACTION_MOVE, 300 + dy / 5 }, { MotionEvent.ACTION_MOVE, 300 + dy },
				{ MotionEvent.ACTION_UP, 300 + dy } };
		for (int[] e : events) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	/**
	 * One more pull up shows no loading text and adds no rows.
	 */
	private static void assertLastPage(PullDownUpListView lv) {
		int rows = lv.getCount();
		pull(lv, -300);
		assertFalse(visibleTexts(lv).contains("正在加载"));
		settle();
		assertEquals(rows, lv.getCount());
	}

	/**
	 * The one-slot array keeps the intent the lambda read, so it can be returned once the wait
	 * ends.
	 */
	private static Intent waitForStart(Activity a) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted(a)) != null);
		return started[0];
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/**
	 * Counts broadcasts with this action recorded on the application since the test began.
	 */
	private static long sent(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).count();
	}

	/**
	 * Searches the windows added to the activity's window manager for the preview layout. Returns
	 * null when the popup is closed.
	 */
	private static View popup(Activity a) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			if (v.findViewById(R.id.shop_preview_tv) != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * The JSON round trip copies the server's product, so setting the count leaves the stored one
	 * untouched. The result is a mutable ArrayList, usable as a Serializable extra.
	 */
	private ArrayList<Products> picked(String id, int number) {
		Products p = JSON.parseObject(JSON.toJSONString(server.products.get(id)), Products.class);
		p.setNumber(number);
		return new ArrayList<>(List.of(p));
	}

	/**
	 * A fixed address with company 11 and the member's own mobile.
	 */
	private static MemberDeliveryAddress home(Members m, String contact) {
		MemberDeliveryAddress a = new MemberDeliveryAddress();
		a.setMemberId(m.getId());
		a.setContact(contact);
		a.setMobile(m.getMobile());
		a.setProvince("湖北省");
		a.setCity("武汉市");
		a.setCountry("洪山区");
		a.setArea("关山大道1号");
		a.setCompany("11");
		a.setCompanyName("光谷软件园");
		return a;
	}

	private static Intent payIntent(Members m, ArrayList<Products> products) {
		return new Intent().putExtra("INTENT_SHOP_ADDRESS", home(m, "张三")).putExtra("INTENT_SHOP_PRODUCTS", products);
	}

	/**
	 * Creates the address on the server with recommend "true" or "false" and returns the server's
	 * copy.
	 */
	private static MemberDeliveryAddress address(Members m, String contact, String recommend) throws Exception {
		Parameter p = new Parameter();
		p.setMemberId(m.getId());
		p.setData(home(m, contact));
		((MemberDeliveryAddress) p.getData()).setRecommend(recommend);
		return call("address/create.do", p, new TypeReference<Result<MemberDeliveryAddress>>() {}).getData();
	}

	/**
	 * Builds one item per count with product ids in the fixed order 1103, 1104, 1101, so more than
	 * three counts would overrun the array. It then creates the order and inserts it.
	 */
	private static Orders order(Members m, int payment, int... counts) throws Exception {
		Orders o = BizUtil.setOrderAddr(new Orders(), home(m, "张三"));
		o.setPayment(payment);
		List<OrderItems> items = new ArrayList<>();
		for (int i = 0; i < counts.length; i++) {
			OrderItems item = new OrderItems();
			item.setProductId(new String[] { "1103", "1104", "1101" }[i]);
			item.setNumber(counts[i]);
			items.add(item);
		}
		o.setOrderItems(items);
		Parameter p = new Parameter();
		p.setMemberId(m.getId());
		p.setData(o);
		TypeReference<Result<Orders>> type = new TypeReference<Result<Orders>>() {};
		// insert needs the id that create returned, so it is set on the same parameter.
		p.setId(call("order/create.do", p, type).getData().getId());
		return call("order/insert.do", p, type).getData();
	}
}
