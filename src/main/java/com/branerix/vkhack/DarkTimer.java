/*
 * Repeating countdown driven by update(delta): once the value has reached zero it resets to the
 * maximum and fires onFinish, and it reports the current value on every update.
 */
package com.branerix.vkhack;

public class DarkTimer {


    float maxTimerValue = 1;
    float timerValue = maxTimerValue;
    TimerListener listener;

    public static DarkTimer create(float timerValueMax,TimerListener _listener) {
        return new  DarkTimer(timerValueMax, _listener);
    }

    public DarkTimer(float timerValueMax, TimerListener _listener) {
        maxTimerValue = timerValueMax;
        timerValue = maxTimerValue;
        listener = _listener;
    }

    public interface TimerListener {
        public void onUpdate(float value);
        public void onFinish();
    }

    /**
     * The reset check comes before the subtraction, so onFinish fires on the update after zero is
     * crossed, and onUpdate can get a negative value. With max 1 and delta 0.4 it reports 0.6, 0.2
     * and -0.2, then fires onFinish and reports 0.6.
     */
    public void update(float delta) {
        if (timerValue <= 0) {
            timerValue = maxTimerValue;
            if (listener != null) {
                listener.onFinish();
            }
        }
        timerValue -= delta;
        if (listener != null) {
            listener.onUpdate(timerValue);
        }
    }

    public float getTimerValue() {
        return timerValue;
    }

    public void setMaxTimerValue(float maxTimerValue) {
        this.maxTimerValue = maxTimerValue;
    }



}
