/*
 * Holds one calendar entry's data and lays entries out side by side. Callers fill the public
 * fields directly. computeColumnPositions then gives each event a column and a column count, using
 * day spans for all-day events and start and end millis for timed ones. Callers read these back
 * along with the edge and neighbour fields, which are only stored here.
 * normalizeDateForNativeCalendar is a separate helper that turns a date into the native calendar's
 * all-day form.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalls;
import com.zenlano.rsl.interfaces.constants.CalendarEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * One entry of the RSL calendar: a call, or an all-day reminder, birthday or anniversary. Built by
 * CalendarEventQuery and the editors, which fill the public fields; no table holds it.
 * Days are Julian day numbers and times are minutes after midnight.
 */
public class CalendarEvent implements ICalendarEvent
{
    public long _id;
    public ICalls _call;
    public String _title;
    public String _location;
    public String _phone;
    public String _type;
    /**
     * Starts from the interface's default colour, so an event whose creator never sets one still
     * has a colour; _textColor does the same with its own default.
     */
    public int _backgroundColor = DEFAULT_EVENT_COLOR;
    public int _startDay;
    public int _endDay;
    public int _startTime;
    public int _endTime;
    public long _startMillis;
    public long _endMillis;
    public boolean _allDay;

    private int _textColor = DEFAULT_TEXT_COLOR;
    private Long _eventID;
    private CalendarEventType _eventType;

    /**
     * Set only by computeColumnPositions; nothing in this class computes the float edges or the
     * four neighbour links below, which are just stored and returned.
     */
    private int _column;
    private int _maxColumns;
    private float _left;
    private float _right;
    private float _top;
    private float _bottom;
    private ICalendarEvent _nextLeft;
    private ICalendarEvent _nextRight;
    private ICalendarEvent _nextUp;
    private ICalendarEvent _nextDown;

    public CalendarEvent()
    {
    }

    /**
     * The native calendar keeps all-day events at midnight UTC, so the date's day (in the
     * application's time zone) is moved there. Null stays null.
     */
    public static HDateTime normalizeDateForNativeCalendar(HDateTime date)
    {
        if (date == null)
        {
            return null;
        }
        // new GregorianCalendar starts at the current instant; clear() then drops every field, so
        // after set() the hour, minute, second and millisecond are zero and the result is midnight
        // UTC of that day.
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
        return new HDateTime(utc.getTimeInMillis());
    }

    /**
     * Gives overlapping events different columns. All-day events that share a day take one row
     * (column) each; timed events that overlap share the width of their day, and each gets the
     * number of columns of its group of overlapping events as its max columns.
     */
    public static void computeColumnPositions(List<ICalendarEvent> events)
    {
        // Splits by isAllDay into fresh lists, so the caller's list keeps its order; an empty list
        // leaves every event untouched.
        List<ICalendarEvent> allDay = new ArrayList<ICalendarEvent>();
        List<ICalendarEvent> timed = new ArrayList<ICalendarEvent>();
        for (ICalendarEvent event : events)
        {
            if (event.isAllDay())
                allDay.add(event);
            else
                timed.add(event);
        }

        // All-day events keep the order they were given in, so the first ones get the top rows.
        List<ICalendarEvent> placed = new ArrayList<ICalendarEvent>();
        // One shared count goes to all all-day events, not one per overlapping cluster. Example: A
        // on days 10-12, B on day 11 and C on day 13 give A column 0, B column 1 (it overlaps A)
        // and C column 0 again, and all three get max columns 2.
        int allDayColumns = 0;
        for (ICalendarEvent event : allDay)
        {
            int column = 0;
            while (columnTaken(placed, event, column, true))
                column++;
            event.setColumn(column);
            placed.add(event);
            allDayColumns = Math.max(allDayColumns, column + 1);
        }
        for (ICalendarEvent event : allDay)
            event.setMaxColumns(allDayColumns);

        // Earliest start first; on equal starts the later effective end comes first, so the longer
        // event takes the lower column.
        Collections.sort(timed, (left, right) -> {
            int compare = Long.compare(left.getStartMillis(), right.getStartMillis());
            return compare != 0 ? compare : Long.compare(effectiveEnd(right), effectiveEnd(left));
        });
        List<ICalendarEvent> group = new ArrayList<ICalendarEvent>();
        // A group is a chain of overlapping timed events, and groupEnd is the latest effective end
        // seen in it. An event that starts at or after groupEnd closes the group, and every member
        // then gets the group's column count.
        long groupEnd = Long.MIN_VALUE;
        int groupColumns = 0;
        for (ICalendarEvent event : timed)
        {
            if (!group.isEmpty() && event.getStartMillis() >= groupEnd)
            {
                for (ICalendarEvent member : group)
                    member.setMaxColumns(groupColumns);
                group.clear();
                groupColumns = 0;
            }
            // Takes the first column with no clash in the current group. Example: 9:00-10:00,
            // 9:30-11:00, 10:00-10:30 and 11:00-12:00 give columns 0, 1 and 0, with max 2 for the
            // first three, since 10:00-10:30 only touches the first. The 11:00 event then starts a
            // new group with column 0 and max 1.
            int column = 0;
            while (columnTaken(group, event, column, false))
                column++;
            event.setColumn(column);
            group.add(event);
            groupColumns = Math.max(groupColumns, column + 1);
            groupEnd = Math.max(groupEnd, effectiveEnd(event));
        }
        // The loop closes a group only when a later event starts, so the last group is closed
        // here.
        for (ICalendarEvent member : group)
            member.setMaxColumns(groupColumns);
    }

    /**
     * Scans every event already placed for one in the given column that clashes; placing n events
     * this way can take on the order of n² checks.
     */
    private static boolean columnTaken(List<ICalendarEvent> placed, ICalendarEvent event, int column, boolean byDay)
    {
        for (ICalendarEvent other : placed)
        {
            if (other.getColumn() != column)
                continue;
            // Day spans are inclusive, so an event ending on day 12 clashes with one starting on
            // day 12. Time spans are half-open, so an event ending at 10:00 does not clash with
            // one starting at 10:00.
            boolean overlaps = byDay
                    ? other.getStartDay() <= event.getEndDay() && event.getStartDay() <= other.getEndDay()
                    : other.getStartMillis() < effectiveEnd(event) && event.getStartMillis() < effectiveEnd(other);
            if (overlaps)
                return true;
        }
        return false;
    }

    /**
     * An event without a length takes the default duration.
     */
    private static long effectiveEnd(ICalendarEvent event)
    {
        long end = event.getEndMillis();
        // An end at or before the start counts as no length. The 60000L keeps the
        // minute-to-millisecond product in long arithmetic. With D default minutes, an event
        // starting at 9:00 whose end is also 9:00 is treated as ending D minutes later.
        return end > event.getStartMillis() ? end : event.getStartMillis() + EVENT_DURATION_DEFAULT_MINS * 60000L;
    }

    public long getId()
    {
        return _id;
    }

    public long getStartMillis()
    {
        return _startMillis;
    }

    public void setStartMillis(long startMillis)
    {
        _startMillis = startMillis;
    }

    public int getStartTime()
    {
        return _startTime;
    }

    public int getStartDay()
    {
        return _startDay;
    }

    public long getEndMillis()
    {
        return _endMillis;
    }

    public void setEndMillis(long endMillis)
    {
        _endMillis = endMillis;
    }

    public int getEndTime()
    {
        return _endTime;
    }

    public int getEndDay()
    {
        return _endDay;
    }

    public CharSequence getTitle()
    {
        return _title;
    }

    public CharSequence getPhone()
    {
        return _phone;
    }

    public CharSequence getLocation()
    {
        return _location;
    }

    public void setTextColor(int textColor)
    {
        _textColor = textColor;
    }

    public int getTextColor()
    {
        return _textColor;
    }

    /**
     * Fixed answers: no alarm and no repeat, whatever the fields hold.
     */
    public boolean hasAlarm()
    {
        return false;
    }

    public boolean isAllDay()
    {
        return _allDay;
    }

    public boolean isRepeating()
    {
        return false;
    }

    public CharSequence getType()
    {
        return _type;
    }

    public int getBackgroundColor()
    {
        return _backgroundColor;
    }

    /**
     * The title, then the phone on its own line when there is one.
     */
    public String getTitleAndPhone()
    {
        String title = _title == null ? "" : _title;
        // A null title becomes empty text, and a null or empty phone is dropped; title Visit with
        // phone 123 gives Visit, a newline, then 123.
        return (_phone == null || _phone.length() == 0) ? title : title + "\n" + _phone;
    }

    public CalendarEventType getEventType()
    {
        return _eventType;
    }

    public void setEventType(CalendarEventType eventType)
    {
        _eventType = eventType;
    }

    public ICalls getCall()
    {
        return _call;
    }

    public Long getEventID()
    {
        return _eventID;
    }

    public void setEventID(Long eventID)
    {
        _eventID = eventID;
    }

    public void setColumn(int column)
    {
        _column = column;
    }

    public int getColumn()
    {
        return _column;
    }

    public void setLeft(float left)
    {
        _left = left;
    }

    public float getLeft()
    {
        return _left;
    }

    public void setRight(float right)
    {
        _right = right;
    }

    public float getRight()
    {
        return _right;
    }

    public void setTop(float top)
    {
        _top = top;
    }

    public float getTop()
    {
        return _top;
    }

    public void setBottom(float bottom)
    {
        _bottom = bottom;
    }

    public float getBottom()
    {
        return _bottom;
    }

    public void setMaxColumns(int max)
    {
        _maxColumns = max;
    }

    public int getMaxColumns()
    {
        return _maxColumns;
    }

    public ICalendarEvent getNextLeft()
    {
        return _nextLeft;
    }

    public void setNextLeft(ICalendarEvent next)
    {
        _nextLeft = next;
    }

    public ICalendarEvent getNextRight()
    {
        return _nextRight;
    }

    public void setNextRight(ICalendarEvent next)
    {
        _nextRight = next;
    }

    public ICalendarEvent getNextUp()
    {
        return _nextUp;
    }

    public void setNextUp(ICalendarEvent next)
    {
        _nextUp = next;
    }

    public ICalendarEvent getNextDown()
    {
        return _nextDown;
    }

    public void setNextDown(ICalendarEvent next)
    {
        _nextDown = next;
    }
}
