/*
 * A RadioButton that remembers its checked-change listener so it can change state in code without
 * the listener acting on it. When the listener implements IIgnoreNext, setCheckedAndIgnore raises
 * its ignore flag just before the change that fires the event.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.zenlano.interfaces.IIgnoreNext;

public class HRadioButton extends android.widget.RadioButton
{
    /**
     * The listener last passed to setOnCheckedChangeListener, kept because the framework offers no
     * getter for it.
     */
    CompoundButton.OnCheckedChangeListener _listener;

// Constructors
    // Standard Design time Constructor
    public HRadioButton(Context context, AttributeSet  attrs)
    {
        super(context, attrs);
        constructionHelper(attrs);
    }

    // Additional Java Code Constructor
    public HRadioButton(Context context)
    {
        super(context);
        constructionHelper(null);
    }

    public HRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        constructionHelper(attrs);
    }

    /**************************************************************************************************************/
    /*********************************** Private functions ********************************************************/
    /**************************************************************************************************************/
    private void constructionHelper(AttributeSet attrs)
    {
        if (attrs != null)
        {
            applyAttributes(attrs);
        }
        commonConstruction();
    }
    private void commonConstruction() { }
    private void applyAttributes(AttributeSet attrs) { }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        _listener = listener;
        // The listener is still handed to the framework, so it receives events as usual.
        super.setOnCheckedChangeListener(listener);
    }

    // changes the checked state and tells the listener to ignore the resulting event
    public void setCheckedAndIgnore(boolean checked)
    {
        // CompoundButton raises no event when the state is unchanged, so setting the flag then
        // would leave it up and swallow the user's next real change.
        if (isChecked() != checked)
        {
            // A listener that does not implement IIgnoreNext still receives this change as a
            // normal event.
            if (_listener instanceof IIgnoreNext)
                ((IIgnoreNext)_listener).ignoreNext(true);
            super.setChecked(checked);
        }
    }
}
