/*
 * Seven-day calendar view that configures the shared CalendarBase for seven day columns, with
 * event text drawn inside event rectangles and no cell margin.
 */
package com.zenlano.android.rsl.controls;

import android.content.Context;
import android.view.ViewGroup;

import com.zenlano.android.rsl.calendar.ICalendarListener;
import com.zenlano.android.rsl.framework.RslBVListeners;

public class CalendarWeek extends CalendarBase
{
    private final static int CELL_MARGIN = 0;

    public CalendarWeek(Context context, ViewGroup frameToAddTo, 
                        ICalendarListener parent, RslBVListeners.CalendarEventListener listener)
    {
        super(context, frameToAddTo, parent, listener);
        init();
    }

    /**
     * Runs after the super constructor, so any values the base assigned to these fields are
     * replaced here.
     */
    private void init()
    {
        _drawTextInEventRect = true;
        _numDays = 7;
        _eventGeometry.setCellMargin(CELL_MARGIN);
    }

}
