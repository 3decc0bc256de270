/*
 * Keeps the app's calendar in step with the device calendar provider. Each start registers a
 * content observer on the provider's events URI and restarts a Timer whose watchdog task runs
 * every 60 seconds. The watchdog syncs only when both calendar settings are on and the sync API
 * reports that a sync is needed. onCreate must run first because it sets the context, sync API and
 * URI that both paths use, and stopService and onDestroy tear both paths down.
 */
package com.zenlano.android.rsl.calendar.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import com.zenlano.core.Logger;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.interfaces.ICalendarSyncUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CalendarSyncService extends Service {

    private static final String TAG = "CalendarSyncService";

    private static final long mDelay = 0; // 0sec. Don't delay it at all
    private static final long mPeriod = 1000 * 60; // 60sec in milliseconds

    private Timer mTimer = null;
    private SyncWatchdogTask mWatchdogTask = null;
    public static Context context;

    public FileObserver observer;

    private static final String EVENT_URI = "content://%s/events";
    private String _contentProvider;
    private Uri _eventsUri;
    private CalendarEventContentObserver _contentObserver = null;
    private ICalendarSyncUtils _syncAPI = null;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        context = getApplicationContext();
        _syncAPI = BusinessApplication.getApplication().CalendarSyncUtilsAPI();
        _contentProvider = "com.android.calendar";
        _eventsUri = Uri.parse(String.format(EVENT_URI, _contentProvider));
    }

    @Override
    public boolean stopService(Intent name) {

        // Kill the timer off
        stopWatchdogTimer();

        // Stop content observation
        stopContentObserver();

        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        stopWatchdogTimer();
        stopContentObserver();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nulls both fields after cancelling, so a second call (stopService followed by onDestroy)
     * finds nothing left and does nothing.
     */
    private void stopWatchdogTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if(mWatchdogTask != null) {
            mWatchdogTask.cancel();
            mWatchdogTask = null;
        }
    }

    /**
     * Cancels any earlier Timer and task before making new ones, because a cancelled Timer cannot
     * be rescheduled and a TimerTask cannot be scheduled twice. Without this, each onStart would
     * stack another 60-second loop.
     */
    private void startWatchdogTimer() {

        if(mTimer != null) {
            mTimer.cancel();
        }

        if(mWatchdogTask != null) {
            mWatchdogTask.cancel();
        }

        // recreate new
        mTimer = new Timer();

        // Create new task
        mWatchdogTask = new SyncWatchdogTask();

        // Schedule with params
        mTimer.schedule(mWatchdogTask, mDelay, mPeriod);
    }

    /**
     * Unregisters any earlier observer before registering a new one on each start.
     */
    private void startContentObserver() {

        stopContentObserver();

        _contentObserver = new CalendarEventContentObserver(context);

        // notifyForDescendants is true, so changes to individual event rows under the URI also
        // reach the observer.
        context.getContentResolver().registerContentObserver(_eventsUri, true, _contentObserver);
    }

    private void stopContentObserver() {
        if(_contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(_contentObserver);
            _contentObserver = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        startContentObserver();
        startWatchdogTimer();

        Log.i(TAG, "onStart");
    }

    private class SyncWatchdogTask extends TimerTask {

        @Override
        public void run() {

            Date currentDate = new Date();

            // Both settings are reread on every tick, so toggling them takes effect within one
            // period without restarting the service.
            if(Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean() &&
               Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean()) {

                if(_syncAPI != null && _syncAPI.needToSync()) {
                    Logger.info(TAG, "Watchdog calendar sync.");
                    _syncAPI.syncCalendarEntries();
                }
            }

            Log.i(TAG, "Timer Task Watchdog Event: " + currentDate.getTime());
        }
    }
}
