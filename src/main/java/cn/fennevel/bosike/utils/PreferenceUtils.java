/*
 * Thin static wrappers over one private SharedPreferences file named config; every read and write
 * opens it by name.
 */
package cn.fennevel.bosike.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的读写，全部保存在同一个 SharedPreferences 文件中
 */
public class PreferenceUtils {
	private static final String NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// A missing key returns null.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes them to disk in the background.
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static Boolean getBoolean(Context context, String key) {
		// A missing key reads as false, and the result is boxed as a Boolean.
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}
}
