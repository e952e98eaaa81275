/*
 * Wraps one named private SharedPreferences file. It writes strings without blocking and reads
 * them with "" as the default.
 */
package com.luojilab.component.basiclib.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.luojilab.component.basiclib.baseUI.BaseApplication;

/**
 * Named shared preferences of the app.
 */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = BaseApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper. The preferences behind it come from the context under the
     * same name.
     */
    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        sp.edit().putString(key, value).apply();
    }

    /**
     * The stored string, or "" when there is none.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }
}
