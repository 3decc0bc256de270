package com.zenlano.android.ui.controls.listeners;

/**
 * Receives the time a time picker is set to (hour 0-23) each time the user changes it.
 */
public interface IOnTimeChangedListener
{
    /**
     * The hour is on the 24-hour clock, so 1 PM arrives as 13.
     */
    void onTimeChanged(int hour, int minute);
}
