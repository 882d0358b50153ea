/*
 * Stores string settings in a private SharedPreferences file, reached through DLLImplApk's
 * context, so init must run first.
 */
package com.mivaria.operate.support.persist;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaria.operate.dll.DLLImplApk;

public class SdkPreference {

    private static final String NAME = "mivaria_operate_sdk";

    public static String get(String key, String def) {
        return preferences().getString(key, def);
    }

    public static void set(String key, String value) {
        // apply() updates memory at once and writes to disk in the background.
        preferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences() {
        return DLLImplApk.singleton().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
