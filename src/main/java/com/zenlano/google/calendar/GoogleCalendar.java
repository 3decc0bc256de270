/*
 * Wraps one calendar of the Android calendar provider and keeps its events in a local list. At
 * construction it resolves the Events and Reminders content URIs by reflection, and every later
 * query goes through those URIs and the context's ContentResolver. loadCalendarEvents fills the
 * list, with the reminders of each event, and the index lookup reads from it. Insert, update and
 * remove calls write to the provider and then bring the local objects into line. Code that touches
 * the list mostly synchronizes on the list itself.
 */
package com.zenlano.google.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zenlano.google.calendar.interfaces.IGoogleCalendar;
import com.zenlano.google.calendar.interfaces.IGoogleCalendarEvent;
import com.zenlano.google.calendar.interfaces.IGoogleCalendarReminder;
import com.zenlano.interfaces.HDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class GoogleCalendar implements IGoogleCalendar
{
    private static final String TAG = "GoogleCalendar";

    /**
     * Events cached from the last load or insert. getCalendarEvents hands out this list itself,
     * while the other methods that touch it lock on it first.
     */
    private final List<IGoogleCalendarEvent> _events= new ArrayList<IGoogleCalendarEvent>();

    private Context _context = null;
    /**
     * Provider row ID of this calendar. It filters event queries and becomes the calendar ID of
     * every event built from a query.
     */
    private long _id = 0;
    private String _name = null;
    private String _displayName = null;
    private String _tzName = null;
    private String _syncAccount = null;
    private Uri _eventsUri;
    private Uri _remindersUri;
    /**
     * Created on first use by getEventColumns and reused afterwards.
     */
    private IGoogleCalendarEvent.AGoogleCalendarEventColumns _eventColumns;

    public GoogleCalendar(Context context, long id, String name, String displayName, String tzName, String syncAccount)
    {
        _id = id;
        _name = name;
        _displayName = displayName;
        _context = context;
        _tzName = tzName;
        _syncAccount = syncAccount;

        setup();
    }

    /**
     * Looks up the CalendarContract classes by name at run time and reads their static CONTENT_URI
     * fields; the argument passed to get() is ignored for a static field. Any reflection failure
     * becomes a RuntimeException, so the constructor fails and no half-built calendar is returned.
     */
    @SuppressWarnings("unchecked")
    private void setup()
    {
        try
        {
            Class c = Class.forName("android.provider.CalendarContract$Events");
            Class d = Class.forName("android.provider.CalendarContract$Reminders");
            _eventsUri = (Uri) c.getField("CONTENT_URI").get(c);
            _remindersUri = (Uri) d.getField("CONTENT_URI").get(d);
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("Class not found CalendarContract");
        }
        catch (IllegalArgumentException e)
        {
            throw new RuntimeException("Illegal argument CalendarContract");
        }
        catch (SecurityException e)
        {
            throw new RuntimeException("Runtime exception CalendarContract");
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException("Illegal access CalendarContract");
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException("No such field CalendarContract");
        }
    }

    private IGoogleCalendarEvent.AGoogleCalendarEventColumns getEventColumns()
    {
        if ( _eventColumns == null )
        {
            _eventColumns = new GoogleCalendarEvent.EventColumns();
        }

        return _eventColumns;
    }

    @Override
    public long getID()
    {
        return _id;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public String getDisplayName()
    {
        return _displayName;
    }

    @Override
    public void setName(String name)
    {
        _name = name;
    }

    @Override
    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    @Override
    public String getTimeZone()
    {
        return _tzName;
    }

    @Override
    public String getSyncAccount()
    {
        return _syncAccount;
    }

    @Override
    public List<IGoogleCalendarEvent> getCalendarEvents()
    {
        return _events;
    }

    /**
     * An out-of-range index gives null instead of an exception: with three cached events, index 3
     * or -1 returns null.
     */
    @Override
    public IGoogleCalendarEvent getNthCalendarEvent(int index)
    {
        synchronized(_events)
        {
            if (index < 0 || index >= _events.size())
            {
                return null;
            }
            return _events.get(index);
        }
    }

    /**
     * Queries the provider directly rather than the cache, binding the ID as a selection argument.
     * Only the first matching row is turned into an event. Its reminders are not loaded here,
     * unlike in loadCalendarEvents. Returns null when no row matches.
     */
    @Override
    public IGoogleCalendarEvent getEventForID(long eventID)
    {
        IGoogleCalendarEvent event = null;
        IGoogleCalendarEvent.AGoogleCalendarEventColumns eventColumns = getEventColumns();

        String selection = eventColumns.getEventId() + "=?";
        String[] projection = new String[]{
                eventColumns.getEventId(),
                eventColumns.getCalendarId(),
                eventColumns.getTitle(),
                eventColumns.getDescription(),
                eventColumns.getStartTime(),
                eventColumns.getEndTime(),
                eventColumns.getAllDay(),
                eventColumns.getStatus(),
                eventColumns.getVisibility(),
                eventColumns.getHasAlarm(),
                eventColumns.getEventLocation()
        };
        String[] selectionArgs = new String[]{String.valueOf(eventID)};
        ContentResolver cr = _context.getContentResolver();
        Cursor cur = cr.query(_eventsUri, projection, selection, selectionArgs, null);


        // A count of zero skips all column lookups and leaves event null.
        if(cur.getCount()>0)
        {
            int idCol = cur.getColumnIndex(eventColumns.getEventId());
            int titleCol = cur.getColumnIndex(eventColumns.getTitle());
            int descCol = cur.getColumnIndex(eventColumns.getDescription());
            int eventLocationCol = cur.getColumnIndex(eventColumns.getEventLocation());
            /*
             * In order to set the duration of the event, we need to take the end time and subtract
             * it from the start time.  So we need the column for these items.
             */
            int startTimeCol = cur.getColumnIndex(eventColumns.getStartTime());
            int endTimeCol = cur.getColumnIndex(eventColumns.getEndTime());
            int allDayCol = cur.getColumnIndex(eventColumns.getAllDay());
            int statusCol = cur.getColumnIndex(eventColumns.getStatus());
            int visibilityCol = cur.getColumnIndex(eventColumns.getVisibility());
            int hasAlarmCol = cur.getColumnIndex(eventColumns.getHasAlarm());

            if (cur.moveToNext())
            {
                long id = cur.getLong(idCol);
                String title = cur.getString(titleCol);
                String desc = cur.getString(descCol);
                String location = cur.getString(eventLocationCol);
                long startTimeInMS = cur.getLong(startTimeCol);
                long endTimeInMS = cur.getLong(endTimeCol);
                String allDay = cur.getString(allDayCol);
                int status = cur.getInt(statusCol);
                int visible = cur.getInt(visibilityCol);
                String hasAlarm = cur.getString(hasAlarmCol);

                HDateTime startTime = new HDateTime(startTimeInMS);
                HDateTime endTime = new HDateTime(endTimeInMS);
                // The all-day and alarm flags are true only when the column text is exactly "1",
                // since matches() must cover the whole string. Visibility is true only for the
                // integer 1, so "0" or 0 give false.
                event = new GoogleCalendarEvent(_id, id, title, desc, location, startTime, endTime,
                        allDay.matches("1"), status, visible == 1,
                        hasAlarm.matches("1"));
            }
        }
        cur.close();
        return event;
    }

    /**
     * Clears the cache first, so a reload replaces the previous contents instead of adding to
     * them. The whole load runs while holding the list's lock. Returns the number of events cached
     * afterwards, which is 0 when the cursor is empty.
     */
    @Override
    public int loadCalendarEvents()
    {
        IGoogleCalendarEvent.AGoogleCalendarEventColumns eventColumns = getEventColumns();
        synchronized (_events) {
            _events.clear();

            // The selection is built by concatenation, which is safe to read as text because _id
            // is a long. For a calendar with ID 5 it becomes the calendar-ID column name followed
            // by "=5 AND (deleted != 1)", which skips rows marked deleted.
            String selection = eventColumns.getCalendarId() + "=" + _id + " AND (deleted != 1)"  ;

            String[] projection = new String[]{
                    eventColumns.getEventId(),
                    eventColumns.getCalendarId(),
                    eventColumns.getTitle(),
                    eventColumns.getDescription(),
                    eventColumns.getStartTime(),
                    eventColumns.getEndTime(),
                    eventColumns.getAllDay(),
                    eventColumns.getStatus(),
                    eventColumns.getVisibility(),
                    eventColumns.getHasAlarm(),
                    eventColumns.getEventLocation()
            };
            ContentResolver cr = _context.getContentResolver();
            Cursor cur = cr.query(_eventsUri, projection, selection, null, null);


            if (cur.getCount() > 0)
            {
                int eventIDCol = cur.getColumnIndex(eventColumns.getEventId());
                int titleCol = cur.getColumnIndex(eventColumns.getTitle());
                int descCol = cur.getColumnIndex(eventColumns.getDescription());
                int eventLocationCol = cur.getColumnIndex(eventColumns.getEventLocation());
                /*
                 * In order to set the duration of the event, we need to take the end time and subtract
                 * it from the start time.  So we need the column for these items.
                 */
                int startTimeCol = cur.getColumnIndex(eventColumns.getStartTime());
                int endTimeCol = cur.getColumnIndex(eventColumns.getEndTime());
                int allDayCol = cur.getColumnIndex(eventColumns.getAllDay());
                int statusCol = cur.getColumnIndex(eventColumns.getStatus());
                int visibilityCol = cur.getColumnIndex(eventColumns.getVisibility());
                int hasAlarmCol = cur.getColumnIndex(eventColumns.getHasAlarm());

                while (cur.moveToNext())
                {
                    long id = cur.getLong(eventIDCol);
                    String title = cur.getString(titleCol);
                    String desc = cur.getString(descCol);
                    String location = cur.getString(eventLocationCol);
                    long startTimeInMS = cur.getLong(startTimeCol);
                    long endTimeInMS = cur.getLong(endTimeCol);
                    String allDay = cur.getString(allDayCol);
                    int status = cur.getInt(statusCol);
                    int visible = cur.getInt(visibilityCol);
                    String hasAlarm = cur.getString(hasAlarmCol);

                    HDateTime startTime = new HDateTime(startTimeInMS);
                    HDateTime endTime = new HDateTime(endTimeInMS);

                    GoogleCalendarEvent newEvent = new GoogleCalendarEvent(_id, id, title, desc, location, startTime, endTime,
                            (allDay.matches("1")), status, (visible == 1), (hasAlarm.matches("1")));

                    // Each event triggers one more provider query for its reminders, so loading n
                    // events runs n + 1 queries.
                    loadReminders(newEvent);
                    _events.add(newEvent);
                }
            }
            cur.close();
            return _events.size();
        }
    }

    /**
     * Fetches the method and minutes of every reminder row whose event_id matches, and adds one
     * reminder object per row to the event. A null or empty cursor adds nothing.
     */
    private void loadReminders(IGoogleCalendarEvent event)
    {
        String select = "event_id=" + event.getEventID();
        String[] projection = new String[]{
                "method",
                "minutes"
        };
        ContentResolver crr = _context.getContentResolver();
        Cursor cur = crr.query(_remindersUri, projection, select, null, null);
        if(cur != null)
        {
            if(cur.getCount() > 0)
            {
                cur.moveToFirst();
                do
                {
                    int methodCol = cur.getColumnIndex("method");
                    int minutesCol = cur.getColumnIndex("minutes");

                    int method = cur.getInt(methodCol);
                    int minutes = cur.getInt(minutesCol);

                    /* Make a new reminder object and insert it into the list */
                    IGoogleCalendarReminder reminder = new GoogleCalendarReminder(event.getEventID(), method, minutes);
                    event.insertReminder(reminder);

                }while(cur.moveToNext());
                cur.close();
            }
        }
        if(cur != null)
            cur.close();
    }

    @Override
    public int loadCalendarEvents(HDateTime dateToCheck)
    {
        return 0;
    }

    @Override
    public int loadCalendarEvents(HDateTime startDate, HDateTime endDate)
    {
        return 0;
    }

    /**
     * Writes the event to the provider, stores the new row ID back into the event, and only then
     * caches it. The returned ID is the same one the event now carries.
     */
    @Override
    public long insertCalendarEvent(IGoogleCalendarEvent event)
    {
        long eventid =  insertEventInDB(event);
        event.setEventID(eventid);
        synchronized(_events)
        {
            _events.add(event);
        }
        return eventid;
    }

    /**
     * Each event gets its new provider ID written back, but these events are not added to the
     * cached list, unlike with insertCalendarEvent.
     */
    @Override
    public void insertCalendarEvents(List<IGoogleCalendarEvent> events)
    {
        for (IGoogleCalendarEvent event: events) {
            Log.d(TAG, "calling insertEventInDB() - title: " + event.getTitle() + "  Desc: "+ event.getDescription() + "  Location: "+ event.getLocation() +"  startTime: " +  HDateTime.DateFormat_MDY_HM_AMPM.format(event.getStartTime()) + "  endTime: "+ HDateTime.DateFormat_MDY_HM_AMPM.format(event.getEndTime()) + "  duration: "+ event.getDuration() );
            long eventid = insertEventInDB(event);
            event.setEventID(eventid);
        }
    }

    /**
     * Start and end are stored as epoch milliseconds through getTime(). The time zone written is
     * the device default, not the calendar's _tzName. Visibility is not part of the insert. The
     * new ID is parsed from the last path segment of the returned row URI, so a URI ending in
     * /events/42 yields 42.
     */
    private long insertEventInDB(IGoogleCalendarEvent event)
    {

        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneID = timeZone.getID();
        IGoogleCalendarEvent.AGoogleCalendarEventColumns eventColumns = getEventColumns();

        ContentValues insertValues = new ContentValues();
        insertValues.put(eventColumns.getCalendarId(), event.getCalendarID());
        insertValues.put(eventColumns.getTitle(), event.getTitle());
        insertValues.put(eventColumns.getDescription(), event.getDescription());
        insertValues.put(eventColumns.getEventLocation(), event.getLocation());
        insertValues.put(eventColumns.getStartTime(), event.getStartTime().getTime());
        insertValues.put(eventColumns.getEndTime(), event.getEndTime().getTime());
        insertValues.put(eventColumns.getTimeZone(), timeZoneID);
        insertValues.put(eventColumns.getAllDay(), (event.isAllDay())?"1":"0");
        insertValues.put(eventColumns.getStatus(), event.getStatus());
        insertValues.put(eventColumns.getHasAlarm(), (event.hasAlarm())?"1":"0");

        Uri uri = _context.getContentResolver().insert(_eventsUri, insertValues);
        String stringID = uri.getLastPathSegment();
        long eventID = Long.parseLong(stringID);
        return eventID;
    }

    /**
     * The event must already have its provider ID, because that ID is copied into the reminder
     * before the row is written. Otherwise the row's event_id would not point at the event's row.
     */
    @Override
    public void insertReminder(IGoogleCalendarEvent event, IGoogleCalendarReminder reminder)
    {
        /* Insert the reminder in the local list */
        event.insertReminder(reminder);
        /* Set the event ID for the reminder */
        reminder.setEventID(event.getEventID());
        /* Now do the insert to the DB */
        addReminderToDB(reminder);
    }

    /**
     * Adds the reminder to the reminders provider.
     */
    private void addReminderToDB(IGoogleCalendarReminder reminder)
    {
        ContentValues values = new ContentValues();
        values.put("event_id", reminder.getEventID());
        values.put("method", 1); //its always 1
        values.put("minutes", reminder.getMinutes());
        _context.getContentResolver().insert(_remindersUri, values);
    }

    /**
     * Reminders are deleted before the event row. The event then leaves the cache while holding
     * the list lock and then the event's lock. Returns the number of event rows the provider
     * deleted, 0 if none matched.
     */
    @Override
    public int removeCalendarEvent(IGoogleCalendarEvent event)
    {
        /* Remove any reminders for the event */
        removeReminders(event);

        int result = removeEventFromDB(event);

        synchronized(_events)
        {
            synchronized (event) {
                _events.remove(event);
            }
        }

        return result;
    }

    /**
     * Deletes by appending the event ID to the Events URI, so at most that one row is targeted.
     */
    private int removeEventFromDB(IGoogleCalendarEvent event)
    {
        Uri deleteUri = null;
        deleteUri = Uri.withAppendedPath(_eventsUri, String.valueOf(event.getEventID()));
        ContentResolver cr = _context.getContentResolver();
        int rows = cr.delete(deleteUri, null, null);
        return rows;
    }

    /**
     * Scans the IDs of all events in this calendar and compares each, as a string, with the
     * event's ID. On a match it writes the editable fields to that row, leaving out time zone and
     * visibility. Returns 1 if the ID was found and 0 otherwise, whatever the update itself
     * reports.
     */
    @Override
    public int updateCalendarEvent(IGoogleCalendarEvent event)
    {
        IGoogleCalendarEvent.AGoogleCalendarEventColumns eventColumns = getEventColumns();
        int result = 0;

        String eventID = String.valueOf(event.getEventID());
        Cursor cursor = null;
        String selection = eventColumns.getCalendarId() + "=" + _id;
        String[] projection = new String[]
                {
                        eventColumns.getEventId()
                };
        ContentResolver cr = _context.getContentResolver();
        cursor = cr.query(_eventsUri, projection, selection, null, null);
        while (cursor.moveToNext())
        {
            // Inside the loop this local string hides the calendar-ID field. The selection above
            // was built before the loop, so it still used the field.
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            if (_id.equals(eventID))
            {
                result = 1;

                ContentValues insertValues = new ContentValues();
                insertValues.put(eventColumns.getCalendarId(), event.getCalendarID());
                insertValues.put(eventColumns.getTitle(), event.getTitle());
                insertValues.put(eventColumns.getDescription(), event.getDescription());
                insertValues.put(eventColumns.getEventLocation(), event.getLocation());
                insertValues.put(eventColumns.getStartTime(), event.getStartTime().getTime());
                insertValues.put(eventColumns.getEndTime(), event.getEndTime().getTime());
                insertValues.put(eventColumns.getAllDay(), (event.isAllDay())?"1":"0");
                insertValues.put(eventColumns.getStatus(), event.getStatus());
                insertValues.put(eventColumns.getHasAlarm(), (event.hasAlarm())?"1":"0");

                Uri updateUri = null;
                updateUri = ContentUris.withAppendedId(_eventsUri, Integer.parseInt(_id));

                cr.update(updateUri, insertValues, null, null);
                break;
            }
        }
        cursor.close();

        return result;
    }

    @Override
    public int updateReminder(IGoogleCalendarEvent event, IGoogleCalendarReminder reminder)
    {
        return 0;
    }


    /**
     * Always returns 0, whether or not a provider row was deleted.
     */
    @Override
    public int removeReminder(IGoogleCalendarEvent event, IGoogleCalendarReminder reminder)
    {
        /* Remove it from the local list */
        event.removeReminder(reminder);

        /* Now delete it from the DB */
        removeReminderFromDB(reminder);
        return 0;
    }

    /**
     * A null or empty reminder list does nothing. Every reminder is dropped from the event and
     * deleted from the provider. Always returns 0.
     */
    @Override
    public int removeReminders(IGoogleCalendarEvent event)
    {
        /* Check to see if the event has reminders */
        List <IGoogleCalendarReminder> rList = event.getReminders();
        if(rList != null)
        {
            if(rList.size() > 0)
            {
                /* Now remove them all; iterate over a copy since the event's list is modified */
                for(IGoogleCalendarReminder reminder:new ArrayList<IGoogleCalendarReminder>(rList))
                {
                    /* Remove it from the local list */
                    event.removeReminder(reminder);

                    removeReminderFromDB(reminder);
                }
            }
        }
        return 0;
    }

    /**
     * Because rows are matched by event ID and minutes, two reminders on one event that both fire,
     * say, 15 minutes before are both deleted by a single call.
     */
    private void removeReminderFromDB(IGoogleCalendarReminder reminder)
    {
        Uri deleteUri = null;
        // No reminder row ID is kept, so rows are matched by event ID and minutes.
        deleteUri = _remindersUri;
        ContentResolver cr = _context.getContentResolver();
        cr.delete(deleteUri, "event_id=? AND minutes=?",
                new String[]{String.valueOf(reminder.getEventID()), String.valueOf(reminder.getMinutes())});
    }

    /**
     * Reloads from the provider first, so deletion covers every current row of this calendar and
     * not just what was cached. Each row is deleted by its ID while holding the list lock, and the
     * cache is then emptied. Reminders are not deleted separately here.
     */
    @Override
    public void removeAllEvents()
    {
        int rows = loadCalendarEvents();
        synchronized(_events)
        {
            if (rows > 0)
            {
                for (IGoogleCalendarEvent event : _events)
                {
                    Uri deleteUri = null;
                    deleteUri = ContentUris.withAppendedId(_eventsUri, event.getEventID());
                    ContentResolver cr = _context.getContentResolver();
                    cr.delete(deleteUri, null, null);
                }

            }
            _events.clear();
        }
    }
}
