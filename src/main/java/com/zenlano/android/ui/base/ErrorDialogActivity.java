package com.zenlano.android.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.core.Logger;

/**
 * Shows an error message in a dialog over whatever is on screen (it is started with NEW_TASK,
 * also from outside any view). When set to exit on dismissal, dismissing it shuts the app down.
 */
public class ErrorDialogActivity extends Activity implements DialogInterface.OnDismissListener
{
    private static final String LOG_TAG = "ErrorDialogActivity";
    private static final String TITLE = "Error!";
    private static final String DISMISS_BUTTON_TEXT = "Dismiss";

    /**
     * Static so the caller can set these before starting the activity. There is only one message,
     * so a second error set before the first is shown replaces it.
     */
    private static volatile String _message = "";
    private static volatile boolean _exitOnDismiss = false;
    private static volatile BaseApplication _application = null;

    private AlertDialog _dialog;

    public static void setMessage(final String message)
    {
        _message = message;
    }

    public static void setExitOnDismiss(final boolean exitOnDismiss)
    {
        _exitOnDismiss = exitOnDismiss;
    }

    public static void setApplication(final BaseApplication application)
    {
        _application = application;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read at creation time, so a recreated activity shows the current message.
        Logger.info(LOG_TAG, "Error shown: " + _message);
        _dialog = new AlertDialog.Builder(this)
                .setTitle(TITLE)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(_message)
                .setPositiveButton(DISMISS_BUTTON_TEXT, null)
                .create();
        _dialog.setOnDismissListener(this);
        _dialog.show();
    }

    @Override
    protected void onDestroy()
    {
        // A dialog still open when the activity goes away (e.g. on rotation) must not count as
        // the user's dismissal.
        if (_dialog != null)
        {
            _dialog.setOnDismissListener(null);
            _dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        // Cleared so that onDestroy, which follows finish, does not dismiss the dialog again.
        _dialog = null;
        finish();

        if (_exitOnDismiss)
        {
            // Falls back to this activity's application when none was set. That cast requires a
            // BaseApplication.
            final BaseApplication application = _application != null ? _application : (BaseApplication) getApplication();
            application.prepareApplicationForShutdown();
        }
    }
}
