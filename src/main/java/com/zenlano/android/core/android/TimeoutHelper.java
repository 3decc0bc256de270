/*
 * Runs an inactivity timer on a Handler and, when the configured minutes pass, broadcasts the
 * timeout action; it also binds to TimeoutService so callers can ask it to show the lock screen.
 * start() queues the alarm, cancel() removes it and sets the cancelled flag, and reset() restarts
 * it only while that flag is clear. The minute count, the flag and the Handler are shared state,
 * and start, cancel and reset are synchronized on the helper.
 */
package com.zenlano.android.core.android;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.ITimeoutHelperAPI;

public class TimeoutHelper implements ITimeoutHelperAPI {
    private final Context _context;
    private int _requestId = 0;

    private int _timeoutInMinutes;
    private boolean _isCancelled;
    private String _timeoutIntent;
    private String _timeoutLoginIntent;

    protected TimeoutService _timeoutService;

    public TimeoutHelper(Context context, int requestId, String timeoutIntent, String timeoutLoginIntent) {
        _context = context;
        _requestId = requestId;
        _timeoutIntent = timeoutIntent;
        _timeoutLoginIntent = timeoutLoginIntent;
    }

    /**
     * Builds the PendingIntent when the alarm fires and sends it; a cancelled one is only logged,
     * so the exception never escapes the Handler.
     */
    private final Runnable _alarmRunnable = new Runnable() {
        @Override
        public void run() {
            PendingIntent pendingIntent = buildIntent();
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.warning("Timeout", "Timeout broadcast intent was canceled");
            }
        }
    };

    /**
     * The PendingIntent is keyed by _requestId and the action, so each call targets the same
     * PendingIntent; from API 23 it is immutable, and on earlier versions an existing one is
     * cancelled and replaced.
     */
    private PendingIntent buildIntent() {
        Intent broadcastIntent = new Intent(_timeoutIntent);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.getBroadcast(_context, _requestId, broadcastIntent, PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(_context, _requestId, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public synchronized void start() {
        _isCancelled = false;
        // One alarm at a time: a start replaces the one already queued.
        _handler.removeCallbacks(_alarmRunnable);
        /** Set up timeout **/
        if(_timeoutInMinutes > 0) {
            // The delay is in milliseconds: 5 minutes gives 5 * 1000 * 60 = 300000, and a zero or
            // negative value queues nothing.
            _handler.postDelayed(_alarmRunnable, _timeoutInMinutes * 1000 * 60);
        }
    }

    @Override
    public synchronized void cancel() {
        _handler.removeCallbacks(_alarmRunnable);
        _isCancelled = true;
    }

    @Override
    public synchronized void reset() {
        // Once cancel() has run, reset is ignored until start() clears the flag.
        if(!_isCancelled) {
            cancel();
            start();
        }
    }

    private Handler _handler = new Handler();

    @Override
    public String getTimeoutLoginIntent() {
        return _timeoutLoginIntent;
    }

    @Override
    public void resetTimeoutValue(int timeoutInMinutes) {
        _timeoutInMinutes = timeoutInMinutes;
        // A new value takes effect now only if the timer is running.
        reset();
    }

    @Override
    public void initializeTimeoutService(final String username, final String serverCode, final int timeoutInMinutes) {
        resetTimeoutValue(timeoutInMinutes);
        // resetTimeoutValue() already restarts the alarm when not cancelled; start() replaces it.
        start();

        Intent intent = new Intent(_context, TimeoutService.class);
        intent.putExtra(TimeoutService.INTENT_TIMEOUT_LOGIN, _timeoutLoginIntent);
        intent.putExtra(TimeoutService.INTENT_USERNAME, username);
        intent.putExtra(TimeoutService.INTENT_SERVER_CODE, serverCode);

        // Bind to the timeout service and keep a handle to it once connected.
        _context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                TimeoutService.TimeoutBinder binder = (TimeoutService.TimeoutBinder) service;
                // This is set asynchronously after bindService returns, so showLockScreen() does
                // nothing until the connection completes; the cast relies on TimeoutService.onBind
                // returning its TimeoutBinder.
                _timeoutService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** Tell the TimeoutService to launch the login screen/receiver. */
    @Override
    public void showLockScreen() {
         if(_timeoutService != null) {
            _timeoutService.showLockScreen();
        }
    }
}
