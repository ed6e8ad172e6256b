// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import static com.zalvilio.stub.StubServer.fail;
import static com.zalvilio.stub.StubServer.ok;
import static com.zalvilio.stub.StubServer.okMsg;
import static com.zalvilio.stub.Store.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.security.SecureRandom;

/** /Phyexam/bodycheck/: account, version, city (SERVER.md §3.1). */
public class AccountApi {
	static final String B = "/Phyexam/bodycheck/";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		s.post(B + "check.do", AccountApi::check);
		s.post(B + "login.do", AccountApi::login);
		s.post(B + "reg.do", AccountApi::reg);
		s.post(B + "getRandomCode.do", AccountApi::randomCode);
		s.post(B + "getPassword.do", AccountApi::password);
		s.post(B + "getPassword4Sign.do", AccountApi::password4Sign);
		s.postU(B + "changePassword.do", AccountApi::changePassword);
		s.postU(B + "logout.do", r -> {
			r.store().signOut(r.user());
			return okMsg("已退出登录");
		});
		s.post(B + "queryCityBypId.do", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : r.store().filter("cities", c -> c.optString("pId").equals(r.p("pId"))))
				a.put(json("cId", c.optString("cId"), "cName", c.optString("cName"), "pId", c.optString("pId")));
			return ok(a);
		});
	}

	static Object check(Req r) throws Exception {
		JSONObject v = r.store().obj("version");
		int opt = v.optInt("isOptional");
		if (r.p("ver").matches("\\d{1,9}") && Integer.parseInt(r.p("ver")) < v.optInt("minVer"))
			opt = 1;
		File apk = r.server().file(v.optString("apk"));
		long len = apk == null ? 0 : apk.length();
		String size = len >= 1 << 20 ? String.format("%.1fM", len / 1048576.0) : String.format("%.1fK", len / 1024.0);
		return ok(json("ver", v.optInt("ver"), "verName", v.optString("verName"), "isOptional", opt,
				"desc", v.optString("desc"), "fileSize", size, "releaseDate", v.optString("releaseDate"),
				"updatePath", r.url(v.optString("apk"))));
	}

	/** The User reply of login.do. */
	static JSONObject userInfo(JSONObject u) {
		return json("loginInfoId", u.optInt("loginInfoId"), "userName", u.optString("userName"),
				"phoneNumber", u.optString("phoneNumber"), "memberFlag", u.optString("memberFlag"),
				"phyexamUserId", u.optString("phyexamUserId"));
	}

	/** Keeps the plaintext password carried by sign when its MD5 matches the stored one. */
	static void learnPassword(JSONObject u, Req r) {
		String secret = Crypto.secret(r.p("sign"));
		if (secret != null && Crypto.md5(secret).equals(u.optString("md5")))
			json(u, "password", secret);
	}

	static Object login(Req r) throws Exception {
		JSONObject u = r.store().userByPhone(r.p("phoneNumber"));
		if (u == null)
			return fail("用户不存在");
		if (!u.optString("md5").equalsIgnoreCase(r.p("password")))
			return fail("密码错误");
		r.store().signIn(u);
		learnPassword(u, r);
		return ok(userInfo(u));
	}

	static Object reg(Req r) throws Exception {
		String phone = r.p("phoneNumber"), pwd = r.p("password"), email = r.p("email");
		JSONObject codes = r.store().obj("codes");
		if (!phone.matches("\\d{11}"))
			return fail("手机号码格式错误");
		if (r.store().userByPhone(phone) != null)
			return fail("该号码已注册");
		if (!codes.has(phone))
			return fail("请先获取验证码");
		if (r.p("username").trim().isEmpty())
			return fail("用户名不能为空");
		if (!pwd.matches("[0-9a-fA-F]{32}"))
			return fail("密码格式错误");
		if (!email.isEmpty() && !email.contains("@"))
			return fail("邮箱格式错误");
		int id = (int) r.store().nextId("users", "loginInfoId");
		JSONObject u = json("loginInfoId", id, "phoneNumber", phone, "password", "", "md5", pwd.toLowerCase(),
				"userName", r.p("username").trim(), "memberFlag", "0", "phyexamUserId", String.valueOf(id),
				"cardBalance", 0, "authorize", 0, "identityCard", r.p("identityCard"), "email", email);
		r.store().add("users", u);
		codes.remove(phone);
		learnPassword(u, r);
		return okMsg("注册成功");
	}

	static Object randomCode(Req r) throws Exception {
		String phone = r.p("phoneNumber");
		if (!phone.matches("\\d{11}"))
			return fail("手机号码格式错误");
		if (r.store().userByPhone(phone) != null)
			return fail("该号码已注册");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		json(r.store().obj("codes"), phone, code);
		r.store().sms(phone, "您的注册验证码为" + code + "，请勿泄露给他人。");
		return ok(code).put("msg", "验证码已发送");
	}

	static Object password(Req r) throws Exception {
		JSONObject u = r.store().userByPhone(r.p("phoneNumber"));
		if (u == null)
			return fail("该号码未注册");
		String pwd = u.optString("password");
		r.store().sms(u.optString("phoneNumber"), pwd.isEmpty() ? "您的账号密码无法找回，请使用注册时设置的密码登录。"
				: "您的登录密码为" + pwd + "，请妥善保管。");
		return okMsg("密码已发送");
	}

	static Object password4Sign(Req r) throws Exception {
		JSONObject u = r.store().userByPhone(r.p("phoneNumber"));
		String secret = Crypto.secret(r.p("sign"));
		if (u == null || !u.optString("loginInfoId").equals(secret) || u.optString("password").isEmpty())
			return fail("签名无效");
		return ok(Crypto.des3(u.optString("password")));
	}

	static Object changePassword(Req r) throws Exception {
		JSONObject u = r.user();
		if (!u.optString("md5").equalsIgnoreCase(r.p("oldpassword")))
			return fail("旧密码错误");
		if (!r.p("newpassword").matches("[0-9a-fA-F]{32}"))
			return fail("新密码格式错误");
		json(u, "md5", r.p("newpassword").toLowerCase(), "password", "");
		learnPassword(u, r);
		return okMsg("密码修改成功");
	}
}
