package com.ixladex.hellomobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixladex.hellomobile.HelloMainActivity;
import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.TestSupport;
import com.ixladex.hellomobile.f.UrlConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private static HelloMainActivity start() {
		return Robolectric.buildActivity(HelloMainActivity.class).setup().get();
	}

	@Test
	public void eachHandledEventShowsItsAlert() {
		BaseActivity activity = start();
		Object[][] alerts = {
				{ EventCode.E_INVALID_DATA, R.string.alert_message_unknown },
				{ EventCode.E_INTERNAL_ERROR, R.string.alert_message_internal },
				{ EventCode.E_UNKNOWN_ERROR, R.string.alert_message_unknown },
				{ EventCode.A_NETWORK_NOT_CONNECTED, R.string.alert_message_network_not_connected },
				{ EventCode.A_NETWORK_CHANGED, R.string.alert_message_network_changed },
				{ EventCode.A_NETWORK_DISCONNECTED, R.string.alert_message_network_disconnected },
				{ EventCode.E_NETWORK_ERROR, R.string.alert_message_network_error },
				{ EventCode.E_INTERNAL_SERVER_ERROR, R.string.alert_message_internal_server_error },
				{ EventCode.EV_LOGIN_FAIL, R.string.cjlogin_login_fail },
				{ EventCode.EV_LOGIN_FAIL_ID, R.string.cjlogin_wrong_id },
				{ EventCode.EV_LOGIN_FAIL_PW, R.string.cjlogin_wrong_pw },
				{ EventCode.EV_LOGIN_FAIL_SERVICE, R.string.cjlogin_wrong_service },
				{ EventCode.EV_LOGIN_FAIL_IPIN, R.string.cjlogin_wrong_ipin },
				{ EventCode.EV_LOGIN_FAIL_RETIRE, R.string.cjlogin_wrong_member } };
		for (Object[] alert : alerts) {
			EventMessage msg = new EventMessage();
			msg.payload = alert[0];
			assertTrue(activity.onEvent(msg));
			AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown.isShowing());
			assertEquals(alert[0].toString(), activity.getString((Integer) alert[1]),
					shadowOf(shown).getMessage().toString());
		}

		ShadowAlertDialog.reset();
		assertFalse(activity.onEvent(new EventMessage(EventCode.EV_UI_CREATE_OPTION_MENU)));
		activity.onEvent(new EventMessage(EventCode.EV_LOGIN_FAIL_YAKGWAN));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		activity.onEvent(new EventMessage(EventCode.EV_EXIT));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theKillBroadcastFinishesEveryScreenAndTheMenuKillSparesAKeptOne() {
		// As on Android 14 for a target of 34: a receiver of the app's own actions must say who reaches it.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		BaseActivity kept;
		BaseActivity other;
		try {
			kept = start();
			other = start();
		} finally {
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (registered.intentFilter.hasAction("com.ixladex.hellomobile.request.kill.from.gnb")) {
				assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & Context.RECEIVER_NOT_EXPORTED);
			}
		}
		kept.keepAlive = true;

		kept.sendBroadcast(new Intent("com.ixladex.hellomobile.request.kill.from.gnb"));
		TestSupport.idle();
		assertFalse(kept.isFinishing());
		assertTrue(other.isFinishing());

		kept.sendKillBroadcast();
		TestSupport.idle();
		assertTrue(kept.isFinishing());
	}

	@Test
	public void theLoadingDialogShowsUntilAnAlertReplacesIt() {
		BaseActivity activity = start();
		activity.setLoading(true);
		assertTrue(activity.loadingDialog.isShowing());

		activity.showAlert(R.string.alert_title_default, R.string.alert_message_unknown, null);
		assertEquals(null, activity.loadingDialog);
		assertTrue(activity.dialog.isShowing());
	}

	@Test
	public void theBaseUrlIsSavedAndRestoredWithTheInstanceState() {
		UrlConfig.setBaseUrl("http://saved.example");
		ActivityController<HelloMainActivity> controller = Robolectric.buildActivity(HelloMainActivity.class).setup();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);

		UrlConfig.setBaseUrl("http://other.example");
		Robolectric.buildActivity(HelloMainActivity.class).setup(state);
		assertEquals("http://saved.example" + UrlConfig.appMainPath, UrlConfig.appMainUrl);
	}
}
