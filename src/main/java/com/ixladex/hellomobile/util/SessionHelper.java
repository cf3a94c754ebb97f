/*
 * Performs a one-time reset. Unless the "HelloMobileNewVersion103Init" flag is already set in the
 * "HelloMobile" preferences, it clears those preferences, deletes everything in the app's data
 * directory except lib, and then sets the flag.
 */
package com.ixladex.hellomobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class SessionHelper {
	public static void init(Context context) {
		if(context == null) return;

		SharedPreferences prefs = context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE);
		if(prefs == null) return;

		SharedPreferences.Editor editor = prefs.edit();
		if(editor == null) return;

		// check if init has already occured
		if(prefs.getBoolean("HelloMobileNewVersion103Init", false)) return;

		// clear prefs
		editor.clear();
		editor.commit();
		clearAppDataDir(context);
		// The flag is written after the wipe because clearAppDataDir also deletes the preference
		// files on disk, and writing it earlier would lose it.
		editor.putBoolean("HelloMobileNewVersion103Init", true);
		editor.commit();

	}
	public static boolean deleteRecursively(File dir) {
		// Children are deleted first because File.delete fails on a non-empty directory. The first
		// failure stops the walk.
		if(dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for(int i=0; i<children.length; i++) {
				boolean success = deleteRecursively(new File(dir, children[i]));
				if(success==false) return false;
			}
		}

		return dir.delete();
	}

	public static void clearAppDataDir(Context context) {

		if(context == null) return;

		File dataDir = context.getCacheDir();
		// The cache directory's parent is the app's data directory, which holds the files and
		// preferences being wiped.
		File parentDataDir = new File(dataDir.getParent());
		if(parentDataDir.exists() == false) return;

		String[] children = parentDataDir.list();
		for(String child : children) {
			if(child.equals("lib")) continue;
			deleteRecursively(new File(parentDataDir, child));
		}
	}
}
