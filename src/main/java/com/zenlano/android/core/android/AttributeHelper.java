/*
 * Reads a color attribute: a resource reference is resolved through the context's resources;
 * otherwise the raw value is parsed as a color string such as "#FF0000".
 */
package com.zenlano.android.core.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class AttributeHelper
{
    public static int getAttributeColor(Context context, AttributeSet attrs, int index)
    {
        int resource = attrs.getAttributeResourceValue(index, 0);
        return resource != 0
                ? context.getResources().getColor(resource)
                : Color.parseColor(attrs.getAttributeValue(index));
    }
}
