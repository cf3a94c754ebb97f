package com.ixladex.hellomobile.util;

import android.util.Base64;

import java.net.URLDecoder;

/**
 * Decodes a server reply, which is Base64 of URL-encoded UTF-8 text. An undecodable reply gives
 * null.
 */
public class TextCodec {

	public static String decode(String reply) {
		try {
			byte[] bytes = Base64.decode(reply, Base64.DEFAULT);
			return URLDecoder.decode(new String(bytes, "UTF-8"), "UTF-8");
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}
}
