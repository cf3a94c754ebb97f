/*
 * Caches one private preferences store named "common" for the whole process, created lazily by
 * whichever of the two getters runs first.
 */
package com.ixladex.hellomobile.common;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPrefs {

    private static SharedPreferences preferences = null;

    public static SharedPreferences getPreferences() {
        if (preferences == null)
            preferences = CJApplication.getInstance().getSharedPreferences("common", Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Works before the application instance exists; once the store is cached, the context passed
     * here is ignored.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
        return preferences;
    }
}
