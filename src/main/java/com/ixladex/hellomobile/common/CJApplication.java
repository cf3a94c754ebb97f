package com.ixladex.hellomobile.common;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

public class CJApplication extends Application {

	private static CJApplication instance;

	private boolean initialized = false;

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Returns null until onCreate has run, because instance is assigned only there, after the call
	 * on the line above it.
	 */
	public static CJApplication getInstance() {
		return instance;
	}

	public void handleResult(ServiceParams params) {

	}

	public void handleJson(JSONObject request) {

	}

	@Override
	public void onCreate() {

		super.onCreate();
		d.a.a.a.c_2.a(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.c.b_2());
		instance = this;
	}
	@Override
	public void onTerminate() {

		super.onTerminate();
		Log.d("AcmeApp", "onTerminate()");
	}
}
