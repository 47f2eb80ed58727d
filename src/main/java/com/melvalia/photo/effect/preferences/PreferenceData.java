/*
 * Stores and reads one boolean flag in the app's default shared preferences, so it persists across
 * restarts.
 */
package com.melvalia.photo.effect.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvalia.photo.effect.constatns.Constants;

public class PreferenceData {

	public static SharedPreferences getSharedPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static void setCircularImageFlag(Context ctx, Boolean flag) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		// Unboxing the Boolean means a null flag throws NullPointerException here.
		editor.putBoolean(Constants.PREF_STRING_circular, flag);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static Boolean getCircularImageFlag(Context ctx) {
		// Returns false until the flag is first set.
		return getSharedPreferences(ctx).getBoolean(Constants.PREF_STRING_circular, false);
	}
}
