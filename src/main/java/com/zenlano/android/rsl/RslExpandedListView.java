package com.zenlano.android.rsl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list view that expands it's bounding box to hold
 * all of the child views
 */
public class RslExpandedListView extends ListView {

    private ViewGroup.LayoutParams params;
    private static int SEPARATOR_PADDING = 4;

    public RslExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int old_count = 0;

    @Override
    protected void onDraw(Canvas canvas) {
            // Height is worked out again only when the item count changes; a change in an item's
            // height with the same count is not picked up.
            if (getCount() != old_count) {
                params = getLayoutParams();
                int totalHeight = 0;
                int firstViewHeight = 0;

                old_count = getCount();

                if (old_count == 0)
                {
                    // An empty list still gets a height of 1
                    totalHeight=1;
                    firstViewHeight = 0;
                }

                for (int i = 0; i < old_count; i++) {
                    View listItem = getChildAt(i);

                    // Rows not yet laid out count as the first measured row's height with no
                    // padding, or as 0 if none has been measured yet.
                    if (listItem == null || listItem.getHeight() == 0)
                    {
                         // there are null items after all the lines with data.  Use the 1st non-null as a measure
                        totalHeight += (firstViewHeight == 0 ? 0 : firstViewHeight);
                    }
                    else
                    {
                        if (firstViewHeight == 0)
                        {
                            firstViewHeight = listItem.getHeight();
                        }
                        // Example: three rows of 40 give 3 × (40 + 4) = 132.
                        totalHeight += (listItem.getHeight() + SEPARATOR_PADDING);
                    }
                }

                params.height = totalHeight;

                // Setting layout params asks for a new layout pass, which is how the taller bounds
                // take effect.
                setLayoutParams(params);
            }

            super.onDraw(canvas);
        }
}
