package com.ixladex.hellomobile.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixladex.hellomobile.TestSupport;
import com.ixladex.hellomobile.f.UrlConfig;
import com.pririra.launcher.FCCIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyListenerServiceTest {

	private Application app;
	private MyListenerService service;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MyListenerService.class).create().get();
	}

	private static RemoteMessage message(String key, String value) {
		Bundle data = new Bundle();
		data.putString(key, value);
		return new RemoteMessage(data);
	}

	private String sdkCustomer() {
		return app.getSharedPreferences("pririra_sdk", 0).getString("customer_id", null);
	}

	@Test
	public void aPushThatTheSdkClaimsReachesItsService() {
		service.onMessageReceived(message("fcc_cmd", "call_popup"));

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FCCIntentService.class.getName(), started.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.RECEIVE", started.getAction());
		assertEquals("call_popup", started.getStringExtra("fcc_cmd"));
	}

	@Test
	public void aPushThatTheSdkDoesNotClaimIsLeftAlone() {
		service.onMessageReceived(message("notice", "hello"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aNewTokenInitialisesTheSdkOnlyAfterAgreement() {
		UrlConfig.setUserAgreements(app, "N");
		service.onNewToken("token-1");
		assertNull(sdkCustomer());

		UrlConfig.setUserAgreements(app, "Y");
		service.onNewToken("token-2");
		assertEquals("YOUR_PRIRIRA_APP_ID", sdkCustomer());
	}
}
