/*
 * HButton whose only added behaviour is the default label "Edit", applied when construction leaves
 * the text empty; unlike the add, save and delete buttons it loads no icon.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

public class HButtonEdit extends HButton
{
    public HButtonEdit(Context context)
    {
        super(context);
        commonConstruction();
    }

    public HButtonEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    public HButtonEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    private void commonConstruction()
    {
        // Runs after super and applyCustomAttributes, so any text from the layout wins.
        if(this.getText().length() == 0)
            this.setText("Edit");
    }

    /** Apply all the attributes found in the xml node */
    private void applyCustomAttributes(AttributeSet attrs)
    {
    }
}
