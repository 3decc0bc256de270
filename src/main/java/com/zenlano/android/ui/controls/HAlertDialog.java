/*
 * Wraps an AlertDialog so that showing or dismissing it logs a warning instead of throwing.
 * dismiss skips a null dialog and logs the message of any exception. show catches only
 * BadTokenException, which Android raises when the owning activity's window is gone.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.zenlano.core.Logger;

public class HAlertDialog
{
    private AlertDialog _ad;
    private final boolean _alreadyDismissed = false;

    /**
     * Leaves the dialog null, so getDialog returns null and dismiss does nothing.
     */
    protected HAlertDialog(Context context)
    {
    }

    public HAlertDialog(Context context, AlertDialog ad)
    {
        _ad = ad;
    }

    public AlertDialog getDialog()
    {
        return _ad;
    }


    public void dismiss()
    {
        if (_ad != null)
        {
            try
            {
                _ad.dismiss();
            }
            catch (Exception e)
            {
                Logger.warning("HAlertDialog", e.getMessage());
            }
        }
    }

    public void show()
    {
        try
        {
            _ad.show();
        } catch (WindowManager.BadTokenException e)
        {
            Logger.warning("HAlertDialog", "BadTokenException: Unable to add window -- token is not valid; is your activity running?");
        }
    }


    public String toString()
    {
        return "ContextMenu (HAlertDialog)";
    }

}
