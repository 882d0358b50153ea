package com.mivaria.operate.impl.message.reminder;

import org.json.JSONObject;

/**
 * The trial-play reminder's entry of the server's list.
 */
public class TrialPlayReminderEntity {

    private final JSONObject data;

    public TrialPlayReminderEntity(JSONObject data) {
        this.data = data;
    }

    public long getLimitSeconds() {
        return data.optLong("limit_seconds");
    }

    public long getPlayedSeconds() {
        return data.optLong("played_seconds");
    }

    public boolean isImportant() {
        return data.optBoolean("important");
    }

    /**
     * Text with {@code <font color='..' size='..' weight='..'>} runs to highlight.
     */
    public String getDescription() {
        return data.optString("description");
    }

    public String getProgressText() {
        return data.optString("progress_text");
    }

    /**
     * null when the entry has no action.
     */
    public JSONObject getAction() {
        return data.optJSONObject("action");
    }
}
