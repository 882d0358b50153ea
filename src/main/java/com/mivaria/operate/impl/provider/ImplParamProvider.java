package com.mivaria.operate.impl.provider;

import android.os.Build;

import com.mivaria.operate.dll.DLLImplApk;

import java.util.HashMap;
import java.util.Map;

public class ImplParamProvider {

    /**
     * What every request carries; a new map each call, so the caller may add its own.
     */
    public Map<String, String> commonParams() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", ImplOpeProvider.get().getUser().uid);
        map.put("package", DLLImplApk.singleton().getContext().getPackageName());
        map.put("model", Build.MODEL);
        map.put("os_version", Build.VERSION.RELEASE);
        return map;
    }
}
