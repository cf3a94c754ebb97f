package com.pririra.launcher;

/**
 * Stand-in for the call-overlay SDK's result listener.
 */
public interface LauncherListener {
	void recvLauncherResult(int result_key, String resultStr);
}
