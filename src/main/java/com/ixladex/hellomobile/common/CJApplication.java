/*
 * Application subclass that starts Crashlytics through Fabric when the process starts and keeps
 * itself in a static field, so getInstance returns null before onCreate has run. It also holds an
 * initialized flag that callers set and read; handleResult and handleJson do nothing here.
 */
package com.ixladex.hellomobile.common;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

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
		Fabric.with(this, new Crashlytics(), new CrashlyticsCore());
		instance = this;
	}
	@Override
	public void onTerminate() {

		super.onTerminate();
		Log.d("AcmeApp", "onTerminate()");
	}
}
