package com.zenlano.google.calendar.interfaces;

import com.zenlano.interfaces.HDateTime;

import java.util.List;

/**
 * A single provider calendar and the operations on its events and reminders.
 */
public interface IGoogleCalendar
{
    /**
     * Name reserved for an event that records sync state rather than a real appointment.
     */
    String HIDDEN_SYNC_EVENT_NAME = "HiddenSyncEvent";
    /**
     * Flag value meaning an update should change only the sync time.
     */
    long UPDATE_SYNC_TIME_ONLY = 1;

    long getID();
    String getName();
    void setName(String value);
    String getDisplayName();
    void setDisplayName(String value);
    String getTimeZone();
    String getSyncAccount();


    //calendar events.
    void removeAllEvents();
    List<IGoogleCalendarEvent> getCalendarEvents();
    IGoogleCalendarEvent getNthCalendarEvent(int n);
    IGoogleCalendarEvent getEventForID(long eventID);
    long insertCalendarEvent(IGoogleCalendarEvent calEvent);
    /**
     * Loads events for this calendar.
     * @return Count of events retrieved.
     */
    int loadCalendarEvents();

    /**
     * Loads events starting at the given start date.
     * @param startDate Starting date for load.
     * @return Count of events retrieved.
     */

    int loadCalendarEvents(HDateTime startDate);

    /**
     * Loads events between startDate and endDate.
     * @param startDate Starting date for load.
     * @param endDate - Ending date of load
     * @return Count of events retrieved.
     */

    int loadCalendarEvents(HDateTime startDate, HDateTime endDate);
    void insertCalendarEvents(List<IGoogleCalendarEvent> eventsToADD);
    int removeCalendarEvent(IGoogleCalendarEvent calEvent);
    int updateCalendarEvent(IGoogleCalendarEvent calEvent);

    //Reminders
    void insertReminder(IGoogleCalendarEvent calEvent, IGoogleCalendarReminder rem);
    int removeReminder(IGoogleCalendarEvent calEvent, IGoogleCalendarReminder rem);
    int removeReminders(IGoogleCalendarEvent calEvent);
    int updateReminder(IGoogleCalendarEvent calEvent, IGoogleCalendarReminder rem);
}
