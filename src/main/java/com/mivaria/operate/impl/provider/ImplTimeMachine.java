package com.mivaria.operate.impl.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks its observers every period on the main looper, from start() until the process ends.
 */
public class ImplTimeMachine {

    private final long periodMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Copy-on-write so observers may register and unregister while a tick is running.
    private final List<TimeObserver> observers = new CopyOnWriteArrayList<>();
    private long total;
    private long startMillis;
    private long lastMillis;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long current = (now - startMillis) / 1000;
            long delta = (now - lastMillis) / 1000;
            lastMillis = now;
            total++;
            for (TimeObserver observer : observers) {
                if (observer instanceof RelativeConditionTask && ((RelativeConditionTask) observer).finished) {
                    observers.remove(observer);
                } else {
                    observer.onTick(true, total, current, delta);
                }
            }
            handler.postDelayed(this, periodMillis);
        }
    };

    public ImplTimeMachine(long periodSeconds) {
        this.periodMillis = periodSeconds * 1000;
    }

    /**
     * Starting again restarts the count; the ticks are never doubled.
     */
    public void start() {
        handler.removeCallbacks(tick);
        total = 0;
        startMillis = SystemClock.uptimeMillis();
        lastMillis = startMillis;
        handler.postDelayed(tick, periodMillis);
    }

    public void register(TimeObserver observer) {
        observers.add(observer);
    }

    public void unregister(TimeObserver observer) {
        observers.remove(observer);
    }

    /**
     * running is true while ticking; total counts the ticks, current is the seconds since start()
     * and delta the seconds since the last tick.
     */
    public interface TimeObserver {
        void onTick(boolean running, long total, long current, long delta);
    }

    /**
     * A task that waits delay seconds, summing the ticks in elapsed.
     */
    public abstract static class RelativeConditionTask implements TimeObserver {
        public final long delay;
        public long elapsed;
        private boolean finished;

        public RelativeConditionTask(long delay) {
            this.delay = delay;
        }

        /**
         * The task gets no more ticks after this.
         */
        public void finish() {
            finished = true;
        }
    }
}
