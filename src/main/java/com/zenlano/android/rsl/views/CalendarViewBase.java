package com.zenlano.android.rsl.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlano.android.core.android.Intents;
import com.zenlano.android.rsl.R;
import com.zenlano.android.rsl.calendar.CalendarRefreshBroadcastReceiver;
import com.zenlano.android.rsl.framework.RslBVListeners;
import com.zenlano.android.rsl.framework.RslBaseView;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.INavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * What the day, week and month calendar screens share: the title with its previous and next
 * buttons, the progress spinner, the copy of the presenter's events and the refresh broadcast.
 *
 * The presenters call the ICalendarView and INavigator methods on the business thread; they read
 * the presenter there and hand the drawing to the UI thread.
 */
abstract class CalendarViewBase extends RslBaseView implements INavigator
{
    /**
     * Null until onSetup runs with a presenter. The buttons, the refresh receiver and the calendar
     * controls all reach the presenter through it.
     */
    protected RslBVListeners.CalendarEventListener _eventListener;
    /**
     * Stays null when onSetup returns early, so onDestroy knows there is nothing to unregister.
     */
    private BroadcastReceiver _refreshReceiver;

    /**
     * Puts the calendar into the frame of the layout.
     */
    protected abstract void onSetupCalendar(ViewGroup frame);

    /**
     * Shows the period (day, week or month) that holds the time. Returns true when that is not
     * the period already shown. UI thread.
     */
    protected abstract boolean showPeriod(long millis);

    /**
     * A time in the period after (or before) the one shown. UI thread.
     */
    protected abstract long nextPeriod(boolean forward);

    /**
     * Draws the events the presenter gave. UI thread.
     */
    protected abstract void showEvents(List<ICalendarEvent> events);

    @Override
    protected void onSetup(final Bundle savedInstanceState)
    {
        super.onSetup(savedInstanceState);
        // BaseView has finished a view whose presenter is gone
        if (_presenter == null)
            return;

        // Set before onSetupCalendar, so a calendar built there can be handed this listener.
        _eventListener = new RslBVListeners.CalendarEventListener(this, _presenter);
        findViewById(R.id.calendar_prev).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // nextPeriod gives a time in another period, so showPeriod returns true and that
                // period's events load.
                showAndLoad(nextPeriod(false), false);
            }
        });
        findViewById(R.id.calendar_next).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showAndLoad(nextPeriod(true), false);
            }
        });
        onSetupCalendar((ViewGroup) findViewById(R.id.calendar_frame));

        // Sent when a sync with the device calendar changed entries
        _refreshReceiver = new CalendarRefreshBroadcastReceiver()
        {
            @Override
            public void onRefreshBroadcastReceived()
            {
                refreshCalendar();
            }
        };
        IntentFilter filter = new IntentFilter(Intents.CALENDAR_REFRESH_RSL);
        // Only API 33 and up have the export flag. NOT_EXPORTED limits the receiver to broadcasts
        // sent from inside the app.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(_refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(_refreshReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the early return in onSetup must be skipped here too.
        if (_refreshReceiver != null)
            unregisterReceiver(_refreshReceiver);
        super.onDestroy();
    }

    protected void setCalendarTitle(String title)
    {
        ((TextView) findViewById(R.id.calendar_title)).setText(title);
    }

    public void startProgressSpinner()
    {
        findViewById(R.id.calendar_progress).setVisibility(View.VISIBLE);
    }

    public void stopProgressSpinner()
    {
        findViewById(R.id.calendar_progress).setVisibility(View.GONE);
    }

    /**
     * Shows the period of the time, and has the presenter load its events when the period
     * changed or when asked to. UI thread.
     */
    protected void showAndLoad(long millis, boolean forceEvents)
    {
        // If the period is already shown and no load is forced, nothing reloads and the spinner is
        // left alone.
        if (showPeriod(millis) || forceEvents)
        {
            startProgressSpinner();
            // startCalendarAdapter stops the spinner once the presenter reports its events.
            _eventListener.onLoadEvents(millis);
        }
    }

    /**
     * The presenter's events, read on the thread that calls.
     */
    protected List<ICalendarEvent> readEvents()
    {
        // The cast requires the presenter to be an RSLBasePresenter. The size and the items are
        // read together on the calling thread, which for the presenter callbacks is the business
        // thread.
        final RSLBasePresenter presenter = (RSLBasePresenter) _presenter;
        final int size = presenter.getCalendarEventsSize();
        final List<ICalendarEvent> events = new ArrayList<ICalendarEvent>(size);
        for (int i = 0; i < size; i++)
            events.add(presenter.getCalendarEvent(i));
        return events;
    }

    // ------------------------------------------------------------------
    // ICalendarView
    // ------------------------------------------------------------------

    /**
     * The presenter has (re)loaded its events.
     */
    public void startCalendarAdapter()
    {
        // Read here, before posting, so the UI thread draws a copy that later changes in the
        // presenter do not touch.
        final List<ICalendarEvent> events = readEvents();
        ThreadLock.postToUI(new Runnable()
        {
            public void run()
            {
                showEvents(events);
                stopProgressSpinner();
            }
        });
    }

    /**
     * The presenter is about to change its events.
     */
    public void stopCalendarAdapter()
    {
        ThreadLock.postToUI(new Runnable()
        {
            public void run()
            {
                startProgressSpinner();
            }
        });
    }

    public void eventsChanged()
    {
        startCalendarAdapter();
    }

    /**
     * Has the presenter load the events of the shown period again.
     */
    public void refreshCalendar()
    {
        // Unlike showAndLoad, this starts no spinner and always reloads, even if the period is
        // unchanged.
        _eventListener.onLoadEvents(getSelectedTime());
    }

    // ------------------------------------------------------------------
    // INavigator
    // ------------------------------------------------------------------

    public void goTo(final HDateTime dateTime, final boolean forceEvents)
    {
        // Only the long crosses to the UI thread; the HDateTime is read on the calling thread.
        final long millis = dateTime.getTime();
        ThreadLock.postToUI(new Runnable()
        {
            public void run()
            {
                showAndLoad(millis, forceEvents);
            }
        });
    }

    public void goToToday()
    {
        // Not forced, so if today's period is already shown nothing reloads.
        goTo(new HDateTime(), false);
    }

    public boolean getAllDay()
    {
        return false;
    }
}
