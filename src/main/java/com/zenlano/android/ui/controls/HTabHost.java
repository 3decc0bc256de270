/*
 * A TabHost that can force one height on all tab indicators, read from a raw "tabHeight" XML
 * attribute. It also drops setCurrentTab calls until the first addTab has finished, and any made
 * while super.addTab runs. Each addTab then sets every indicator to the stored height.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlano.core.Utilities;

/**
 *
 * TabHost that supports a "tabHeight" attribute and ignores tab changes while tabs are being added.
 *  
 */
public class HTabHost extends android.widget.TabHost
{
    /**
     * Because this starts true, tab selection from code is dropped until the first addTab has
     * completed.
     */
    private boolean _ignore = true;     // default if not set is to IGNORE changes to Tab
    /**
     * Stays null when created from code, or when the XML has no "tabHeight" attribute.
     */
    private Integer _tabHeight = null;  // default null is don't set a tab height manually

    public HTabHost(Context context)
    {
        super(context);
    }

    public HTabHost(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyAttributes(attrs);
    }

    /**************************************************************************************************************/
    /*********************************** Private functions ********************************************************/
    /**************************************************************************************************************/
    private void applyAttributes(AttributeSet attrs)
    {
        // The attribute is matched by its plain name, whatever its namespace. Only the first match
        // is used, because of the break.
        int count = attrs.getAttributeCount();
        
        for (int j=0; j < count; j++)
        {
            if (attrs.getAttributeName(j).equals("tabHeight"))
            {
                // The parsed value is later assigned straight to LayoutParams.height, so it is
                // treated as pixels.
                _tabHeight = Utilities.parseInt(attrs.getAttributeValue(j));
                break;
            }
        }
    }
    /**************************************************************************************************************/
    /*********************************** Tab Height Support *******************************************************/
    /**************************************************************************************************************/
    @Override
    public void addTab(TabSpec tabSpec)
    {
        int j;
        
        // Any setCurrentTab call made inside super.addTab is dropped while this is true.
        _ignore = true;
        super.addTab(tabSpec);
        _ignore = false;
        
        if (_tabHeight != null)
        {
            // Every indicator is reset, not just the new one, so all tabs end up with the same
            // height.
            for (j=0; j < getTabWidget().getChildCount();j++) 
            {
                getTabWidget().getChildAt(j).getLayoutParams().height = _tabHeight;
            }
        }
    }
    /**************************************************************************************************************/
    /*********************************** Code Override ************************************************************/
    /**************************************************************************************************************/
    @Override
    public void setCurrentTab(int index)
    {
        // Dropped calls are not queued, so a selection requested before the first addTab is lost.
        if (_ignore) return;
        super.setCurrentTab(index);
    }
}
