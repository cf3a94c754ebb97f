package com.ixladex.hellomobile.util;

/**
 * Every method is a no-op, but arguments are still built at each call.
 */
public class Logger {

	public static final void logInfo(Object... strings) {
	}

	public static final void logVerbose(Object... strings) {
	}

	public static final void logDebug(Object... strings) {
	}

	public static final void logError(Object... strings) {
	}
}
