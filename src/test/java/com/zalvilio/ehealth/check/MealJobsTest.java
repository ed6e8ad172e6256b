/*
 * Covers the meal package and order flow through the real screens and the stub server, reaching
 * each screen through chained helpers. hospitals logs in and opens the hospital list, detail
 * clicks a hospital row and pages the meal ViewPager, buy presses a page's buy button, and order
 * fills gender, age and count to reach SelectPay. Orders and stock are read straight from the
 * shared stub store while holding its lock. In these tests an order becomes paid only through
 * setPaid, so payment-dependent screens are checked by changing server state and then pausing and
 * resuming the screen so it refetches.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.zalvilio.stub.Store;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 体检套餐与订单 (JOBS 38-42): 经真实界面与桩服务器; 已支付只由测试在服务器状态里设置 */
public class MealJobsTest extends AccountSteps {
	/**
	 * Casts the found view to TextView, so the id must name a TextView inside v.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 城市列表中名为 name 的一行 */
	private static View cityRow(Activity city, String name) {
		ListView lv = (ListView) city.findViewById(R.id.listview);
		// The city list fills asynchronously; scanning before it has rows would fail every lookup.
		assertTrue(AppDriver.waitFor(() -> lv.getCount() > 0, 10000));
		for (int i = 0; i < lv.getCount(); i++)
			if (AppDriver.texts(row(lv, i)).contains(name))
				return row(lv, i);
		// Failing here rather than returning null makes a missing city fail at the lookup instead
		// of at a later click.
		throw new AssertionError("no city " + name);
	}

	/** 从启动器到登录页, 经服务器登录 13800000001 (自动登录默认勾选), 再以首页 "体检套餐" 标签的意图打开医院列表 */
	private ExaminationComboSelectHos hospitals() throws Exception {
		Login login = toLogin();
		signIn(login, N1, "123456");
		// Login must hand over to HomeActivity; the hospital list is then started from an intent
		// built on the login screen rather than by clicking the home tab.
		assertEquals(HomeActivity.class.getName(), nextIntent(login).getComponent().getClassName());
		Activity hos = app.start(new Intent(login, ExaminationComboSelectHos.class));
		ListView lv = (ListView) hos.findViewById(R.id.listview);
		// At least one row must be loaded before returning, because callers click rows by index.
		assertTrue(AppDriver.waitFor(() -> lv.getCount() > 0, 10000));
		return (ExaminationComboSelectHos) hos;
	}

	/** 医院列表第 h 行 -> 套餐详情, 翻到第 page 页 */
	private ExaminationComboDetail detail(int h, int page) throws Exception {
		ExaminationComboSelectHos hos = hospitals();
		row((ListView) hos.findViewById(R.id.listview), h).performClick();
		ExaminationComboDetail d = (ExaminationComboDetail) open(hos);
		ViewPager vp = (ViewPager) d.findViewById(R.id.viewPager);
		// Waits until every adapter page has been added as a child, because page() searches
		// children by name rather than by adapter position.
		assertTrue(AppDriver.waitFor(() -> vp.getAdapter() != null && vp.getChildCount() == vp.getAdapter().getCount(), 10000));
		vp.setCurrentItem(page);
		return d;
	}

	/** 套餐页中显示名为 name 的那一页 */
	private static View page(ViewPager vp, String name) {
		// Children need not be in adapter order, so pages are matched by the text of tv_name.
		for (int i = 0; i < vp.getChildCount(); i++)
			if (name.equals(((TextView) vp.getChildAt(i).findViewById(R.id.tv_name)).getText().toString()))
				return vp.getChildAt(i);
		throw new AssertionError("no page " + name);
	}

	/** 医院第 h 行, 套餐第 p 页 (名为 name) 的 "立即购买" -> 购买页 */
	private ExaminationComboBuy buy(int h, int p, String name) throws Exception {
		ExaminationComboDetail d = detail(h, p);
		page((ViewPager) d.findViewById(R.id.viewPager), name).findViewById(R.id.btn_buy).performClick();
		return (ExaminationComboBuy) open(d);
	}

	/** 在性别页点 layout (R.id.layout_male / layout_female), 结果交回购买页 */
	private void gender(ExaminationComboBuy b, int layout) throws Exception {
		// Gender is picked on its own screen; result(b, g) carries the choice back to the buy
		// screen.
		click(b, R.id.et_sex);
		Activity g = open(b);
		click(g, layout);
		result(b, g);
	}

	/** 购买 count 份 (男, 年龄 30) -> 选择支付页 */
	private SelectPay order(int h, int p, String name, int count) throws Exception {
		ExaminationComboBuy b = buy(h, p, name);
		gender(b, R.id.layout_male);
		type(b, R.id.et_age, "30");
		type(b, R.id.et_count, String.valueOf(count));
		click(b, R.id.btn_pay);
		return (SelectPay) open(b);
	}

	private List<JSONObject> orders() {
		// The store is shared with the stub server, so every read and write here locks on it; the
		// always-true predicate returns every order.
		synchronized (store) {
			return store.filter("orders", o -> true);
		}
	}

	/** 测试代码把订单置为已支付 (桩服务器自身无法支付) */
	private void setPaid(String id) {
		synchronized (store) {
			// Changes payOrderStatus to 1 on the stored order object in place, which the server
			// then reports on its next status query.
			Store.json(store.find("orders", "id", id), "payOrderStatus", 1);
		}
	}

	/** 38: 当前城市 (默认广州) 的可售套餐医院; 在城市页改选深圳后回到此页, 按新城市重取 (无医院) */
	@Test
	public void job38HospitalsOfCity() throws Exception {
		ExaminationComboSelectHos hos = hospitals();
		ListView lv = (ListView) hos.findViewById(R.id.listview);
		// The default city has exactly two hospitals in the stub data.
		assertEquals(2, lv.getCount());
		assertEquals("广州市第一人民医院体检中心", text(row(lv, 0), R.id.select_hospital_item_hospitalname));
		assertEquals("广州市越秀区盘福路1号", text(row(lv, 0), R.id.select_hospital_item_hospital_address));
		assertEquals("广州天河健康体检中心", text(row(lv, 1), R.id.select_hospital_item_hospitalname));
		// Picking a city and then pausing and resuming the hospital list makes the list refetch
		// for the new city; the stub has no hospitals for the second city, so the count drops to
		// 0.
		Activity city = app.start(new Intent(hos, SelectCity.class)); // 首页城市按钮的意图
		cityRow(city, "深圳").performClick();
		pause(hos);
		resume(hos);
		assertTrue(AppDriver.waitFor(() -> lv.getCount() == 0, 10000));
	}

	/** 39: 医院 -> 套餐翻页: 每个套餐一页一个圆点; 翻页换选中的圆点并填入该页套餐 */
	@Test
	public void job39MealPager() throws Exception {
		ExaminationComboDetail d = detail(0, 0);
		ViewPager vp = (ViewPager) d.findViewById(R.id.viewPager);
		RadioGroup dots = (RadioGroup) d.findViewById(R.id.groupPoint);
		assertEquals("广州市第一人民医院体检中心", text(d, R.id.tvtitle));
		assertEquals(2, vp.getAdapter().getCount());
		// One dot per meal page, and the first dot is checked on open.
		assertEquals(2, dots.getChildCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		View p0 = page(vp, "入职基础体检套餐");
		assertEquals(Arrays.asList("¥199.00元", "原价298.00元", "此套餐已经有35个购买"),
				Arrays.asList(text(p0, R.id.tv_newprice), text(p0, R.id.tv_oldprice), text(p0, R.id.tv_count)));
		vp.setCurrentItem(1);
		// Paging moves the checked dot to match the page.
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		View p1 = page(vp, "中老年全面体检套餐");
		assertEquals("¥899.00元", text(p1, R.id.tv_newprice));
		assertEquals("此套餐已经有12个购买", text(p1, R.id.tv_count));
	}

	/** 40: 买 2 份中老年套餐: 协议框与购买协议, 性别和城市选择, 份数与总价; 服务器记下订单, 扣库存, 计购买数, 签协议 */
	@Test
	public void job40Buy() throws Exception {
		ExaminationComboBuy b = buy(0, 1, "中老年全面体检套餐");
		// The agreement checkbox row is shown on the buy screen.
		assertEquals(View.VISIBLE, b.findViewById(R.id.layout_cb).getVisibility());
		assertEquals(Arrays.asList("13800000001", "张三", "广州", "¥899.00元"), Arrays.asList(text(b, R.id.et_number),
				text(b, R.id.et_name), text(b, R.id.et_city), text(b, R.id.tv_fee)));
		click(b, R.id.disclaimer);
		// The disclaimer opens with isBuy set, which selects the purchase agreement title; its
		// menu button finishes it.
		Intent di = nextIntent(b);
		assertTrue(di.getBooleanExtra("isBuy", false));
		Activity dis = app.start(di);
		assertEquals("购买协议", text(dis, R.id.tvtitle));
		click(dis, R.id.menulayout);
		assertTrue(dis.isFinishing());
		gender(b, R.id.layout_female);
		click(b, R.id.et_city);
		Activity c = open(b);
		cityRow(c, "深圳").performClick();
		result(b, c);
		assertEquals(Arrays.asList("女", "深圳"), Arrays.asList(text(b, R.id.et_sex), text(b, R.id.et_city)));
		// One add from the starting count of 1 gives 2 copies: 2 × 899.00 = 1798.00.
		click(b, R.id.btn_add);
		assertEquals("¥1798.00元", text(b, R.id.tv_fee));
		type(b, R.id.et_age, "30");
		click(b, R.id.btn_pay);
		SelectPay pay = (SelectPay) open(b);
		assertEquals(1, orders().size());
		JSONObject o = orders().get(0);
		assertEquals(o.optString("id"), text(pay, R.id.tv_orderid));
		assertEquals("1798.00元", text(pay, R.id.tv_fee));
		// Order fields as stored: buyCount 2, realPrice 1798.0, sex "0" after choosing female, age
		// "30", cityId "2" after picking the second city, and payOrderStatus 0, meaning unpaid.
		assertEquals(Arrays.asList(2, 1798.0, "0", "30", "2", 0), Arrays.asList(o.opt("buyCount"), o.opt("realPrice"),
				o.opt("sex"), o.opt("age"), o.opt("cityId"), o.opt("payOrderStatus")));
		JSONObject meal = store.find("setMeals", "id", "2");
		// Stock is reduced by the copies bought.
		assertEquals(18, meal.optInt("left"));
		// The buy count rises by one per order (12 to 13, even for two copies), and the agreement
		// record is written asynchronously, so both are polled.
		assertTrue(AppDriver.waitFor(() -> meal.optInt("count") == 13 && store.list("protocols").length() == 1, 10000));
		assertEquals("1", store.list("protocols").optJSONObject(0).optString("hospitalId"));
	}

	/** 41: 卡余额 (分) 低于金额被拒; 翼支付与银行卡都打开服务器给的支付页, 支付页不改订单; 桩只答未支付, 测试置已支付后轮询报成功并转我的订单 */
	@Test
	public void job41Pay() throws Exception {
		SelectPay pay = order(0, 1, "中老年全面体检套餐", 1);
		String id = text(pay, R.id.tv_orderid);
		// This is the payment page URL the stub serves for this order; both pay paths must open
		// it.
		String url = "http://127.0.0.1:" + app.server.port() + "/pay/" + id;
		click(pay, R.id.layout_card);
		// The first click on the card option loads the balance. The second click compares the
		// balance with the fee: 500.00 is less than 899.00, so the recharge toast is shown.
		assertTrue(AppDriver.waitFor(() -> text(pay, R.id.tv_balance).equals("余额:(500.00元)"), 10000));
		click(pay, R.id.layout_card);
		assertEquals("余额不足,是否充值?", toast());
		click(pay, R.id.layout_yzf);
		Activity yzf = open(pay);
		type(yzf, R.id.et_number, "13800000001");
		type(yzf, R.id.et_password, "888888");
		click(yzf, R.id.confirm_pay);
		// The mobile pay confirm step opens the server page with ACTION_VIEW instead of paying
		// in-app.
		Intent v1 = nextIntent(yzf);
		assertEquals(Intent.ACTION_VIEW, v1.getAction());
		assertEquals(url, v1.getDataString());
		click(pay, R.id.layout_bank);
		assertEquals(url, nextIntent(pay).getDataString());
		// Fetching the page directly shows that it carries the fee and the notice that the channel
		// is not open, and loading it does not change the order.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("899.00元") && html.contains("支付通道未开通"));
		}
		assertEquals(0, orders().get(0).optInt("payOrderStatus"));
		// Resuming starts a status poll behind a dialog; while the order is unpaid the dialog
		// closes and the screen stays open.
		pause(pay);
		resume(pay);
		Dialog polling = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.waitFor(() -> !polling.isShowing(), 10000));
		assertFalse(pay.isFinishing());
		setPaid(id);
		// After setPaid, the next poll reports success, opens MyOrderActivity and finishes the
		// payment screen.
		pause(pay);
		resume(pay);
		assertTrue(toast("支付成功!"));
		assertEquals(MyOrderActivity.class.getName(), nextIntent(pay).getComponent().getClassName());
		assertTrue(pay.isFinishing());
	}

	/** 42: 买 2 份入职套餐 -> 我的订单列出待支付与算好的价格 -> 详情 -> 去支付带上该订单; 测试置已支付后详情显示已支付 */
	@Test
	public void job42MyOrders() throws Exception {
		SelectPay first = order(0, 0, "入职基础体检套餐", 2);
		String id = text(first, R.id.tv_orderid);
		Activity list = app.start(new Intent(first, MyOrderActivity.class)); // 设置页 "我的订单" 的意图
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> lv.getCount() == 1, 10000));
		View r = row(lv, 0);
		// 2 × 199.00 = 398.00, shown with the pending status.
		assertEquals(Arrays.asList("入职基础体检套餐", "¥398.00元", "待支付"),
				Arrays.asList(text(r, R.id.tv_name), text(r, R.id.tv_real_price), text(r, R.id.tv_status)));
		r.performClick();
		MyOrderDetail det = (MyOrderDetail) open(list);
		// The detail screen shows the fee as a raw number ("398.0") rather than the list's
		// formatted price.
		assertEquals(Arrays.asList(id, "2", "398.0", "待支付"), Arrays.asList(text(det, R.id.tv_code),
				text(det, R.id.tv_count), text(det, R.id.tv_fee), text(det, R.id.tv_pay)));
		assertEquals(View.VISIBLE, det.findViewById(R.id.layout_pay).getVisibility());
		click(det, R.id.btn_pay);
		SelectPay pay = (SelectPay) open(det);
		assertEquals(Arrays.asList(id, "398.0元"), Arrays.asList(text(pay, R.id.tv_orderid), text(pay, R.id.tv_fee)));
		setPaid(id);
		pause(det);
		resume(det);
		// Resuming the detail screen refetches the order; once it is paid the status text changes
		// and the pay row is hidden.
		assertTrue(AppDriver.waitFor(() -> text(det, R.id.tv_pay).equals("已支付"), 10000));
		assertEquals(View.GONE, det.findViewById(R.id.layout_pay).getVisibility());
	}

	/** 份数保持在 1 与库存 (5) 之间: 减到 1 以下, 加过库存都被拒; 输入超过库存的份数服务器拒绝, 不生成订单 */
	@Test
	public void countKeptBetweenOneAndStock() throws Exception {
		// This meal has stock 5 and costs 499.00, so 5 copies total 2495.00.
		ExaminationComboBuy b = buy(1, 0, "白领精英体检套餐");
		click(b, R.id.btn_dele);
		assertEquals("数量不能小于1", toast());
		// Starting from 1, four adds reach 5 and the fifth is refused with the stock toast.
		for (int i = 0; i < 5; i++)
			click(b, R.id.btn_add);
		assertEquals("当前套餐剩余数量5", toast());
		assertEquals(Arrays.asList("5", "¥2495.00元"), Arrays.asList(text(b, R.id.et_count), text(b, R.id.tv_fee)));
		// Typing 6 goes around the buttons; the refusal then comes back as a toast, with no
		// SelectPay started, no order stored and stock left at 5.
		type(b, R.id.et_count, "6");
		gender(b, R.id.layout_male);
		type(b, R.id.et_age, "30");
		click(b, R.id.btn_pay);
		assertTrue(toast("购买数量超出剩余数量5"));
		assertNull(shadowOf(b).getNextStartedActivity()); // 不去支付
		assertTrue(orders().isEmpty());
		assertEquals(5, store.find("setMeals", "id", "3").optInt("left"));
	}

	/** 号码, 姓名, 性别, 年龄或份数为空时不提交 (性别未选时不当作男) */
	@Test
	public void emptyNumberNameSexAgeCountRefused() throws Exception {
		ExaminationComboBuy b = buy(0, 0, "入职基础体检套餐");
		// Each row holds number, name, age, count and the expected toast. The cases run in order
		// on the same screen, and gender is picked only before the age case, so the third case
		// still finds gender unset.
		String[][] cases = { { "", "张三", "30", "1", "号码不能为空!" }, { "13800000001", "", "30", "1", "姓名不能为空!" },
				{ "13800000001", "张三", "30", "1", "性别不能为空!" }, { "13800000001", "张三", "", "1", "年龄不能为空!" },
				{ "13800000001", "张三", "30", "", "数量不能少于1" } };
		for (String[] c : cases) {
			if (c[4].equals("年龄不能为空!"))
				gender(b, R.id.layout_male);
			type(b, R.id.et_number, c[0]);
			type(b, R.id.et_name, c[1]);
			type(b, R.id.et_age, c[2]);
			type(b, R.id.et_count, c[3]);
			click(b, R.id.btn_pay);
			assertEquals(c[4], toast());
		}
		// The condition never holds, so this is a 500 ms pause that lets any late request reach
		// the store before the no-order checks.
		AppDriver.waitFor(() -> false, 500);
		assertNull(shadowOf(b).getNextStartedActivity());
		assertTrue(orders().isEmpty());
	}

	/** 订单带上所买套餐, 所在城市与填写的姓名 */
	@Test
	public void orderCarriesMealCityAndTheNameTyped() throws Exception {
		ExaminationComboBuy b = buy(0, 0, "入职基础体检套餐");
		type(b, R.id.et_name, "张小三");
		gender(b, R.id.layout_male);
		type(b, R.id.et_age, "30");
		click(b, R.id.btn_pay);
		assertTrue(open(b) instanceof SelectPay);
		JSONObject o = orders().get(0);
		// The order records the meal name, the city shown on the buy screen and the edited name
		// instead of the prefilled one.
		assertEquals(Arrays.asList("入职基础体检套餐", "广州", "张小三"),
				Arrays.asList(o.optString("mealName"), o.optString("cityName"), o.optString("userName")));
	}
}
