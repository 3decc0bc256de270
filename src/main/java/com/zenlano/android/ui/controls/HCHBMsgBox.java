/*
 * Wraps an AppCompat AlertDialog as a message box whose answer is kept as an index: the label
 * position of the pressed button, or the chosen item in single-choice mode, and -1 until something
 * is picked. A constructor fills a builder, show creates and displays the dialog, and the click
 * and selection callbacks write the result and mark the box finished. dismiss hides a showing
 * dialog only temporarily, so resume can show it again for a new activity, while a final dismissal
 * calls BaseView.ThreadLock.notifyBusiness.
 */
package com.zenlano.android.ui.controls;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.zenlano.android.ui.base.BaseView;
import com.zenlano.core.HInteger;
import com.zenlano.core.Logger;

/** A class to encapsulate the platform specific message box.
 */
public class HCHBMsgBox implements
        DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener,
        AdapterView.OnItemSelectedListener,
        DialogInterface.OnDismissListener
{
    private AlertDialog _alert;
    private AlertDialog.Builder _builder;
    private Activity _activity;
    private String _message;
    
    /**
     * Starts at -1, which getResult returns if the box closes by cancel or without a choice.
     */
    private final HInteger _msgBoxResult = new HInteger(-1);
    private boolean _singleChoice = false;
    private int _numButtons = 0;
    private boolean _alreadyDismissed = false; //Flag to be used by resume()
    /**
     * Set by dismiss when it hides a showing dialog, so onDismiss treats that close as temporary
     * and leaves _alreadyDismissed false.
     */
    private boolean _tempDismissed = false;
    
    public String getMessage() { return _message; }

    /** Constructor for MsgBox with buttons
     * 
     * @param activity NOT NULL
     * @param title NULLABLE
     * @param message NOT NULL
     * @param buttons NOT NULL is an array of text to place on the buttons
     */
    public HCHBMsgBox(Activity activity, String title, String message,
            String[] buttons, int icon)
    {
        buildMsgBox(activity, title, message, buttons, icon);
    }
    
    /** Constructor for MsgBox with choice of items
     * 
     * @param activity
     * @param title NULLABLE
     * @param items NOT NULL
     */
    public HCHBMsgBox(Activity activity, String title,
            CharSequence[] items, int checkedItem, int icon)
    {
        buildMsgBox(activity, title, items, checkedItem, icon);
    }
    
    private void buildMsgBox(Activity activity, String title, String message,
            String[] buttons, int icon)
    {
        _activity = activity;
        
        _builder = new AlertDialog.Builder(activity, R.style.HCHBBaseAlertDialogTheme);
        _builder.setTitle(title)
                .setIcon(icon)
                .setMessage(message)
                .setCancelable(true)
                .setOnCancelListener(this);
        
        _message = message;
        
        // Labels map to dialog buttons by count: one gives positive; two give positive and
        // negative; three give positive, neutral and negative, matching the indices onClick
        // reports.
        _numButtons = buttons.length;
        if (_numButtons >= 1)
            _builder.setPositiveButton(buttons[0], this);
        
        if (_numButtons == 2)
            _builder.setNegativeButton(buttons[1], this);
        else if (_numButtons == 3)
        {
            _builder.setNeutralButton(buttons[1], this);
            _builder.setNegativeButton(buttons[2], this);   
        }
    }
    
    private void buildMsgBox(Activity activity, String title,
            CharSequence[] items, int checkedItem, int icon)
    {
        _activity = activity;
        
        _builder = new AlertDialog.Builder(activity, R.style.HCHBBaseAlertDialogTheme);
        
        _builder.setTitle(title);
        
        // Icon ids of zero or less are skipped, so no icon is set.
        if (icon > 0)
            _builder.setIcon(icon);
        
        _builder.setOnCancelListener(this);
        _builder.setSingleChoiceItems(items, checkedItem, this);
        
        _singleChoice = true;
        
        _message = null;
        if (items != null)
            _message = items.toString();
        _numButtons = 1;
        
    }
    
    /** Do not call until the MsgBox has been dismissed */
    public int getResult()
    {
        return _msgBoxResult.value;
    }
    
    public void show(Activity activity)
    {
        // A new dialog is built from the builder on each call, and resume reuses it, so show must
        // run first or resume has nothing to display.
        _alert = _builder.create();
        _activity = activity;
        _alert.setOwnerActivity(_activity);
        _alert.setOnDismissListener(this);
        try
        {
            _alert.show();
        }
        catch (WindowManager.BadTokenException bte)
        {
            // The dialog is not shown; the result stays unchanged and no exception reaches the
            // caller.
            Logger.warning("HCHBMsgBox", "BadTokenException: Unable to add window -- token is not valid; is your activity running?");
        }
    }
    
    /** Updates the activity reference and shows the dialog again
     * if it has not been dismissed yet.
     * 
     * @param activity
     */
    public void resume(Activity activity)
    {
        // Skipped once a button, an item or a final dismissal has ended the box.
        if (!_alreadyDismissed)
        {
            _activity = activity;
            
            if (_alert != null)
            {
                try
                {
                    _alert.show();
                }
                catch (WindowManager.BadTokenException bte)
                {
                    Logger.warning("HCHBMsgBox", "BadTokenException: Unable to add window -- token is not valid; is your activity running?");
                }
            }
        }
    }
    
    // Implement OnCancelListener
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancel, such as the back key, only dismisses; the result keeps its current value, -1 if
        // nothing was chosen, and onDismiss does the final bookkeeping.
        dialog.dismiss();
    }
    
    // Implement OnClickListener
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        _alreadyDismissed = true;
        
        synchronized (_msgBoxResult) //Critical section
        {
            if (_singleChoice)
                _msgBoxResult.value = which;
            else
            {
                // Example with buttons {"Yes","No"}: pressing No sends BUTTON_NEGATIVE, which with
                // two buttons becomes result 1, the index of "No"; with three buttons, negative
                // maps to index 2.
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    _msgBoxResult.value = 0;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    _msgBoxResult.value = 1;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                {
                    if (_numButtons == 3)
                        _msgBoxResult.value = 2;
                    else
                        _msgBoxResult.value = 1;
                    break;
                }
                }
            }
        }
        
        // Since _tempDismissed is false here, the onDismiss this triggers treats the close as
        // final and calls notifyBusiness.
        dialog.dismiss();
    }
    
    // Implement OnItemSelectedListener
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id)
    {
        // A selection from an AdapterView also ends the box, so resume will not show it again.
        _msgBoxResult.value = position;
        _alreadyDismissed = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        _msgBoxResult.value = -1;
        _alreadyDismissed = true;
    }

    public void dismiss()
    {
        // Recorded before dismissing: if the dialog was visible, the onDismiss it triggers is
        // treated as temporary and the box can be resumed.
        _tempDismissed = _alert != null && _alert.isShowing();
        if (_alert != null)
        {
            try
            {
                _alert.dismiss();
            }
            catch (Exception e)
            {
                Logger.warning("HCHBMsgBox", e.getMessage());
            }
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (!_tempDismissed)
        {
            _alreadyDismissed = true;
            // Only final closes reach here; a dismissal made through dismiss() while the dialog
            // was showing is skipped.
            BaseView.ThreadLock.notifyBusiness();
        }
        
        // Cleared so the next dismissal counts as final unless dismiss() is called again first.
        _tempDismissed = false;
    }
}
