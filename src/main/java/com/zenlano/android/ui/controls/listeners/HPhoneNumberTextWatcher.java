/*
 * Watches an EditText's text changes and reports each one to an optional runnable as a full
 * string, while the base class handles phone-number formatting. Changes are dropped while the base
 * class is formatting, and an HEditText can reject them by length. Calling ignoreNext(true) hides
 * one later accepted change from the runnable.
 */
package com.zenlano.android.ui.controls.listeners;

import android.widget.EditText;

import com.zenlano.android.ui.controls.HEditText;
import com.zenlano.interfaces.IIgnoreNext;

public class HPhoneNumberTextWatcher extends HPhoneNumberFormattingTextWatcher implements IIgnoreNext
{
    public HPhoneNumberTextWatcher(EditText editText)
    {
        super();

        // Only an HEditText gets the length check; any other EditText lets every change through.
        _hedittext = editText;
    }
    
    private boolean _nextChangeIsIrrelevant = false;
    private EditText _hedittext = null;
    
    private HEditTextWatcherChangedRunnable _onChange = null;
    
    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) 
    {
        // Skip changes made while the base class is formatting the text
        if (mFormatting) 
        { 
            return; 
        }
        
        // A null sequence is passed on as an empty string.
        String fullText = (cs != null) ? cs.toString() : "";
        
        // An HEditText that is not changing its own text may reject the new length
        boolean allowonTextChanged = true;
        if (_hedittext != null && _hedittext instanceof HEditText)
        {
            // The length check is skipped while the HEditText sets its own text.
            if (!((HEditText)_hedittext)._changingText && !((HEditText)_hedittext).checkLength(fullText))
            {
                allowonTextChanged = false;
            }
        }
        
        if (allowonTextChanged)
        {
            // An ignored change still reaches the base class below; only the runnable is skipped.
            if (isNextIgnored())
            {
                ignoreNext(false);
            }
            else if (_onChange != null)
            {
                _onChange.onTextChanged(fullText, start, before, count);
            }
                
            // Rejected changes skip this call and also leave any ignore flag set for the next
            // accepted change.
            super.onTextChanged(cs, start, before, count);
        }
    }
    
    @Override
    public void ignoreNext(boolean newValue)
    {
        _nextChangeIsIrrelevant = newValue;
    }

    @Override
    public boolean isNextIgnored()
    {
        return _nextChangeIsIrrelevant;
    }
    
    public void setOnChangeRunnable(HEditTextWatcherChangedRunnable runnable)
    {
        _onChange = runnable;
    }

}
