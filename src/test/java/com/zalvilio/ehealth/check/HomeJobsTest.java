/*
 * Exercises the home-screen shell reached through home() against the stub server: tabs and side
 * menu, unread badges, the push tag preference, settings, the about screen's update check and
 * logout, starting or downloading another app, the exit flow report, FlowService's traffic
 * counting, the city and gender pickers, and web pages. The Traffic shadow replaces the per-uid
 * TrafficStats counters so a test can set the byte count itself. badges gathers the visible
 * BadgeView texts. Some tests edit the store, holding its monitor, to change what the server
 * answers.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.sun.net.httpserver.HttpServer;
import com.zalvilio.domain.SetMeal;
import com.zalvilio.ehealth.service.FlowService;
import com.zalvilio.stub.Store;
import com.zalvilio.ui.WheelDialog;
import com.zalvilio.utils.Constant;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

/** 首页外壳 (JOBS 12-22): 登录并同意协议后的首页, 对桩服务器 */
public class HomeJobsTest extends AccountSteps {

	/** 本应用的流量计数 (Robolectric 不统计按 uid 的流量) */
	@Implements(TrafficStats.class)
	public static class Traffic {
		/**
		 * Static and shared across tests; a test that uses this shadow sets it before the app
		 * reads it.
		 */
		static long bytes;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return bytes;
		}

		/**
		 * Sent bytes are always 0, so the counted flow equals bytes received.
		 */
		@Implementation
		protected static long getUidTxBytes(int uid) {
			return 0;
		}
	}

	/**
	 * Depth-first, appending to out; an invisible BadgeView is skipped, but the children of an
	 * invisible group are still visited.
	 */
	static List<String> badges(View v, List<String> out) {
		if (v instanceof BadgeView && v.getVisibility() == View.VISIBLE)
			out.add(((BadgeView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			badges(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void job12HomeHasFourTabsTitleBarAndSideMenu() throws Exception {
		HomeActivity home = home();
		TabWidget tabs = (TabWidget) home.findViewById(android.R.id.tabs);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv)).getText().toString());
		assertEquals(Arrays.asList("体检报告", "健康咨询", "体检套餐", "体检常识"), labels);
		assertEquals("体检报告", text(home, R.id.tvtitle));
		assertEquals("张三", text(home, R.id.tv_username));
		// Tab contents are hosted by the home's LocalActivityManager, so the current tab's
		// activity class is read from it.
		assertEquals(ExaminationReportActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());

		tabs.getChildTabViewAt(1).performClick();
		assertEquals("健康咨询", text(home, R.id.tvtitle));
		assertEquals("我的问题", text(home, R.id.tv_city));
		assertEquals(ExaminationAskDoctorActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());
		click(home, R.id.layout_city);
		// On the consultation tab, the title-bar button opens the question list.
		assertEquals("QuestionListActivity", names(started(home)));

		View menu = home.findViewById(R.id.menu);
		// The side menu is hidden by a negative left margin; opening it moves the margin to 0 over
		// time, hence the wait.
		assertTrue(((LinearLayout.LayoutParams) menu.getLayoutParams()).leftMargin < 0);
		click(home, R.id.menulayout);
		assertTrue(AppDriver.waitFor(() -> ((LinearLayout.LayoutParams) menu.getLayoutParams()).leftMargin == 0, 5000));
		assertTrue(AppDriver.texts(menu).toString(), AppDriver.texts(menu).size() >= 4);
	}

	@Test
	public void job13UnreadRepliesShowBadges() throws Exception {
		// Two messages with source "self" in an open question for N1 give the unread count the
		// badge shows.
		JSONArray unread = new JSONArray().put(Store.json("source", "self")).put(Store.json("source", "self"));
		synchronized (store) {
			store.add("questions", Store.json("id", "1", "clientId", N1, "endTime", "", "messages", unread));
		}
		HomeActivity home = home();
		((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		List<String> shown = new ArrayList<String>();
		assertTrue(AppDriver.waitFor(() -> badges(home.getWindow().getDecorView(), shown).size() == 2, 10000));
		// Badge texts appear in tree order.
		assertEquals(Arrays.asList("2", ""), shown);
	}

	@Test
	public void job14PushRegistrationStandInSetsTag() throws Exception {
		// The tag flag is absent before login and set once home() has finished.
		assertFalse(prefs().getBoolean("isSetTag", false));
		home();
		assertTrue(prefs().getBoolean("isSetTag", false));
	}

	@Test
	public void job15SettingsSharingSwitchAndVersionLine() throws Exception {
		HomeActivity home = home();
		click(home, R.id.layout_setting);
		Activity setting = app.next(home, 2000);
		CheckBox share = (CheckBox) setting.findViewById(R.id.cb_look);
		// The seeded user has authorize 1, so the sharing box ends up checked.
		assertTrue("seed authorize 1", AppDriver.waitFor(share::isChecked, 10000));
		assertTrue(AppDriver.waitFor(() -> "当前已是最新版本".equals(text(setting, R.id.tv_newversion)), 10000));
		share.performClick();
		// Unchecking the box sends authorize 0 to the server.
		assertTrue(AppDriver.waitFor(() -> user(N1).optInt("authorize") == 0, 10000));
		click(setting, R.id.layout_myorder);
		assertEquals("MyOrderActivity", names(started(setting)));
	}

	@Test
	public void job16AboutChecksForUpdateAndLogsOut() throws Exception {
		HomeActivity home = home();
		click(home, R.id.layout_exit);
		Activity about = app.next(home, 2000);
		click(about, R.id.btn_exit);
		// The seed version matches the app, so the check reports no update; after "ver" becomes 2,
		// the same button starts the update screen.
		assertTrue(toast("当前已是最新版本!"));
		version("ver", 2);
		click(about, R.id.btn_exit);
		assertEquals("UpdateApkActivity", names(started(about)));
		click(about, R.id.layout_exit);
		// Logging out starts Login, finishes the home screen and signs the user out on the server.
		assertEquals("Login", names(started(about)));
		assertTrue(home.isFinishing());
		assertFalse(signedIn(N1));
	}

	@Test
	public void job17SiblingAppLaunchesOrDownloadsWithInstallPrompt() throws Exception {
		HomeActivity home = home();
		ComponentName sport = new ComponentName("com.yjk.gps", "com.yjk.gps.Main");
		ShadowPackageManager pm = shadowOf(home.getPackageManager());
		// Registering a launchable activity makes the app treat the other package as installed;
		// the launch intent carries the user's number.
		pm.addActivityIfNotPresent(sport);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(sport, launcher);
		click(home, R.id.layout_sport);
		Intent launched = shadowOf(home).getNextStartedActivity();
		assertEquals(sport, launched.getComponent());
		assertEquals(N1, launched.getStringExtra("number"));

		// Mounted external storage lets the download proceed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(home, R.id.layout_gh);
		// The first confirm accepts the download. Once the install prompt appears, the saved file
		// must equal the stub file, and the second confirm starts an ACTION_VIEW intent for it.
		confirm();
		assertTrue(AppDriver.waitFor(() -> "是否安装翼健康?".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv2)).getText().toString()), 10000));
		File apk = new File(Constant.PATH_PAK, "yjk.apk");
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/files/yjk_soft/threelink/yjklink.apk").toPath()), Files.readAllBytes(apk.toPath())));
		confirm();
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void job18ExitFromHomeReportsFlowAndFinishes() throws Exception {
		HomeActivity home = home();
		// Preset counters: the flow report must carry 2048 for wifi and 1024 for mobile, and the
		// wifi counter is reset to 0 afterwards.
		prefs().saveLong(Constant.TV_CUR_WIFI, 2048);
		prefs().saveLong(Constant.TV_CUR_2G3G, 1024);
		// Back on the home screen opens the exit dialog, which confirm() accepts.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		assertTrue(home.isFinishing());
		assertTrue(AppDriver.waitFor(() -> reports("flow").size() == 1, 10000));
		assertEquals("2048", reports("flow").get(0).optString("wifiFlow"));
		assertEquals("1024", reports("flow").get(0).optString("gprsFlow"));
		assertTrue(AppDriver.waitFor(() -> prefs().getLong(Constant.TV_CUR_WIFI, -1) == 0, 5000));
	}

	@Test
	@Config(shadows = Traffic.class)
	public void job19FlowServiceCountsMobileAndWifiBytes() throws Exception {
		Traffic.bytes = 1500;
		app.launch();
		// Launching the app starts FlowService; the test captures that intent and drives the
		// service itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FlowService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(FlowService.class, service).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		// With Robolectric's default active network, the first 1500 bytes go to the mobile
		// counter.
		assertEquals(1500, prefs().getLong(Constant.TV_CUR_2G3G, 0));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Traffic.bytes = 2500;
		// After switching to wifi and raising the count to 2500, the next run 60 s later adds the
		// difference, 2500 - 1500 = 1000, to wifi and leaves mobile at 1500.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(1000, prefs().getLong(Constant.TV_CUR_WIFI, 0));
		assertEquals(1500, prefs().getLong(Constant.TV_CUR_2G3G, 0));
	}

	@Test
	public void job20And21CityAndGenderPickersFillTheBuyForm() throws Exception {
		SetMeal meal = new SetMeal();
		meal.setProductName("基础体检套餐");
		meal.setNewPrice("100");
		meal.setLeft(5);
		// The buy form gets a hand-built meal with 5 left.
		Activity buy = app.start(new Intent(RuntimeEnvironment.getApplication(), ExaminationComboBuy.class).putExtra("data", meal));
		click(buy, R.id.et_city);
		Activity city = app.next(buy, 2000);
		View row = city.findViewById(R.id.listview);
		// The city list must show three cities; row 1 is picked and the result handed back, which
		// also stores it under city_info.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(row).equals(Arrays.asList("广州", "深圳", "珠海")), 10000));
		((ViewGroup) row).getChildAt(1).performClick();
		result(buy, city);
		assertEquals("深圳", text(buy, R.id.et_city));
		assertTrue(prefs().getString("city_info", "").contains("深圳"));

		click(buy, R.id.et_sex);
		Activity gender = app.next(buy, 2000);
		click(gender, R.id.layout_female);
		result(buy, gender);
		assertEquals("女", text(buy, R.id.et_sex));
	}

	@Test
	public void job22WebPageShowsTheHospitalGuide() throws Exception {
		HomeActivity home = home();
		click(home, R.id.layout_managereport);
		Activity manage = app.next(home, 2000);
		click(manage, R.id.layoutauto);
		Activity auto = app.next(manage, 2000);
		assertTrue(AppDriver.waitFor(() -> {
			// A click made before the hospital list has arrived opens nothing, so the click is
			// repeated on each poll.
			click(auto, R.id.hospital); // 医院列表到之前点了不弹出
			return ShadowDialog.getLatestDialog() instanceof WheelDialog && ShadowDialog.getLatestDialog().isShowing();
		}, 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.pwd_status).performClick();
		click(auto, R.id.layouthelp);
		Activity web = app.next(auto, 2000);
		assertEquals("体检编码指引", text(web, R.id.tvtitle));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The guide page must come from the stub server's /dl/guide/ path and mention the chosen
		// hospital.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + app.server.port() + "/dl/guide/"));
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains(text(auto, R.id.hospital) + "体检须知"));

		// 标明用系统浏览器打开的链接: 没有自带浏览器时交给装着的浏览器
		String link = url + "?open_with_sys";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		browser.isDefault = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
		// With checkActivities on, startActivity throws when no activity resolves the intent, so
		// the link must go to the browser registered above.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView wv = (WebView) web.findViewById(R.id.webview);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
		assertEquals(link, nextIntent(web).getDataString());

		// 支付页: 只有返回键关页
		Activity pay = app.start(new Intent(web, WebViewActivity.class).putExtra("cmd", "在线支付").putExtra("url", url));
		// On the payment page a volume key leaves the page open and only back finishes it.
		pay.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(pay.isFinishing());
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pay.isFinishing());
	}

	/** 17: 下载服务器不给长度 (分块传送) 时, 读到末尾即下完, 留下文件并提示安装 */
	@Test
	public void job17DownloadWithoutLengthPromptsInstall() throws Exception {
		HomeActivity home = home();
		byte[] apk = Files.readAllBytes(new File("stubs/files/yjk_soft/threelink/yjklink.apk").toPath());
		// A latch of 0 lets the response go out at once, in chunked form with no length.
		HttpServer dl = download(apk, new CountDownLatch(0));
		// Points the app at the download server; the base class clears the property after the
		// test, and the server is stopped in finally.
		System.setProperty("ehealth.server", "127.0.0.1:" + dl.getAddress().getPort());
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			click(home, R.id.layout_gh);
			confirm();
			assertTrue(AppDriver.waitFor(() -> "是否安装翼健康?".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv2)).getText().toString()), 10000));
			assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(Constant.PATH_PAK, "yjk.apk").toPath())));
		} finally {
			dl.stop(0);
		}
	}
}
