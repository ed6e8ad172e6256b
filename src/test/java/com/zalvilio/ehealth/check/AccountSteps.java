/*
 * Shared base for the Robolectric account and home-screen tests. Before each test it builds an
 * AppDriver, which starts the stub server and points the app at it, and it keeps that server's
 * Store; after each test it stops the driver. The helpers type into, read and click views by id.
 * They wait for toasts and started intents by pumping the main looper through AppDriver.waitFor,
 * and they start the intents an activity asked for. toLogin, logIn and home chain these steps:
 * launch, open Login, sign in, then accept the first-use agreement and hand its result back to the
 * home activity.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;
import com.zalvilio.stub.Store;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 账号与首页测试的步骤: 桩服务器, 启动, 输入, 点击, 登录到首页 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountSteps {
	/**
	 * The number home() signs in with, paired with the password "123456"; subclasses also seed and
	 * look up server data under it.
	 */
	static final String N1 = "13800000001";
	/**
	 * Both fields are replaced in up() before every test; store is the live Store behind the stub
	 * server, so tests edit it to change what the server answers, as version() does.
	 */
	AppDriver app;
	Store store;

	@Before
	public void up() throws Exception {
		// Constructing the driver starts the server and sets the ehealth.server property, so it
		// must happen before any activity is launched.
		app = new AppDriver();
		store = app.server.store();
	}

	@After
	public void down() {
		// Runs after any @After of a subclass, so subclass cleanup still sees a running server.
		app.stop();
	}

	static SharedPreferencesUtil prefs() {
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns null if the package declares no launcher activity.
	 */
	static Intent launcher() {
		Application a = RuntimeEnvironment.getApplication();
		return a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 列表第 i 行 (由界面自己的适配器生成) */
	static View row(ListView lv, int i) {
		// With a null convertView the adapter builds a fresh row on each call, so the view
		// returned is not one of the ListView's children, and clicks on it run only that row's own
		// listeners.
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * These call onPause and onResume directly through the instrumentation; other lifecycle steps
	 * are not run.
	 */
	static void pause(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
	}

	static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	/** 本机下载服务器: 等 go 放行后分块传送 body (不给 Content-Length) */
	static HttpServer download(byte[] body, CountDownLatch go) throws Exception {
		// Port 0 lets the OS pick a free loopback port; callers read it back from
		// getAddress().getPort().
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			try {
				// The handler blocks until go reaches zero, so a test can hold the response back;
				// an interrupt ends the exchange without sending anything.
				go.await();
			} catch (InterruptedException e) {
				return;
			}
			// A length of 0 makes HttpServer use chunked encoding, so the client gets no
			// Content-Length and must read until end of stream.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(body);
			ex.close();
		});
		s.start();
		return s;
	}

	/** 最新通用对话框的文字, 并点它的右按钮 (确定) */
	static String confirm() {
		// getLatestDialog returns null when no dialog was shown, and the next line then throws;
		// the message is read from tv2 before btn2 is clicked.
		Dialog d = ShadowDialog.getLatestDialog();
		String s = ((TextView) d.findViewById(R.id.tv2)).getText().toString();
		d.findViewById(R.id.btn2).performClick();
		return s;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean toast(String text) {
		// Polls for up to 20 s and returns false on timeout instead of failing the test.
		return AppDriver.waitFor(() -> text.equals(toast()), 20000);
	}

	static Intent nextIntent(Activity from) {
		// A one-element array lets the lambda hand out the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] got = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null, 20000));
		return got[0];
	}

	Activity open(Activity from) throws Exception {
		return app.start(nextIntent(from));
	}

	/** 等 from 启动界面, 按启动顺序返回意图 */
	static List<Intent> started(Activity from) {
		// addAll is true only when at least one intent was drained, so waiting stops at the first
		// poll that finds any; on timeout the list is empty.
		List<Intent> got = new ArrayList<Intent>();
		AppDriver.waitFor(() -> got.addAll(AppDriver.startedIntents(from)), 20000);
		return got;
	}

	static String names(List<Intent> l) {
		StringBuilder sb = new StringBuilder();
		// The short class name of a class in the app package starts with a dot, so for example
		// ".Login" becomes "Login".
		for (Intent i : l)
			sb.append(sb.length() > 0 ? "," : "").append(i.getComponent().getShortClassName().substring(1));
		return sb.toString();
	}

	Activity open(List<Intent> l, Class<?> cls) throws Exception {
		for (Intent i : l)
			if (i.getComponent().getClassName().equals(cls.getName()))
				return app.start(i);
		// The message lists what was started, which makes a wrong screen easy to spot.
		throw new AssertionError(cls.getSimpleName() + " not in " + names(l));
	}

	Login toLogin() throws Exception {
		// The launcher screen may start several activities; all are collected and the Login one is
		// started.
		return (Login) open(started(app.launch()), Login.class);
	}

	/** 在登录界面输入号码和密码, 点登录 */
	static void signIn(Login login, String number, String pwd) {
		type(login, R.id.username_editText, number);
		type(login, R.id.password_editText, pwd);
		click(login, R.id.login_button2);
	}

	/** 登录, 返回启动的界面 */
	Activity logIn(Login login, String number, String pwd) throws Exception {
		signIn(login, number, pwd);
		// Waits up to 20 s and starts the last intent that login asked for, or returns null if
		// there was none.
		return app.next(login, 20000);
	}

	/** 把 to 的结果交回 from (Android 在 to 结束时做的事) */
	static void result(Activity from, Activity to) {
		// Activities here are built one by one, so no result is delivered by itself; this passes
		// to's result code and data to from's onActivityResult.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** 登录 N1 并同意首次使用协议, 返回带四个标签的首页 */
	HomeActivity home() throws Exception {
		return home(toLogin());
	}

	HomeActivity home(Login login) throws Exception {
		HomeActivity home = (HomeActivity) logIn(login, N1, "123456");
		// The agreement screen must be started by home within 5 s; clicking title_layout_select
		// sets its result, which is then handed back.
		Activity agree = app.next(home, 5000);
		click(agree, R.id.title_layout_select);
		result(home, agree);
		return home;
	}

	JSONObject user(String number) {
		// Every Store access in this class is made while holding the store's monitor.
		synchronized (store) {
			return store.userByPhone(number);
		}
	}

	boolean signedIn(String number) {
		synchronized (store) {
			return store.isSignedIn(store.userByPhone(number));
		}
	}

	/** 类型为 type 的统计报告 (behavior/install/flow) */
	List<JSONObject> reports(String type) {
		synchronized (store) {
			// optString gives "" for a missing type, so reports without one never match a
			// non-empty type.
			return store.filter("reports", r -> type.equals(r.optString("type")));
		}
	}

	void version(String key, int value) throws Exception {
		synchronized (store) {
			// HomeJobsTest raises "ver" to 2 so that the app's next update check finds a newer
			// version.
			store.obj("version").put(key, value);
		}
	}
}
