/*
 * Thin wrapper over a private SharedPreferences file named by the constructor argument and
 * obtained through BaseApplaction's static instance. Each put or remove opens its own editor and
 * commits synchronously, so several writes in a row each reach storage separately.
 */
package com.lanravio.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的简单封装, 每次写入立即提交
 */
public class SP {
	private final SharedPreferences preferences;

	public SP(String name) {
		preferences = BaseApplaction.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}

	public void putString(String key, String value) {
		// commit blocks until the value is written; its boolean result is dropped.
		preferences.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void putFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}
