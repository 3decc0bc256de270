/*
 * Holds one calendar event in memory: IDs, text fields, start and end times, flags and a list of
 * reminders. The duration in minutes is worked out from start and end when the event is built and
 * again whenever either time is set, unless setDuration overrides it. The reminder list is created
 * on the first insert. The nested EventColumns class reads the provider's column names by
 * reflection so that queries and inserts can name their columns.
 */
package com.zenlano.google.calendar;

import com.zenlano.google.calendar.interfaces.IGoogleCalendarEvent;
import com.zenlano.google.calendar.interfaces.IGoogleCalendarReminder;
import com.zenlano.interfaces.HDateTime;

import java.util.ArrayList;
import java.util.List;

public class GoogleCalendarEvent implements IGoogleCalendarEvent
{
    private long _syncTime;
    /**
     * Stays -1 until setAppEventID is called.
     */
    private long _appEventID = -1;
    protected long _eventId;
    protected long _calendarId;
    private String _title;
    private String _description;
    private String _eventLocation;

    private HDateTime _dtStart;
    private HDateTime _dtEnd;
    /**
     * In whole minutes, derived from _dtStart and _dtEnd or set directly.
     */
    private long _duration;
    private boolean _allDay;
    private int _eventStatus;
    private boolean _visibility;
    private boolean _hasAlarm;
    private Integer _evenType = null;
    /**
     * Stays null until the first insertReminder, so getReminders can return null.
     */
    private List<IGoogleCalendarReminder> _reminders = null;

    /**
     * Start and end must be non-null because the duration is worked out here. The constructor does
     * no clamping, so an end before the start gives a negative duration, whereas the setters would
     * set 0.
     */
    public GoogleCalendarEvent(long calendarID, long eventID, String title, String description, String eventLocation,
                               HDateTime start, HDateTime end, boolean allDay,
                               int status, boolean visible, boolean hasAlarm)
    {
        _calendarId = calendarID;
        _eventId = eventID;
        _title = title;
        _description = description;
        _eventLocation = eventLocation;
        _dtStart= start;
        _dtEnd= end;
        _duration = calculateDuration();
        _allDay = allDay;
        _eventStatus = status;
        _visibility = visible;
        _hasAlarm = hasAlarm;
    }

    /*
        Subtract the start date from the end date and that is your duration, in minutes
    */
    private long calculateDuration()
    {
        // Integer division truncates toward zero. For example, start 10:00 and end 11:30 differ by
        // 5,400,000 ms, which gives 5,400 s and then 90 minutes, and a 90.5-minute span also gives
        // 90.
        long duration = ((( _dtEnd.getTime()- _dtStart.getTime()) / 1000) / 60);
        return duration;
    }



    @Override
    public long getCalendarID()
    {
        return _calendarId;
    }

    @Override
    public long getEventID()
    {
        return _eventId;
    }

    @Override
    public void setEventID(long eventID)
    {
        _eventId = eventID;
    }

    @Override
    public void setTitle(String title)
    {
        _title = title;
    }

    @Override
    public String getTitle()
    {
        return _title;
    }

    @Override
    public void setDescription(String description)
    {
        _description = description;
    }

    @Override
    public String getDescription()
    {
        return _description;
    }

    @Override
    public void setLocation(String location)
    {
        _eventLocation = location;
    }

    @Override
    public String getLocation()
    {
        return _eventLocation;
    }

    @Override
    public void setStartTime(HDateTime start)
    {
        _dtStart= start;
        // When the end is not after the new start, including equal times, the duration is set to 0
        // instead of going negative.
        if(_dtEnd.getTime() > _dtStart.getTime())
        {
            _duration = this.calculateDuration();
        }
        else
        {
            _duration = 0;
        }
    }

    @Override
    public HDateTime getStartTime()
    {
        return _dtStart;
    }

    @Override
    public void setEndTime(HDateTime end)
    {
        _dtEnd= end;
        // Same clamp as setStartTime: an end at or before the start gives a duration of 0.
        if(_dtEnd.getTime() > _dtStart.getTime())
        {
            _duration = this.calculateDuration();
        }
        else
        {
            _duration = 0;
        }
    }



    @Override
    public HDateTime getEndTime()
    {
        return _dtEnd;
    }

    @Override
    public void setSyncTime(long time)
    {
        _syncTime = time;
    }

    @Override
    public long getDuration()
    {
        return _duration;
    }

    @Override
    public void setStatus(int status)
    {
        _eventStatus = status;
    }

    @Override
    public int getStatus()
    {
        return _eventStatus;
    }

    @Override
    public boolean isAllDay()
    {
        return _allDay;
    }

    public void setVisible(boolean visible)
    {
        _visibility = visible;
    }

    @Override
    public boolean isVisible()
    {
        return _visibility;
    }

    @Override
    public boolean hasAlarm()
    {
        return _hasAlarm;
    }

    @Override
    public void insertReminder(IGoogleCalendarReminder reminder)
    {
        // Creates the list on first use; the same reminder may be added more than once.
        if(_reminders == null)
        {
            _reminders = new ArrayList<IGoogleCalendarReminder>();
        }
        _reminders.add(reminder);
    }

    @Override
    public List<IGoogleCalendarReminder> getReminders()
    {
        return _reminders;
    }

    @Override
    public void removeReminder(IGoogleCalendarReminder reminder)
    {
        // Removes only the first entry equal to the reminder.
        _reminders.remove(reminder);
    }

    @Override
    public void setDuration(long duration)
    {
        // This value holds only until the next setStartTime or setEndTime recomputes it.
        _duration = duration;
    }

    @Override
    public void setAppEventID(long appEventID)
    {
        _appEventID = appEventID;
    }

    @Override
    public long getAppEventID()
    {
        return _appEventID;
    }

    @Override
    public void setEventType(Integer type)
    {
        _evenType = type;
    }

    @Override
    public Integer getEventType()
    {
        return _evenType;
    }


    // Columns we have to conditionally address
    public static class EventColumns extends AGoogleCalendarEventColumns {
        /**
         * Reads twelve column-name constants from CalendarContract.Events by reflection and passes
         * them to initialize in a fixed order. Each reflection failure is rethrown with its cause
         * attached, so construction fails if any constant is missing.
         */
        @SuppressWarnings("unchecked")
        public EventColumns() {
            try {
                Class c = Class.forName("android.provider.CalendarContract$Events");
                this.initialize((String) c.getField("_ID").get(c),
                                (String) c.getField("CALENDAR_ID").get(c),
                                (String) c.getField("TITLE").get(c),
                                (String) c.getField("DESCRIPTION").get(c),
                                (String) c.getField("EVENT_LOCATION").get(c),
                                (String) c.getField("DTSTART").get(c),
                                (String) c.getField("DTEND").get(c),
                                (String) c.getField("EVENT_TIMEZONE").get(c),
                                (String) c.getField("ALL_DAY").get(c),
                                (String) c.getField("STATUS").get(c),
                                (String) c.getField("VISIBLE").get(c),
                                (String) c.getField("HAS_ALARM").get(c));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (SecurityException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
