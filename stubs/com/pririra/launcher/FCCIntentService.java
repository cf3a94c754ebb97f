package com.pririra.launcher;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for the call-overlay SDK's push service. The SDK's overlay work is not rebuilt: the
 * service takes the push intent and stops.
 */
public class FCCIntentService extends IntentService {

	public FCCIntentService() {
		super("FCCIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
