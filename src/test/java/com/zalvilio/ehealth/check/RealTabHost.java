/*
 * Replaces Robolectric's TabHost and LocalActivityManager shadows so that tab indicators are real
 * views and tab content activities are actually built. The Tabs shadow keeps one controller per
 * tab id, creating it on the first startActivity for that id and reusing it afterwards. A current
 * controller and a resumed flag make tab switches pause the outgoing tab and resume the incoming
 * one once each. Host pause and resume calls reach the current tab through dispatchPause and
 * dispatchResume.
 */
package com.zalvilio.ehealth.check;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * 标签页用真实的 TabHost: Robolectric 自带的影子既不把指示器放进 TabWidget, 也不启动标签页里的界面.
 * 在 robolectric.properties 的 shadows 里对所有测试生效
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** 标签页界面由 Robolectric 建立 (不另开窗口), 随宿主暂停/恢复 */
	@Implements(LocalActivityManager.class)
	public static class Tabs {
		/**
		 * Maps each tab id to its controller so that a tab's activity is created once and keeps
		 * its state across switches.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> current;
		private String currentId;
		/**
		 * True only while current has been resumed; it guards against double pause or resume.
		 */
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> c = started.get(id);
			// Pauses the outgoing tab before switching; on the first call current is null and
			// nothing is paused.
			if (c != current)
				dispatchPause(false);
			if (c == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// Builds through postCreate but does not resume, leaving the resume to
				// dispatchResume so the resumed flag stays accurate.
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
				started.put(id, c);
			}
			current = c;
			currentId = id;
			dispatchResume();
			// The host places the returned window's content inside its tab.
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			// Resumes only if not already resumed; with no current tab the flag stays false.
			if (current != null && !resumed)
				current.resume();
			resumed = current != null;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null && resumed)
				current.pause();
			resumed = false;
		}
	}
}
