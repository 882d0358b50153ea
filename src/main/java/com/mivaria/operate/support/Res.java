/*
 * Looks up resource ids by name at runtime with getIdentifier in the application package. A name
 * that does not exist gives 0, not an exception.
 */
package com.mivaria.operate.support;

import android.content.Context;

import com.mivaria.operate.dll.DLLImplApk;

/**
 * Resource ids by name, in the context's package.
 */
public class Res {

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    private static int identifier(String name, String type) {
        // This needs DLLImplApk.init first; before it the context is null.
        Context context = DLLImplApk.singleton().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
