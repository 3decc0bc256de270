/*
 * Gives an HButton the default label "Delete" when it has no text, and requests DeleteIcon.png
 * through loadBitmap when the left compound drawable is empty; applyCustomAttributes runs before
 * this, so text or icons from the layout are kept.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class HButtonDelete extends HButton
{
    public HButtonDelete(Context context)
    {
        super(context);
        commonConstruction();
    }

    public HButtonDelete(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    public HButtonDelete(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    private void commonConstruction()
    {
        if(this.getText().length() == 0)
            this.setText("Delete");

        Drawable[] drawables = this.getCompoundDrawables();
        // Slots come back as left, top, right, bottom; only the left one, index 0, decides whether
        // the icon is loaded.
        if((drawables == null ) || (drawables.length < 4) || (drawables[0] == null))
        {
            loadBitmap("DeleteIcon.png");
        }
    }

    /** Apply all the attributes found in the xml node */
    private void applyCustomAttributes(AttributeSet attrs)
    {
    }
}
