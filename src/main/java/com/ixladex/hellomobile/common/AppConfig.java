package com.ixladex.hellomobile.common;

/**
 * Public mutable static flag; it is true unless reassigned at runtime.
 */
public class AppConfig {
	public static boolean enabled = true;
}
