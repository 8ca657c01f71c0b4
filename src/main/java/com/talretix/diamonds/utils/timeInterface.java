/*
 * A callback pair that a timer's owner implements to hear when the timer starts and stops.
 */
package com.talretix.diamonds.utils;

public interface timeInterface {
    public void onTimerStart();
    public void onTimerStop();

}
