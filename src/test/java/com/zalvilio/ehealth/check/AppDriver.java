/*
 * Starts a StubServer seeded from stubs/seed.json and the files under stubs/files on a free port,
 * and publishes its address in the ehealth.server system property until stop() clears it.
 * Activities are built from intents with Robolectric's controller setup(), and each one built is
 * recorded in started. waitFor is the polling loop the tests rely on: it runs due main-looper
 * tasks, checks a condition, sleeps briefly and repeats until a wall-clock deadline.
 * startedIntents and next drain the intents an activity asked to start, and texts walks a view
 * tree for visible text.
 */
package com.zalvilio.ehealth.check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilio.stub.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 测试辅助: 起桩服务器, 按 Android 的方式启动界面, 跑 looper 直到条件成立 */
public class AppDriver {

	public final StubServer server;
	/**
	 * Every activity created by start, in creation order.
	 */
	public final List<Activity> started = new ArrayList<Activity>();

	public AppDriver() throws Exception {
		server = new StubServer(new File("stubs/seed.json"), new File("stubs/files"));
		// Port 0 lets the server take any free port; port() reports the one chosen.
		server.start(0);
		System.setProperty("ehealth.server", "127.0.0.1:" + server.port());
	}

	public void stop() {
		server.stop();
		System.clearProperty("ehealth.server");
	}

	/** 从启动器意图启动 (与 Android 相同) */
	public Activity launch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		return start(intent);
	}

	public Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible, as a
		// normal launch would.
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		started.add(a);
		return a;
	}

	/** 跑主线程 looper, 直到 cond 成立 */
	public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		// The deadline is wall-clock time. idle() runs only the tasks already due and does not
		// advance Robolectric's clock, so postDelayed work is not reached here; AskJobsTest.until
		// covers that case.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				// The short sleep gives server and network threads time to post their results.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// One last check after the deadline, so a condition that came true at the end still
		// counts, and a timeout of 0 still checks once.
		return cond.getAsBoolean();
	}

	/** from 已启动的界面意图, 按启动顺序 (Robolectric 后进先出地交出) */
	public static List<Intent> startedIntents(Activity from) {
		List<Intent> out = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			// Inserting at index 0 reverses the last-in-first-out order of the shadow into the
			// order the screens were started.
			out.add(0, i);
		}
		return out;
	}

	/** 等 from 启动下一个界面并启动它 (同时启动了几个时取最后一个) */
	public Activity next(Activity from, long timeoutMs) throws Exception {
		final List<Intent> got = new ArrayList<Intent>();
		waitFor(() -> got.addAll(startedIntents(from)), timeoutMs);
		// When several intents were started together, the last one started is used; if none came
		// within the timeout, the result is null.
		return got.isEmpty() ? null : start(got.get(got.size() - 1));
	}

	/** 界面上可见的文字 */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible or gone view hides its whole subtree, so none of its children are visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Empty texts are skipped; buttons and edit fields count too, because they are
			// TextView subclasses.
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
