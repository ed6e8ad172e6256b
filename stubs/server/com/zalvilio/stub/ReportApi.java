// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import static com.zalvilio.stub.AccountApi.B;
import static com.zalvilio.stub.StubServer.fail;
import static com.zalvilio.stub.StubServer.ok;
import static com.zalvilio.stub.StubServer.okMsg;
import static com.zalvilio.stub.Store.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * /Phyexam/bodycheck/: reports and quotas (SERVER.md §3.2). A user's values per catalog item are
 * the manual uploads plus the level-3 results with a catalog itemId of the records linked to them.
 */
public class ReportApi {
	static final String HEIGHT = "115", WEIGHT = "116";

	static void register(StubServer s) {
		s.postU(B + "getAutoRelatingData.do", ReportApi::linkedRecords);
		s.postU(B + "getManualUploadData.do", r -> ok(keyQuotas(r, true)));
		s.postU(B + "getHistoryContrast.do", r -> ok(keyQuotas(r, false)));
		s.postU(B + "getHistoryContrastDetail.do", ReportApi::history);
		s.postU(B + "changeToBMI.do", ReportApi::toBmi);
		s.postU(B + "getAutoRelatingDetailData.do", ReportApi::recordItems);
		s.postU(B + "autoRelaCheckData.do", ReportApi::link);
		s.post(B + "getCheckHospitalList.do", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject h : r.store().filter("hospitals", h -> true))
				a.put(json("hId", h.optString("hId"), "hName", h.optString("hName"),
						"logoImg", r.url(h.optString("logoImg")), "phyGuide", r.url(h.optString("phyGuide"))));
			return ok(a);
		});
		s.post(B + "getUpLoadItemList.do", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject i : r.store().filter("items", i -> true))
				a.put(json("itemId", i.optString("itemId"), "itemName", i.optString("itemName"),
						"logoImg", r.url(i.optString("logoImg")), "max", i.optString("max"), "min", i.optString("min"),
						"dw", i.optString("dw"), "intro", i.optString("intro")));
			return ok(a);
		});
		s.postU(B + "uploadItemData.do", ReportApi::upload);
		s.postU(B + "uploadPhyexamPhoto.do", ReportApi::photo);
		s.post(B + "getCheckKnowledge.do", r -> {
			List<JSONObject> l = r.store().filter("knowledge", k -> true);
			l.sort(Comparator.comparing((JSONObject k) -> k.optString("time")).reversed());
			JSONArray a = new JSONArray();
			for (JSONObject k : l)
				a.put(json("id", k.optString("id"), "title", k.optString("title"), "preContent", k.optString("preContent"),
						"content", k.optString("content"), "imgUrl", r.url(k.optString("imgUrl")),
						"time", k.optString("time"), "readCount", k.optInt("readCount")));
			return ok(a);
		});
	}

	static boolean linkedTo(JSONObject rec, JSONObject user) {
		return !rec.isNull("linkedTo") && rec.optString("linkedTo").equals(user.optString("loginInfoId"));
	}

	static Object linkedRecords(Req r) throws Exception {
		List<JSONObject> l = r.store().filter("examRecords", e -> linkedTo(e, r.user()));
		l.sort(Comparator.comparing((JSONObject e) -> e.optString("checkDate")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject e : l) {
			JSONObject h = r.store().find("hospitals", "hId", e.optString("hospitalId"));
			a.put(json("reportId", e.optString("reportId"), "checkNum", e.optString("checkNum"),
					"checkName", e.optString("checkName"), "phoneNumber", e.optString("phoneNumber"),
					"hospitalName", h == null ? "" : h.optString("hName"), "hospitalImg", r.url(e.optString("hospitalImg")),
					"checkDate", e.optString("checkDate"), "checkSumUp", e.optString("checkSumUp"),
					"doctorAdvice", e.optString("doctorAdvice")));
		}
		return ok(a);
	}

	/** The user's values {itemId, value, checkDate} of one catalog item, oldest first. */
	static List<JSONObject> values(Store st, JSONObject user, String itemId) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject e : st.filter("examRecords", e -> linkedTo(e, user)))
			for (JSONObject n : level3(e.optJSONArray("items"), 1))
				if (n.optString("itemId").equals(itemId))
					l.add(json("itemId", itemId, "value", n.optString("checkValue"), "checkDate", e.optString("checkDate")));
		for (JSONObject v : st.filter("values", v -> v.optString("loginInfoId").equals(user.optString("loginInfoId"))
				&& v.optString("itemId").equals(itemId)))
			l.add(v);
		l.sort(Comparator.comparing((JSONObject v) -> v.optString("checkDate")));
		return l;
	}

	private static List<JSONObject> level3(JSONArray a, int level) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject n = a.optJSONObject(i);
			if (level == 3)
				l.add(n);
			else
				l.addAll(level3(n.optJSONArray("items"), level + 1));
		}
		return l;
	}

	/** The latest height in cm, or null. */
	static Float height(Store st, JSONObject user) {
		List<JSONObject> h = values(st, user, HEIGHT);
		return h.isEmpty() ? null : number(h.get(h.size() - 1).optString("value"));
	}

	static Float number(String s) {
		try {
			return Float.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** BMI with 1 decimal, "" if not numeric. */
	static String bmi(String weight, Float height) {
		Float w = number(weight);
		return w == null || height == null || height <= 0 ? "" : String.format(Locale.ROOT, "%.1f", w / (height / 100) / (height / 100));
	}

	/** "偏低", "正常" or "偏高"; blood pressure by its systolic part, weight by BMI ("" without height). */
	static String valueInfo(JSONObject item, String value, Float height) {
		String v = value;
		if (item.optBoolean("bp"))
			v = value.split("/")[0];
		else if (item.optString("itemId").equals(WEIGHT))
			v = bmi(value, height);
		Float x = number(v), min = number(item.optString("min")), max = number(item.optString("max"));
		if (x == null || min == null || max == null)
			return "";
		return x < min ? "偏低" : x > max ? "偏高" : "正常";
	}

	static JSONArray keyQuotas(Req r, boolean full) {
		JSONArray a = new JSONArray();
		Float height = height(r.store(), r.user());
		for (JSONObject i : r.store().filter("items", i -> true)) {
			List<JSONObject> l = values(r.store(), r.user(), i.optString("itemId"));
			if (l.isEmpty())
				continue;
			JSONObject last = l.get(l.size() - 1), q = json("itemId", i.optString("itemId"),
					"itemName", i.optString("itemName"), "logoImg", r.url(i.optString("logoImg")));
			if (full)
				json(q, "max", i.optString("max"), "min", i.optString("min"), "desc", i.optString("intro"),
						"value", last.optString("value"), "valueInfo", valueInfo(i, last.optString("value"), height),
						"dw", i.optString("dw"), "checkDate", last.optString("checkDate"));
			a.put(q);
		}
		return a;
	}

	static Object history(Req r) throws Exception {
		JSONObject i = r.store().find("items", "itemId", r.p("itemId"));
		if (i == null)
			return fail("未找到该指标");
		Float height = height(r.store(), r.user());
		List<JSONObject> l = values(r.store(), r.user(), i.optString("itemId"));
		JSONArray h = new JSONArray();
		for (JSONObject v : l)
			h.put(json("date", v.optString("checkDate"), "value", v.optString("value")));
		String ts;
		boolean weight = i.optString("itemId").equals(WEIGHT);
		if (weight && height == null)
			ts = "暂无身高数据，请上传身高以计算BMI";
		else if (l.isEmpty())
			ts = "暂无" + i.optString("itemName") + "数据";
		else {
			JSONObject last = l.get(l.size() - 1);
			String v = last.optString("value");
			ts = "最近一次(" + last.optString("checkDate") + ")" + i.optString("itemName") + v + i.optString("dw")
					+ (weight ? "，BMI " + bmi(v, height) : "") + "，" + valueInfo(i, v, height);
		}
		return ok(json("max", i.optString("max"), "min", i.optString("min"), "desc", i.optString("intro"),
				"itemId", i.optString("itemId"), "itemName", i.optString("itemName"), "dw", i.optString("dw"),
				"ts", ts, "historyData", h));
	}

	static Object toBmi(Req r) throws Exception {
		Float height = height(r.store(), r.user());
		if (height == null)
			return fail("请先上传身高").put("response", "");
		List<String> l = new ArrayList<>();
		for (String w : r.p("data").split(",", -1))
			l.add(bmi(w, height));
		return ok(String.join(",", l));
	}

	static Object recordItems(Req r) throws Exception {
		JSONObject e = r.store().find("examRecords", "reportId", r.p("reportId"));
		if (e == null || !linkedTo(e, r.user()))
			return fail("未找到该体检记录");
		return ok(tree(e.optJSONArray("items"), 1, e.optString("checkDate")));
	}

	private static JSONArray tree(JSONArray a, int level, String date) {
		JSONArray out = new JSONArray();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject n = a.optJSONObject(i);
			JSONObject o = json("itemId", n.optString("itemId"), "itemName", n.optString("itemName"),
					"checkValue", n.optString("checkValue"), "dw", n.optString("dw"), "refer", n.optString("refer"),
					"valueInfo", n.optString("valueInfo"), "checkDate", date, "itemLevel", String.valueOf(level));
			if (level < 3)
				json(o, "subItemJson", tree(n.optJSONArray("items"), level + 1, date));
			out.put(o);
		}
		return out;
	}

	static Object link(Req r) throws Exception {
		List<JSONObject> l = r.store().filter("examRecords", e -> e.optString("hospitalId").equals(r.p("hospitalId"))
				&& e.optString("checkDate").startsWith(r.p("checkYear") + "-")
				&& e.optString("checkNum").equalsIgnoreCase(r.p("checkNum").trim()));
		if (r.p("checkYear").isEmpty() || l.isEmpty())
			return fail("未找到该体检记录");
		JSONObject e = l.get(0);
		if (!e.optString("name").equals(r.p("name").trim()))
			return fail("姓名与体检记录不符");
		if (!e.isNull("linkedTo") && !linkedTo(e, r.user()))
			return fail("该报告已关联");
		json(e, "linkedTo", r.user().optInt("loginInfoId"));
		return okMsg("关联成功");
	}

	static Object upload(Req r) throws Exception {
		JSONObject i = r.store().find("items", "itemId", r.p("itemId"));
		if (i == null)
			return fail("未找到该指标");
		String value = r.p("value").trim();
		String[] parts = value.split("/", -1);
		boolean ok = parts.length == (i.optBoolean("bp") ? 2 : 1);
		for (String p : parts) // 血压取整数 (历史图只认 "120/80" 形式)
			ok &= p.matches(i.optBoolean("bp") ? "\\d+" : "\\d+(\\.\\d+)?") && Float.parseFloat(p) > 0;
		if (!ok)
			return fail(i.optBoolean("bp") ? "请输入正确的收缩压和舒张压" : "请输入正确的检查结果");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		Date d;
		try {
			d = r.p("checkDate").matches("\\d{4}-\\d{2}-\\d{2}") ? f.parse(r.p("checkDate")) : null;
		} catch (ParseException e) {
			d = null;
		}
		if (d == null || d.after(new Date()))
			return fail("检查日期无效");
		r.store().add("values", json("loginInfoId", r.user().optInt("loginInfoId"), "itemId", i.optString("itemId"),
				"value", value, "checkDate", r.p("checkDate")));
		return okMsg("上传成功");
	}

	static Object photo(Req r) throws Exception {
		byte[] b;
		try {
			b = java.util.Base64.getMimeDecoder().decode(r.p("content"));
		} catch (IllegalArgumentException e) {
			b = new byte[0];
		}
		boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF;
		if (!png && !jpeg)
			return fail("图片格式错误");
		JSONObject p = json("loginInfoId", r.user().optInt("loginInfoId"), "format", png ? "png" : "jpeg",
				"size", b.length, "content", java.util.Base64.getEncoder().encodeToString(b), "time", Store.now());
		for (String k : new String[] { "phyexamUser", "hospitalName", "phoneNumber", "hosibitalId", "phyexamUserId", "phyexamDate" })
			json(p, k, r.p(k));
		r.store().add("photos", p);
		return okMsg("上传成功");
	}
}
