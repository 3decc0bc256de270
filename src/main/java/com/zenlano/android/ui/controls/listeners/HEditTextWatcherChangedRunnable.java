package com.zenlano.android.ui.controls.listeners;

/**
 * Receives the new text of an edit control each time it changes.
 */
public interface HEditTextWatcherChangedRunnable
{
    /**
     * text is the whole new text; start, before and count locate the change.
     */
    void onTextChanged(String text, int start, int before, int count);
}
