/*
 * Stand-in for the JPush API's JPushInterface, written for this project from its callers
 * (HomeActivity, IMGuideActivity, ExaminationAskDoctorActivity, QuestionListActivity); not the
 * library's code. No push service: getUdid is a stable id kept in private prefs, setAliasAndTags
 * answers success (code 0) at once, the rest do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static String getUdid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
		String udid = sp.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		callback.gotResult(0, alias, tags);
	}

	public static void clearAllNotifications(Context context) {
	}
}
