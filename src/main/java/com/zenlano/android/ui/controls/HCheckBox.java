/*
 * CheckBox that remembers its change listener, so setCheckedAndIgnore can change the state in code
 * and tell a listener implementing IIgnoreNext to skip the event that change fires.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenlano.interfaces.IIgnoreNext;

public class HCheckBox extends CheckBox
{
    /**
     * Copy of the listener last passed to setOnCheckedChangeListener; null until one is set.
     */
    CompoundButton.OnCheckedChangeListener _listener;

    public HCheckBox(Context context)
    {
        super(context);
        constructionHelper(null);
    }

    public HCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        constructionHelper(attrs);
    }

    public HCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        constructionHelper(attrs);
    }

    private void constructionHelper(AttributeSet attrs)
    {
        // Instances created in code pass null and skip attribute handling.
        if(attrs != null) {applyAttributes(attrs);}
        commonConstruction();
    }

    @Override
    public void setOnCheckedChangeListener (android.widget.CompoundButton.OnCheckedChangeListener listener)
    {
        _listener = listener;
        // Still registered with the superclass, so normal change events keep firing.
        super.setOnCheckedChangeListener(listener);
    }


    /** Changes the checked state of the control if it differs, telling
     * the listener to ignore the resulting change when it supports IIgnoreNext.
     */
    public void setCheckedAndIgnore(boolean check)
    {
        // A setChecked to the same state fires no change event, so setting the ignore flag here
        // would leave it pending for the next real change.
        if(this.isChecked() != check)
        {
            if((_listener != null) &&  (_listener instanceof IIgnoreNext))
                ((IIgnoreNext)_listener).ignoreNext(true);

            super.setChecked(check);
        }
    }

    /** Apply all the attributes found in the xml node */
    private void applyAttributes(AttributeSet attrs)
    {
    }

    private void commonConstruction()
    {
    }
}
