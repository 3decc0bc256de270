/*
 * Wraps a ProgressDialog that is built lazily on the first show and thrown away on dismiss. The
 * title, message and style are fixed at construction. An optional cancel listener and the last
 * reported progress are kept across dismiss and show cycles, so a dialog shown again gets the same
 * setup on a new parent.
 */
package com.zenlano.android.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.zenlano.core.Logger;

public class HProgressDialog
{
    /**
     * Null until show builds the dialog, and reset to null by dismiss, so each show after a
     * dismiss creates a fresh dialog for the given parent.
     */
    private ProgressDialog _dlg = null;
    private final CharSequence _title;
    private final CharSequence _message;
    private final int _style; // see ProgressDialog static styles

    /**
     * -1 means no progress has been saved; dismiss stores the dialog's value here so the next show
     * can restore it.
     */
    private int _progress = -1;
    private DialogInterface.OnCancelListener _cancel = null;

    public HProgressDialog(String title, String message, int style)
    {
        _title = title;
        _message = message;
        _style = style;
    }

    public ProgressDialog getDialog() { return _dlg; }

    public CharSequence getTitle() { return _title; }
    public CharSequence getMessage() { return _message; }

    public void setCancelAction(DialogInterface.OnCancelListener action) { _cancel = action; }

    public void show(Activity parent)
    {
        // An existing dialog is shown again as it is, so a setCancelAction call made while it is
        // alive has no effect until after dismiss.
        if (_dlg == null)
        {
            _dlg = new ProgressDialog(parent);
            _dlg.setTitle(_title);
            _dlg.setMessage(_message);
            _dlg.setProgressStyle(_style);
            // The dialog cannot be cancelled unless a cancel action was set before this build.
            _dlg.setCancelable(false);

            if (_cancel != null)
            {
                _dlg.setCancelable(true);
                _dlg.setOnCancelListener(_cancel);
            }

            if (_progress >= 0)
                _dlg.setProgress(_progress);
        }
        try {
            _dlg.show();
        } catch (WindowManager.BadTokenException e) {
            // A dead or finishing parent window makes show throw; the error is logged instead of
            // passed to the caller, and _dlg stays set.
            Logger.warning("HProgressDialog", "BadTokenException: Unable to add window -- token is not valid; is your activity running?");
        }
    }

    public void dismiss()
    {
        if (_dlg != null)
        {
            try {
                // The progress is read before dismissing so that it survives into the next dialog.
                _progress = _dlg.getProgress();
                _dlg.dismiss();
            }
            catch (Exception ex)
            {
                Logger.warning("HProgressDialog", ex.getMessage());
            }
        }
        // This is cleared even when dismiss threw, so the next show always builds a new dialog.
        _dlg = null;
    }

    @Override
    public String toString()
    {
        return _title + " - " + _message;
    }
}
