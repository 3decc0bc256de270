package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *
 * HLabel is meant for fields that have just text; no editing; like a speciality TextView
 *
 */
public class HLabel extends TextView
{
    // a read only field is a field that is never supposed to be edited
    boolean _requiredField = false;    // is it a required field?
    /**
     * Neither flag is read anywhere in this class.
     */
    boolean _readOnlyField = false;    // is it read only?

// Constructors
    // Standard Design time Constructor
    public HLabel(final Context context, final AttributeSet  attrs)
    {
        super(context, attrs);
        constructionHelper(attrs);
    }

    // Additional Java Code Constructor
    public HLabel(final Context context)
    {
        super(context);
        // A null AttributeSet skips attribute handling but still runs common construction.
        constructionHelper(null);        
    }

    public HLabel(final Context context, final AttributeSet attrs, final int defStyle)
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

    }
    private void applyAttributes(AttributeSet attrs)
    {
    }

}
