/*
 * Typed getters and setters over one private preferences file. Each save commits synchronously,
 * writing the value out before it returns.
 */
package com.zalvilio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 应用的私有配置（一个文件） */
public class SharedPreferencesUtil {

	private static final String NAME = "ehealth_check";
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		// Reading a key that was stored under another type throws ClassCastException instead of
		// returning the default.
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
