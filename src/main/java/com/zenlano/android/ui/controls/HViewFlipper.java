/*
 * A ViewFlipper that applies in and out animations only when the system transition animation scale
 * is at least 0.75 or cannot be read, and that keeps its children where they are while a drag is
 * in progress. setDragging sets the flag that onLayout checks to choose between the default layout
 * and leaving each child's bounds unchanged. When the superclass throws IllegalArgumentException
 * while detaching, the view stops flipping instead of passing the exception on.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.zenlano.core.Utilities;

public class HViewFlipper extends ViewFlipper
{
    /**
     * A transition scale below this counts as animations off: 0.5 drops the in and out animations,
     * while 0.75 and 1.0 keep them.
     */
    private static final double ANIMATION_ENABLED_THRESHOLD = 0.75;
    /**
     * Rewritten on every animationIsEnabled call, so it is null only before the first call.
     */
    Boolean _animationIsEnabled = null;
    private final Context _context;
    boolean _dragging = false;


    public HViewFlipper(Context context)
    {
        super(context);
        _context = context;
    }

    public HViewFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _context = context;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        try
        {
            super.onDetachedFromWindow();
        } catch(IllegalArgumentException e)
        {
            // The IllegalArgumentException is swallowed here, and automatic flipping is stopped so
            // the view does not keep advancing.
            stopFlipping();
        }
    }

    @Override
    public void setInAnimation(Animation animation)
    {
        // When animations are off the call is dropped, so any animation set earlier stays on the
        // flipper.
        if(animationIsEnabled())
        {
            super.setInAnimation(animation);
        }
    }

    @Override
    public void setOutAnimation(Animation animation)
    {
        if(animationIsEnabled())
        {
            super.setOutAnimation(animation);
        }
    }

    public boolean animationIsEnabled()
    {
        // The global setting is read again on each call; a missing or unparsable value gives a
        // null scale, which counts as enabled.
        String animationScaleSetting = Settings.System.getString(
                _context.getContentResolver(),
                Settings.System.TRANSITION_ANIMATION_SCALE);
        Double animationScale = Utilities.parseDouble(animationScaleSetting);
        _animationIsEnabled =
                animationScale == null || animationScale >= ANIMATION_ENABLED_THRESHOLD;

        return _animationIsEnabled;
    }

    public void setDragging(boolean isDragging)
    {
        // Flag read by onLayout: while dragging, the children keep their current
        // bounds instead of being laid out again.
        _dragging = isDragging;
    }

    public boolean isDragging(){
        return _dragging;
    }

    // While dragging, each child is laid out at its current position so that
    // the default layout does not move the views mid-drag.
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom)
    {
        if(!_dragging)
        {
            super.onLayout(changed, left, top, right, bottom);
        }
        else
        {
            // Each child is laid out again with its own current bounds, so any offset applied
            // during the drag is kept.
            for (int i = 0; i < getChildCount(); i++)
            {
                final View child = getChildAt(i);
                child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }

        }

    }
}
