// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: form and query fields merged, the Host header and the caller. */
public class Req {
	private final StubServer server;
	private final HttpExchange ex;
	private final Map<String, String> params = new LinkedHashMap<>();

	Req(StubServer server, HttpExchange ex, byte[] body) {
		this.server = server;
		this.ex = ex;
		parse(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.contains("x-www-form-urlencoded"))
			parse(new String(body, StandardCharsets.UTF_8));
	}

	private void parse(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				params.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public StubServer server() {
		return server;
	}

	public Store store() {
		return server.store();
	}

	public String path() {
		return ex.getRequestURI().getPath();
	}

	public Map<String, String> params() {
		return params;
	}

	/** A field, "" if absent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public String host() {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h != null ? h : "127.0.0.1:" + server.port();
	}

	/** A file path of the seed as a URL on this server, "" for "". */
	public String url(String file) {
		return file == null || file.isEmpty() ? "" : "http://" + host() + "/" + file.replaceFirst("^/+", "");
	}

	/** The user of loginInfoId if known, else the user of phoneNumber, else null. */
	public JSONObject caller() {
		JSONObject u = store().user(p("loginInfoId"));
		return u != null ? u : store().userByPhone(p("phoneNumber"));
	}

	/** The caller when signed in, else null. */
	public JSONObject user() {
		JSONObject u = caller();
		return u != null && store().isSignedIn(u) ? u : null;
	}
}
