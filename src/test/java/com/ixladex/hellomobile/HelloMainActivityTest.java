package com.ixladex.hellomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.util.HelloPrefs;
import com.ixladex.hellomobile.util.PreferenceUtils;
import com.ixladex.hellomobile.widget.HomeWidgetHelper;
import com.ixladex.hellomobile.widget.HomeWidget_2x1;
import com.ixladex.hellomobile.widget.HomeWidget_4x1;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelloMainActivityTest {

	private Application app;
	private HelloMainActivity activity;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// As after the first run: the one-time wipe of SessionHelper is done.
		app.getSharedPreferences("HelloMobile", 0).edit().putBoolean("HelloMobileNewVersion103Init", true).commit();
	}

	private void start(Intent intent) {
		activity = Robolectric.buildActivity(HelloMainActivity.class, intent).setup().get();
		web = (WebView) activity.findViewById(R.id.web_screen);
	}

	private void logIn() {
		UrlConfig.setAutoLoginStatus(app, true);
		UrlConfig.setUserEncIdBackup(app, "enc");
		UrlConfig.setPasswd(app, "pw");
		UrlConfig.setPasswdSha(app, "sha");
		UrlConfig.setToken(app, "tok");
	}

	private boolean[] alert(String message) {
		final boolean[] result = new boolean[2];
		JsResult jsResult = new JsResult(r -> result[1] = true);
		result[0] = shadowOf(web).getWebChromeClient().onJsAlert(web, "", message, jsResult);
		return result;
	}

	private boolean open(final String url) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		});
	}

	private String page() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private static int widgetBroadcasts(String action) {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction()) && intent.getComponent() != null
					&& (intent.getComponent().getClassName().equals(HomeWidget_2x1.class.getName())
					|| intent.getComponent().getClassName().equals(HomeWidget_4x1.class.getName()))) {
				count++;
			}
		}
		return count;
	}

	private boolean selected(int iconId) {
		return activity.findViewById(iconId).isSelected();
	}

	@Test
	public void theFirstPageWithoutAutoLogin() {
		start(new Intent());
		assertEquals(UrlConfig.autoUpdateUrl + "&WIDGETCONFIG=N&WIDGETLOGIN=N", page());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
	}

	@Test
	public void theFirstPageWithAutoLoginAndTheWidgetSettingRequest() {
		logIn();
		start(new Intent().putExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, true));
		assertEquals(UrlConfig.autoUpdateUrl + "&USERID=enc&USERSHAPWD=sha&WIDGETCONFIG=Y&WIDGETLOGIN=N", page());

		UrlConfig.setPasswdSha(app, "");
		activity.onNewIntent(new Intent());
		assertEquals(UrlConfig.autoUpdateUrl + "&USERID=enc&USERENPWD=pw&WIDGETCONFIG=N&WIDGETLOGIN=N", page());
	}

	@Test
	public void aWidgetLoginRequestClearsTheStoredLogin() {
		logIn();
		start(new Intent().putExtra(HomeWidgetHelper.KEY_CALL_WIDGET_LOGIN, true));
		assertEquals(UrlConfig.autoUpdateUrl + "&WIDGETCONFIG=N&WIDGETLOGIN=Y", page());
		assertEquals("", UrlConfig.getToken(app));
		assertFalse(PreferenceUtils.getBoolean("AUTO_LOGIN_STATUS", true));
	}

	@Test
	public void loginCommandsStoreTheLoginAndUpdateTheWidgets() {
		start(new Intent());
		int updates = widgetBroadcasts(HomeWidgetHelper.ACTION_FORCE_UPDATE);

		assertTrue(alert("AUTOLOGIN:enc|||||pw|||||tok|||||sha")[1]);
		assertTrue(PreferenceUtils.getBoolean("AUTO_LOGIN_STATUS", false));
		assertEquals("enc", UrlConfig.getUserEncIdBackup(app));
		assertEquals("tok", UrlConfig.getToken(app));
		assertEquals("sha", UrlConfig.getPasswdSha(app));
		assertEquals(updates + 2, widgetBroadcasts(HomeWidgetHelper.ACTION_FORCE_UPDATE));

		assertTrue(alert("LOGIN:enc2|||||pw2|||||tok2")[1]);
		assertFalse(PreferenceUtils.getBoolean("AUTO_LOGIN_STATUS", true));
		assertEquals("tok2", UrlConfig.getToken(app));
		assertEquals("pw2", UrlConfig.getPasswd(app));

		HelloPrefs.putString("widget_usage_info", "stored");
		assertTrue(alert("LOGOUT:")[1]);
		assertEquals("", UrlConfig.getToken(app));
		assertEquals("", UrlConfig.getUserEncIdBackup(app));
		assertEquals("", HelloPrefs.getValue("widget_usage_info"));
		assertEquals(updates + 6, widgetBroadcasts(HomeWidgetHelper.ACTION_FORCE_UPDATE));
	}

	@Test
	public void theWidgetSettingCommandStoresSettingsSetsTheAlarmAndRedraws() {
		start(new Intent());
		AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);

		assertTrue(alert("WidgetSetting:2|||||1|||||3")[1]);
		assertEquals("2", HelloPrefs.getValue("update_interval"));
		assertEquals("1", HelloPrefs.getValue("back_color"));
		assertEquals("3", HelloPrefs.getValue("alpha_percent"));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(12 * 60 * 60 * 1000L, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
		assertEquals(2, widgetBroadcasts(HomeWidgetHelper.ACTION_FORCE_REDRAW));

		assertTrue(alert("WidgetSetting:0|||||0|||||0")[1]);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(4, widgetBroadcasts(HomeWidgetHelper.ACTION_FORCE_REDRAW));
	}

	@Test
	public void pageCommandsForUpdateTabsLoginFailAndAgreements() {
		start(new Intent());

		boolean[] malformed = alert("APPUPDATE:X");
		assertTrue(malformed[0]);
		assertFalse(malformed[1]);
		assertTrue(alert("APPUPDATE:N")[1]);
		assertFalse(activity.isFinishing());

		assertTrue(alert("TabMenu:2")[1]);
		assertTrue(selected(R.id.bottom_menu_customer_info));

		String before = page();
		assertTrue(alert("LOGINFAIL")[1]);
		assertEquals(before, page());

		assertTrue(alert("AgreeMents:Y")[1]);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		assertTrue(alert("APPUPDATE:Y")[1]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theTelecomInterfaceStoresTheTelecomAndUpdatesTheWidgets() throws Exception {
		start(new Intent());
		Object telecomInfo = shadowOf(web).getJavascriptInterface("telecomInfo");
		Method method = telecomInfo.getClass().getMethod("setTelecomInfoProc", String.class, String.class);
		method.setAccessible(true);

		method.invoke(telecomInfo, "01012345678", "SKT");

		assertEquals("SKT", CommonPrefs.getPreferences().getString("webview_telecom", ""));
		assertEquals(4, widgetBroadcasts(HomeWidgetHelper.ACTION_FORCE_UPDATE));
	}

	@Test
	public void linksToTheStoreTheDiallerOutsideAndTheConfigPage() {
		start(new Intent());

		assertTrue(open("tel:15880000"));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:15880000", dial.getDataString());

		assertTrue(open("hellomobile://open?weboutlink=https://shop.example/item?a=1"));
		Intent out = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://shop.example/item?a=1", out.getDataString());
		assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));

		assertTrue(open(UrlConfig.appConfigUrl));
		assertEquals(UrlConfig.appConfigUrl + "?Agreements=&" + UrlConfig.versionParam, page());

		assertFalse(open("https://play.google.com/store/apps/details?id=other.app"));
		assertFalse(open("https://play.google.com/store/apps/dev"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		open("https://play.google.com/store/apps/details?id=" + app.getPackageName());
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBottomMenuTabs() {
		start(new Intent());

		activity.findViewById(R.id.relative_btn_myhello).performClick();
		assertEquals(UrlConfig.myHelloMenuUrl, page());
		assertTrue(selected(R.id.bottom_menu_myhello));
		web.loadUrl("about:blank");
		activity.findViewById(R.id.relative_btn_myhello).performClick();
		assertEquals("about:blank", page());

		activity.findViewById(R.id.relative_btn_customer).performClick();
		assertEquals(UrlConfig.csMainUrl, page());
		assertTrue(selected(R.id.bottom_menu_customer_info));
		assertFalse(selected(R.id.bottom_menu_myhello));
		assertFalse(activity.findViewById(R.id.relative_btn_myhello).isSelected());

		activity.findViewById(R.id.relative_btn_home).performClick();
		Intent chatbot = shadowOf(activity).getNextStartedActivity();
		assertEquals(UrlConfig.chatbotUrl, chatbot.getDataString());
		assertTrue(selected(R.id.bottom_menu_home));

		UrlConfig.setUserAgreements(app, "Y");
		activity.findViewById(R.id.relative_btn_setting).performClick();
		assertEquals(UrlConfig.appConfigUrl + "?Agreements=Y&" + UrlConfig.versionParam, page());
		assertTrue(selected(R.id.bottom_menu_setting));
	}

	@Test
	public void backGoesThroughTheHistoryThenExitsOnASecondPress() throws Exception {
		start(new Intent());
		web.loadUrl("http://pages.example/inner");
		shadowOf(web).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		web.loadUrl(UrlConfig.appMainUrl);
		activity.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(activity.getString(R.string.finish), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.ixladex.hellomobile.request.kill.from.network.protocol.error",
				sent.get(sent.size() - 3).getAction());
	}
}
