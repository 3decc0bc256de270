/*
 * Runs app startup as a chain of callbacks. onCreate requests the application's required
 * permissions, and onRequestPermissionsResult retries once with a secondary request. Only when
 * every permission is granted does continueStartup initialize the RSLApplication and then either
 * show the inactive-user wipe dialog or open the Login view. Two static flags outlive single
 * activity instances: _needsToLaunchLoginScreen gates launchLoginScreen, and _failsafeEnabled
 * limits the restart that onCreate performs when startup already ran but no presenter view is
 * open. A denied permission ends in a dialog that can open the app's permission settings, and
 * either choice finishes the activity.
 */
package com.zenlano.android.rsl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenlano.android.rsl.calendar.sync.CalendarSyncUtils;
import com.zenlano.android.rsl.framework.RslUtilities;
import com.zenlano.android.rsl.framework.ViewFactory;
import com.zenlano.android.ui.base.AppPermissionsUtilities;
import com.zenlano.android.ui.base.ErrorDialogActivity;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.core.presenter.PresenterEngine;
import com.zenlano.interfaces.IAppPermissionsResultCallback;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.constants.AppPermission;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.login.LoginPresenter;
import com.zenlano.rsl.interfaces.ICalendarSyncUtils;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Invoked on app startup when the main intent filter is fired. Requests the
 * required app permissions, initializes the application and then opens the
 * Login screen.
 */

public class RslStartup extends Activity
        implements IAppPermissionsResultCallback
{
    private ICalendarSyncUtils _calendarSyncUtilsAPI;

    private static final String UNCAUGHT_EXCEPTION_ERROR_MESSAGE =
        "RSL encountered an unexpected error during a previous session.  " +
        "Details of the error have been automatically logged and submitted to ExampleSoft.";
        
    /**
     * Id passed to showDialog in continueStartup and matched in onCreateDialog.
     */
    final private static int DLG_APPWIPE_INACTIVITY = 0;

    private static boolean _needsToLaunchLoginScreen = true;
    private static boolean _failsafeEnabled = false;
    /**
     * The first permission request uses code 1 and the retry uses code 2, so
     * onRequestPermissionsResult can tell whether a denial came from the first attempt.
     */
    private final static Integer REQUIRED_APP_PERMISSIONS = 1;
    private final static int APP_PERMISSIONS_SECONDARY = 2;

    /**
     * Returns true only when both calendar permissions are held; the first permission found denied
     * returns false at once.
     */
    private boolean checkCalenderPermission() {

        List<String> permissionsList = new ArrayList<String>(Arrays.asList(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR));

        for (String permission : permissionsList) {
            if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
                return false;
        }
        return true;
    }

    public void showErrorMessage(String message)
    {
        // The text is handed over through a static setter, so it has to be set before the dialog
        // activity starts and reads it.
        ErrorDialogActivity.setMessage(message);
        Intent myIntent = new Intent(this, ErrorDialogActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }
    public String logTag()
    {
        return this.getClass().getSimpleName();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // True when this process has already launched the login screen but no presenter view is
        // open. The first time this happens, it sets the failsafe, finishes and asks the
        // application to restart. If it happens again while the failsafe is set, the restart
        // evidently did not help, so both flags are reset and startup proceeds normally. A null
        // application also falls through to the permission request.
        if (!_needsToLaunchLoginScreen && !PresenterEngine.isAtLeastOneViewOpen()) {
            if (!_failsafeEnabled) {
                final IApplication application = (IApplication) getApplication();
                if (application != null) {
                    _failsafeEnabled = true;
                    Logger.info(logTag(), "Restarting because app is initialized but no views are active");
                    finish();
                    application.restartApplication(100L, null);
                    return;
                }
            } else {
                // Flip _needsToLaunchLoginScreen before reporting error
                _needsToLaunchLoginScreen = true;
                _failsafeEnabled = false;
                Logger.error(logTag(), "Application was not restarted successfully");
            }
        }

        showPermissionDialog(REQUIRED_APP_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Starts at 1 only for a non-empty result, and any entry that is not granted drops it to
        // 0. Example: {GRANTED, DENIED} gives 0, and an empty array from a cancelled request also
        // gives 0.
        int granted = grantResults.length > 0 ? 1 : 0;
        for (int grantResult : grantResults)
        {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
            {
                granted = 0;
                break;
            }
        }

        // Only a denial of the first request is retried, and only once; a denial on the retry
        // reaches onPermissionResult(false).
        if (requestCode == REQUIRED_APP_PERMISSIONS && granted == 0)
        {
            showPermissionDialog(APP_PERMISSIONS_SECONDARY);
            return;
        }

        onPermissionResult(granted == 1);
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted)
            continueStartup();
        else onPermissionDenied();
    }

    /**
     * Runs the application setup steps in a fixed order and ends with the inactive-user wipe,
     * whose message decides whether login opens now or after a dialog.
     */
    private void continueStartup() {

        ((RSLApplication)getApplication()).initCalender();

        _calendarSyncUtilsAPI = new CalendarSyncUtils(getBaseContext());

        ((RSLApplication)getApplication()).initializeIfNecessary();

        ((RSLApplication)getApplication()).finishInitialization();

        ((RSLApplication)getApplication()).wipeApplicationDataForInactiveUsers();

        // A non-empty message means the wipe step left something to report to the user, so login
        // waits for the dialog.
        if (!Utilities.isNullOrEmpty(((RSLApplication)getApplication()).getInactiveUsersMessage()))
        {
            // Login is launched and this activity finished once the dialog is dismissed.
            showDialog(DLG_APPWIPE_INACTIVITY);
        }
        else
        {
            launchLoginScreen();
            finish();
        }
    }
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == DLG_APPWIPE_INACTIVITY) {
            // Not cancelable, so the dismiss button is the only way out, and it launches login and
            // finishes just like the no-message path.
            return new AlertDialog.Builder(this)
                    .setMessage(((RSLApplication)getApplication()).getInactiveUsersMessage())
                    .setCancelable(false)
                    .setPositiveButton(ResourceString.ACTION_DISMISS.toString(), (dialog, which) ->
                    {
                        launchLoginScreen();
                        finish();
                    }).create();
        }
        return super.onCreateDialog(id);
    }
    private void launchLoginScreen()
    {
        // The flag is static, so a later instance of this activity in the same process does not
        // open a second login view until onCreate's failsafe resets it.
        if (_needsToLaunchLoginScreen) {
            _needsToLaunchLoginScreen = false;
            // launch login screen
            ViewFactory.startView(RslViewType.Login, new LoginPresenter(), this);

            // Notify the user if an error occurred during the previous session.

            if (((RSLApplication)getApplication()).checkForError()) {
                // Shown after the login view has started. clearError then removes the stored
                // error, so the notice appears only once.
                showErrorMessage(String.format(UNCAUGHT_EXCEPTION_ERROR_MESSAGE, Settings.APP_CRASHED.getValue()));
                ((RSLApplication)getApplication()).clearError();
            }
        }
    }
    private void showPermissionDialog(int request) {

        // The same permission list is requested on the first attempt and on the retry; only the
        // request code differs.
        List<AppPermission> permissions = ((RSLApplication) getApplication()).getRequiredAppPermissions();
        AppPermissionsUtilities.requestPermission(this, request, permissions, this);
    }

    private void onPermissionDenied() {
        // Both buttons finish the activity; the positive one first opens the app's permission
        // settings so the user can grant access manually.
        new AlertDialog.Builder(this, R.style.AlertPermissionDialog)
                .setTitle(ResourceString.AppPermissionsNeeded.toString())
                .setMessage(ResourceString.AppPermissionsRequired.toString())
                .setPositiveButton(ResourceString.AppPermissions.toString(), (dialog, which) ->
                {
                  AppPermissionsUtilities.openAppPermissions(this);
                  finish();
                }).setNegativeButton(ResourceString.ACTION_DISMISS.toString(), (dialog, which) ->
                        finish()).setIcon(RslUtilities.getImageResourceID(303)).show();
    }
}
