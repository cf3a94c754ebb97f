package com.pririra.launcher;

/**
 * Stand-in for the call-overlay SDK's constants: the server the SDK registers with.
 */
public class PririraConstants {
	public static final String PRIRIRA_PRODUCTION_SERVER = "production";
}
