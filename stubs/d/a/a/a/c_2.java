package d.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-reporting kit loader, which is not served here. It keeps the context and
 * the kits it is started with and sends nothing.
 */
public class c_2 {

	private static c_2 instance;

	private final Context context;
	private final Object[] kits;

	private c_2(Context context, Object[] kits) {
		this.context = context;
		this.kits = kits;
	}

	public static c_2 a(Context context, Object... kits) {
		instance = new c_2(context, kits);
		return instance;
	}
}
