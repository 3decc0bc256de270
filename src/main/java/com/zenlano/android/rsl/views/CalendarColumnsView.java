package com.zenlano.android.rsl.views;

import android.view.View;
import android.view.ViewGroup;

import com.zenlano.android.rsl.calendar.ICalendarListener;
import com.zenlano.android.rsl.controls.CalendarBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.interfaces.ICalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The day and week screens: a CalendarBase control with one column per day, moved a period at a
 * time by the buttons or by a fling.
 */
abstract class CalendarColumnsView extends CalendarViewBase implements ICalendarListener
{
    protected CalendarBase _calendar;

    /**
     * Builds the control inside the frame.
     */
    protected abstract CalendarBase createCalendar(ViewGroup frame);

    /**
     * First day shown for a period that holds the time.
     */
    protected abstract long periodStart(long millis);

    /**
     * Title for the period starting at the given day.
     */
    protected abstract String periodTitle(long firstDayMillis);

    @Override
    protected void onSetupCalendar(ViewGroup frame)
    {
        _calendar = createCalendar(frame);
    }

    @Override
    protected boolean showPeriod(long millis)
    {
        final long first = periodStart(millis);
        // Compares days, not times, so another time on the shown first day keeps the selection;
        // setFirstDay would move it to the first day.
        final boolean moved = (CalendarBase.getJulianDay(first) != CalendarBase.getJulianDay(_calendar.getFirstDayMillis()));
        if (moved)
            _calendar.setFirstDay(first);
        // The title is set even when nothing moved.
        setCalendarTitle(periodTitle(_calendar.getFirstDayMillis()));
        return moved;
    }

    @Override
    protected long nextPeriod(boolean forward)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(_calendar.getFirstDayMillis());
        // Steps by the number of shown columns, in calendar days, so a daylight saving change
        // keeps midnight.
        cal.add(Calendar.DATE, forward ? _calendar.getNumDays() : -_calendar.getNumDays());
        return cal.getTimeInMillis();
    }

    @Override
    protected void showEvents(List<ICalendarEvent> events)
    {
        _calendar.setEvents(events);
    }

    protected static String format(String pattern, long millis)
    {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    // ------------------------------------------------------------------
    // ICalendarDayView / ICalendarWeekView
    // ------------------------------------------------------------------

    /**
     * Shows the period of the time with the presenter's events; the presenter calls this once
     * its view is created.
     */
    public void setTimeInMillis(final long millis)
    {
        // The events are read on the calling thread; only the view updates are posted.
        final List<ICalendarEvent> events = readEvents();
        ThreadLock.postToUI(new Runnable()
        {
            public void run()
            {
                showPeriod(millis);
                showEvents(events);
                stopProgressSpinner();
            }
        });
    }

    public void clearSelectedEvents()
    {
        ThreadLock.postToUI(new Runnable()
        {
            public void run()
            {
                _calendar.clearSelectedEvents();
                _calendar.invalidate();
            }
        });
    }

    // ------------------------------------------------------------------
    // INavigator
    // ------------------------------------------------------------------

    public long getSelectedTime()
    {
        return _calendar.getSelectedTime();
    }

    /**
     * Shows the period of the time with the time's day selected.
     */
    @Override
    public void goTo(final HDateTime dateTime, final boolean forceEvents)
    {
        super.goTo(dateTime, forceEvents);
        ThreadLock.postToUI(new Runnable()
        {
            public void run()
            {
                // selectDay does nothing when the day is not among the shown columns.
                _calendar.selectDay(dateTime.getTime());
            }
        });
    }

    @Override
    public boolean getAllDay()
    {
        return _calendar.isAllDaySelected();
    }

    // ------------------------------------------------------------------
    // ICalendarListener
    // ------------------------------------------------------------------

    public CalendarBase getNextView()
    {
        return _calendar;
    }

    /**
     * Moves to the next period when forward, else to the previous one.
     */
    public View switchViews(boolean forward, float xVel, float yVel)
    {
        showAndLoad(nextPeriod(forward), false);
        // The same control is returned; its days change in place.
        return _calendar;
    }
}
