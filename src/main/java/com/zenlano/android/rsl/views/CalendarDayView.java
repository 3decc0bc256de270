/*
 * Shows a single day at a time: the control is a CalendarDay, a period is just the day of the
 * given time, and the title gives the full weekday and date.
 */
package com.zenlano.android.rsl.views;

import android.view.ViewGroup;

import com.zenlano.android.rsl.controls.CalendarBase;
import com.zenlano.android.rsl.controls.CalendarDay;
import com.zenlano.rsl.interfaces.ICalendarDayView;

/**
 * Calendar screen for one day, driven by CalendarDayPresenter.
 */
public class CalendarDayView extends CalendarColumnsView implements ICalendarDayView
{
    @Override
    protected CalendarBase createCalendar(ViewGroup frame)
    {
        return new CalendarDay(this, frame, this, _eventListener);
    }

    @Override
    protected long periodStart(long millis)
    {
        // No rounding is needed here, because setFirstDay truncates to midnight and showPeriod
        // compares Julian days.
        return millis;
    }

    @Override
    protected String periodTitle(long firstDayMillis)
    {
        return format("EEEE, MMMM d, yyyy", firstDayMillis);
    }
}
