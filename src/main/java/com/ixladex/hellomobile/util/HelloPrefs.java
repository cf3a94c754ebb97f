/*
 * Static helpers over the private SharedPreferences file "hello", looked up through the
 * application instance on every call. get and put are thin aliases of getValue and putString.
 * isSameDate combines a read and a write.
 */
package com.ixladex.hellomobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixladex.hellomobile.common.CJApplication;

public class HelloPrefs {
    public static String getValue(String pref){
        Context _context = CJApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = _context.getSharedPreferences("hello", Context.MODE_PRIVATE);

        // A missing key reads as "".
        String ret = prefs.getString(pref, "");
        return ret;
    }
    public static String getString(String pref, String defvalue){
        Context _context = CJApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = _context.getSharedPreferences("hello", Context.MODE_PRIVATE);

        String ret = prefs.getString(pref, defvalue);
        return ret;
    }
    public static boolean putString(String pref, String value){
        Context _context = CJApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor prefs = _context.getSharedPreferences("hello", Context.MODE_PRIVATE).edit();

        prefs.putString(pref, value);
        // commit writes synchronously, but its result is ignored and true is always returned.
        prefs.commit();
        return true;
    }
    public static String get(String pref){
        return getValue(pref);
    }
    public static boolean put(String pref, String value){
        return putString(pref, value);
    }
    /**
     * Stamps day under pref and tells whether the earlier stamp was that same day.
     */
    public static boolean isSameDate(String pref, String day){
        boolean same = day.equals(getValue(pref));
        // The stamp is written whether or not it changed, so the next call compares against this
        // day.
        putString(pref, day);
        return same;
    }
}
