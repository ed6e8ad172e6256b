// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import static com.zalvilio.stub.StubServer.fail;
import static com.zalvilio.stub.StubServer.ok;
import static com.zalvilio.stub.StubServer.okMsg;
import static com.zalvilio.stub.Store.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** /inquiry/inquiry/: ask a doctor (SERVER.md §3.5); the caller is clientId, never "0002". */
public class InquiryApi {
	static final String B = "/inquiry/inquiry/";

	static void register(StubServer s) {
		s.post(B + "hasQuestion.action", r -> {
			List<JSONObject> open = questions(r, true);
			return open.isEmpty() ? okMsg("没有未结束的问题")
					: fail("10000", "有未结束的问题").put("response", question(open.get(0)));
		});
		s.post(B + "getDutyTime.action", r -> {
			JSONArray t = r.store().obj("dutyTime").optJSONArray(r.p("chatType"));
			String now = new SimpleDateFormat("HH:mm").format(new Date());
			boolean in = t != null && now.compareTo(t.optString(0)) >= 0 && now.compareTo(t.optString(1)) < 0;
			return in ? okMsg("在服务时间") : fail("10000", "不在服务时间");
		});
		s.post(B + "getDoctor.action", r -> page(r, r.store().filter("doctors", d -> true), false));
		s.post(B + "getDoctorById.action", r -> {
			JSONObject d = r.store().find("doctors", "userId", r.p("userId"));
			return d == null ? fail("10000", "医生不存在") : ok(doctor(r, d));
		});
		s.post(B + "getQuestion.action", r -> page(r, questions(r, false), true));
		s.post(B + "delQuestion.action", r -> {
			JSONObject q = r.store().find("questions", "id", r.p("id"));
			if (q == null || q.optBoolean("deleted"))
				return fail("10000", "问题不存在");
			r.server().chat().end(q);
			json(q, "deleted", true);
			return okMsg("删除成功");
		});
		s.post(B + "getMessage.action", InquiryApi::messages);
		s.post(B + "getAnswerNum.action", r -> {
			int n = 0;
			for (JSONObject q : questions(r, false))
				n += ChatServer.unread(q);
			return okMsg("成功").put("num", n);
		});
	}

	/** The clientId's undeleted questions (only the open ones if open), newest first. */
	static List<JSONObject> questions(Req r, boolean open) {
		List<JSONObject> l = r.store().filter("questions", q -> q.optString("clientId").equals(r.p("clientId"))
				&& !q.optBoolean("deleted") && (!open || ChatServer.isOpen(q)));
		l.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		return l;
	}

	static JSONObject question(JSONObject q) {
		int n = ChatServer.unread(q);
		JSONObject o = new JSONObject();
		for (String k : new String[] { "clientId", "id", "serveId", "chatType", "content", "startTime", "endTime", "createTime" })
			json(o, k, q.optString(k));
		return json(o, "msgNum", n == 0 ? "" : String.valueOf(n));
	}

	static JSONObject doctor(Req r, JSONObject d) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "userId", "userName", "sex", "hospitalName", "departmentName", "intro", "specialty" })
			json(o, k, d.optString(k));
		return json(o, "photo", r.url(d.optString("photo")));
	}

	/** Items [(pageNum−1)·pageSize, pageNum·pageSize) and total. */
	static Object page(Req r, List<JSONObject> all, boolean questions) throws Exception {
		if (!r.p("pageNum").matches("\\d{1,6}") || !r.p("pageSize").matches("\\d{1,6}")
				|| Integer.parseInt(r.p("pageNum")) < 1 || Integer.parseInt(r.p("pageSize")) < 1)
			return fail("分页参数错误");
		int size = Integer.parseInt(r.p("pageSize")), from = (Integer.parseInt(r.p("pageNum")) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = from; i < all.size() && i < from + size; i++)
			a.put(questions ? question(all.get(i)) : doctor(r, all.get(i)));
		return ok(a).put("total", all.size());
	}

	static Object messages(Req r) throws Exception {
		JSONObject q = r.store().find("questions", "id", r.p("sessionId"));
		if (q == null || !q.optString("clientId").equals(r.p("clientId")))
			return fail("10000", "会话不存在");
		if (!r.p("pageSize").matches("\\d{1,6}") || Integer.parseInt(r.p("pageSize")) < 1
				|| !r.p("pageNum").matches("\\d{0,6}") || !r.p("id").matches("\\d{0,18}"))
			return fail("分页参数错误");
		int size = Integer.parseInt(r.p("pageSize"));
		int skip = r.p("pageNum").isEmpty() ? 0 : Math.max(0, Integer.parseInt(r.p("pageNum")) - 1) * size;
		JSONArray ms = q.optJSONArray("messages");
		int total = ms == null ? 0 : ms.length();
		JSONArray out = new JSONArray();
		long oldest = -1;
		for (int i = total - 1; i >= 0 && out.length() < size; i--) {
			JSONObject m = ms.optJSONObject(i);
			if (!r.p("id").isEmpty() ? m.optLong("id") >= Long.parseLong(r.p("id")) : skip-- > 0)
				continue;
			json(m, "read", true);
			oldest = m.optLong("id");
			out.put(json("id", m.optLong("id"), "sessionId", q.optString("id"), "source", m.optString("source"),
					"type", m.optString("type"), "content", m.optString("content"), "user", m.optString("user"),
					"timestamp", m.optString("timestamp")));
		}
		int n = total;
		if (oldest >= 0) {
			n = 0;
			for (int i = 0; i < total; i++)
				if (ms.optJSONObject(i).optLong("id") >= oldest)
					n++;
		}
		return ok(out).put("total", total).put("currentPage", (n + size - 1) / size);
	}
}
