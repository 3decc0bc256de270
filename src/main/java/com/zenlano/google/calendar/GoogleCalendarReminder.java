/*
 * Holds one reminder's event id, method and minutes with getters and setters, plus plain string
 * names for the reminder columns.
 */
package com.zenlano.google.calendar;

import com.zenlano.google.calendar.interfaces.IGoogleCalendarReminder;

public class GoogleCalendarReminder implements IGoogleCalendarReminder
{
    private long _eventID;
    private int _method;
    private long _minutes;

    /**
     * minutes arrives as an int and is widened into the long field, whereas setMinutes accepts a
     * full long.
     */
    public GoogleCalendarReminder(long eventID, int method, int minutes)
    {
        this._eventID = eventID;
        this._method = method;
        this._minutes = minutes;
    }

    public long getEventID()
    {
        return _eventID;
    }

    public void setEventID(long eventID)
    {
        _eventID = eventID;
    }

    public int getMethod()
    {
        return _method;
    }

    public void setMethod(int method)
    {
        _method = method;
    }

    public long getMinutes()
    {
        return _minutes;
    }

    public void setMinutes(long minutes)
    {
        _minutes = minutes;
    }

    /**
     * Literal column names, not read by reflection the way the calendar columns are.
     */
    public static class ReminderColumns
    {
        public final static String ID = "event_id";
        public final static String MINUTES = "minutes";
        public final static String METHOD = "method";
    }
    
    
}
