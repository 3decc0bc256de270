package com.zenlano.android.rsl.calendar.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;

import com.zenlano.core.Logger;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.Settings;

/**
 * Watch for Calendar Content Provider changes
 * If the calendar data does change do a sync with the RSL calendar if required
 */
public class CalendarEventContentObserver extends ContentObserver {

    private Context _context;
    private boolean _syncInProgress;

    /**
     * Passing a null Handler to the base class means onChange runs on whatever thread delivers the
     * notification.
     */
    public CalendarEventContentObserver(Context context) {
        super(null);

        _syncInProgress = false;
        _context = context;
    }

    @Override
    public void onChange(boolean selfChange) {

        super.onChange(selfChange);

        // Changes this process made itself are skipped, so the sync's own writes do not set off
        // another sync.
        if(selfChange)
            return;

        // Check to see if we don't need to sync the calendar
        if(!Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean() ||
           !Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean()) {
            return;
        }

        // Guards against starting a second sync while one is running; the flag is cleared at the
        // end of SyncRunnable.run.
        if(!_syncInProgress) {
            _syncInProgress = true;
            SyncRunnable runnable = new SyncRunnable();
            // run() is called directly, so the sync runs on the calling thread and not on a new
            // one.
            runnable.run();
        }
    }

    /*
    Override to indicate if this supports self changes.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    public class SyncRunnable implements Runnable {
        @Override
        public void run() {
            // Sync and check to see if something changed
            int numChanges = BusinessApplication.getApplication().CalendarSyncUtilsAPI().syncCalendarEntries();

            // Look for something to change
            if(numChanges > 0) {
                PendingIntent pi;

                // Send a broadcast message to the RSL calendar to update itself
                if(Build.VERSION.SDK_INT >= 23) {
                    // From API 23 on, the broadcast PendingIntent is made immutable.
                    pi = PendingIntent.getBroadcast(_context, 2, new Intent("com.zenlano.application.calendar.refresh.rsl"), PendingIntent.FLAG_IMMUTABLE);
                }
                else {
                    pi = PendingIntent.getBroadcast(_context, 2, new Intent("com.zenlano.application.calendar.refresh.rsl"), PendingIntent.FLAG_CANCEL_CURRENT);
                }

                try {
                    // Sends the refresh broadcast that CalendarRefreshBroadcastReceiver subclasses
                    // handle.
                    pi.send(0);
                } catch (PendingIntent.CanceledException e) {
                    Logger.error("CancelledException while trying to send intent to update the RSL Calendar", e);
                }
            }

            // Cleared only when run returns normally; an exception from syncCalendarEntries leaves
            // it true, and later changes are then ignored.
            _syncInProgress = false;
        }
    }
}
