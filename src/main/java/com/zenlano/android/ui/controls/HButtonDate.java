/*
 * Date-picker style HButton: it enforces a minimum size of 100 by 50 dip and, when no left
 * compound drawable exists, loads calendar.png through UIUtilities and shows it on the right at 40
 * by 30 dip, converting dip to pixels with the view's context.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zenlano.android.ui.utilities.UIUtilities;

public class HButtonDate extends HButton
{
    protected final int ICON_WIDTH_IN_DIP = 40;
    protected final int ICON_HEIGHT_IN_DIP = 30;
    protected final int MIN_WIDTH_IN_DIP = 100;
    protected final int MIN_HEIGHT_IN_DIP = 50;

    public HButtonDate(Context context)
    {
        super(context);
        commonConstruction();
    }

    public HButtonDate(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    public HButtonDate(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        applyCustomAttributes(attrs);
        commonConstruction();
    }

    private void commonConstruction()
    {
        setMinHeight(UIUtilities.dipToPixel(MIN_HEIGHT_IN_DIP, getContext()));
        setMinWidth(UIUtilities.dipToPixel(MIN_WIDTH_IN_DIP, getContext()));

        Drawable[] drawables = this.getCompoundDrawables();

        // Only the left slot, index 0, is tested, while the icon itself goes into the right slot.
        if((drawables == null ) || (drawables.length < 4) || (drawables[0] == null))
        {
            BitmapDrawable icon = UIUtilities.loadLibraryBitmap("calendar.png");

            if (icon != null)
            {
                icon.setBounds(0, 0, UIUtilities.dipToPixel(ICON_WIDTH_IN_DIP, getContext()), UIUtilities.dipToPixel(ICON_HEIGHT_IN_DIP, getContext()));
                // This setter draws with the drawable's own bounds, so setBounds has to come
                // first.
                this.setCompoundDrawables(null, null, icon, null);
            }
        }
    }

    /** Apply all the attributes found in the xml node */
    private void applyCustomAttributes(AttributeSet attrs)
    {
    }
}
