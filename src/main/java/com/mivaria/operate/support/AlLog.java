/*
 * Logging helpers that send every message under one tag.
 */
package com.mivaria.operate.support;

import android.util.Log;

public class AlLog {

    private static final String TAG = "MivariaOperate";

    public static void v(String format, Object... args) {
        // The message is a String.format pattern, so a literal '%' must be doubled.
        Log.v(TAG, String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void wtf(String msg) {
        Log.wtf(TAG, msg);
    }
}
