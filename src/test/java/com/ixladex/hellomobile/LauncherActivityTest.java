package com.ixladex.hellomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.widget.HomeWidgetHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private HttpServer server;
	private String reply;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app_new/baseUrl.asp", exchange -> {
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		UrlConfig.baseUrlApi = address() + "/app_new/baseUrl.asp?os=android&" + UrlConfig.versionParam;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static String encode(String json) throws Exception {
		return Base64.getEncoder().encodeToString(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"));
	}

	private LauncherActivity launch(Intent intent) {
		return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
	}

	@Test
	public void startStoresTheBaseUrlAndOpensTheMainScreenWithTheWidgetExtras() throws Exception {
		String base = "http://127.0.0.1:" + (server.getAddress().getPort() + 1);
		reply = encode("{\"BASE_URL\":\"" + base + "\"}");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
				.putExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, true);

		LauncherActivity activity = launch(start);
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelloMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, false));
		assertEquals(base, CommonPrefs.getPreferences().getString("", ""));
		assertEquals(base + UrlConfig.appMainPath, UrlConfig.appMainUrl);
		assertEquals(base + "/app_new/token_widget_api.asp", UrlConfig.getTokenWidgetApiUrl());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedFetchShowsTheAlert() throws Exception {
		server.stop(0);
		LauncherActivity activity = launch(new Intent());
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_message_network_error),
				shadowOf(alert).getMessage().toString());
		assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
	}

	@Test
	public void aConfigurationWithoutBaseUrlShowsTheAlert() throws Exception {
		reply = encode("{}");
		LauncherActivity activity = launch(new Intent());
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals(activity.getString(R.string.alert_message_unknown),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
