/*
 * Checks that ImplTimeMachine, started with 1L, gives a plain task one tick per idled second, five
 * in five seconds. A RelativeConditionTask with delay 2 that finishes itself stops after two
 * ticks.
 */
package com.mivaria.operate.impl.provider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImplTimeMachineTest {

    @Test
    public void finishedTaskGetsNoMoreTicksAndRestartDoesNotDoubleThem() {
        ImplTimeMachine machine = new ImplTimeMachine(1L);
        long[] ticks = {0, 0};
        machine.register((running, total, current, delta) -> ticks[0]++);
        machine.register(new ImplTimeMachine.RelativeConditionTask(2) {
            @Override
            public void onTick(boolean running, long total, long current, long delta) {
                elapsed += delta;
                ticks[1]++;
                if (elapsed >= delay) {
                    finish();
                }
            }
        });
        machine.start();
        // A repeated start must not add a second tick loop, or ticks[0] would exceed 5.
        machine.start();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, ticks[0]);
        assertEquals(2, ticks[1]);
    }
}
