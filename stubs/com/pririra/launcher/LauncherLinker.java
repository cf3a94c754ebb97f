package com.pririra.launcher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the call-overlay SDK's entry point. initPririraSDK keeps the customer id and the
 * server in the "pririra_sdk" preferences and reports RESULT_INIT to the listener it was given. A
 * push intent is the SDK's when it carries the extra "fcc_cmd"; runPririraService hands such an
 * intent to FCCIntentService.
 */
public class LauncherLinker {

	public static final int RESULT_INIT = 0;

	private final Context context;
	private final LauncherListener listener;

	public LauncherLinker(Context context) {
		this(context, null);
	}

	public LauncherLinker(Context context, LauncherListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void initPririraSDK(String customerId, String server) {
		context.getSharedPreferences("pririra_sdk", Context.MODE_PRIVATE).edit()
				.putString("customer_id", customerId)
				.putString("server", server)
				.commit();
		if (listener != null) {
			listener.recvLauncherResult(RESULT_INIT, customerId);
		}
	}

	public boolean isCloudMessageForFCC(Intent intent) {
		return intent != null && intent.hasExtra("fcc_cmd");
	}

	public void runPririraService(Intent intent) {
		context.startService(new Intent(intent).setClass(context, FCCIntentService.class));
	}
}
