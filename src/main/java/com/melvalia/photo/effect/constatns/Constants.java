/*
 * Holds app-wide static values: a preference key, a shared bitmap slot and the store link that
 * ImageDetail shares.
 */
package com.melvalia.photo.effect.constatns;

import android.graphics.Bitmap;

public class Constants {

	public static final String PREF_STRING_circular = "circular image";
	public static Bitmap staticBmp;
	public static String AppUrl = "https://play.google.com/store/apps/details?id=com.melvalia.photo.effect";

}
