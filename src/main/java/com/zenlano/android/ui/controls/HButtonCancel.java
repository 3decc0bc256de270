/*
 * Cancel button built on HButton; every constructor ends in commonConstruction, which supplies the
 * label "Cancel" only when neither the layout nor the caller gave text.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

/** Standard cancel button.
 */
public class HButtonCancel extends HButton
{
    public HButtonCancel(Context context)
    {
        super(context);
        commonConstruction();
    }

    public HButtonCancel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    public HButtonCancel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    private void commonConstruction()
    {
        // Only an empty label is replaced; any given text, even a single space, is kept.
        if(this.getText().length() == 0)
            setText("Cancel");
    }

    /** Apply all the attributes found in the xml node */
    private void applyCustomAttributes(AttributeSet attrs)
    {
    }
}
