/*
 * Message type "7" in the controller's queue. When its turn comes, it shows the onboarding dialog
 * built from the "enter" object of its data. complete() is called either when that dialog is
 * dismissed or at once when no uid or game activity is available, which lets the controller move
 * on to the next message.
 */
package com.mivaria.operate.impl.message.onboarding;

import android.app.Activity;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageModel;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

public class OnboardingMessage extends MessageModel {

    public OnboardingDialog dialog;

    public OnboardingMessage(int prio, JSONObject jsonObject) {
        super(prio, jsonObject);
    }

    @Override
    public void onConsume(MessageModel msg) {
        // Completing right away, instead of returning silently, keeps the controller's queue from
        // stalling on this message.
        if (DLLImplApk.singleton().getProvider().getUid() == null) {
            AlLog.e("[MSG] Onboarding: uid is null");
            complete();
            return;
        }

        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        if (activity == null) {
            AlLog.e("[MSG] Onboarding: activity is null");
            complete();
            return;
        }

        dialog = new OnboardingDialog(activity, data.optJSONObject("enter"));
        // Every dismissal, including the one from discard, reports completion to the controller.
        dialog.setOnDismissListener(dialog -> complete());
        dialog.show();
    }

    @Override
    public void discard() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
