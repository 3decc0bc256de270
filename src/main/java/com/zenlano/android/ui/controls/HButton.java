/*
 * A Button whose only added behavior is loadBitmap. It puts the drawable returned by
 * UIUtilities.loadLibraryBitmap in the left compound-drawable slot at its intrinsic size. A null
 * result leaves the button's drawables as they were.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenlano.android.ui.utilities.UIUtilities;

public class HButton extends Button
{

    public HButton( Context context )
    {
        super( context );
        commonConstruction();
    }
    
    public HButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        applyAttributes( attrs );
        commonConstruction();
    }
    
    public HButton( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        applyAttributes( attrs );
        commonConstruction();
    }
    
    private void applyAttributes( AttributeSet attrs )
    {
    }
    
    private void commonConstruction()
    {
    }
    
    protected void loadBitmap(final String filename)
    {
        final BitmapDrawable bmp = UIUtilities.loadLibraryBitmap(filename);
        if(bmp != null)
        {
            setCompoundDrawablesWithIntrinsicBounds(bmp, null, null, null);
        }   
    }
    
	
}
