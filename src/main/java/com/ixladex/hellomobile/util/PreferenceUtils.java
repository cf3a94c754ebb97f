/*
 * Static helpers around one SharedPreferences instance, with optional AES encryption of string
 * values through AesCrypto. The class also creates the BitmapCache once and can delete the app's
 * private files.
 */
package com.ixladex.hellomobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper around one SharedPreferences given via setPreferences; reads and writes before that
 * throw NullPointerException.
 */
public class PreferenceUtils {

	private static SharedPreferences 		prefs;
	private static BitmapCache				bitmapCache 	= null;
	private static String 					cachedString;

	//부동 소숫점 형식의 숫자로 변환. 변환 못하는 값이 들어올경우 0.0 리턴
	public static float toFloat(String params_str) {
		// "2.5" gives 2.5, while null, "" or text such as "abc" give 0.
		if (params_str != null && params_str.length() > 0) {
			try {
				return Float.parseFloat(params_str);
			} catch (Exception e) {
				return 0;
			}
		} else
			return 0;
	}
	
	public static SharedPreferences getPreferences() {
		return prefs;
	}

	public static String getString(String key, String defValue, boolean encrypt) {
		String value = prefs.getString(key, defValue);
		// Null or empty values are returned as stored. decrypt returns null when the stored text
		// cannot be decrypted.
		if (encrypt && value != null && value.isEmpty() == false) {
			return AesCrypto.decrypt(value);
		}
		return value;
	}

	public static void load(Activity activity) {
		// The cache is created only once, and later activities reuse the first one.
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache(activity);
		}
	}

	public static void clearAppFiles(Context context) {
		String[] files = context.fileList();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Deletes each file in the app's private files directory. Failures are logged and
				// the loop continues.
				if (context.deleteFile(files[i]) == true) {
					Logger.logInfo("delete : " + files[i]);
				} else {
					Logger.logError("delete fail: " + files[i]);
				}
			}
		} else {
			Logger.logInfo("files is null");
		}
	}

	public static void setPreferences(final SharedPreferences sharedPrefs) {
		// The first non-null instance wins; later calls, including ones with a null argument,
		// change nothing.
		if (prefs == null && sharedPrefs != null) {
			prefs = sharedPrefs;
		}
	}

	public static void init(SharedPreferences sharedPrefs) {
		setPreferences(sharedPrefs);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public static String getCachedString() {
		return cachedString;
	}

	public static void init(Context context) {

	}

	public static void putString(String key, String value, boolean encrypt) {
		SharedPreferences.Editor editor = prefs.edit();
		// Only non-empty values are encrypted. If encryption fails, encrypt returns null and null
		// is stored under the key.
		if (value != null && encrypt && value.length() > 0) {
			value = AesCrypto.encrypt(value);
		}
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
