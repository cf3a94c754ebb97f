package com.ixladex.hellomobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixladex.hellomobile.HelloMainActivity;
import com.ixladex.hellomobile.LauncherActivity;
import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.TestSupport;
import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.util.Base64Utils;
import com.ixladex.hellomobile.util.HelloPrefs;

import carrier.CarrierServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	private Application app;
	private CarrierServer server;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.startCarrier();
		CommonPrefs.getPreferences(app).edit().putString("", server.address()).commit();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void logIn(String token) {
		UrlConfig.setToken(app, token);
		UrlConfig.setAutoLoginStatus(app, true);
	}

	private void send(Class<?> provider, String action) {
		app.sendBroadcast(new Intent(app, provider).setAction(action));
		TestSupport.idle();
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** Runs JWidgetService as a refresh click of the given size starts it. */
	private void runService(Class<?> provider) {
		Intent start = new Intent(app, JWidgetService.class).putExtra("KEY_WIDGET_PROVIDER", provider.getSimpleName());
		Robolectric.buildService(JWidgetService.class, start).create().startCommand(0, 1);
	}

	private Intent nextAlert() throws InterruptedException {
		TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityHomeWidgetAlert.class.getName(), alert.getComponent().getClassName());
		return alert;
	}

	private static String alertType(Intent alert) {
		return alert.getStringExtra(HomeWidgetHelper.KEY_ALERT_TYPE);
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	@Test
	public void anUpdateChecksTheTokenThenStoresTheUsageAndRedrawsBothSizes() throws Exception {
		// As a home screen does, a full update replaces what an instance shows.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		logIn("token-hong");
		int small = widgets.createWidget(HomeWidget_2x1.class, R.layout.j_widget_2x1);
		int wide = widgets.createWidget(HomeWidget_4x1.class, R.layout.j_widget_4x1);

		TestSupport.await(() -> "4,096".equals(text(widgets.getViewFor(wide), R.id.widget_4x1_data_val_txt)));
		// Hiding the progress bar afterwards keeps the usage drawn.
		Thread.sleep(600);
		TestSupport.idle();
		assertEquals("4,096", text(widgets.getViewFor(wide), R.id.widget_4x1_data_val_txt));
		assertEquals("4,096", text(widgets.getViewFor(small), R.id.widget_2x1_data_val_txt));
		assertEquals("12", text(widgets.getViewFor(small), R.id.widget_2x1_voice_outside_val_txt));
		assertEquals("SKT", CommonPrefs.getPreferences().getString("webview_telecom", ""));
		JSONObject stored = new JSONObject(Base64Utils.decode(HelloPrefs.getValue("widget_usage_info")));
		assertEquals("120", stored.getJSONObject("VOICE_USAGE").getString("REMAIN"));
		assertFalse(HomeWidgetHelper.UPDATE_IN_PROGRESS);
	}

	@Test
	public void aUserRefreshWithATokenToRenewOrAnUnknownTokenShowsItsAlert() throws Exception {
		logIn("token-lee-old");
		runService(HomeWidget_2x1.class);
		Intent renew = nextAlert();
		assertEquals(HomeWidgetHelper.VAL_ALERT_TYPE_RENEW_TOKEN, alertType(renew));

		ActivityHomeWidgetAlert alert = Robolectric.buildActivity(ActivityHomeWidgetAlert.class, renew).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent login = shadowOf(alert).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(HomeWidgetHelper.KEY_CALL_WIDGET_LOGIN, false));
		assertTrue(alert.isFinishing());

		logIn("token-nobody");
		runService(HomeWidget_4x1.class);
		assertEquals(HomeWidgetHelper.VAL_ALERT_TYPE_LOGIN, alertType(nextAlert()));
	}

	@Test
	public void theRefreshClick() throws Exception {
		send(HomeWidget_2x1.class, HomeWidgetHelper.ACTION_REFRESH_CLICK);
		assertEquals(HomeWidgetHelper.VAL_ALERT_TYPE_LOGIN, alertType(nextAlert()));

		logIn("token-hong");
		HelloPrefs.putString("widget_usage_last", String.valueOf(System.currentTimeMillis()));
		send(HomeWidget_2x1.class, HomeWidgetHelper.ACTION_REFRESH_CLICK);
		assertEquals(app.getString(R.string.widget_alert_newest_data), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		HelloPrefs.putString("widget_usage_last", String.valueOf(System.currentTimeMillis() - 61000L));
		send(HomeWidget_4x1.class, HomeWidgetHelper.ACTION_REFRESH_CLICK);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(JWidgetService.class.getName(), service.getComponent().getClassName());
		assertEquals("HomeWidget_4x1", service.getStringExtra("KEY_WIDGET_PROVIDER"));

		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		send(HomeWidget_4x1.class, HomeWidgetHelper.ACTION_REFRESH_CLICK);
		assertEquals("네트워크 연결을 확인해 주세요.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void theServiceChecksTheServerBeforeUpdating() throws Exception {
		logIn("token-hong");
		int small = widgets.createWidget(HomeWidget_2x1.class, R.layout.j_widget_2x1);
		TestSupport.await(() -> !HomeWidgetHelper.UPDATE_IN_PROGRESS);
		HelloPrefs.putString("widget_usage_info", "");
		shadowOf(app).clearNextStartedActivities();

		CommonPrefs.getPreferences().edit().putString("webview_telecom", "KTF").commit();
		runService(HomeWidget_2x1.class);
		// The maintenance message, then the service's own alert that the server can't be used now.
		Set<String> messages = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			Intent alert = nextAlert();
			assertEquals(HomeWidgetHelper.VAL_ALERT_TYPE_SERVER_CHECK_DATE, alertType(alert));
			messages.add(alert.getStringExtra(HomeWidgetHelper.KEY_ALERT_MSG).trim());
		}
		assertEquals(new HashSet<String>(Arrays.asList("KT 전산 점검중입니다. 06시 이후 이용해 주세요.",
				app.getString(R.string.widget_alert_network_error))), messages);
		assertEquals("", HelloPrefs.getValue("widget_usage_info"));

		CommonPrefs.getPreferences().edit().putString("webview_telecom", "SKT").commit();
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		runService(HomeWidget_2x1.class);
		TestSupport.await(() -> !HelloPrefs.getValue("widget_usage_last").isEmpty());
		assertEquals(HomeWidgetHelper.VAL_ALERT_TYPE_NOTICE, alertType(nextAlert()));
		// The overlay is hidden 100 ms later, over the usage just drawn.
		Thread.sleep(300);
		assertEquals("4,096", text(widgets.getViewFor(small), R.id.widget_2x1_data_val_txt));

		// Replies that end early: a notice of the server's own, and a check without a message.
		new TelecomCheckTask(app, "HomeWidget_2x1", null).onPostExecute("T^^T\n");
		assertTrue(nextAlert().getStringExtra(HomeWidgetHelper.KEY_ALERT_MSG).startsWith("안정된 서비스 제공을 위한 시스템 점검중입니다."));
		new TelecomCheckTask(app, "HomeWidget_2x1", null).onPostExecute("T^^F^^02:00~06:00\n");
		assertEquals(app.getString(R.string.dialog_network_system_check_msg), nextAlert().getStringExtra(HomeWidgetHelper.KEY_ALERT_MSG));

		server.stop();
		runService(HomeWidget_2x1.class);
		assertEquals(app.getString(R.string.widget_alert_network_error), nextAlert().getStringExtra(HomeWidgetHelper.KEY_ALERT_MSG));
	}

	@Test
	public void theAppAndSettingsButtonsOpenTheLauncher() throws Exception {
		View widget = widgets.getViewFor(widgets.createWidget(HomeWidget_2x1.class, R.layout.j_widget_2x1));

		widget.findViewById(R.id.widget_2x1_app_call_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent app1 = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), app1.getComponent().getClassName());
		assertFalse(app1.hasExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING));

		widget.findViewById(R.id.widget_2x1_setting_call_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, false));
	}

	@Test
	public void theReceiverRedrawsAfterBootAndSetsTheRefreshAlarmByInterval() {
		HelloPrefs.putString("update_interval", "2");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, JWidgetReceiver.class));
		TestSupport.idle();

		int redraws = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (HomeWidgetHelper.ACTION_FORCE_REDRAW.equals(sent.getAction())) {
				redraws++;
			}
		}
		assertEquals(2, redraws);
		assertEquals(1, alarms().size());
		assertEquals(12 * 60 * 60 * 1000L, alarms().get(0).interval);

		HelloPrefs.putString("update_interval", "3");
		new JWidgetReceiver().onReceive(app, new Intent("any"));
		assertEquals(1, alarms().size());
		assertEquals(24 * 60 * 60 * 1000L, alarms().get(0).interval);
	}

	@Test
	public void theRedrawAlarmRunsFromTheFirstWidgetToTheLast() {
		send(HomeWidget_4x1.class, AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		assertEquals(1, alarms().size());
		assertEquals(60000L, alarms().get(0).interval);
		assertEquals(HomeWidgetHelper.ACTION_REDRAW_ALARM, shadowOf(alarms().get(0).operation).getSavedIntent().getAction());

		send(HomeWidget_4x1.class, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void theNoticeShowsAtMostOnceADayWhenDontShowIsChecked() throws Exception {
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("launcher.home", "launcher.home.Home");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(home));
		Intent notice = new Intent(app, ActivityHomeWidgetAlert.class)
				.putExtra(HomeWidgetHelper.KEY_ALERT_TYPE, HomeWidgetHelper.VAL_ALERT_TYPE_NOTICE);

		for (boolean dontShow : new boolean[] { false, true }) {
			Robolectric.buildActivity(ActivityHomeWidgetAlert.class, notice).setup();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((CheckBox) dialog.findViewById(R.id.cb_check_dont_see)).setChecked(dontShow);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.idle();
			assertEquals(!dontShow, HomeWidgetHelper.needsNoticeCheck());
		}
		assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()),
				HelloPrefs.getValue("notice_check_state"));

		logIn("token-hong");
		runService(HomeWidget_2x1.class);
		TestSupport.await(() -> !HelloPrefs.getValue("widget_usage_last").isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		home.topActivity = new ComponentName(app, HelloMainActivity.class);
		assertTrue(Robolectric.buildActivity(ActivityHomeWidgetAlert.class, notice).setup().get().isFinishing());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}
}
