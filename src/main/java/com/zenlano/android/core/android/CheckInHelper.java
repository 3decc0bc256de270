/*
 * Schedules device check-ins by posting one shared Runnable to the application's UI handler, which
 * calls broadCastCheckIn. startCheckInService validates the request, raises the interval to the
 * subclass minimum and records the last check-in time. It then calls start, which posts
 * immediately when a check-in is due or posts with a delay until the next one. cancel removes the
 * pending post, and a failure reported through onCheckInFailed reschedules with a one-hour retry.
 * Subclasses supply the feature, registration and minimum-interval checks, and must set the static
 * singleton before getInstance is used.
 */
package com.zenlano.android.core.android;

import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.ICheckInHelperAPI;

import java.util.Calendar;

public abstract class CheckInHelper implements ICheckInHelperAPI {

    protected BaseApplication _app;
    private static final long CHECK_IN_RETRY_INTERVAL = 1 * 60L * 60L * 1000L; // 60 minutes (in milliseconds)
    protected String _serverCode;
    private HDateTime _lastCheckIn;
    protected int _checkInIntervalHours;
    protected static final String LOG_TAG = "CheckIn Helper";
    protected boolean _previousAttemptFailed = false;
    protected boolean _running = false;
    protected static CheckInHelper _singletonInstance;


    /**
     * A single instance is reused for every post so that cancel can remove it from the handler.
     */
    private Runnable _checkInRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _app.broadCastCheckIn();

        }

    };

    protected CheckInHelper(BaseApplication app){
        _app = app;
    }

    public static CheckInHelper getInstance(){
        if (_singletonInstance == null) {
            throw new RuntimeException("Instance of CheckinHelper requested before initialization.");
        }
        return _singletonInstance;
    }


    @Override
    public void startCheckInService(String serverCode, long lastCheckInInMilli, int checkInIntervalHours) {
        // A call made while a delayed check-in is pending is ignored entirely, including its new
        // server code and last check-in time.
        if (!isRunning()) {

            if (!isDeviceCheckInFeatureEnabled()) {
                Logger.info("CheckIn", "Device CheckIN feature is disabled. CheckIN service not started.");
                return;
            }

            if (Utilities.isNullOrEmpty(serverCode)) {
                Logger.warning("CheckIn", "serverCode must not be null or empty. CheckIN service not started.");
                return;
            }

            if (checkInIntervalHours <= 0) {
                Logger.info("CheckIn", "Specified checkInIntervalHours is less than or equal to zero. CheckIN service not started.");
                return;
            }

            if (!isDeviceRegisteredSomewhere()) {
                Logger.info("CheckIn", "Device has never been registered. CheckIN service not started.");
                return;
            }

            // For example, a requested 6 hours with a minimum of 18 runs at 18.
            if (checkInIntervalHours < getMinAllowableCheckInIntervalInHours()) {
                Logger.warning("CheckIn", String.format("CheckInIntervalHours = %d is less than the min allowable interval hours = %d. Setting CheckInIntervalHours to %d", checkInIntervalHours, getMinAllowableCheckInIntervalInHours(), getMinAllowableCheckInIntervalInHours()));
                checkInIntervalHours = getMinAllowableCheckInIntervalInHours();
            }

            HDateTime lastCheckInDateTime = new HDateTime(lastCheckInInMilli);

            this._serverCode = serverCode;
            this.setLastCheckIn(lastCheckInDateTime.getTime());
            this.start(checkInIntervalHours);
        }

    }

    /**
     * The due time is the last check-in plus the interval, and an interval of 0 schedules nothing.
     * With interval 24 and the last check-in 30 hours ago, it is 6 hours overdue and runs now; 2
     * hours ago gives a 22-hour delay. A last check-in 10 hours in the future, as after a clock
     * change, lands 34 hours away, more than the interval, so it also runs now.
     */
    protected synchronized void start(int checkInIntervalHours) {

        _checkInIntervalHours = checkInIntervalHours;
        if (!_running && checkInIntervalHours != 0) {
            HDateTime now = new HDateTime();
            HDateTime scheduledCheckin = _lastCheckIn.add(Calendar.HOUR, _checkInIntervalHours);
            long millisTillCheckIn = scheduledCheckin.getTime() - now.getTime();
            long hoursTillCheckIn = millisTillCheckIn / 3600000;
            boolean shouldCheckInNow = scheduledCheckin.before(now) || hoursTillCheckIn > _checkInIntervalHours;
            // After a failure, an immediate check-in is suppressed and the one-hour retry path is
            // taken instead.
            shouldCheckInNow = shouldCheckInNow && !_previousAttemptFailed;

            if (shouldCheckInNow) {
                Logger.info("CheckIn", String.format("Starting Device CheckIN now. checkInIntervalHours = %d", checkInIntervalHours));

                // _running is not set on this path, so a later start or startCheckInService call
                // can schedule again.
                _app.postToUI(_checkInRunnable);
            } else {
                if (_previousAttemptFailed) {
                    Logger.info("CheckIn", String.format("Previous attempt for CheckIN failed. Make it try again in 1 hour instead of in %d hours.", checkInIntervalHours));
                    millisTillCheckIn = CHECK_IN_RETRY_INTERVAL;
                }

                Logger.info("CheckIn", String.format("Starting Device CheckIN in %d minutes. checkInIntervalHours = %d", (int) (millisTillCheckIn / (60L * 1000L)), checkInIntervalHours));

                _app.postDelayedToUI(_checkInRunnable, millisTillCheckIn);
                _running = true;
            }

        }

    }

    @Override
    public synchronized void cancel() {
        if (!_running)
            return;

        _app.removeUICallback(_checkInRunnable);
        _running = false;

    }

    /**
     * Restarts scheduling with the stored interval and last check-in time.
     */
    protected synchronized void reset() {
        if (_running)
            cancel();
        start(_checkInIntervalHours);

    }

    @Override
    public void setLastCheckIn(long lastCheckInMillis) {
        _lastCheckIn = new HDateTime(lastCheckInMillis);
    }

    /**
     * Marks the failure so that the reset below schedules a retry one hour out instead of after
     * the normal interval.
     */
    protected void onCheckInFailed() {
        _previousAttemptFailed = true;
        reset();
    }

    private synchronized boolean isRunning() {
        return _running;
    }

    protected abstract boolean isDeviceCheckInFeatureEnabled();
    protected abstract boolean isDeviceRegisteredSomewhere();
    protected abstract int getMinAllowableCheckInIntervalInHours();

}
