/*
 * Gives ICalendarDataAdapter implementations neutral defaults, so a subclass need only supply
 * getDayInfo: no multi-select, null date limits and mode, and fresh empty lists for selected dates
 * and event days.
 */
package com.zenlano.business;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.ICalendarDataAdapter;
import com.zenlano.interfaces.ICalendarDayInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class CalendarDataAdapterBase implements ICalendarDataAdapter {

    @Override
    public int getMultiSelectCount() {
        return 0;
    }
    @Override
    public HDateTime getViewDate() {
        return new HDateTime();
    }

    /**
     * A new empty list is returned on each call, so adding to it changes nothing stored here.
     */
    public List<ICalendarDayInfo> getSelectedCalendarDates() {
        return new ArrayList<ICalendarDayInfo>();
    }

    public List<ICalendarDayInfo> getDaysInEpisodeWithEvents() {
        return new ArrayList<ICalendarDayInfo>();
    }

    @Override
    public HDateTime getMinDate() {
        return null;
    }

    @Override
    public HDateTime getMaxDate() {
        return null;
    }

    abstract public ICalendarDayInfo getDayInfo(HDateTime dateTime);


    /**
     * The mode passed in is ignored; getMultiSelectMode keeps returning null.
     */
    @Override
    public void setMultiSelectMode(ICalendarDayInfo.CalendarMultiSelectMode val) {

    }

    @Override
    public ICalendarDayInfo.CalendarMultiSelectMode getMultiSelectMode() {
        return null;
    }


    @Override
    public void refreshList(HDateTime viewDate) {
        
    }
}
