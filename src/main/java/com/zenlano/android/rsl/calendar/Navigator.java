package com.zenlano.android.rsl.calendar;

import android.text.format.Time;

/**
 * Moves a calendar view between dates and reports its selected time and all-day state.
 */
public interface Navigator
{
    /**
     * Move to the current time
     */
    abstract public void goToToday();
    
    /**
     * Move to the time.  If false then just scroll to it.  If true then
     * force it to conform to the day granularity
     */
    abstract public void goTo(Time moveToDay, boolean animate);
    
    /**
     * Return the current selected time
     */
    abstract public long getSelectedTime();
    
    /**
     * Indicates if the current view has an all day event section- If not
     * then assume its not all-day
     */
    abstract public boolean getAllDay();
}
