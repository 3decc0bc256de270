/*
 * Gives an HButton the default label "Save" when it has no text, and requests SaveIcon.png through
 * loadBitmap when no left compound drawable is set.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/** A general purpose button with a "Save" image on it.
 * @see HButton
 */
public class HButtonSave extends HButton
{
    public HButtonSave(Context context)
    {
        super(context);
        commonConstruction();
    }

    public HButtonSave(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    public HButtonSave(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    /**
     * Called last in every constructor, after the superclass has applied the XML, so only missing
     * text or icons are filled in.
     */
    private void commonConstruction()
    {
        if(this.getText().length() == 0)
            this.setText("Save");

        Drawable[] drawables = this.getCompoundDrawables();

        // Index 0 is the left slot; drawables in the other slots do not stop the icon from
        // loading.
        if((drawables == null ) || (drawables.length < 4) || (drawables[0] == null))
        {
            loadBitmap("SaveIcon.png");
        }
    }

    /** Apply all the attributes found in the xml node */
    private void applyCustomAttributes(AttributeSet attrs)
    {
    }
}
