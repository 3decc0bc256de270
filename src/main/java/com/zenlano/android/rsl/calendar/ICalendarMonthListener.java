/*
 * Callbacks a month calendar makes to its host for spinner control, navigation, event loading and
 * the week's start day.
 */
package com.zenlano.android.rsl.calendar;

import com.zenlano.interfaces.HDateTime;

public interface ICalendarMonthListener
{
    void startProgressSpinner();

    void stopProgressSpinner();

    void goTo(HDateTime time, boolean b);

    void onLoadEvents(long firstJulianDay);

    int getStartDay();
}
