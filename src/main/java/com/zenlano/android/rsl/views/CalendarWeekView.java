/*
 * Supplies the week-specific parts of a calendar screen: the CalendarWeek control built in the
 * frame, the Sunday that starts the week holding a time, and a title naming that week's first and
 * last days.
 */
package com.zenlano.android.rsl.views;

import android.view.ViewGroup;

import com.zenlano.android.rsl.controls.CalendarBase;
import com.zenlano.android.rsl.controls.CalendarWeek;
import com.zenlano.rsl.interfaces.ICalendarWeekView;

import java.util.Calendar;

/**
 * Calendar screen for one week, Sunday to Saturday as CalendarWeekPresenter loads it.
 */
public class CalendarWeekView extends CalendarColumnsView implements ICalendarWeekView
{
    @Override
    protected CalendarBase createCalendar(ViewGroup frame)
    {
        return new CalendarWeek(this, frame, this, _eventListener);
    }

    @Override
    protected long periodStart(long millis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a Wednesday (4) moves back 3 days
        // and a Sunday stays put; the time of day is kept.
        cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        return cal.getTimeInMillis();
    }

    @Override
    protected String periodTitle(long firstDayMillis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(firstDayMillis);
        // Six days after the Sunday is that week's Saturday, and only its year appears in the
        // title.
        cal.add(Calendar.DATE, 6);
        return format("MMM d", firstDayMillis) + " - " + format("MMM d, yyyy", cal.getTimeInMillis());
    }
}
