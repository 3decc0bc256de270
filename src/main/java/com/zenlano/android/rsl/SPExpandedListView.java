/*
 * Grows the list's layout height to fit its rows, recomputing in onDraw only when the item count
 * differs from the last draw. Heights come from the currently attached child views. Rows without a
 * measured view count at the first measured row's height, and a margin of two row heights plus two
 * paddings is added. onMeasure only delegates to ListView.
 */
package com.zenlano.android.rsl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SPExpandedListView extends ListView {

    private ViewGroup.LayoutParams params;
    private static int SEPARATOR_PADDING = 4;

    public SPExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int old_count = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        if (getCount() != old_count) {
            old_count = getCount();
            params = getLayoutParams();
            int totalHeight = 0;
            int firstViewHeight = 0;

            for (int i = 0; i < old_count; i++) {
                View listItem = getChildAt(i);

                // Null or zero-height rows that come before the first measured row add nothing,
                // because firstViewHeight is still 0.
                if (listItem == null || listItem.getHeight() == 0) {
                    // there are null items after all the lines with data.  Use the 1st non-null as a measure
                    totalHeight += (firstViewHeight == 0 ? 0 : firstViewHeight);
                } else {
                    if (firstViewHeight == 0) {
                        firstViewHeight = listItem.getHeight();
                    }
                    totalHeight += (listItem.getHeight() + SEPARATOR_PADDING);
                }
            }

            // Example: three children of 50 px give 3×(50+4)=162, plus 2×50+2×4=108, for 270. An
            // empty list ends at 8.
            totalHeight += (2 * firstViewHeight) + (2 * SEPARATOR_PADDING);
            params.height = totalHeight;

            setLayoutParams(params);

        }


        super.onDraw(canvas);
    }
}
