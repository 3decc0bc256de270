/*
 * A ScrollView with the constructor hooks shared by these controls. Both hooks are empty, so it
 * behaves like a plain ScrollView.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

public class HScrollView extends android.widget.ScrollView
{
// Constructors
    // Standard Design time Constructor
    public HScrollView(Context context, AttributeSet  attrs)
    {
        super(context, attrs);
        constructionHelper(attrs);    
    }

    // Additional Java Code Constructor
    public HScrollView(Context context)
    {
        super(context);
        constructionHelper(null);    
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        constructionHelper(attrs);    
    }

    /**************************************************************************************************************/
    /*********************************** Private functions ********************************************************/
    /**************************************************************************************************************/
    private void constructionHelper(AttributeSet attrs)
    {
        // Only the XML constructors pass attributes, so applyAttributes runs just for inflated
        // views. commonConstruction runs for every constructor.
        if (attrs != null)
        {
            applyAttributes(attrs);
        }
        commonConstruction();        
    }
    private void commonConstruction() { }
    private void applyAttributes(AttributeSet attrs) { }
}
