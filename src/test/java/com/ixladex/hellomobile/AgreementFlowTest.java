package com.ixladex.hellomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;

import com.ixladex.hellomobile.f.UrlConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AgreementFlowTest {

	private static final String[] REQUESTED = { Manifest.permission.POST_NOTIFICATIONS,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private Application app;
	private HelloMainActivity activity;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(HelloMainActivity.class).setup().get();
		web = (WebView) activity.findViewById(R.id.web_screen);
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "AgreeMents:Y", new JsResult(r -> { }));
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void choose(String text) {
		Dialog agreement = ShadowDialog.getLatestDialog();
		button(agreement.getWindow().getDecorView(), text).performClick();
		TestSupport.idle();
	}

	private AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(int which) {
		latestAlert().getButton(which).performClick();
		TestSupport.idle();
	}

	private String sdkCustomer() {
		return app.getSharedPreferences("pririra_sdk", 0).getString("customer_id", null);
	}

	@Test
	public void agreeingGrantsOverlayAndEndsInTheConfigPage() {
		ShadowSettings.setCanDrawOverlays(false);
		choose("동의");

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1000, request.requestCode);
		assertEquals("YOUR_PRIRIRA_CUSTOMER_ID", sdkCustomer());

		activity.onRequestPermissionsResult(1000, REQUESTED, new int[] { 0, -1, 0, -1 });
		TestSupport.idle();
		assertEquals(activity.getString(R.string.dialog_overlaysetting_msg),
				shadowOf(latestAlert()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);

		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
		assertEquals(101, settings.requestCode);

		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		TestSupport.idle();
		assertEquals("cjhellomobile", sdkCustomer());
		assertEquals("Y", UrlConfig.getUserAgreements(app));
		assertEquals(activity.getString(R.string.dialog_agreements_agree), shadowOf(latestAlert()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(UrlConfig.appConfigUrl + "?Agreements=Y&" + UrlConfig.versionParam, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void agreeingWithOverlayAlreadyAllowedReloadsTheConfigPage() {
		ShadowSettings.setCanDrawOverlays(true);
		choose("동의");
		activity.onRequestPermissionsResult(1000, REQUESTED, new int[] { 0, 0, 0, 0 });
		TestSupport.idle();

		assertEquals("Y", UrlConfig.getUserAgreements(app));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(UrlConfig.appConfigUrl + "?Agreements=Y&" + UrlConfig.versionParam, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void fewerThanTwoGrantsOrRefusingTheOverlayDeclines() {
		ShadowSettings.setCanDrawOverlays(false);
		choose("동의");
		activity.onRequestPermissionsResult(1000, REQUESTED, new int[] { 0, -1, -1, -1 });
		TestSupport.idle();
		assertEquals("N", UrlConfig.getUserAgreements(app));
		assertEquals(activity.getString(R.string.dialog_agreements_deny), shadowOf(latestAlert()).getMessage().toString());

		UrlConfig.setUserAgreements(app, "");
		activity.onRequestPermissionsResult(1000, REQUESTED, new int[] { 0, 0, -1, -1 });
		TestSupport.idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("N", UrlConfig.getUserAgreements(app));
	}

	@Test
	public void decliningTheAgreementShowsTheDenyMessage() {
		String page = shadowOf(web).getLastLoadedUrl();
		choose("동의하지 않음");

		assertEquals("N", UrlConfig.getUserAgreements(app));
		assertEquals(activity.getString(R.string.dialog_agreements_deny), shadowOf(latestAlert()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(activity).getLastRequestedPermission() == null);
	}
}
