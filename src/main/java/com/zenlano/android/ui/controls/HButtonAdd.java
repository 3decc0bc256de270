/*
 * Gives an HButton the default label "Add" when it has no text, and requests AddIcon.png through
 * loadBitmap when no left compound drawable is set, so text or drawables supplied from XML are
 * kept.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/** A general purpose button with an "Add" image on it.
 * @see HButton
 */
public class HButtonAdd extends HButton
{
    public HButtonAdd(Context context)
    {
        super(context);
        commonConstruction();
    }

    public HButtonAdd(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    public HButtonAdd(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    private void commonConstruction()
    {
        // Runs after the superclass constructor and applyCustomAttributes, so text from the layout
        // is already present here.
        if(this.getText().length() == 0)
            this.setText("Add");

        Drawable[] drawables = this.getCompoundDrawables();

        // getCompoundDrawables orders its slots left, top, right, bottom, and only index 0 is
        // tested.
        if((drawables == null ) || (drawables.length < 4) || (drawables[0] == null))
        {
            loadBitmap("AddIcon.png");
        }
    }

    /** Apply all the attributes found in the xml node */
    private void applyCustomAttributes(AttributeSet attrs)
    {
    }
}
