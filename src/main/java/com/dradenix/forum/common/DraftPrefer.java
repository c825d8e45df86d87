/*
 * Singleton wrapper around the private draft_perfer SharedPreferences file, with boolean and
 * string get and put; each put is applied asynchronously at once. ForumUtil.appContext must be set
 * before the first getInstance.
 */
package com.dradenix.forum.common;

import android.content.Context;
import android.content.SharedPreferences;

public class DraftPrefer {


	private SharedPreferences preferences;

	protected SharedPreferences.Editor editor;

	private static volatile DraftPrefer instance = null;




	private DraftPrefer(Context context) {
		preferences = context.getSharedPreferences("draft_perfer", Context.MODE_PRIVATE);
		// One editor is created here and reused for every write.
		editor = preferences.edit();
	}

	public static DraftPrefer getInstance() {
		if (instance == null) {
			synchronized (DraftPrefer.class) {
				if (instance == null) {
					instance = new DraftPrefer(ForumUtil.appContext);
				}
			}
		}
		return instance;
	}


	public boolean getBoolean(String name, boolean defaultValue) {
		return preferences.getBoolean(name, defaultValue);
	}


	/**
	 * A missing key reads as an empty string.
	 */
	public String getString(String name) {
		return preferences.getString(name, "");
	}

	public String getStringOrDefault(String name, String defaultValue) {
		return preferences.getString(name, defaultValue);
	}


	public void putBoolean(String name, boolean value) {
		editor.putBoolean(name, value);
		editor.apply();
	}

	public void putString(String name, String value) {
		editor.putString(name, value);
		editor.apply();
	}

}
