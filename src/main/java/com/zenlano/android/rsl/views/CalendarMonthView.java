/*
 * Builds a month grid out of plain layouts and keeps it in step with the presenter's events and
 * special dates. onSetupCalendar creates 42 day cells once. showPeriod fixes the month and the
 * Sunday the grid starts on. showCells refills every cell from the stored events and special dates
 * whenever the month, the data or the selection changes. Events and special dates are read on the
 * calling thread, and the cells are only changed inside work posted to the UI thread. Taps and
 * long presses select a cell and pass the day's start, the next day's start and its Julian day to
 * the day-click listener.
 */
package com.zenlano.android.rsl.views;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlano.android.rsl.calendar.DailyCallInfo;
import com.zenlano.android.rsl.controls.CalendarBase;
import com.zenlano.android.rsl.framework.RslBVListeners;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalendarMonthView;
import com.zenlano.rsl.interfaces.ICalendarSpecialDates;
import com.zenlano.rsl.interfaces.constants.CallStatus;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calendar screen for one month, driven by CalendarMonthPresenter: six weeks of day cells, each
 * with the number of open, pending and closed calls and marks for reminders, birthdays and
 * anniversaries. A tap opens the day, a long press asks the presenter for the day's actions.
 */
public class CalendarMonthView extends CalendarViewBase implements ICalendarMonthView
{
    /**
     * Six weeks of seven cells always fit a month: at most 6 leading days plus 31 days is 37,
     * which is under 42.
     */
    private static final int DAYS_PER_WEEK = 7;
    private static final int WEEKS = 6;
    private static final int TODAY_COLOR = 0xFFFFF6D5;
    private static final int SELECTION_COLOR = 0xFFCFE3FF;
    private static final int GRID_LINE_COLOR = 0xFFCCCCCC;

    // Mini icons of RslUtilities
    private static final int ICON_ANNIVERSARY = 2900;
    private static final int ICON_BIRTHDAY = 2901;
    private static final int ICON_CLOSED = 2902;
    private static final int ICON_OPEN = 2903;
    private static final int ICON_PENDING = 2905;
    private static final int ICON_REMINDER = 2906;

    private RslBVListeners.CalendarDayClickListener _dayListener;
    /**
     * Cell index is week * 7 + weekday column, so index 0 is the Sunday the grid starts with.
     */
    private final LinearLayout[] _cells = new LinearLayout[WEEKS * DAYS_PER_WEEK];
    /**
     * 0 until the first showPeriod, so the first call always builds the grid.
     */
    private long _monthMillis = 0;        // midnight of the 1st of the shown month
    private long _gridStartMillis;        // midnight of the Sunday the grid starts with
    /**
     * -1 means no cell is highlighted.
     */
    private int _selectedCell = -1;
    /**
     * Volatile, so that getSelectedTime called from another thread sees the latest write.
     */
    private volatile long _selectedMillis;

    private List<ICalendarEvent> _events = new ArrayList<ICalendarEvent>();
    private List<ICalendarSpecialDates> _specialDates = new ArrayList<ICalendarSpecialDates>();

    @Override
    protected void onSetupCalendar(ViewGroup frame)
    {
        _dayListener = new RslBVListeners.CalendarDayClickListener(this, _presenter);

        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setBackgroundColor(GRID_LINE_COLOR);

        LinearLayout header = new LinearLayout(this);
        // The short weekday names are indexed by Calendar.SUNDAY to Calendar.SATURDAY, so the loop
        // uses those constants instead of 0 to 6.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
        {
            TextView name = new TextView(this);
            name.setText(weekdays[day]);
            name.setGravity(Gravity.CENTER);
            // Zero width with weight 1 gives the seven names equal widths.
            header.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        header.setBackgroundColor(Color.WHITE);
        grid.addView(header);

        for (int week = 0; week < WEEKS; week++)
        {
            LinearLayout row = new LinearLayout(this);
            for (int day = 0; day < DAYS_PER_WEEK; day++)
            {
                final int index = week * DAYS_PER_WEEK + day;
                LinearLayout cell = new LinearLayout(this);
                cell.setOrientation(LinearLayout.VERTICAL);
                // Child 0 holds the day number and child 1 the marks; showCells reads the children
                // at those positions.
                cell.addView(new TextView(this));
                LinearLayout marks = new LinearLayout(this);
                marks.setOrientation(LinearLayout.VERTICAL);
                cell.addView(marks);
                cell.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        selectCell(index);
                        // The end of the day is the next cell's start. cellMillis adds days, so
                        // for the last cell, index 42 is still valid.
                        _dayListener.onClick(cellMillis(index), cellMillis(index + 1), CalendarBase.getJulianDay(cellMillis(index)));
                    }
                });
                cell.setOnLongClickListener(new View.OnLongClickListener()
                {
                    public boolean onLongClick(View v)
                    {
                        selectCell(index);
                        _dayListener.onLongClick(cellMillis(index), cellMillis(index + 1), CalendarBase.getJulianDay(cellMillis(index)));
                        return true;
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // One pixel of left and top margin lets the grid's background show between cells
                // as grid lines.
                params.setMargins(1, 1, 0, 0);
                row.addView(cell, params);
                _cells[index] = cell;
            }
            // Zero height with weight 1 splits the height left under the weekday header evenly
            // among the six weeks.
            grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        frame.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The presenter has loaded the current month already
        showPeriod(System.currentTimeMillis());
        // Fills the new cells with whatever the presenter has loaded so far.
        startCalendarAdapter();
    }

    private long cellMillis(int index)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(_gridStartMillis);
        // Adding calendar days keeps every cell at local midnight across daylight saving changes.
        cal.add(Calendar.DATE, index);
        return cal.getTimeInMillis();
    }

    private static Calendar midnight(long millis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private void selectCell(int index)
    {
        _selectedCell = index;
        _selectedMillis = cellMillis(index);
        // Refills all cells, so the old highlight is removed and the new one is drawn.
        showCells();
    }

    @Override
    protected boolean showPeriod(long millis)
    {
        Calendar cal = midnight(millis);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // The same month leaves the grid and the selection as they are, and returns false.
        if (cal.getTimeInMillis() == _monthMillis)
            return false;

        _monthMillis = cal.getTimeInMillis();
        // Steps back to the Sunday on or before the 1st. If the 1st is a Wednesday, DAY_OF_WEEK is
        // 4, so 1 - 4 = -3 days. If the 1st is a Sunday, nothing moves.
        cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        _gridStartMillis = cal.getTimeInMillis();

        // Today when it is in the month, else the 1st
        _selectedCell = -1;
        _selectedMillis = _monthMillis;
        final long today = midnight(System.currentTimeMillis()).getTimeInMillis();
        for (int i = 0; i < _cells.length; i++)
        {
            // The >= test stops a match among the leading cells that belong to the previous month.
            if (cellMillis(i) == today && today >= _monthMillis)
            {
                _selectedCell = i;
                _selectedMillis = today;
            }
        }
        setCalendarTitle(new SimpleDateFormat("MMMM yyyy").format(new Date(_monthMillis)));
        showCells();
        return true;
    }

    @Override
    protected long nextPeriod(boolean forward)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(_monthMillis);
        // Counting from the 1st means adding a month never runs into a shorter month's end; one
        // month after March 1 is April 1.
        cal.add(Calendar.MONTH, forward ? 1 : -1);
        return cal.getTimeInMillis();
    }

    @Override
    protected void showEvents(List<ICalendarEvent> events)
    {
        // Keeps the given list itself, not a copy.
        _events = events;
        showCells();
    }

    /**
     * Fills every cell with its day number, call counts and special date marks.
     */
    private void showCells()
    {
        // Call counts per Julian day. Each call counts only on its start day.
        final Map<Integer, DailyCallInfo> calls = new HashMap<Integer, DailyCallInfo>();
        for (ICalendarEvent event : _events)
        {
            if (event.getCall() == null)
                continue;
            DailyCallInfo info = calls.get(event.getStartDay());
            if (info == null)
            {
                info = new DailyCallInfo();
                info.setJulianDay(event.getStartDay());
                calls.put(event.getStartDay(), info);
            }
            Character status = event.getCall().getstatus();
            // Closed and Pending are matched exactly. Any other status, null included, counts as
            // open.
            if (CallStatus.Closed.equals(status))
                info.incCallsClosed();
            else if (CallStatus.Pending.equals(status))
                info.incCallsPending();
            else
                info.incCallsOpen();
        }

        final int today = CalendarBase.getJulianDay(System.currentTimeMillis());
        final int month = midnight(_monthMillis).get(Calendar.MONTH);
        for (int i = 0; i < _cells.length; i++)
        {
            final long millis = cellMillis(i);
            final int julianDay = CalendarBase.getJulianDay(millis);
            final Calendar day = midnight(millis);
            final LinearLayout cell = _cells[i];

            // A selection outranks today, which outranks the plain white background.
            cell.setBackgroundColor(i == _selectedCell ? SELECTION_COLOR : (julianDay == today ? TODAY_COLOR : Color.WHITE));
            TextView number = (TextView) cell.getChildAt(0);
            number.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            // Days from the neighbouring months get gray numbers.
            number.setTextColor(day.get(Calendar.MONTH) == month ? Color.BLACK : Color.GRAY);

            LinearLayout marks = (LinearLayout) cell.getChildAt(1);
            // The marks are rebuilt from scratch on every fill, so counts never pile up across
            // calls.
            marks.removeAllViews();
            DailyCallInfo info = calls.get(julianDay);
            if (info != null)
            {
                addMark(marks, ICON_OPEN, info.getCallsOpen());
                addMark(marks, ICON_PENDING, info.getCallsPending());
                addMark(marks, ICON_CLOSED, info.getCallsClosed());
            }
            // The presenter gives one entry for each day of the month, the 1st first
            final int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
            // The size check skips days that have no special-date entry, so a short list does not
            // index past its end. Day 5 reads entry 4.
            if (day.get(Calendar.MONTH) == month && dayOfMonth <= _specialDates.size())
            {
                ICalendarSpecialDates date = _specialDates.get(dayOfMonth - 1);
                if (date.hasReminder())
                    addMark(marks, ICON_REMINDER, 1);
                if (date.hasBirthday())
                    addMark(marks, ICON_BIRTHDAY, 1);
                if (date.hasAnniversay())
                    addMark(marks, ICON_ANNIVERSARY, 1);
            }
        }
    }

    /**
     * Adds an icon, followed by the count when it is more than one; nothing for a count of 0.
     */
    private void addMark(LinearLayout marks, int icon, int count)
    {
        if (count <= 0)
            return;
        LinearLayout mark = new LinearLayout(this);
        mark.setGravity(Gravity.CENTER_VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageResource(getImageResourceID(icon));
        // 12dp icons, for example 24px at density 2.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        mark.addView(image, new LinearLayout.LayoutParams(size, size));
        // A single item shows only the icon. Two or more add the number.
        if (count > 1)
        {
            TextView text = new TextView(this);
            text.setText(String.valueOf(count));
            text.setTextSize(10);
            mark.addView(text);
        }
        marks.addView(mark);
    }

    // ------------------------------------------------------------------
    // ICalendarMonthView
    // ------------------------------------------------------------------

    /**
     * Takes the special dates along with the events.
     */
    @Override
    public void startCalendarAdapter()
    {
        final List<ICalendarEvent> events = readEvents();
        // The cast requires the presenter to be an RSLBasePresenter.
        final RSLBasePresenter presenter = (RSLBasePresenter) _presenter;
        // The special dates are gathered into a new list here, so the UI thread only works on this
        // list.
        final List<ICalendarSpecialDates> dates = new ArrayList<ICalendarSpecialDates>();
        for (int i = 0; i < presenter.getCalendarSpecialDatesSize(); i++)
            dates.add(presenter.getCalendarSpecialDate(i));
        ThreadLock.postToUI(new Runnable()
        {
            public void run()
            {
                // Special dates are stored before showEvents, because showEvents fills the cells
                // from them.
                _specialDates = dates;
                showEvents(events);
                stopProgressSpinner();
            }
        });
    }

    public void clearSelectedEvents()
    {
        ThreadLock.postToUI(new Runnable()
        {
            public void run()
            {
                // The highlight goes, but the selected time keeps the cell's day.
                _selectedCell = -1;
                showCells();
            }
        });
    }

    public long getSelectedTime()
    {
        // Midnight of the tapped cell. After a month change, it is today when that matched a cell,
        // else the 1st.
        return _selectedMillis;
    }
}
