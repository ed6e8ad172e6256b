// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The in-memory state, loaded from the seed: one JSON object of named lists (users, hospitals,
 * orders, sms, reports...). The objects returned are live; HTTP handlers already run under
 * this object's lock, other threads (chat, tests) wrap compound work in synchronized (store).
 */
public class Store {
	private final JSONObject data;
	private final Set<String> signedIn = new HashSet<>();
	private final Map<String, Long> lastIds = new HashMap<>();

	public Store(File seed) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		JSONArray users = list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			u.put("md5", Crypto.md5(u.optString("password")));
		}
	}

	public synchronized JSONObject data() {
		return data;
	}

	/** The live list under key, created when absent. */
	public synchronized JSONArray list(String key) {
		JSONArray a = data.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			json(data, key, a);
		}
		return a;
	}

	/** The live object under key, created when absent. */
	public synchronized JSONObject obj(String key) {
		JSONObject o = data.optJSONObject(key);
		if (o == null) {
			o = new JSONObject();
			json(data, key, o);
		}
		return o;
	}

	public synchronized List<JSONObject> filter(String key, Predicate<JSONObject> p) {
		List<JSONObject> r = new ArrayList<>();
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && p.test(o))
				r.add(o);
		}
		return r;
	}

	/** The first item whose field, as text, equals value. */
	public synchronized JSONObject find(String key, String field, Object value) {
		String v = String.valueOf(value);
		List<JSONObject> r = filter(key, o -> o.has(field) && !o.isNull(field) && o.optString(field).equals(v));
		return r.isEmpty() ? null : r.get(0);
	}

	public synchronized JSONObject add(String key, JSONObject item) {
		list(key).put(item);
		return item;
	}

	/** Next id for list key: above every numeric field value in it and every id handed out. */
	public synchronized long nextId(String key, String field) {
		long max = lastIds.getOrDefault(key + "." + field, 0L);
		for (JSONObject o : filter(key, o -> o.optString(field).matches("\\d{1,18}")))
			max = Math.max(max, Long.parseLong(o.optString(field)));
		lastIds.put(key + "." + field, max + 1);
		return max + 1;
	}

	public synchronized JSONArray users() {
		return list("users");
	}

	public synchronized JSONObject user(String loginInfoId) {
		return loginInfoId.isEmpty() ? null : find("users", "loginInfoId", loginInfoId);
	}

	public synchronized JSONObject userByPhone(String phone) {
		return phone.isEmpty() ? null : find("users", "phoneNumber", phone);
	}

	public synchronized boolean isSignedIn(JSONObject user) {
		return signedIn.contains(user.optString("loginInfoId"));
	}

	public synchronized void signIn(JSONObject user) {
		signedIn.add(user.optString("loginInfoId"));
	}

	public synchronized void signOut(JSONObject user) {
		signedIn.remove(user.optString("loginInfoId"));
	}

	/** Adds {number, text, time} to the SMS outbox. */
	public synchronized void sms(String number, String text) {
		add("sms", json(new JSONObject(), "number", number, "text", text, "time", now()));
	}

	public synchronized JSONArray sms() {
		return list("sms");
	}

	/** Statistics reports: the request fields plus type ("behavior", "install", "flow") and time. */
	public synchronized JSONArray reports() {
		return list("reports");
	}

	/** Puts key/value pairs into o without checked exceptions; returns o. */
	public static JSONObject json(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i + 1 < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** A new object of key/value pairs. */
	public static JSONObject json(Object... kv) {
		return json(new JSONObject(), kv);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
