/*
 * Reminder contract: an event id, an int method and a long minutes value, each with a getter and
 * setter.
 */
package com.zenlano.google.calendar.interfaces;

public interface IGoogleCalendarReminder
{
    long getEventID();
    void setEventID(long value);
    int getMethod();
    void setMethod(int value);
    long getMinutes();
    void setMinutes(long value);

}
