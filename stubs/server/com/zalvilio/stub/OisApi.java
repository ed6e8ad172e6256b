// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import static com.zalvilio.stub.Store.json;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/** /ois_server/: token and statistics reports (SERVER.md §3.6); raw {"status":…} replies. */
public class OisApi {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		s.post("/ois_server/security/token", r -> {
			StringBuilder t = new StringBuilder();
			for (int i = 0; i < 32; i++)
				t.append(Character.forDigit(RANDOM.nextInt(16), 16));
			JSONObject rec = new JSONObject(r.params());
			r.store().add("tokens", json(rec, "token", t.toString(), "time", Store.now()));
			return json("status", 1, "data", t.toString());
		});
		for (String type : new String[] { "behavior", "install", "flow" })
			s.post("/ois_server/statistics/" + type + "/report", r -> {
				if (!r.p("timestamp").matches("\\d{1,19}") || r.p("signature").isEmpty())
					return json("status", 0, "msg", "参数错误");
				if (!signed(r))
					return json("status", 0, "msg", "签名错误");
				r.store().add("reports", json(new JSONObject(r.params()), "type", type, "time", Store.now()));
				return json("status", 1);
			});
	}

	/** signature = Base64("<an issued token>_<timestamp>") */
	private static boolean signed(Req r) {
		String text;
		try {
			text = new String(Base64.getDecoder().decode(r.p("signature")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		String suffix = "_" + r.p("timestamp");
		return text.endsWith(suffix)
				&& r.store().find("tokens", "token", text.substring(0, text.length() - suffix.length())) != null;
	}
}
