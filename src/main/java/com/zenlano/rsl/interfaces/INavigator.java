/*
 * Date navigation: go to a date-time, optionally forcing events, or to today, and read the
 * selected time and all-day flag.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.interfaces.HDateTime;

public interface INavigator
{
    public void goTo( HDateTime dateTime, boolean forceEvents );
    public boolean getAllDay();
    public void goToToday();
    public long getSelectedTime();
}
