/*
 * A process-wide singleton that records activities as they are added, then finishes every recorded
 * one that is still running and forgets them all.
 */
package com.zalvilio.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/** 记录打开的Activity，退出时全部关闭 */
public class AppManager {

	private static AppManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activities) {
			// Null entries and activities that are already finishing are skipped.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
