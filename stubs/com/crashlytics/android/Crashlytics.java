package com.crashlytics.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash-reporting kit, which is not served here. It keeps the values and the
 * exceptions it is given in memory and sends nothing.
 */
public class Crashlytics {

	private static final Map<String, String> values = new LinkedHashMap<String, String>();
	private static final List<Throwable> exceptions = new ArrayList<Throwable>();

	public static synchronized void setString(String key, String value) {
		values.put(key, value);
	}

	public static synchronized void logException(Throwable throwable) {
		exceptions.add(throwable);
	}
}
