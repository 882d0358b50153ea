package com.mivaria.operate.support.app;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a tap on unless it comes within INTERVAL_MILLIS of the last one passed on.
 */
public abstract class OnPreventMultipleClickListener implements View.OnClickListener {

    private static final long INTERVAL_MILLIS = 1000;

    // So that the first tap always passes, however early the clock is.
    private long lastClickMillis = -INTERVAL_MILLIS;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickMillis < INTERVAL_MILLIS) {
            return;
        }
        lastClickMillis = now;
        OnPreventMultipleClick(view);
    }

    public abstract void OnPreventMultipleClick(View view);
}
