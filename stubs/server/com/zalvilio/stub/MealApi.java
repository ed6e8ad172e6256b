// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import static com.zalvilio.stub.StubServer.fail;
import static com.zalvilio.stub.StubServer.ok;
import static com.zalvilio.stub.Store.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * /Phyexam/bodycheck/: set meals, orders and the pay stand-in (SERVER.md §3.3). Payment is a
 * stand-in: nothing here ever pays an order; the status answers paid only for an order whose
 * payOrderStatus was set to 1 in the store by test code.
 */
public class MealApi {
	static final String B = AccountApi.B;

	static void register(StubServer s) {
		s.post(B + "getBuyProductHospital.do", MealApi::hospitals);
		s.post(B + "getProductInfo.do", MealApi::meals);
		s.postU(B + "submitOrderCheckMeal.do", MealApi::submit);
		s.post(B + "buyProductCount.do", r -> {
			JSONObject m = r.store().find("setMeals", "id", r.p("productId"));
			if (m == null)
				return fail("套餐不存在");
			json(m, "count", String.valueOf(m.optInt("count") + 1));
			return ok(m.optString("count"));
		});
		s.postU(B + "signUserProtocol.do", r -> {
			r.store().add("protocols", json("loginInfoId", r.user().optString("loginInfoId"),
					"hospitalId", r.p("hospitalId"), "time", Store.now()));
			return ok();
		});
		s.postU(B + "queryCardBalance.do", r -> ok(r.user().optInt("cardBalance")));
		s.postU(B + "payOrder.do", MealApi::pay);
		s.get("/pay/", MealApi::payPage);
		s.postU(B + "queryPayOrderUnified.do", r -> {
			JSONObject o = order(r);
			return o == null ? fail("订单不存在") : ok(json("status", o.optInt("payOrderStatus") == 1 ? "0" : "1"));
		});
		s.postU(B + "queryOrder.do", r -> {
			String me = r.user().optString("loginInfoId");
			List<JSONObject> mine = r.store().filter("orders", o -> o.optString("loginInfoId").equals(me));
			mine.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
			JSONArray a = new JSONArray();
			for (JSONObject o : mine)
				a.put(view(o));
			return ok(a);
		});
		s.postU(B + "queryOrderDetail.do", r -> {
			JSONObject o = order(r);
			return o == null ? fail("订单不存在") : ok(view(o));
		});
	}

	static Object hospitals(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject h : r.store().filter("hospitals", h -> h.optString("provinceId").equals(r.p("provinceId"))
				&& h.optString("cityId").equals(r.p("cityId"))
				&& r.store().find("setMeals", "hospitalId", h.optString("hId")) != null))
			a.put(json("hId", h.optString("hId"), "hName", h.optString("hName"), "addr", h.optString("addr"),
					"logoImg", r.url(h.optString("logoImg")), "phyGuide", r.url(h.optString("phyGuide"))));
		return ok(a);
	}

	static Object meals(Req r) throws Exception {
		JSONObject h = r.store().find("hospitals", "hId", r.p("hospitalId"));
		JSONArray a = new JSONArray();
		for (JSONObject m : r.store().filter("setMeals", m -> m.optString("hospitalId").equals(r.p("hospitalId")))) {
			JSONObject v = json("left", m.optInt("left"), "productImg", r.url(m.optString("productImg")),
					"productImg1", r.url(m.optString("productImg1")), "hospitalName", h == null ? "" : h.optString("hName"));
			for (String k : new String[] { "id", "hospitalId", "productName", "newPrice", "oldPrice", "count",
					"productObject", "productContent", "productItem", "telephone", "type" })
				v.put(k, m.optString(k));
			a.put(v);
		}
		return ok(a);
	}

	static Object submit(Req r) throws Exception {
		JSONObject m = r.store().find("setMeals", "id", r.p("productId"));
		if (m == null)
			return fail("套餐不存在");
		if (!r.p("buyCount").matches("\\d{1,9}"))
			return fail("购买数量无效");
		int count = Integer.parseInt(r.p("buyCount"));
		if (count < 1 || count > m.optInt("left"))
			return fail("购买数量超出剩余数量" + m.optInt("left"));
		BigDecimal price = new BigDecimal(m.optString("newPrice"));
		if (!num(r.p("cost")) || new BigDecimal(r.p("cost")).compareTo(price) != 0)
			return fail("套餐价格已变更");
		BigDecimal total = price.multiply(BigDecimal.valueOf(count));
		if (!num(r.p("realPrice")) || new BigDecimal(r.p("realPrice")).subtract(total).abs().compareTo(new BigDecimal("0.01")) > 0)
			return fail("订单金额有误");
		if (!r.p("age").matches("\\d{1,3}") || Integer.parseInt(r.p("age")) < 1 || Integer.parseInt(r.p("age")) > 150)
			return fail("年龄无效");
		long id = r.store().nextId("orders", "id");
		r.store().add("orders", json("id", String.valueOf(id), "loginInfoId", r.user().optString("loginInfoId"),
				"productId", m.optString("id"), "productName", m.optString("productName"), "realPrice", total.doubleValue(),
				"payOrderStatus", 0, "buyCount", count, "createTime", System.currentTimeMillis(),
				"userPhoneNumber", r.p("userPhoneNumber"), "sex", r.p("sex"), "age", r.p("age"), "cityId", r.p("cityId"),
				"mealName", r.p("mealName"), "cityName", r.p("cityName"), "userName", r.p("userName")));
		json(m, "left", m.optInt("left") - count);
		return ok(String.valueOf(id)).put("msg", "下单成功");
	}

	static Object pay(Req r) throws Exception {
		JSONObject o = order(r);
		String refusal = o == null ? "订单不存在" : o.optInt("payOrderStatus") != 0 ? "订单不是待支付状态"
				: !r.p("payType").matches("3|13") ? "不支持的支付方式" : null;
		if (refusal != null)
			return fail(refusal).put("response", json("payUrl", ""));
		r.store().add("payAttempts", json("orderId", o.optString("id"), "payType", r.p("payType"),
				"bankType", r.p("bankType"), "account", r.p("account"), "time", Store.now()));
		return ok(json("payUrl", "http://" + r.host() + "/pay/" + o.optString("id")));
	}

	/** The pay page of the stand-in: shows the order and changes nothing. */
	static Object payPage(Req r) {
		JSONObject o = r.store().find("orders", "id", r.path().substring("/pay/".length()));
		if (o == null)
			return null;
		return "<html><head><meta charset=\"UTF-8\"><title>订单支付</title></head><body><p>订单号: " + o.optString("id")
				+ "</p><p>金额: " + String.format("%.2f", o.optDouble("realPrice")) + "元</p><p>支付通道未开通</p></body></html>";
	}

	/** The caller's order of orderId, or null. */
	static JSONObject order(Req r) {
		JSONObject o = r.store().find("orders", "id", r.p("orderId"));
		return o != null && o.optString("loginInfoId").equals(r.user().optString("loginInfoId")) ? o : null;
	}

	static JSONObject view(JSONObject o) {
		return json("id", o.optString("id"), "productName", o.optString("productName"),
				"realPrice", o.optDouble("realPrice"), "payOrderStatus", o.optInt("payOrderStatus"),
				"buyCount", o.optInt("buyCount"), "createTime", o.optLong("createTime"));
	}

	private static boolean num(String s) {
		return s.matches("\\d{1,9}(\\.\\d+)?");
	}
}
