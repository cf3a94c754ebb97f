package com.ixladex.hellomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.util.Base64Utils;
import com.ixladex.hellomobile.widget.HomeWidgetHelper;

import carrier.CarrierServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private CarrierServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startCarrier();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static LauncherActivity launch(Intent intent) {
		return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
	}

	private static String alertMessage() throws InterruptedException {
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startStoresTheBaseUrlAndOpensTheMainScreenWithTheWidgetExtras() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
				.putExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, true);

		LauncherActivity activity = launch(start);
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelloMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, false));
		assertEquals(server.address(), CommonPrefs.getPreferences().getString("", ""));
		assertEquals(server.address() + UrlConfig.appMainPath, UrlConfig.appMainUrl);
		assertEquals(server.address() + "/app_new/token_widget_api.asp", UrlConfig.getTokenWidgetApiUrl());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedFetchShowsTheAlert() throws Exception {
		server.stop();
		LauncherActivity activity = launch(new Intent());

		assertEquals(activity.getString(R.string.alert_message_network_error), alertMessage());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void aConfigurationThatNamesNoBaseUrlShowsTheAlert() throws Exception {
		// The usage reply is JSON in the same encoding, but names no BASE_URL.
		UrlConfig.baseUrlApi = server.address() + "/embed_mobile_2017/api/inquiry_realuse_api.asp?userid=kim&tel="
				+ Base64Utils.encode("01098765432") + "&telecom=" + Base64Utils.encode("KTF");
		LauncherActivity activity = launch(new Intent());

		assertEquals(activity.getString(R.string.alert_message_unknown), alertMessage());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}
