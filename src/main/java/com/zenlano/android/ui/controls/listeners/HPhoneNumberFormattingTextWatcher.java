package com.zenlano.android.ui.controls.listeners;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;

/**
 * Formats a phone number as it is typed (the platform's formatting for the default locale) and
 * tells subclasses, through mFormatting, which text changes are its own formatting rather than
 * the user's input.
 */
public class HPhoneNumberFormattingTextWatcher extends PhoneNumberFormattingTextWatcher
{
    /** True while the text is being rewritten by the formatting. */
    protected boolean mFormatting = false;

    public HPhoneNumberFormattingTextWatcher()
    {
        super();
    }

    @Override
    public synchronized void afterTextChanged(final Editable s)
    {
        // The formatting edits s, which calls afterTextChanged again; returning here stops that
        // nested call from formatting twice.
        if (mFormatting)
            return;

        mFormatting = true;
        try
        {
            super.afterTextChanged(s);
        }
        finally
        {
            // Cleared even if formatting throws; otherwise every later change would be skipped.
            mFormatting = false;
        }
    }
}
