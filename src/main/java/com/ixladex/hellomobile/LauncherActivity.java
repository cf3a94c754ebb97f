package com.ixladex.hellomobile;

import android.content.Intent;
import android.os.Bundle;

import com.ixladex.hellomobile.common.BaseActivity;
import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.common.EventCode;
import com.ixladex.hellomobile.common.EventListener;
import com.ixladex.hellomobile.common.EventMessage;
import com.ixladex.hellomobile.f.AsyncRequestProtocol;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.util.JsonFieldReader;

import org.json.JSONObject;

/**
 * The program's start. It fetches the server configuration, stores the base URL it names and
 * opens the main screen with the extras it was started with (the widget setting and login
 * requests). A failed fetch ends in BaseActivity's alert.
 */
public class LauncherActivity extends BaseActivity {

	private static final Integer REQUEST_BASE_URL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLoading(true);
		new AsyncRequestProtocol(new EventListener() {
			@Override
			public boolean onEvent(EventMessage msg) {
				String baseUrl = JsonFieldReader.getString((JSONObject) msg.secondaryEvent, "BASE_URL");
				if (baseUrl.isEmpty()) {
					msg.payload = EventCode.E_INVALID_DATA;
					return LauncherActivity.this.onEvent(msg);
				}
				openMain(baseUrl);
				return true;
			}
		}, this).execute(REQUEST_BASE_URL, this);
	}

	private void openMain(String baseUrl) {
		UrlConfig.setBaseUrl(baseUrl);
		CommonPrefs.getPreferences(this).edit().putString("", baseUrl).commit();

		Intent intent = new Intent(this, HelloMainActivity.class);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
