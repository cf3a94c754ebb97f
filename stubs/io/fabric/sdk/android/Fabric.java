package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-reporting kit loader, which is not served here. It keeps the context and
 * the kits it is started with and sends nothing.
 */
public class Fabric {

	private static Fabric instance;

	private final Context context;
	private final Object[] kits;

	private Fabric(Context context, Object[] kits) {
		this.context = context;
		this.kits = kits;
	}

	public static Fabric with(Context context, Object... kits) {
		instance = new Fabric(context, kits);
		return instance;
	}
}
