/*
 * Every logging method has an empty body, so log calls have no effect beyond building their
 * arguments at the call site. The aliases forward to the four base methods: warn, e and error go
 * to logError, and d and debug go to logDebug.
 */
package com.ixladex.hellomobile.util;

public class Logger {

	public static final void logInfo(Object... strings) {
	}

	public static final void logVerbose(Object... strings) {
	}

	public static final void logDebug(Object... strings) {
	}

	public static final void logError(Object... strings) {
	}

	public static final void verbose(Object... strings) {
		logVerbose(strings);
	}

	public static final void info(Object... strings) {
		logInfo(strings);
	}

	public static final void debug(Object... strings) {
		logDebug(strings);
	}

	public static final void d(Object... strings) {
		logDebug(strings);
	}

	public static final void warn(Object... strings) {
		logError(strings);
	}

	public static final void e(Object... strings) {
		logError(strings);
	}

	public static final void error(Object... strings) {
		logError(strings);
	}
}
