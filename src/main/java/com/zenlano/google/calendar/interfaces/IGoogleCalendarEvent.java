/*
 * Declares the event contract: identity, text fields, start and end times, flags, an app-side id,
 * a sync time and a reminder list, plus an abstract holder of event column names. A subclass must
 * fill the holder once through initialize before any getter is used. Every getter first checks
 * that flag and throws otherwise.
 */
package com.zenlano.google.calendar.interfaces;

import com.zenlano.interfaces.HDateTime;

import java.util.List;

public interface IGoogleCalendarEvent
{
    long getEventID();
    void setEventID(long eventID);
    long getCalendarID();
    String getTitle();
    void setTitle(String value);
    String getDescription();
    void setDescription(String value);
    String getLocation();
    void setLocation(String value);
    HDateTime getStartTime();
    void setStartTime(HDateTime value);
    HDateTime getEndTime();
    void setEndTime(HDateTime value);
    long getDuration();
    void setDuration(long durationInSeconds);
    boolean isAllDay();
    Integer getEventType();
    void setEventType(Integer eventType);
    long getAppEventID();
    void setAppEventID(long appEventID);
    int getStatus();
    void setStatus(int value);
    boolean isVisible();
    boolean hasAlarm();
    void setSyncTime(long millisecondEventVersion);

    List<IGoogleCalendarReminder> getReminders();
    void insertReminder(IGoogleCalendarReminder rem);
    void removeReminder(IGoogleCalendarReminder rem);


    /**
     * Stores the provider column names for events. Only a subclass can call the protected
     * initialize, so the names always come from subclass code.
     */
    public static abstract class AGoogleCalendarEventColumns
    {
        private String _eventId;
        private String _calendarId;
        private String _title;
        private String _description;
        private String _eventLocation;
        private String _startTime;
        private String _endTime;
        private String _timeZone;
        private String _allDay;
        private String _status;
        private String _visibility;
        private String _hasAlarm;
        /**
         * Becomes true only inside initialize; checkInitialized reads it before every getter
         * returns.
         */
        private boolean _initialized = false;

        /**
         * Names are taken by position, so swapping two arguments silently maps getters to the
         * wrong columns. Calling it again replaces all twelve names.
         */
        protected void initialize(String eventId, 
                String calendarId,	
                String title,
                String description, 
                String eventLocation, 
                String startTime,
                String endTime, 
                String timeZone, 
                String allDay, 
                String status, 
                String visibility,
                String hasAlarm
                )
        {
            this._eventId = eventId;
            this._calendarId = calendarId;
            this._title = title;
            this._description = description;
            this._eventLocation = eventLocation;
            this._startTime = startTime;
            this._endTime = endTime;
            this._timeZone = timeZone;
            this._allDay = allDay;
            this._status = status;
            this._visibility = visibility;
            this._hasAlarm = hasAlarm;
            this._initialized = true;
        }

        /**
         * Guards every getter. An instance whose initialize never ran throws a RuntimeException
         * instead of returning null names.
         */
        private void checkInitialized()
        {
            if (!this._initialized)
                throw new RuntimeException("EventColumns was not initialized correctly before use");
        }
        /**
         * Each getter below runs the same check and then returns the name stored in its own slot.
         */
        public String getEventId()
        {
            checkInitialized();
            return _eventId;
        }
        public String getCalendarId()
        {
            checkInitialized();
            return _calendarId;
        }
        public String getTitle()
        {
            checkInitialized();
            return _title;
        }
        public String getDescription()
        {
            checkInitialized();
            return _description;
        }
        public String getEventLocation()
        {
            checkInitialized();
            return _eventLocation;
        }
        public String getStartTime()
        {
            checkInitialized();
            return _startTime;
        }
        public String getEndTime()
        {
            checkInitialized();
            return _endTime;
        }
        public String getTimeZone()
        {
            checkInitialized();
            return _timeZone;
        }
        public String getAllDay()
        {
            checkInitialized();
            return _allDay;
        }
        public String getStatus()
        {
            checkInitialized();
            return _status;
        }
        public String getVisibility()
        {
            checkInitialized();
            return _visibility;
        }
        public String getHasAlarm()
        {
            checkInitialized();
            return _hasAlarm;
        }
    }


}
