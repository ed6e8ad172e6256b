/*
 * Robolectric end-to-end tests of the start-up and account flows. Each test starts real activities
 * from launcher intents, types into and clicks their views, then checks the activities started
 * next, the saved preferences, the toasts and the records kept by the stub server's store. Waits
 * for network work use AppDriver.waitFor with a timeout; a fixed pause is written as waitFor on a
 * condition that is never true.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TabWidget;

import com.sun.net.httpserver.HttpServer;
import com.zalvilio.domain.Version;
import com.zalvilio.ehealth.service.FlowService;
import com.zalvilio.utils.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 启动与账号 (JOBS 1-11, 23): 从启动器启动, 在界面上输入, 对桩服务器 */
public class AccountJobsTest extends AccountSteps {

	/**
	 * A first launch opens login and the intro pages, starts FlowService and stores the flags and
	 * the version code. It sends exactly one install report and one behaviour report, each
	 * carrying "1".
	 */
	@Test
	public void job01StartChecksVersionReportsAndOpensLoginWithIntro() throws Exception {
		assertEquals("Login,NavigationPage", names(started(app.launch())));
		assertEquals(FlowService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertFalse(prefs().getBoolean("ran", true));
		assertFalse(prefs().getBoolean("is_need_nav", true));
		assertEquals("1", prefs().getString("versionCode", ""));
		assertTrue(AppDriver.waitFor(() -> reports("install").size() == 1 && reports("behavior").size() == 1, 10000));
		assertEquals("1", reports("behavior").get(0).optString("behaviorType"));
		assertEquals("1", reports("install").get(0).optString("newVersion"));
	}

	@Test
	public void job02NewerVersionPromptsDownloadsChecksSignatureAndCanBeDeclined() throws Exception {
		// Raising the stubbed version to 2 makes the start page open the update page instead of
		// login.
		synchronized (store) {
			store.obj("version").put("ver", 2).put("verName", "1.1").put("desc", "修复问题");
		}
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup();
		Activity update = open(started(welcome.get()), UpdateApkActivity.class);
		List<String> shown = AppDriver.texts(update.getWindow().getDecorView());
		// The expected texts include both version names and the description.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("1.0", "1.1", "0.1K", "修复问题")));

		// Downloading needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(update, R.id.download_latestversion_btn);
		assertTrue(AppDriver.waitFor(() -> "请安装".equals(text(update, R.id.download_latestversion_btn)), 10000));
		File apk = new File(Constant.PATH_PAK, "check.apk");
		// The saved package must match the stub file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/files/version.apk").toPath()), Files.readAllBytes(apk.toPath())));
		// Confirming the install must delete the package, whose signature differs, and must start
		// no activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue("签名不同的安装包被删除", AppDriver.waitFor(() -> !apk.exists(), 2000));
		assertNull(shadowOf(update).getNextStartedActivity());

		// Back on the update page asks about declining. Ticking the dialog's checkbox and
		// confirming closes the page and stores is_noupdate_tips; resuming the start page then
		// goes on to login and the intro.
		update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog decline = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) decline.findViewById(R.id.licence_cb)).setChecked(true);
		decline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(update::isFinishing, 2000));
		assertTrue(prefs().getBoolean("is_noupdate_tips", false));
		welcome.pause().resume();
		assertEquals("Login,NavigationPage", names(started(welcome.get())));
	}

	/** 2: 强制更新页退出后, 再开更新页照样下载并提示安装; 下载中返回并退出, 下载停下不再提示安装 */
	@Test
	public void updateAfterAnExitStillInstallsAndExitDuringDownloadStopsIt() throws Exception {
		synchronized (store) {
			store.obj("version").put("ver", 2).put("verName", "1.1");
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity first = open(started(Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get()), UpdateApkActivity.class);
		// The version from the page's intent is reused and marked forced (isoptional 1) to open a
		// second update page.
		Version v = (Version) first.getIntent().getSerializableExtra("data");
		v.setIsoptional(1);
		Activity forced = app.start(new Intent(first, UpdateApkActivity.class).putExtra("data", v));
		// Back followed by confirm on the forced page finishes it.
		forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		assertTrue(forced.isFinishing());

		// 再开更新页照样提示安装; 安装包服务器不给长度 (分块传送) 时读到末尾即下完
		HttpServer dl = download("apk".getBytes(), new CountDownLatch(0));
		try {
			v.setIsoptional(0);
			// Each later page points the version at a local server, so the package comes from the
			// test.
			v.setUpdatePath("http://127.0.0.1:" + dl.getAddress().getPort() + "/check.apk");
			Activity next = app.start(new Intent(first, UpdateApkActivity.class).putExtra("data", v));
			click(next, R.id.download_latestversion_btn);
			assertTrue(AppDriver.waitFor(() -> "请安装".equals(text(next, R.id.download_latestversion_btn)), 10000));
		} finally {
			dl.stop(0);
		}

		// 安装包服务器等测试放行才答
		CountDownLatch go = new CountDownLatch(1);
		// The latch holds back the reply until the page has been closed, so the download is still
		// under way when it exits.
		HttpServer slow = download("apk".getBytes(), go);
		try {
			v.setUpdatePath("http://127.0.0.1:" + slow.getAddress().getPort() + "/check.apk");
			Activity again = app.start(new Intent(first, UpdateApkActivity.class).putExtra("data", v));
			click(again, R.id.download_latestversion_btn);
			again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(AppDriver.waitFor(again::isFinishing, 2000));
			go.countDown();
			// A one-second pause gives a late completion time to show, before checking that the
			// label never turned into the install label.
			AppDriver.waitFor(() -> false, 1000);
			assertFalse(text(again, R.id.download_latestversion_btn).equals("请安装"));
		} finally {
			// The latch is released again in finally so the server's handler is not left blocked
			// if an assertion failed; counting down a latch already at zero does nothing.
			go.countDown();
			slow.stop(0);
		}
	}

	/**
	 * With the number, the password and auto-login saved, a launch goes straight to home, signs in
	 * and stores the user info.
	 */
	@Test
	public void job03AutoLoginAtStartOpensHome() throws Exception {
		prefs().saveString("number", N1);
		prefs().saveString("pwd", "123456");
		prefs().saveBoolean("isAutoLogin", true);
		assertEquals("HomeActivity", names(started(app.launch())));
		assertTrue(signedIn(N1));
		assertTrue(prefs().getString("userInfo", "").contains("张三"));
	}

	/**
	 * A number and password passed in the launch intent sign in directly, and the number is saved.
	 */
	@Test
	public void job04HandOffWithNumberAndPasswordLogsIn() throws Exception {
		assertEquals("HomeActivity", names(started(app.start(launcher().putExtra("number", N1).putExtra("pwd", "123456")))));
		assertTrue(signedIn(N1));
		assertEquals(N1, prefs().getString("number", ""));
	}

	/**
	 * With loginInfoId in place of a password, the app gets the encrypted password, signs in and
	 * saves the plain text.
	 */
	@Test
	public void job05HandOffWithLoginInfoIdGetsThe3desPasswordAndLogsIn() throws Exception {
		assertEquals("HomeActivity", names(started(app.start(launcher().putExtra("number", N1).putExtra("loginInfoId", "1")))));
		assertTrue(signedIn(N1));
		assertEquals("123456", prefs().getString("pwd", ""));
	}

	/**
	 * The auto-login box starts ticked. Logging in saves the user info JSON and the password.
	 */
	@Test
	public void job06LogInSavesUserAndOpensHome() throws Exception {
		Login login = toLogin();
		assertTrue(((CheckBox) login.findViewById(R.id.autoaccess_checkBox2)).isChecked());
		assertEquals(HomeActivity.class, logIn(login, N1, "123456").getClass());
		assertTrue(signedIn(N1));
		assertTrue(prefs().getString("userInfo", "").contains("\"userName\":\"张三\""));
		assertEquals("123456", prefs().getString("pwd", ""));
	}

	/**
	 * Forgot-password takes the typed number and asks for confirmation. The stub store then holds
	 * one SMS to that number that contains the password.
	 */
	@Test
	public void job07ForgotPasswordSendsItBySms() throws Exception {
		Login login = toLogin();
		type(login, R.id.username_editText, "13800000002");
		click(login, R.id.findpassword);
		confirm();
		assertTrue(toast("取回密码成功,请留意短信!"));
		JSONObject sms = store.sms().getJSONObject(0);
		assertEquals("13800000002", sms.getString("number"));
		assertTrue(sms.getString("text").contains("654321"));
	}

	/**
	 * Registration first opens the disclaimer page, which closes from its title bar.
	 */
	@Test
	public void job08RegisterWithSmsCodeThenLoginLandsOnHome() throws Exception {
		Login login = toLogin();
		click(login, R.id.registration_button1);
		Activity reg = app.next(login, 2000);
		click(reg, R.id.disclaimer);
		Activity disclaimer = app.next(reg, 2000);
		assertEquals(RegDisclaimerActivity.class, disclaimer.getClass());
		click(disclaimer, R.id.title_layout_select);
		assertTrue(disclaimer.isFinishing());

		type(reg, R.id.etusername, "赵六");
		type(reg, R.id.etnumber, "13912345678");
		type(reg, R.id.etpwd, "pass88");
		click(reg, R.id.open_setmeal_tv_getcode);
		// The code button turning disabled marks the request as done before the SMS is read.
		assertTrue(AppDriver.waitFor(() -> !reg.findViewById(R.id.open_setmeal_tv_getcode).isEnabled(), 10000));
		// The code is the SMS text with every non-digit removed.
		type(reg, R.id.etcode, store.sms().getJSONObject(0).getString("text").replaceAll("\\D", ""));
		((CheckBox) reg.findViewById(R.id.cb)).setChecked(true);
		click(reg, R.id.confirm);
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.waitFor(reg::isFinishing, 10000));
		assertEquals("赵六", user("13912345678").getString("userName"));
		// Handing the finished registration's result back to login makes login sign the new number
		// in and open home.
		result(login, reg);
		assertEquals("HomeActivity", names(started(login)));
		assertTrue(signedIn("13912345678"));
	}

	@Test
	public void job09ChangePasswordThenOldFailsAndNewWorks() throws Exception {
		HomeActivity home = home();
		click(home, R.id.layout_setting);
		Activity setting = app.next(home, 2000);
		click(setting, R.id.layout_change_pwd);
		Activity change = app.next(setting, 2000);
		type(change, R.id.et_oldpwd, "123456");
		type(change, R.id.et_newpwd, "newpw1");
		type(change, R.id.et_comfirm_newpwd, "newpw1");
		click(change, R.id.confirm);
		assertTrue(toast("密码修改成功!"));

		Login login = toLogin(); // 保存的旧密码自动登录被拒, 转到登录界面
		// logIn gives null when no home page follows.
		assertNull(logIn(login, N1, "123456"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class, logIn(login, N1, "newpw1").getClass());
	}

	/**
	 * With auto-login unticked, logging out from settings finishes home and settings, opens login
	 * and ends the session.
	 */
	@Test
	public void job10LogOutFromSettingsFinishesAllAndSignsOut() throws Exception {
		Login login = toLogin();
		((CheckBox) login.findViewById(R.id.autoaccess_checkBox2)).setChecked(false);
		HomeActivity home = home(login);
		click(home, R.id.layout_setting);
		Activity setting = app.next(home, 2000);
		click(setting, R.id.layout_logout);
		assertEquals("Login", names(started(setting)));
		assertTrue(home.isFinishing());
		assertTrue(setting.isFinishing());
		assertFalse(signedIn(N1));
	}

	/**
	 * After the first login, the agreement page follows home. Declining with back and confirm
	 * finishes both pages. Agreeing from the title bar stores the per-number firstload flag, and
	 * home then shows four tabs. A later home opens no agreement.
	 */
	@Test
	public void job11FirstUseAgreementExitOrAgree() throws Exception {
		HomeActivity home = (HomeActivity) logIn(toLogin(), N1, "123456");
		Activity agree = app.next(home, 5000);
		assertEquals(FRegDisclaimerActivity.class, agree.getClass());
		agree.onBackPressed();
		confirm();
		assertTrue(home.isFinishing());
		assertTrue(agree.isFinishing());

		home = (HomeActivity) app.start(new Intent(agree, HomeActivity.class));
		agree = app.next(home, 5000);
		click(agree, R.id.title_layout_select);
		assertTrue(prefs().getBoolean(N1 + "firstload", false));
		result(home, agree);
		assertEquals(4, ((TabWidget) home.findViewById(android.R.id.tabs)).getTabCount());
		home = (HomeActivity) app.start(new Intent(agree, HomeActivity.class));
		assertNull("同意过不再显示", shadowOf(home).getNextStartedActivity());
	}

	/**
	 * The intro pager has five pages, and tapping the first one does not close it.
	 */
	@Test
	public void job23IntroPagesEndOnTheLastPage() throws Exception {
		Activity nav = open(started(app.launch()), NavigationPage.class);
		ViewPager pager = (ViewPager) nav.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertFalse(nav.isFinishing());
		pager.setCurrentItem(4);
		// A 100 ms pause lets the pager settle on the last page; clicking every child then reaches
		// that page's view without knowing its index.
		AppDriver.waitFor(() -> false, 100);
		for (int i = 0; i < pager.getChildCount(); i++)
			pager.getChildAt(i).performClick();
		assertTrue(nav.isFinishing());
	}
}
