/*
 * Process-wide holder for the shared time machine (1-second period), the request parameter
 * provider and the current user, which onLogin sets. getActivity asks the host's Provider on every
 * call, so it needs DLLImplApk.init first and can return null when the host has no activity.
 */
package com.mivaria.operate.impl.provider;

import android.app.Activity;

import com.mivaria.operate.dll.DLLImplApk;

public class ImplOpeProvider {

    private static final ImplOpeProvider INSTANCE = new ImplOpeProvider();

    private final ImplTimeMachine timeMachine = new ImplTimeMachine(1L);
    private final ImplParamProvider paramProvider = new ImplParamProvider();
    private ImplUserModel user;

    public static ImplOpeProvider get() {
        return INSTANCE;
    }

    public ImplTimeMachine getTimeMachine() {
        return timeMachine;
    }

    public Activity getActivity() {
        return DLLImplApk.singleton().getProvider().gameActivity();
    }

    public ImplUserModel getUser() {
        return user;
    }

    public void setUser(ImplUserModel user) {
        this.user = user;
    }

    public ImplParamProvider getParamProvider() {
        return paramProvider;
    }
}
