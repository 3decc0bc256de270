/*
 * Draws a calendar of several day columns as one Android view and turns touches into selections
 * and listener calls. Events passed to setEvents are kept in one list. onDraw paints the date
 * header, the all-day strip and the scrolled hour grid from that list, and EventGeometry gives
 * each event its rectangle. selectAt runs the same geometry in reverse for a touch point and sets
 * the selected day, hour, time and events; the next draw highlights them and the gesture callbacks
 * pass them to the listener. Every column index is counted from the Julian day that setFirstDay
 * stores, so the first day must be set before anything is drawn or hit-tested.
 */
package com.zenlano.android.rsl.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlano.android.rsl.calendar.ICalendarListener;
import com.zenlano.android.rsl.framework.RslBVListeners;
import com.zenlano.rsl.business.presenters.calendar.CalendarBasePresenter;
import com.zenlano.rsl.interfaces.ICalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Calendar control with one column per day: a header with the dates, a strip for all-day events
 * and a 24 hour grid for timed events. It shows the events its host hands over, keeps the events
 * under the last tap selected, and hands taps, long presses and loads to the listener. A
 * horizontal fling asks the host to switch to the next or previous days.
 */
public class CalendarBase extends View
{
    private static final int HOURS_PER_DAY = 24;
    /**
     * A whole day is 24 * 60 = 1440 minutes. An event that ends on the shown day has its end
     * capped at this value.
     */
    private static final int MINUTES_PER_DAY = HOURS_PER_DAY * 60;
    /**
     * Smallest drawn height. A 5 minute event still gets a 15 minute rectangle, and selectAt
     * hit-tests that same rectangle.
     */
    private static final int MIN_EVENT_MINUTES = 15;
    /**
     * The first draw scrolls so this hour is at the top, for example 8 * 50dp = 400dp down, unless
     * the grid cannot scroll that far.
     */
    private static final int FIRST_VISIBLE_HOUR = 8;

    private static final int GRID_LINE_COLOR = 0xFFCCCCCC;
    private static final int HEADER_COLOR = 0xFFEEEEEE;
    private static final int TODAY_COLOR = 0xFFFFF6D5;
    private static final int SELECTION_COLOR = 0xFFCFE3FF;
    private static final int SELECTED_EVENT_BORDER_COLOR = 0xFFFF8800;

    /**
     * When true, drawEvent writes each event's title inside its box. When false, only the filled
     * box and any selection border are drawn.
     */
    protected boolean _drawTextInEventRect = false;
    /**
     * Number of day columns. The loops, the column width and isShown all use it, and columns 0 to
     * _numDays - 1 are the valid ones.
     */
    protected int _numDays = 1;
    protected final EventGeometry _eventGeometry = new EventGeometry();
    /**
     * Primary selected event. It is the first hit found by selectAt, and a tap reports it.
     */
    protected ICalendarEvent _selectedEvent = null;
    /**
     * Every event under the last tapped cell or point. drawEvent outlines each of them.
     */
    protected final List<ICalendarEvent> _selectedEvents = new ArrayList<ICalendarEvent>();

    private final ICalendarListener _parent;
    private final RslBVListeners.CalendarEventListener _listener;
    private final GestureDetector _gestureDetector;
    /**
     * One paint is shared by all drawing. Each step sets the style, color and size it needs, and
     * drawEvent puts style and stroke width back afterwards.
     */
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every event rectangle. Its contents are only valid until the next compute call.
     */
    private final RectF _rect = new RectF();
    private final float _density;

    private final List<ICalendarEvent> _events = new ArrayList<ICalendarEvent>();
    /**
     * Local midnight of the first column. Column n is Julian day _firstJulianDay + n.
     */
    private long _firstDayMillis;
    private int _firstJulianDay;

    private int _selectedDay = -1;        // column of the selected cell, -1 for none
    private int _selectedHour = -1;       // hour of the selected cell, -1 for the all-day strip
    /**
     * Volatile, so that getSelectedTime and isAllDaySelected called from another thread see the
     * latest write.
     */
    private volatile long _selectedMillis;
    private volatile boolean _selectionAllDay = false;

    private float _scrollY = -1;          // -1 until the first layout scrolls to the working day

    public CalendarBase(Context context, ViewGroup frameToAddTo,
                        ICalendarListener parent, RslBVListeners.CalendarEventListener listener)
    {
        super(context);
        _parent = parent;
        _listener = listener;
        _density = context.getResources().getDisplayMetrics().density;
        _gestureDetector = new GestureDetector(context, new GestureListener());
        setFirstDay(System.currentTimeMillis());
        frameToAddTo.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Julian day of the given time in the default time zone, counted the way the calendar
     * presenters count it.
     */
    public static int getJulianDay(long millis)
    {
        // Adding the zone offset before dividing puts the day boundary at local midnight. With an
        // offset of +1 h, 23:30 UTC is 00:30 local and counts as the next day.
        int offset = TimeZone.getDefault().getOffset(millis);
        return (int) ((millis + offset) / CalendarBasePresenter.DAY_IN_MILLIS) + CalendarBasePresenter.EPOCH_JULIAN_DAY;
    }

    /**
     * Shows the days starting at local midnight of the given time. The selection moves to that
     * day.
     */
    public void setFirstDay(long millis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // Truncating to midnight means any time within a day gives the same first column, and
        // dayMillis can then add whole days to it.
        zeroTime(cal);
        _firstDayMillis = cal.getTimeInMillis();
        _firstJulianDay = getJulianDay(_firstDayMillis);
        // The selected time moves to midnight of the new first day, and no cell stays highlighted.
        selectDay(_firstDayMillis);
    }

    /**
     * Selects the day of the given time, when it is shown, as a move selects its first day.
     */
    public void selectDay(long millis)
    {
        int day = getJulianDay(millis) - _firstJulianDay;
        // A time outside the shown columns leaves the selection unchanged.
        if (day < 0 || day >= _numDays)
            return;
        // -1 for both day and hour means no cell is highlighted; only the selected time moves.
        _selectedDay = -1;
        _selectedHour = -1;
        _selectedMillis = dayMillis(day, 0);
        _selectionAllDay = false;
        invalidate();
    }

    public long getFirstDayMillis()
    {
        return _firstDayMillis;
    }

    public int getNumDays()
    {
        return _numDays;
    }

    /**
     * Time of the selected cell, or the selected day (the first shown day after a move) when no cell
     * is selected.
     */
    public long getSelectedTime()
    {
        return _selectedMillis;
    }

    /**
     * True when the selection is in the all-day strip.
     */
    public boolean isAllDaySelected()
    {
        return _selectionAllDay;
    }

    /**
     * Replaces the shown events. A selected event that is no longer given loses its selection.
     */
    public void setEvents(List<ICalendarEvent> events)
    {
        _events.clear();
        // The events are copied into the view's own list. Later changes to the caller's list do
        // not change what is drawn until setEvents is called again.
        _events.addAll(events);
        // This runs before retainAll. When the primary event is gone, the whole selection is
        // cleared, not just that one entry.
        if (_selectedEvent != null && !_events.contains(_selectedEvent))
            clearSelectedEvents();
        // Otherwise only the selected events still present in the new list are kept, so no outline
        // is drawn for an event that is gone.
        _selectedEvents.retainAll(_events);
        invalidate();
    }

    public List<ICalendarEvent> getEvents()
    {
        // Returns the live list, not a copy, so any change made to it shows on the next draw.
        return _events;
    }

    public void clearSelectedEvents()
    {
        _selectedEvent = null;
        // Does not redraw by itself. The caller must invalidate, as the host screen does after
        // calling this.
        _selectedEvents.clear();
    }

    // ------------------------------------------------------------------
    // Geometry
    // ------------------------------------------------------------------

    private float dp(float value)
    {
        // Converts density-independent pixels to pixels, for example 50dp at density 2 is 100px.
        // Every size below goes through this.
        return value * _density;
    }

    private float headerHeight()
    {
        return dp(28);
    }

    private float gutterWidth()
    {
        return dp(44);
    }

    private float hourHeight()
    {
        return dp(50);
    }

    private float allDayRowHeight()
    {
        return dp(22);
    }

    /**
     * One row for each all-day column in use, up to the presenters' limit, plus a row for the
     * "more" entries when some day has more all-day events than that. Always at least one row,
     * so there is room to press for a new all-day entry.
     */
    private int allDayRows()
    {
        // Starts at one row, so an empty strip still has a touch target.
        int rows = 1;
        for (ICalendarEvent event : _events)
        {
            if (event.isAllDay() && isShown(event))
                rows = Math.max(rows, Math.min(event.getColumn(), CalendarBasePresenter.MAX_NUM_ALLDAY_EVENTS) + 1);
        }
        return rows;
    }

    private float gridTop()
    {
        // The grid starts below the header and the all-day rows, so it moves down as the strip
        // grows.
        return headerHeight() + allDayRows() * allDayRowHeight();
    }

    private float columnWidth()
    {
        // The width left after the label gutter is split evenly, for example (400dp - 44dp) / 7 ≈
        // 50.9dp per day.
        return (getWidth() - gutterWidth()) / _numDays;
    }

    private float columnLeft(int day)
    {
        return gutterWidth() + day * columnWidth();
    }

    private float maxScroll()
    {
        // Scroll range is the full 24 hour height less the visible part. Example: 1200dp of hours
        // with 628dp visible gives 572dp. When everything fits, the result is 0.
        return Math.max(0, HOURS_PER_DAY * hourHeight() - (getHeight() - gridTop()));
    }

    private boolean isShown(ICalendarEvent event)
    {
        // True when the event overlaps any shown day. The day after the last column is excluded.
        return event.getEndDay() >= _firstJulianDay && event.getStartDay() < _firstJulianDay + _numDays;
    }

    private long dayMillis(int day, int hour)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(_firstDayMillis);
        // Adding calendar days instead of 24 hours of millis keeps the result at local midnight
        // across daylight saving changes.
        cal.add(Calendar.DATE, day);
        // Hour 0 keeps midnight. Any other hour replaces the hour of day, so day 2 with hour 14 is
        // 14:00 on the third column's date.
        if (hour > 0)
            cal.set(Calendar.HOUR_OF_DAY, hour);
        return cal.getTimeInMillis();
    }

    private static void zeroTime(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Places events inside a day column, side by side when they overlap.
     */
    protected static class EventGeometry
    {
        /**
         * Horizontal inset of event boxes inside a column, in pixels. At 0, boxes touch the grid
         * lines.
         */
        private int _cellMargin = 0;

        public void setCellMargin(int cellMargin)
        {
            _cellMargin = cellMargin;
        }

        /**
         * Rectangle of a timed event in the column of the given Julian day, in grid coordinates
         * (0 is midnight, before scrolling). The part of the event on other days is cut off.
         */
        void computeEventRect(int julianDay, float left, float width, float hourHeight, ICalendarEvent event, RectF out)
        {
            // An event that began on an earlier day starts at the top of this column. One that
            // runs into a later day ends at the bottom.
            int startMinute = event.getStartDay() < julianDay ? 0 : event.getStartTime();
            int endMinute = event.getEndDay() > julianDay ? MINUTES_PER_DAY : Math.min(event.getEndTime(), MINUTES_PER_DAY);
            // Applies the minimum height. 9:00 to 9:05 is minutes 540 to 545; the end is raised to
            // 555, which at 50px per hour gives 450px to 462.5px.
            endMinute = Math.max(endMinute, startMinute + MIN_EVENT_MINUTES);

            // Overlapping events share the column width. With 3 max columns, width 300px and no
            // margin, each gets 100px, and column 1 spans left + 100 to left + 200. A value of 0
            // counts as 1, which avoids a division by zero.
            int columns = Math.max(1, event.getMaxColumns());
            float cellWidth = (width - 2 * _cellMargin) / columns;
            out.left = left + _cellMargin + event.getColumn() * cellWidth;
            out.right = out.left + cellWidth;
            out.top = startMinute * hourHeight / 60;
            out.bottom = endMinute * hourHeight / 60;
        }

        /**
         * Rectangle of an all-day event row in a day column, in view coordinates.
         */
        void computeAllDayRect(float left, float width, float top, float rowHeight, int row, RectF out)
        {
            // Half the cell margin on each side, plus one pixel at top and bottom, leaves gaps
            // between stacked rows.
            out.left = left + _cellMargin / 2f;
            out.right = left + width - _cellMargin / 2f;
            out.top = top + row * rowHeight + 1;
            out.bottom = out.top + rowHeight - 2;
        }
    }

    // ------------------------------------------------------------------
    // Drawing
    // ------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The initial scroll waits for a draw with a height, because maxScroll depends on the
        // laid-out size.
        if (_scrollY < 0 && getHeight() > 0)
            _scrollY = Math.min(FIRST_VISIBLE_HOUR * hourHeight(), maxScroll());
        // Clamped on every frame, because a growing all-day strip or a new view size changes
        // maxScroll.
        _scrollY = Math.max(0, Math.min(_scrollY, maxScroll()));

        canvas.drawColor(Color.WHITE);
        drawHeader(canvas);
        drawAllDayEvents(canvas);

        canvas.save();
        // Clipping keeps the scrolled grid out of the header and the strip. The translate lets the
        // grid code draw in coordinates where 0 is midnight.
        canvas.clipRect(0, gridTop(), getWidth(), getHeight());
        canvas.translate(0, gridTop() - _scrollY);
        drawGrid(canvas);
        drawTimedEvents(canvas);
        canvas.restore();
    }

    private void drawHeader(Canvas canvas)
    {
        final int today = getJulianDay(System.currentTimeMillis());
        // A single column has room for the full weekday and month. Several columns get the short
        // weekday and the day number.
        final SimpleDateFormat format = new SimpleDateFormat(_numDays == 1 ? "EEEE, MMM d" : "EEE d");
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(HEADER_COLOR);
        // The band reaches down to gridTop, so it also serves as the background of the all-day
        // strip.
        canvas.drawRect(0, 0, getWidth(), gridTop(), _paint);

        _paint.setTextSize(dp(13));
        _paint.setTextAlign(Paint.Align.CENTER);
        for (int day = 0; day < _numDays; day++)
        {
            float left = columnLeft(day);
            if (_firstJulianDay + day == today)
            {
                _paint.setColor(TODAY_COLOR);
                canvas.drawRect(left, 0, left + columnWidth(), headerHeight(), _paint);
            }
            _paint.setColor(Color.BLACK);
            // The date is centered in its column, with the baseline 9dp above the bottom of the
            // header.
            canvas.drawText(format.format(new Date(dayMillis(day, 0))), left + columnWidth() / 2,
                    headerHeight() - dp(9), _paint);
        }
        // Alignment goes back to left, which the other text drawing relies on.
        _paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawAllDayEvents(Canvas canvas)
    {
        final float top = headerHeight();
        final int max = CalendarBasePresenter.MAX_NUM_ALLDAY_EVENTS;

        // The highlight covers the whole strip of the column, whichever row was tapped.
        if (_selectionAllDay && _selectedDay >= 0)
        {
            _paint.setColor(SELECTION_COLOR);
            canvas.drawRect(columnLeft(_selectedDay), top, columnLeft(_selectedDay) + columnWidth(),
                    top + allDayRows() * allDayRowHeight(), _paint);
        }

        for (int day = 0; day < _numDays; day++)
        {
            int more = 0;
            for (ICalendarEvent event : _events)
            {
                if (!event.isAllDay() || !coversDay(event, _firstJulianDay + day))
                    continue;
                // Events in columns past the visible rows are not drawn. They are counted, and the
                // count is shown as "+n" on the overflow row.
                if (event.getColumn() >= max)
                {
                    more++;
                    continue;
                }
                _eventGeometry.computeAllDayRect(columnLeft(day), columnWidth(), top, allDayRowHeight(), event.getColumn(), _rect);
                drawEvent(canvas, event, _rect);
            }
            if (more > 0)
            {
                _eventGeometry.computeAllDayRect(columnLeft(day), columnWidth(), top, allDayRowHeight(), max, _rect);
                _paint.setColor(Color.DKGRAY);
                _paint.setTextSize(dp(11));
                canvas.drawText("+" + more, _rect.left + dp(2), _rect.bottom - dp(5), _paint);
            }
        }
    }

    private void drawGrid(Canvas canvas)
    {
        final float hourHeight = hourHeight();
        final int today = getJulianDay(System.currentTimeMillis());

        for (int day = 0; day < _numDays; day++)
        {
            if (_firstJulianDay + day == today)
            {
                _paint.setColor(TODAY_COLOR);
                canvas.drawRect(columnLeft(day), 0, columnLeft(day) + columnWidth(), HOURS_PER_DAY * hourHeight, _paint);
            }
        }
        // Only a grid-cell selection is drawn here. An all-day selection was already drawn with
        // the strip.
        if (!_selectionAllDay && _selectedDay >= 0 && _selectedHour >= 0)
        {
            _paint.setColor(SELECTION_COLOR);
            canvas.drawRect(columnLeft(_selectedDay), _selectedHour * hourHeight,
                    columnLeft(_selectedDay) + columnWidth(), (_selectedHour + 1) * hourHeight, _paint);
        }

        _paint.setTextSize(dp(11));
        // 25 lines for 24 hours, so the last hour is closed at the bottom. The last line gets no
        // label.
        for (int hour = 0; hour <= HOURS_PER_DAY; hour++)
        {
            float y = hour * hourHeight;
            _paint.setColor(GRID_LINE_COLOR);
            canvas.drawLine(gutterWidth(), y, getWidth(), y, _paint);
            if (hour < HOURS_PER_DAY)
            {
                _paint.setColor(Color.DKGRAY);
                // 12-hour labels: hour 0 gives 12am, hour 12 gives 12pm and hour 13 gives 1pm.
                String label = (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? "am" : "pm");
                canvas.drawText(label, dp(4), y + dp(14), _paint);
            }
        }
        _paint.setColor(GRID_LINE_COLOR);
        for (int day = 0; day <= _numDays; day++)
            canvas.drawLine(columnLeft(day), 0, columnLeft(day), HOURS_PER_DAY * hourHeight, _paint);
    }

    private void drawTimedEvents(Canvas canvas)
    {
        for (int day = 0; day < _numDays; day++)
        {
            for (ICalendarEvent event : _events)
            {
                // An event spanning several days is drawn once per covered column, and
                // computeEventRect trims it to that day each time.
                if (event.isAllDay() || !coversDay(event, _firstJulianDay + day))
                    continue;
                _eventGeometry.computeEventRect(_firstJulianDay + day, columnLeft(day), columnWidth(), hourHeight(), event, _rect);
                drawEvent(canvas, event, _rect);
            }
        }
    }

    private void drawEvent(Canvas canvas, ICalendarEvent event, RectF rect)
    {
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(event.getBackgroundColor());
        canvas.drawRect(rect, _paint);

        // The primary event is matched by identity; the selected list is matched by equals.
        if (event == _selectedEvent || _selectedEvents.contains(event))
        {
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(dp(2));
            _paint.setColor(SELECTED_EVENT_BORDER_COLOR);
            canvas.drawRect(rect, _paint);
            // Style and stroke width are restored because the paint is shared with the rest of the
            // drawing.
            _paint.setStyle(Paint.Style.FILL);
            _paint.setStrokeWidth(0);
        }

        if (_drawTextInEventRect && event.getTitle() != null)
        {
            _paint.setColor(event.getTextColor());
            _paint.setTextSize(dp(11));
            float available = rect.width() - dp(4);
            if (available > 0)
            {
                // The title is cut with an ellipsis to the box width less 4dp. The clip below
                // keeps it inside the box vertically as well.
                CharSequence text = TextUtils.ellipsize(event.getTitle(), new android.text.TextPaint(_paint), available,
                        TextUtils.TruncateAt.END);
                canvas.save();
                canvas.clipRect(rect);
                canvas.drawText(text, 0, text.length(), rect.left + dp(2), rect.top + dp(13), _paint);
                canvas.restore();
            }
        }
    }

    private static boolean coversDay(ICalendarEvent event, int julianDay)
    {
        return event.getStartDay() <= julianDay && event.getEndDay() >= julianDay;
    }

    // ------------------------------------------------------------------
    // Touch
    // ------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector handles all gestures. The View's own handling runs only when the detector
        // returns false.
        return _gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Selects the cell under the point and the events in it. Returns the overflow all-day event
     * of the day when the point is on its "more" row, else null.
     */
    private ICalendarEvent selectAt(float x, float y)
    {
        clearSelectedEvents();
        _selectedDay = -1;
        // A touch on the hour gutter or the date header leaves _selectedDay at -1, so the tap and
        // long-press handlers report nothing.
        if (x < gutterWidth() || y < headerHeight())
            return null;

        // Clamped so that a touch on the last pixel still maps to the last column rather than to
        // _numDays.
        int day = Math.min(_numDays - 1, (int) ((x - gutterWidth()) / columnWidth()));
        int julianDay = _firstJulianDay + day;
        _selectedDay = day;

        if (y < gridTop())
        {
            // Row within the strip. For example, 30dp below the header with 22dp rows is row 1.
            int row = (int) ((y - headerHeight()) / allDayRowHeight());
            _selectedHour = -1;
            _selectionAllDay = true;
            _selectedMillis = dayMillis(day, 0);
            for (ICalendarEvent event : _events)
            {
                if (!event.isAllDay() || !coversDay(event, julianDay))
                    continue;
                // On the overflow row, the first overflow event of the day is returned instead of
                // any events being selected.
                if (row >= CalendarBasePresenter.MAX_NUM_ALLDAY_EVENTS && event.getColumn() >= CalendarBasePresenter.MAX_NUM_ALLDAY_EVENTS)
                    return event;
                if (event.getColumn() == row)
                    _selectedEvents.add(event);
            }
        }
        else
        {
            // Removes the header offset and adds the scroll, which puts the touch in the same grid
            // coordinates that computeEventRect uses.
            float gridY = y - gridTop() + _scrollY;
            // Clamped to 23, so a touch below the last hour line still maps to a real hour.
            _selectedHour = Math.min(HOURS_PER_DAY - 1, (int) (gridY / hourHeight()));
            _selectionAllDay = false;
            _selectedMillis = dayMillis(day, _selectedHour);
            for (ICalendarEvent event : _events)
            {
                if (event.isAllDay() || !coversDay(event, julianDay))
                    continue;
                _eventGeometry.computeEventRect(julianDay, columnLeft(day), columnWidth(), hourHeight(), event, _rect);
                // x stays in view coordinates, because columnLeft already includes the gutter when
                // the rectangles are placed.
                if (_rect.contains(x, gridY))
                    _selectedEvents.add(event);
            }
        }
        if (!_selectedEvents.isEmpty())
            _selectedEvent = _selectedEvents.get(0);
        return null;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true claims the touch stream, so the detector goes on to receive the
            // scroll, fling, tap and long-press parts.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Reports in this order: an overflow event, else the primary selected event, else the
            // empty cell by its time.
            ICalendarEvent more = selectAt(e.getX(), e.getY());
            invalidate();
            if (more != null)
                _listener.onEventClick(more);
            else if (_selectedEvent != null)
                _listener.onEventClick(_selectedEvent);
            else if (_selectedDay >= 0)
                _listener.onCellClick(_selectedMillis);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            ICalendarEvent more = selectAt(e.getX(), e.getY());
            invalidate();
            if (more != null)
                _listener.onCellLongClick(_selectedMillis, 1, more);
            else if (_selectedDay >= 0)
                _listener.onCellLongClick(_selectedMillis, _selectedEvents.size(), _selectedEvent);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // distanceY is positive when the finger moves up, which brings later hours into view.
            // The result stays between 0 and maxScroll.
            _scrollY = Math.max(0, Math.min(_scrollY + distanceY, maxScroll()));
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Only mostly horizontal flings switch days: the X speed must be more than twice the Y
            // speed. For example, -3000 against 1000 moves forward, while -1500 against 1000 is
            // ignored.
            if (Math.abs(velocityX) > 2 * Math.abs(velocityY))
            {
                // A fling to the left moves forward in time.
                _parent.switchViews(velocityX < 0, velocityX, velocityY);
                return true;
            }
            // Other flings are not consumed, so the grid does not keep scrolling after the finger
            // lifts.
            return false;
        }
    }
}
