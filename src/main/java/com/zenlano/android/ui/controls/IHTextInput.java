package com.zenlano.android.ui.controls;

import android.widget.TextView;

import com.zenlano.android.ui.controls.listeners.HEditTextWatcherChangedRunnable;

/**
 * A text entry control (HEditText, HComboBox) that reports its text changes and editor actions to
 * BaseView.
 */
public interface IHTextInput
{
    void addTextChangedListener(HEditTextWatcherChangedRunnable onChange);

    /**
     * The listener receives the keyboard's editor actions for this control.
     */
    void setOnEditorActionListener(TextView.OnEditorActionListener listener);
}
