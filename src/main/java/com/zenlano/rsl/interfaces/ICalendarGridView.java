/*
 * Grid calendar contract: open a detail view for a presenter at a date-time, refresh with or
 * without a target date, and set the multi-select mode.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.ICalendarDayInfo;

public interface ICalendarGridView
{
    void showDetailView( IBasePresenter viewInfo, HDateTime dateTime );
    void refreshCalendar( );
    void refreshCalendar(HDateTime dateTime );
    void setMultiSelectGridMode( ICalendarDayInfo.CalendarMultiSelectMode multiSelectMode);
}
