/*
 * Checks DarkTimer driven by update steps: a new maximum set mid-countdown is used only at the
 * next reload, and onFinish fires on the update that starts with the value below zero.
 */
package com.branerix.vkhack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DarkTimerTest {

    int finished;

    @Test
    public void reloadsAfterReachingZeroAndTakesNewMaximumOnlyThen() {
        DarkTimer timer = new DarkTimer(1, new DarkTimer.TimerListener() {
            @Override
            public void onUpdate(float value) {
            }

            @Override
            public void onFinish() {
                finished++;
            }
        });
        timer.update(0.6f);
        assertEquals(0.4f, timer.getTimerValue(), 1e-5);
        timer.setMaxTimerValue(2);
        timer.update(0.6f);
        assertEquals(-0.2f, timer.getTimerValue(), 1e-5);
        assertEquals(0, finished);
        // The value starts this update at -0.2, so the timer finishes, reloads to the new maximum
        // 2 and subtracts 0.6, giving 1.4.
        timer.update(0.6f);
        assertEquals(1, finished);
        assertEquals(1.4f, timer.getTimerValue(), 1e-5);
    }
}
