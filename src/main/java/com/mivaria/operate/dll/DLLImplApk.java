package com.mivaria.operate.dll;

import android.app.Activity;
import android.content.Context;

import com.mivaria.operate.impl.message.MessageController;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplUserModel;

/**
 * Entry of the implementation apk: the SDK shell inside the game loads it and calls it here.
 */
public class DLLImplApk {

    private static final DLLImplApk INSTANCE = new DLLImplApk();

    private final MessageController messageController = new MessageController();
    private Context context;
    private Provider provider;

    public static DLLImplApk singleton() {
        return INSTANCE;
    }

    public void init(Context context, Provider provider) {
        this.context = context.getApplicationContext();
        this.provider = provider;
        ImplOpeProvider.get().getTimeMachine().start();
    }

    public Context getContext() {
        return context;
    }

    public Provider getProvider() {
        return provider;
    }

    public void onLogin(ImplUserModel user) {
        ImplOpeProvider.get().setUser(user);
        messageController.reset();
    }

    public void onLogout() {
        messageController.discard();
    }

    /**
     * Handed in by the host.
     */
    public interface Provider {
        boolean isPortrait();

        /**
         * null when nobody is logged in.
         */
        String getUid();

        Activity gameActivity();

        void reportEvent(String event, String propertiesJson);
    }
}
