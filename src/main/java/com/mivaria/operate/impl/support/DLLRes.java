/*
 * Resource helpers that use DLLImplApk's application context, so they need init first.
 */
package com.mivaria.operate.impl.support;

import android.graphics.drawable.Drawable;

import com.mivaria.operate.dll.DLLImplApk;

public class DLLRes {

    public static int dip2px(int dip) {
        float density = DLLImplApk.singleton().getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 10 dip at density 2.75 is 27.5 + 0.5 = 28.
        return (int) (dip * density + 0.5f);
    }

    public static Drawable getDrawable(int id) {
        return DLLImplApk.singleton().getContext().getResources().getDrawable(id, null);
    }

    public static String getString(int id) {
        return DLLImplApk.singleton().getContext().getResources().getString(id);
    }
}
