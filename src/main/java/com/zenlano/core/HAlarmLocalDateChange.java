/*
 * Watches the local calendar date on a background thread and, when the day differs from the last
 * one seen, hands a LOCALDATE_CHANGED notification with the new date to BusinessThread.post
 * instead of calling the listener on the watcher thread. The thread polls once per second by
 * waiting on _lock, so pause, resume and destroy can wake it early with an interrupt; while paused
 * it waits with no timeout. _threadState, shared between callers and the watcher, goes from
 * INITIALIZING to RUNNING, moves between RUNNING and PAUSED, and ends at STOPPING then STOPPED.
 */
package com.zenlano.core;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IAlarmNotificationListener;

public final class HAlarmLocalDateChange
{
    private IAlarmNotificationListener _listener;
    private BusinessThread _businessThread;

    private final Thread _dateWatcherThread;
    private volatile ThreadState _threadState = ThreadState.INITIALIZING;
    private final Object _lock = new Object();
    /**
     * Starts at construction time, so the first notice comes only when the day rolls over after
     * the object is created.
     */
    private HDateTime _refDate = new HDateTime();

    private final static int POLLING_INTERVAL_MS = 1000;

    public HAlarmLocalDateChange(IAlarmNotificationListener listener, BusinessThread businessThread)
    {
        _listener = listener;
        _businessThread = businessThread;
        _dateWatcherThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                watcherLoop();
            }
        }, "DateChangeAlarm");

        // The watcher starts inside the constructor, so polling begins as soon as the object
        // exists.
        _dateWatcherThread.start();
    }

    /**
     * Requests a stop; calls after a stop was requested do nothing. The interrupt breaks a pending
     * wait, so the loop sees STOPPING at once instead of up to one second later.
     */
    public final void destroy()
    {
        synchronized (_lock)
        {
            if (_threadState != ThreadState.STOPPED && _threadState != ThreadState.STOPPING)
            {
                _threadState = ThreadState.STOPPING;
                _dateWatcherThread.interrupt();
            }
        }
    }

    /**
     * The interrupt cuts short the current timed wait, so the next pass sees PAUSED and waits with
     * no timeout.
     */
    public final void pause()
    {
        synchronized (_lock)
        {
            if (_threadState != ThreadState.STOPPING && _threadState != ThreadState.STOPPED)
            {
                _threadState = ThreadState.PAUSED;
                _dateWatcherThread.interrupt();
            }
        }
    }

    /**
     * The interrupt wakes the untimed wait of a paused thread, which then resumes polling on its
     * next pass.
     */
    public final void resume()
    {
        if (_threadState != ThreadState.STOPPING && _threadState != ThreadState.STOPPED)
        {
            _threadState = ThreadState.RUNNING;
            _dateWatcherThread.interrupt();
        }
    }

    @Override
    protected final void finalize() throws Throwable
    {
        destroy();
    }

    /**
     * The state checks are not atomic with the writes from other threads. RUNNING is set here only
     * if no pause or stop was requested before the thread started.
     */
    private final void watcherLoop()
    {
        synchronized (_lock)
        {
            if (_threadState == ThreadState.INITIALIZING)
                _threadState = ThreadState.RUNNING;
        }
        while (true)
        {
            try
            {
                // Checked at the top of every pass, which the interrupt from destroy reaches right
                // away.
                if (_threadState == ThreadState.STOPPING)
                    break;

                synchronized (_lock)
                {
                    if (_threadState == ThreadState.PAUSED)
                        _lock.wait();
                    else
                    {
                        // Captured as final so the posted runnable reports the date that was
                        // detected, not a later one.
                        final HDateTime now = new HDateTime();
                        if (!now.isSameDayAs(_refDate))
                        {
                            Logger.info("DateChange", "Local date changed from " + HDateTime.DateFormat_MD.format(_refDate) + " to " + HDateTime.DateFormat_MD.format(now));
                            // Moving the reference date before posting means each change of day is
                            // reported once.
                            _refDate = now;

                            _businessThread.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    _listener.onAlarmNotification(IAlarmNotificationListener.AlarmType.LOCALDATE_CHANGED, now);
                                }
                            });
                        }

                        // We don't care if we get interrupted, just redo the loop
                        // to see if our state changed.
                        _lock.wait(POLLING_INTERVAL_MS);
                    }
                }

            }
            catch (InterruptedException e)
            {
            }
        }

        // Reached only after the loop has seen STOPPING.
        _threadState = ThreadState.STOPPED;
    }

    private enum ThreadState
    {
        INITIALIZING,
        RUNNING,
        PAUSED,
        STOPPING,
        STOPPED,
    }
}
