/*
 * Extends the platform Button directly rather than HButton; its only added behaviour is the label
 * "Dismiss" when construction leaves the text empty.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HButtonDismiss extends Button
{
    public HButtonDismiss(Context context)
    {
        super(context);
        commonConstruction();
    }

    public HButtonDismiss(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    public HButtonDismiss(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    private void commonConstruction()
    {
        // Checked after the superclass constructor, so text set in the layout XML is not
        // overwritten.
        if(this.getText().length() == 0)
            this.setText("Dismiss");
    }

    /** Apply all the attributes found in the xml node */
    private void applyCustomAttributes(AttributeSet attrs)
    {
    }
}
