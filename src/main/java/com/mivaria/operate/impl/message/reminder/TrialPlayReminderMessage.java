/*
 * Shows the trial-play reminder in a TrialPlayReminderDialog on the game activity, instead of the
 * base class's AlertDialog. consume() reaches the overriding onConsume, which wraps data in a
 * TrialPlayReminderEntity. Dismissing the dialog runs complete(), so discard() also completes the
 * message through that listener.
 */
package com.mivaria.operate.impl.message.reminder;

import android.app.Activity;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageModel;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

public class TrialPlayReminderMessage extends MessageModel {

    /**
     * This is separate from the base class's private dialog, so discard() must be overridden to
     * close this one.
     */
    public TrialPlayReminderDialog dialog;

    public TrialPlayReminderMessage(int prio, JSONObject jsonObject) {
        super(prio, jsonObject);
    }

    /**
     * Completes at once when there is no activity, otherwise when the dialog is dismissed.
     */
    @Override
    public void onConsume(MessageModel msg) {
        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        if (activity == null) {
            AlLog.e("[MSG] TrialPlayReminder: activity is null");
            complete();
            return;
        }

        dialog = new TrialPlayReminderDialog(activity, new TrialPlayReminderEntity(data));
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
