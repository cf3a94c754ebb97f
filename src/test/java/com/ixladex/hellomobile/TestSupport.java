package com.ixladex.hellomobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.util.NetworkUtils;
import com.ixladex.hellomobile.util.PreferenceUtils;
import com.ixladex.hellomobile.widget.HomeWidgetHelper;

import carrier.CarrierServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps static fields from one test to the next; reset() puts the program's back to
 * their state at start.
 */
public class TestSupport {

	private static final String BASE_URL = UrlConfig.baseUrl;
	private static final String BASE_URL_API = UrlConfig.baseUrlApi;

	public static void reset() throws Exception {
		clear(PreferenceUtils.class, "prefs");
		clear(CommonPrefs.class, "preferences");
		clear(NetworkUtils.class, "appContext");
		HomeWidgetHelper.UPDATE_IN_PROGRESS = false;
		UrlConfig.setBaseUrl(BASE_URL);
		UrlConfig.baseUrlApi = BASE_URL_API;
	}

	/** Starts the carrier's stand-in and points the configuration fetch at it. */
	public static CarrierServer startCarrier() throws Exception {
		CarrierServer server = CarrierServer.start(CarrierServer.DATA);
		UrlConfig.baseUrlApi = server.address() + "/app_new/baseUrl.asp?os=android&" + UrlConfig.versionParam;
		return server;
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs what the main looper holds now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met");
	}
}
