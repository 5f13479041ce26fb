/*
 * Holds shared helpers: writing values to the preferences file that LansavelUtil reads, and
 * showing a long toast whose text comes from a string resource name.
 */
package com.lansavel.gamesdk;

import android.content.Context;
import android.widget.Toast;

public class Utils {
	static final String PREFERENCES = "lansavel_gamesdk";

	public static void storageTicket(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void showToastWithoutHandler(Context context, String stringName) {
		Toast.makeText(context, GameResource.getStringResourceByName(context, stringName), Toast.LENGTH_LONG).show();
	}
}
