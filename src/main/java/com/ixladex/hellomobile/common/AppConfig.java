package com.ixladex.hellomobile.common;

/**
 * Whether the auto login sends the encrypted user id (true) or the customer id; true unless
 * reassigned at runtime.
 */
public class AppConfig {
	public static boolean m_bUseNewLoginEncodingType = true;
}
