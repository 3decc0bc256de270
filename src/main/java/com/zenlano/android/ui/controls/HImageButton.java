/*
 * An ImageButton that clears its minimum width and height when it is built with XML attributes. It
 * keeps the framework's minimum size when it is created from code alone.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

public class HImageButton extends android.widget.ImageButton
{
// Constructors
    // Standard Design time Constructor
    public HImageButton(Context context, AttributeSet  attrs)
    {
        super(context, attrs);
        // applyAttributes runs after super has applied the XML and the style, so its zero minimums
        // replace whatever minimum size those set.
        applyAttributes(attrs);
        commonConstruction();
    }

    // Additional Java Code Constructor
    public HImageButton(Context context)
    {
        super(context);
        // This path skips applyAttributes, so any minimum size from the default style stays in
        // place.
        commonConstruction();
    }

    public HImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
        commonConstruction();
    }

    /**************************************************************************************************************/
    /*********************************** Private functions ********************************************************/
    /**************************************************************************************************************/
    private void commonConstruction() { }
    private void applyAttributes(AttributeSet attrs)
    {
        // reset the minimum width and height - override parent classes if they are set
        setMinimumWidth(0);
        setMinimumHeight(0);
    }    
}
