package com.mivaria.operate.impl.message;

import android.app.AlertDialog;

import com.mivaria.operate.impl.provider.ImplOpeProvider;

import org.json.JSONObject;

/**
 * One popup of the server's list. By default it shows the entry's title and content in a plain
 * dialog and completes when that is dismissed.
 */
public abstract class MessageModel {

    public final int priority;
    public final JSONObject data;
    public int state;

    private Runnable onComplete;
    private AlertDialog dialog;

    public MessageModel(int prio, JSONObject data) {
        this.priority = prio;
        this.data = data;
    }

    /**
     * Seconds to wait before the message may show.
     */
    public long getDelay() {
        return data.optLong("delay");
    }

    public void setState(int state) {
        this.state = state;
    }

    public void consume(Runnable onComplete) {
        this.onComplete = onComplete;
        onConsume(this);
    }

    public void complete() {
        onComplete.run();
    }

    public void onConsume(MessageModel msg) {
        dialog = new AlertDialog.Builder(ImplOpeProvider.get().getActivity())
                .setTitle(data.optString("title"))
                .setMessage(data.optString("content"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(d -> complete());
        dialog.show();
    }

    public void discard() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
