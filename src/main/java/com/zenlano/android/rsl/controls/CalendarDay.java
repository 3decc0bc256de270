/*
 * Single-day calendar view that configures the shared CalendarBase for one day column, with event
 * text drawn inside each event rectangle and a cell margin of 10.
 */
package com.zenlano.android.rsl.controls;

import android.content.Context;
import android.view.ViewGroup;

import com.zenlano.android.rsl.calendar.ICalendarListener;
import com.zenlano.android.rsl.framework.RslBVListeners;

public class CalendarDay extends CalendarBase
{
    private final static int CELL_MARGIN = 10;

    public CalendarDay(Context context, ViewGroup frameToAddTo, 
            ICalendarListener parent, RslBVListeners.CalendarEventListener listener)
    {
        super(context, frameToAddTo, parent, listener);
        init();
    }

    private void init()
    {
        _drawTextInEventRect = true;
        _numDays = 1;
        _eventGeometry.setCellMargin(CELL_MARGIN);
    }

    /**
     * Clears both the single selection and the selection list, so no event stays highlighted.
     */
    public void clearSelectedEvents() {
        _selectedEvent = null;
        _selectedEvents.clear();
    }
}
