/*
 * Supplies the app-specific parts of the periodic device check-in: the interval and feature
 * settings, the registration test and the check-in itself. The inherited CheckInHelper handles
 * everything else. checkIn opens an RslFalconSession with this object as its caller, and the
 * session reports back through onSessionAborted, onSessionWarning and onSessionSuccessful. A
 * successful session records the last check-in time and clears the failure flag. An abort, a
 * thrown FalconAbortedException or no available network all end in onCheckInFailed. Only
 * initialize creates an instance, and it keeps that instance in the inherited _singletonInstance.
 */
package com.zenlano.android.rsl;

import com.zenlano.android.communications.FalconAbortedException;
import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.core.android.CheckInHelper;
import com.zenlano.business.helpers.DeviceManagementHelper;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ICheckInHelperAPI;
import com.zenlano.rsl.business.RslFalconSession;
import com.zenlano.rsl.business.Settings;

/**
 * A singleton class that checks information in to the server at regular intervals.
 */
public class RSLCheckInHelper extends CheckInHelper implements IFalconSessionCaller {

    /**
     * Creates the instance on the first call only; later calls ignore their argument and return
     * the existing object.
     */
    public static ICheckInHelperAPI initialize(BaseApplication a) {
        if (_singletonInstance == null) {
            _singletonInstance = new RSLCheckInHelper(a);
        }

        return _singletonInstance;
    }

    private RSLCheckInHelper(BaseApplication a) {
        super(a);
    }

    @Override
    public int getMinAllowableCheckInIntervalInHours() {
        return Settings.CONFIG_MIN_ALLOWABLE_CHECKIN_INTERVAL.getValueAsInt();
    }

    @Override
    public boolean isDeviceCheckInFeatureEnabled() {
        // Both conditions must hold, so an interval of 0 or less turns the feature off even when
        // the enable flag is set.
        return Settings.CONFIG_ENABLE_DEVICE_CHECKIN_FEATURE.getValueAsBoolean() &&
                Settings.CONFIG_CHECKIN_INTERVAL.getValueAsInt() > 0;
    }

    @Override
    protected boolean isDeviceRegisteredSomewhere() {
        return DeviceManagementHelper.getInstance(_app.getSystem()).isDeviceRegisteredSomewhere();
    }

    @Override
    public synchronized void checkIn() {
        // Cleared before any check, so every exit path, including the early return below, leaves
        // _running false.
        _running = false;

        // A missing server code is only logged; unlike the network and abort cases, it does not
        // call onCheckInFailed.
        if (Utilities.isNullOrEmpty(_serverCode)) {
            Logger.warning("CheckIn Helper", "Cannot check in without a server code.");
            return;
        }

        if (this._app.getSystem().Network().areNetworksAvailable()) {
            // Do the connection, as the device's registered user (the session checks that registration)
            RslFalconSession session = new RslFalconSession(Settings.ACCOUNT_ID.getValueAsInt(), null, this, _serverCode);
            try {
                // IFalconSessionCaller functions will be called from within startCheckIn().
                session.startCheckIn();
            } catch (FalconAbortedException e) {
                Logger.error("CheckIn Helper", e);
                onCheckInFailed();
            }
        }
        else {
            onCheckInFailed();
        }
    }

    @Override
    public void onSessionAborted(Throwable e) {
        Logger.warning("CheckIn Helper", e);
        onCheckInFailed();
    }

    @Override
    public void onSessionWarning(Throwable e) {
        Logger.warning("CheckIn Helper", e);
    }

    @Override
    public void onSessionSuccessful() {
        // Passes the stored CONFIG_LAST_CHECK_IN setting rather than the current time, so the
        // value recorded is whatever that setting holds when the session reports success.
        setLastCheckIn(Settings.CONFIG_LAST_CHECK_IN.getValueAsLong());
        _previousAttemptFailed = false;
    }

    @Override
    public void onUpdateProgress(int percentComplete) {
        // Do nothing.
    }

    @Override
    public void setCurrentTask(CurrentAction task) {
        // Do nothing. We don't care what task is being executed.
    }

    @Override
    public void performAdditionalTaskAfterUploadCompleted() {
        // Do Nothing
    }

    @Override
    public void showMessageBox(String message, IBaseView.IconType iconType, IBaseView.FalconResponseType responseType) {
        // Only the purge-all-data message is shown to the user.
        if (message.equals(LibraryResourceString.ApplicationPurgeAllData.toString()))
        {
            // Shown as non-fatal; any other message text passed here is silently dropped.
            _app.showErrorMessage(message,false/*fatal*/);
        }

    }

    @Override
    public IApplication getApplication() {
        return _app;
    }

}
