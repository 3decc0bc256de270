package com.zenlano.android.ui.controls;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zenlano.android.ui.controls.listeners.HEditTextWatcherChangedRunnable;
import com.zenlano.interfaces.IIgnoreNext;

/**
 * Text watcher that enforces the max length of an HEditText and forwards changes to a handler
 */
public class HEditTextWatcher implements TextWatcher,
        IIgnoreNext
{
    private boolean _nextChangeIsIrrelevant; // if we ignore the next change notification, we don't call the handler
    private HEditTextWatcherChangedRunnable _onChange = null;
    private final EditText _hedittext;

    public HEditTextWatcher(EditText edittext)
    {
        _nextChangeIsIrrelevant = false;
        _onChange = null;
        _hedittext = edittext;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // A null sequence is passed on to the handler as an empty string.
        String number_str = s!=null ? s.toString() : "";
        if (_hedittext instanceof HEditText)
        {
            // The length check is skipped while the HEditText is changing its own text.
            if (!((HEditText) _hedittext)._changingText){
                boolean maxLengthMet = ((HEditText) _hedittext).checkLength(number_str);
                // If the length check fails, the change is dropped before the ignore flag is read,
                // so a pending ignore stays armed for the next accepted change.
                if (!maxLengthMet){
                    return;
                }
            }
        }

        // The ignore flag covers one notification only and is cleared when it is used.
        if (isNextIgnored())
        {
            ignoreNext(false);
        }
        else if (_onChange != null)  // check if we have a non-null handler
        {
           _onChange.onTextChanged(number_str, start, before, count);
        }
    }

    /* TextWatcher implementation */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* do nothing; irrelevant */ }

    @Override
    public void afterTextChanged(Editable s) { /* do nothing;  irrelevant */ }
    /********************************************************************************************************************/

    // Don't call your listener when the text changed if this is true
    @Override
    public void ignoreNext(boolean ignore) { _nextChangeIsIrrelevant = ignore; }

    @Override
    public boolean isNextIgnored() { return _nextChangeIsIrrelevant; }

    /**
     * Passing null turns forwarding off; changes still clear the ignore flag.
     */
    public void setOnChangeRunnable(HEditTextWatcherChangedRunnable onChanged) { _onChange = onChanged; }
    /********************************************************************************************************************/
}
