/*
 * Static connectivity checks built on ConnectivityManager. setNetworkStatus discards its argument,
 * and isOnline always returns true.
 */
package com.ixladex.hellomobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	/**
	 * Set once by init; later init calls keep the first context.
	 */
	protected static Context appContext;

	public static void setNetworkStatus(int status) {
	}

	public static boolean isOnline() {
		return true;
	}

	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// Any active network counts, without checking whether it is actually connected.
			return (activeNetwork != null);
		} else {
			return false;
		}
	}

	public static boolean isNetworkConnected() {
		// Returns false until init has stored a context.
		return isNetworkConnected(appContext);
	}

	public static boolean isConnected(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	public static void init(Context context) {
		if (appContext == null) {
			appContext = context;
		}
	}
}
