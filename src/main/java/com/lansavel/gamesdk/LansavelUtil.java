/*
 * Reads the ticket and account that Utils saves in shared preferences, and posts form requests to
 * the account server whose base URL is a string resource. Each post sends the saved ticket first,
 * then the given name/value pairs, all URL-encoded, and returns the first line of the reply, or
 * null on any I/O failure. The calls block on the network, so they must run off the main thread,
 * as TouristBindActivity does with an AsyncTask.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LansavelUtil {

	public static String getLocalTicket(Context context) {
		return getLocal(context, "ticket");
	}

	public static String getLocalAccount(Context context) {
		return getLocal(context, "account");
	}

	/**
	 * A key that was never saved gives "", so a missing ticket is sent as an empty value rather
	 * than failing.
	 */
	private static String getLocal(Context context, String key) {
		return context.getSharedPreferences(Utils.PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static boolean isTouristSignin(Context context) {
		// A tourist account is one whose name begins with the localized tourist prefix string
		// followed by '@'. Once a bind stores the chosen name, the account stops matching.
		return getLocalAccount(context).startsWith(GameResource.getStringResourceByName(context, "lansavel_viewstring_touristaccount") + "@");
	}

	public static void showBind(Activity activity) {
		// Request code 0; the result of the bind screen comes back to this activity's
		// onActivityResult.
		activity.startActivityForResult(new Intent(activity, TouristBindActivity.class), 0);
	}

	public static String backendModifyPassword(Context context, String originPassword, String newPassword) {
		return backendPost(context, "modifyPassword", "originPassword", originPassword, "newPassword", newPassword);
	}

	public static String backendTouristBind(Context context, String account, String password) {
		return backendPost(context, "bind", "account", account, "password", password);
	}

	/**
	 * params must alternate name and value, and names go out unencoded. For example,
	 * backendTouristBind(ctx, "player02", "secret02") posts
	 * ticket=<saved>&account=player02&password=secret02 to <server url>/bind.
	 */
	private static String backendPost(Context context, String path, String... params) {
		try {
			String body = "ticket=" + URLEncoder.encode(getLocalTicket(context), "UTF-8");
			for (int i = 0; i < params.length; i += 2) {
				body += "&" + params[i] + "=" + URLEncoder.encode(params[i + 1], "UTF-8");
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(GameResource.getStringResourceByName(context, "lansavel_server_url") + "/" + path).openConnection();
			// Writing to the output stream turns the request into a POST.
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
			// Only the first line of the reply is read. An error status makes getInputStream
			// throw, which the catch turns into null.
			return new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).readLine();
		} catch (IOException e) {
			return null;
		}
	}
}
