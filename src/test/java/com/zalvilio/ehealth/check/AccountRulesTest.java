/*
 * Rule checks for the account flows: input checks on login and registration, server refusals, the
 * 3DES password hand-off and how version numbers choose the update prompt. Each test drives real
 * activities and reads toasts, started intents and preferences.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalvilio.domain.Version;
import com.zalvilio.stub.Crypto;
import com.zalvilio.utils.DES3UtilForPwd;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 账号的规则: 输入检查, 3DES 密码交接, 版本比较 */
public class AccountRulesTest extends AccountSteps {

	/** 登录的拒绝; 未注册号码取回密码: 只报服务器的拒绝, 不说已发送 */
	@Test
	public void loginAndPasswordRetrievalRefuseUnknownNumber() throws Exception {
		Login login = toLogin();
		// Each row holds a number, a password and the expected toast. The last row passes the
		// local checks and is refused by the server.
		String[][] cases = { { "", "123456", "电话号码不能为空。" }, { "1380000000", "123456", "电话号码输入长度需为11位数" },
				{ N1, "", "密码不能为空。" }, { "13800009999", "123456", "用户不存在" } };
		for (String[] c : cases) {
			type(login, R.id.username_editText, c[0]);
			type(login, R.id.password_editText, c[1]);
			click(login, R.id.login_button2);
			assertTrue(c[2], toast(c[2]));
		}
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(signedIn(N1));
		// Retrieval uses the number still in the field, which is the unregistered one from the
		// last row.
		click(login, R.id.findpassword);
		confirm();
		assertTrue(toast("该号码未注册"));
		assertFalse(ShadowToast.showedToast("取回密码成功,请留意短信!"));
	}

	@Test
	public void registerRefusesBadNumberWrongSmsCodeAndAnotherNumber() throws Exception {
		Login login = toLogin();
		click(login, R.id.registration_button1);
		Activity reg = app.next(login, 2000);
		type(reg, R.id.etnumber, "1391234567");
		click(reg, R.id.open_setmeal_tv_getcode);
		assertEquals("电话号码输入长度需为11位数", ShadowToast.getTextOfLatestToast());
		// Eleven digits pass the length check, but this prefix is still rejected as a bad number;
		// no SMS is recorded in either case.
		type(reg, R.id.etnumber, "12912345678");
		click(reg, R.id.open_setmeal_tv_getcode);
		assertEquals("手机号码有误!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, store.sms().length());

		type(reg, R.id.etnumber, "13912345678");
		click(reg, R.id.open_setmeal_tv_getcode);
		assertTrue(AppDriver.waitFor(() -> !reg.findViewById(R.id.open_setmeal_tv_getcode).isEnabled(), 10000));
		String code = store.sms().getJSONObject(0).getString("text").replaceAll("\\D", "");
		type(reg, R.id.etusername, "赵六");
		type(reg, R.id.etpwd, "pass88");
		// The wrong code keeps the first five digits and raises the sixth by one modulo 10, so a
		// final 9 becomes 0.
		type(reg, R.id.etcode, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
		click(reg, R.id.confirm);
		assertEquals("您输入的验证码错误!", ShadowToast.getTextOfLatestToast());
		// The correct code under a different number is refused too. No user is created and the
		// page stays open.
		type(reg, R.id.etnumber, "13912345679");
		type(reg, R.id.etcode, code);
		click(reg, R.id.confirm);
		assertEquals("该号码未获取验证码！", ShadowToast.getTextOfLatestToast());
		assertNull(user("13912345678"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void passwordHandOffIs3desOfThePasswordAndNeedsTheRightLoginInfoId() throws Exception {
		// Encrypting with Crypto.des3 and then decrypting with DES3UtilForPwd.decrypt must return
		// each password unchanged, including non-ASCII text with spaces.
		for (String pwd : new String[] { "123456", "长密码 with spaces & ünïcode" })
			assertEquals(pwd, DES3UtilForPwd.decrypt(Crypto.des3(pwd)));
		// A loginInfoId of "2", or a wrong password, opens only login.
		Activity w = app.start(launcher().putExtra("number", N1).putExtra("loginInfoId", "2"));
		assertEquals("Login", names(started(w)));
		w = app.start(launcher().putExtra("number", N1).putExtra("pwd", "wrong1"));
		assertEquals("Login", names(started(w)));
		assertFalse(signedIn(N1));
	}

	/**
	 * The same version leads to login and the intro. A ver of 2 is optional: the update page gets
	 * version 2 and the start page stays open. A minVer of 2 forces the update and ends the start
	 * page. After an earlier decline, an optional update leads to login only.
	 */
	@Test
	public void versionComparisonDecidesTheUpdatePrompt() throws Exception {
		assertEquals("same version", "Login,NavigationPage", names(started(app.launch())));
		version("ver", 2);
		Activity w = app.launch();
		List<Intent> next = started(w);
		assertEquals("UpdateApkActivity", names(next));
		assertEquals(2, ((Version) next.get(0).getSerializableExtra("data")).getVer());
		assertFalse("optional: the start waits", w.isFinishing());
		version("minVer", 2);
		w = app.launch();
		assertEquals("UpdateApkActivity", names(started(w)));
		assertTrue("forced: the start ends", w.isFinishing());
		version("minVer", 1);
		prefs().saveBoolean("is_noupdate_tips", true);
		assertEquals("optional update declined before", "Login", names(started(app.launch())));
	}
}
