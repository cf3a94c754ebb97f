package com.ixladex.hellomobile;

import android.content.pm.ApplicationInfo;

import com.ixladex.hellomobile.common.CJApplication;

public class DeviceUtils {

	/**
	 * A debuggable build talks to the staging server; a release build to the live one.
	 */
	public static boolean isStaging() {
		return (CJApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
