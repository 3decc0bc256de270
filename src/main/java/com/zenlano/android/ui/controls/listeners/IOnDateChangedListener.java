package com.zenlano.android.ui.controls.listeners;

import com.zenlano.interfaces.HDateTime;

/**
 * Receives the date a date picker is set to each time the user changes it.
 */
public interface IOnDateChangedListener
{
    /**
     * Called once for each change, with the whole date the picker now shows.
     */
    void onDateChanged(HDateTime newDate);
}
