/*
 * A View drawn as a horizontal line. Every constructor paints it gray and gives it a minimum
 * height of two pixels.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View representing a horizontal line
 */
public class HSeparator extends View
{
// Constructors
    // Standard Design time Constructor
    public HSeparator(Context context, AttributeSet  attrs)
    {
        super(context, attrs);
        constructionHelper(attrs);
    }

    // Additional Java Code Constructor
    public HSeparator(Context context)
    {
        super(context);
        constructionHelper(null);
    }

    public HSeparator(Context context, AttributeSet attrs, int defStyle)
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
    private void commonConstruction()
    {
        // This runs after super has read the XML, so the gray replaces any background set in the
        // layout.
        setBackgroundColor(Color.GRAY);
        // The value is in pixels, not dp, so the line looks thinner on denser screens. A larger
        // layout height still wins, since this is only a minimum.
        setMinimumHeight(2);
    }
    private void applyAttributes(AttributeSet attrs) { }
}
