/*
 * Holds the user name and server code passed when TimeoutHelper binds and listens for the
 * application's timeout broadcast. When that broadcast arrives, it marks the application locked
 * and, if locking is allowed, sends an explicit broadcast to the login receiver. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it lives as long as the service.
 * showLockScreen() depends on onBind having stored the login action and user details first.
 */
package com.zenlano.android.core.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.constants.HCHBApplications;

public class TimeoutService extends Service {
    private final IBinder _binder = new TimeoutBinder();
    private final TimeoutIntentReceiver _timeoutIntentReceiver = new TimeoutIntentReceiver();

    public static final String SCREEN_TIMEOUT_RECEIVER = "com.zenlano.android.ui.android.receiver.TimeoutLoginReceiver";
    public static final String INTENT_TIMEOUT_LOGIN = "intent_timeout_login";
    public static final String INTENT_USERNAME = "username";
    public static final String INTENT_SERVER_CODE = "server_code";
    private String _username;
    private String _serverCode;
    private String _timeoutIntentAction;

    @Override
    public void onCreate() {
        super.onCreate();

        // The action string comes from the application's resources, so the application context
        // must implement IApplication or this cast fails.
        String mdfScreenTimeoutIntent = ((IApplication) getApplicationContext()).getSystem().Resources().getResourceString("INTENT_ACTION_TIMEOUT");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mdfScreenTimeoutIntent);
        registerReceiver(_timeoutIntentReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(_timeoutIntentReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // These extras come from the Intent built in TimeoutHelper.initializeTimeoutService and
        // are read later by showLockScreen().
        _timeoutIntentAction = intent.getStringExtra(INTENT_TIMEOUT_LOGIN);
        _username = intent.getStringExtra(INTENT_USERNAME);
        _serverCode = intent.getStringExtra(INTENT_SERVER_CODE);

        return _binder;
    }

    /** Send a broadcast with the timeout login action to the TimeoutLoginReceiver. */
    public void showLockScreen() {
        Intent loginIntent = new Intent(_timeoutIntentAction);
        loginIntent.putExtra(INTENT_USERNAME, _username);
        loginIntent.putExtra(INTENT_SERVER_CODE, _serverCode);
        // Setting the component makes the broadcast explicit, so only the named receiver class in
        // this application gets the login action and user details.
        loginIntent.setComponent(new ComponentName(getApplicationContext(), SCREEN_TIMEOUT_RECEIVER));
        sendBroadcast(loginIntent);
    }

    /**
     * Returns the running service itself, letting a bound client in the same process call
     * showLockScreen() directly.
     */
    class TimeoutBinder extends Binder {
        public TimeoutService getService() {
            return TimeoutService.this;
        }
    }

    /** BroadcastReceiver that listens for the timeout action and calls timeout() for RSL and PointCare.
     * timeout() locks the application and, if it can lock, shows the lock screen.*/
    private class TimeoutIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two applications whose class names match react; any other host application
            // ignores the broadcast.
            boolean isRSL = context.getApplicationInfo().className.equals(HCHBApplications.RSL.FullyQualifiedApplicationClassName);
            boolean isPointCare = context.getApplicationInfo().className.equals(HCHBApplications.Pointcare.FullyQualifiedApplicationClassName);
            if((isRSL || isPointCare) &&
                    intent.getAction().equals(((IApplication) context.getApplicationContext()).getSystem().Resources().getResourceString("INTENT_ACTION_TIMEOUT")))
            {
                timeout(context);
            }
        }

        private void timeout(Context context) {
            // The application is marked locked even when getCanLock() is false, and in that case
            // no lock screen is shown.
            BaseApplication baseApplication = (BaseApplication)getApplication();
            baseApplication.setLocked(true);

            if(baseApplication.getCanLock()) {
                showLockScreen();
            }
        }
    }
}
