/*
 * Shows a month grid of days to pick from as a LinearLayout, limited by optional minimum and
 * maximum dates and by a map of blocked dates with their messages. The constructor normalizes the
 * bounds and builds a fixed header plus six rows of seven tagged cells once. It then calls
 * updateCalendar, which every later path (arrow buttons, month and year dialogs, setCurrentDate, a
 * day click) calls again to repaint the cells from the shared _calendar. _calendar holds the
 * displayed month pinned to day 1, while _currentValue holds the selected date that is highlighted
 * and passed to the listener. Clicking a disabled day shows a toast with its reason instead of
 * changing the selection.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenlano.android.ui.controls.listeners.IOnDateChangedListener;
import com.zenlano.android.ui.utilities.UIUtilities;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * CalendarPicker that allows the caller to set min/max dates and specific invalid dates
 * that should not be selected.
 */

public class HDateCalendarPicker
    extends LinearLayout
    implements android.view.View.OnClickListener
{
    /**
     * Fallback toast text for a disabled day that has no entry in the invalid-date map, i.e. one
     * disabled only by the min/max bounds.
     */
    private static final String INVALID_MSG_OUT_OF_RANGE = "The date selected is outside of the minimum/maximum range set for this date picker";

    private final HDateTime _minDate;
    private final HDateTime _maxDate;
    /**
     * Keys both disable a day and supply its toast text; lookups use dates with a zeroed time
     * part, so a key only matches when it equals such a value under HDateTime's equality.
     */
    private final Map<HDateTime, String> _invalidDatesAndMessages;

    /**
     * Fixed pixel size of every day cell and day title, computed once in the constructor from the
     * screen size.
     */
    private final float _cellWidth, _cellHeight;

    /**
     * Selected date: highlighted when its month is displayed and reported to the listener; starts
     * as the current moment.
     */
    private HDateTime _currentValue = new HDateTime();

    /**
     * Optional; a null listener means day clicks only update the grid.
     */
    private IOnDateChangedListener _listener = null;

    private static final int COLOR_BACKGROUND = 0xFF222222;
    private static final int COLOR_DAY_TITLE = 0xFFBBBBBB;
    private static final int COLOR_UNDERLINE = 0xFF666666;
    private static final int COLOR_DAY_DEFAULT_TEXT = 0xFFFFFFFF;
    private static final int COLOR_DAY_DISABLED_TEXT = 0xFF666666;
    /**
     * Semi-transparent green fill behind the selected day.
     */
    private static final int COLOR_DAY_HIGHLIGHT = Color.argb(0x80, 00, 0xFF, 00);
    private static final int COLOR_DAY = 0xFFFFFFFF;

    private static final int JAN = 0;
    private static final int FEB = 1;
    private static final int MAR = 2;
    private static final int APR = 3;
    private static final int MAY = 4;
    private static final int JUN = 5;
    private static final int JUL = 6;
    private static final int AUG = 7;
    private static final int SEP = 8;
    private static final int OCT = 9;
    private static final int NOV = 10;
    private static final int DEC = 11;

    /**
     * Oldest year offered in the year dialog when no minimum date was given.
     */
    private static final int YEAR_MINIMUM = 1901;
    private static final int MAX_FUTURE_YEARS = 3;      // 3 years from current year

    /**
     * Displayed month; its day-of-month is kept at 1 so DAY_OF_WEEK gives the column of the first
     * day and month steps never spill into a later month.
     */
    private final Calendar _calendar = Calendar.getInstance();
    private HButton _calendarMonth;
    private HButton _calendarYear;
    private ImageButton _previousMonth, _nextMonth;
    /**
     * These ids exist so the month/year block can be placed with LEFT_OF/RIGHT_OF rules between
     * the two arrows.
     */
    private static final int NEXT_BUTTON_ID = 9001;
    private static final int PREVIOUS_BUTTON_ID = 9002;
    /**
     * Six rows are enough for any month: a 31-day month starting on Saturday fills week 0 with one
     * day, weeks 1 to 4 with 28, and week 5 with days 30 and 31.
     */
    private LinearLayout _calendarWeek0, _calendarWeek1, _calendarWeek2, _calendarWeek3, _calendarWeek4, _calendarWeek5;
    /**
     * Kept so onStop can dismiss a dialog that is still open.
     */
    private AlertDialog _monthSelectionDialog = null;
    private AlertDialog _yearSelectionDialog = null;

    public HDateCalendarPicker(final Context context, final HDateTime min, final HDateTime max, final Map<HDateTime, String> inv)
    {
        super(context);
        // A null minimum means no lower bound; zeroing the time part makes later comparisons work
        // per whole day.
        this._minDate = null == min ? null : new HDateTime(min.getTime()).setTimePartZero();
        // A null maximum is replaced with December 31 of the current year plus MAX_FUTURE_YEARS,
        // so _maxDate is never null after construction.
        if (null == max)
            this._maxDate = new HDateTime((new HDateTime().getYear() + MAX_FUTURE_YEARS), DEC, 31).setTimePartZero();
        else
            this._maxDate = new HDateTime(max.getTime()).setTimePartZero();

        this._invalidDatesAndMessages = inv;

        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // width = 7 cells + 60px margin, based on the smaller screen dimension
        this._cellWidth = (Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()) - 60f) / 7f;
        this._cellHeight = _cellWidth * 0.7f;
        // The layout must exist before updateCalendar, which writes into the week rows and the
        // month/year buttons.
        createContentLayout();

        this._calendar.setTime(new Date());
        // Pinning to day 1 avoids lenient Calendar overflow when the month is changed, e.g. Jan 31
        // plus one month would land in March.
        this._calendar.set(Calendar.DATE, 1);
        updateCalendar(this._calendar);
    } // HDateCalendarPicker()

    private static void clearDate(final TextView tv)
    {
    	tv.setText("");
    	tv.setBackground(null);
    	tv.setClickable(false);
    }
    
    /**
     * Blanks all 42 cells so days from the previously shown month do not remain when the new month
     * is shorter or starts on a different column.
     */
    private void clearCalendar()
    {
    	for (int iweek = 0; iweek < 6; ++iweek)
    	{
    		for (int wday = 0; wday < 7; ++wday)
    		{
    	    	final TextView tv;
    			switch (iweek)
    			{
	    			case 0:
	    				// Cells are looked up by the boxed column index, which matches the Integer
	    				// tag set in createDayTextView.
	    				tv = (TextView)_calendarWeek0.findViewWithTag(wday);
	    				break;
	    			case 1:
	    				tv = (TextView)_calendarWeek1.findViewWithTag(wday);
	    				break;
	    			case 2:
	    				tv = (TextView)_calendarWeek2.findViewWithTag(wday);
	    				break;
	    			case 3:
	    				tv = (TextView)_calendarWeek3.findViewWithTag(wday);
	    				break;
	    			case 4:
	    				tv = (TextView)_calendarWeek4.findViewWithTag(wday);
	    				break;
	    			case 5:
	    				tv = (TextView)_calendarWeek5.findViewWithTag(wday);
	    				break;
	    			default:
	    				tv = null;
    			}
    			if (tv != null)
    				clearDate(tv);
    		}
    	}
    }
    
    /**
     * Marks a cell as a day of the displayed month; background and click action are set afterwards
     * by updateCalendar.
     */
    private static void setDate(final TextView tv, final int curDate, final int textColor)
    {
		tv.setText(Integer.toString(curDate));
		tv.setTextColor(textColor);
		tv.setClickable(true);
    }

    /**
     * Always called with this._calendar, which the body also reads directly, so both refer to the
     * same displayed month.
     */
    private void updateCalendar(final Calendar calendar)
    {
        clearCalendar();
        
        // Actual length of the displayed month, e.g. 29 for a leap-year February.
        final int daysInMonth = calendar.getActualMaximum(Calendar.DATE);
        // Relies on the calendar sitting on day 1: a month starting on Wednesday gives DAY_OF_WEEK
        // 4, so startDay 3 leaves the first three cells of week 0 blank.
        final int startDay = calendar.get(Calendar.DAY_OF_WEEK) - 1; // convert from Calendar [1 = sun] to column index [0 = sun]
        final String month = getMonthAbbreviation(calendar.get(Calendar.MONTH));
        final String year = Integer.toString(calendar.get(Calendar.YEAR));
        this._calendarMonth.setText(month);
        this._calendarYear.setText(year);

        int curDate = 1;
        for (int week = 0; curDate <= daysInMonth; week++)
        {
            for (int day = 0; day < 7; day++)
            {
                if (week == 0 && day < startDay)
                    continue; // skip to first day of month
                if (curDate > daysInMonth)
                    break; // end of month reached

                // logic to determine if curDate is out of range depends on the month we are rendering, not necessarily today
                final HDateTime calendarDate = new HDateTime().setDatePart(this._calendar.get(Calendar.YEAR), this._calendar.get(Calendar.MONTH), curDate).setTimePartZero();

                // Check for invalids
                final boolean isOutOfRangeOrInvalid = this.isDateOutOfRangeOrInvalid(calendarDate);

                // Disabled days stay in the grid but are drawn in grey.
                int color = COLOR_DAY_DEFAULT_TEXT; // use default text color
                if (isOutOfRangeOrInvalid) // date is out of range, change the color
                    color = COLOR_DAY_DISABLED_TEXT;

                final TextView tv;
                switch (week)
                {
	                case 0:
	                    tv = (TextView) this._calendarWeek0.findViewWithTag(day);
	                    setDate(tv, curDate, color);
	                	break;
	                case 1:
	                    tv = (TextView) this._calendarWeek1.findViewWithTag(day);
	                    setDate(tv, curDate, color);
	                	break;
	                case 2:
	                    tv = (TextView) this._calendarWeek2.findViewWithTag(day);
	                    setDate(tv, curDate, color);
	                	break;
	                case 3:
	                    tv = (TextView) this._calendarWeek3.findViewWithTag(day);
	                    setDate(tv, curDate, color);
	                	break;
	                case 4:
	                    tv = (TextView) this._calendarWeek4.findViewWithTag(day);
	                    setDate(tv, curDate, color);
	                	break;
	                case 5:
	                    tv = (TextView) this._calendarWeek5.findViewWithTag(day);
	                    setDate(tv, curDate, color);
	                	break;
	                default:
	                	tv = null;
	                	break;
                }

                // Valid dates select on click, invalid dates show the reason they cannot be selected
                if (tv != null)
                {
                	// Date this cell stands for, built from the current selection with this cell's
                	// year, month and day and captured by the click handlers below.
                	final HDateTime newHDateTime = this._currentValue.setDatePart(this._calendar.get(Calendar.YEAR), this._calendar.get(Calendar.MONTH), curDate);
                    if (!isOutOfRangeOrInvalid)
                    {
                        tv.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                            	// The new selection is stored before repainting so the highlight
                            	// moves to this cell, and the listener is told only after the grid
                            	// is updated.
                            	HDateCalendarPicker.this._currentValue = newHDateTime;
                                updateCalendar(HDateCalendarPicker.this._calendar);

                                if (null != HDateCalendarPicker.this._listener)
                                	HDateCalendarPicker.this._listener.onDateChanged(HDateCalendarPicker.this._currentValue);
                            }
                        });
                    }
                    else
                    {
                        tv.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // The time part is zeroed before the lookup so it can match the
                                // zero-time keys of the invalid-date map.
                                Toast.makeText(getContext(),getInvalidSelectionMessage(newHDateTime.setTimePartZero()),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                // Highlight the currently selected date
                if (curDate == this._currentValue.getDate() &&
                	calendar.get(Calendar.MONTH) == this._currentValue.getMonth() &&
                	calendar.get(Calendar.YEAR) == this._currentValue.getYear() &&
                	tv != null && !isOutOfRangeOrInvalid)
                    tv.setBackgroundColor(COLOR_DAY_HIGHLIGHT);
                else if (tv != null)
                	tv.setBackground(null);

                // Only filled cells advance the day count, because blank leading cells hit the
                // continue above first.
                curDate += 1;
            }
        }

        // hide back/forward buttons if they are out of range
        if (null != this._minDate && this._minDate.getMonth() == this._calendar.get(Calendar.MONTH) && this._minDate.getYear() == this._calendar.get(Calendar.YEAR))
            this._previousMonth.setVisibility(View.INVISIBLE);
        else
            this._previousMonth.setVisibility(View.VISIBLE);

        // An arrow is hidden only on an exact month-and-year match with the bound, so arrow steps
        // stop at the bound month.
        if (null != this._maxDate && this._maxDate.getMonth() == this._calendar.get(Calendar.MONTH) && this._maxDate.getYear() == this._calendar.get(Calendar.YEAR))
            this._nextMonth.setVisibility(View.INVISIBLE);
        else
            this._nextMonth.setVisibility(View.VISIBLE);
    } // updateCalendar()

    /**
     * Returns the map's message for a blocked day, otherwise the generic out-of-range message.
     */
    private String getInvalidSelectionMessage(final HDateTime date)
    {
        // Default to hard coded message
        String msg = INVALID_MSG_OUT_OF_RANGE;

        // If we have an invalid date dictionary and the map contains the date in question
        if (!Utilities.isNullOrEmpty(this._invalidDatesAndMessages) &&
        	this._invalidDatesAndMessages.containsKey(date))
        {
            msg = this._invalidDatesAndMessages.get(date);
        }

        return msg;
    }

    /**
     * True when the day is before the minimum, after the maximum, or listed in the invalid-date
     * map. Because the bounds and the date all have zeroed times, the bound days themselves are
     * still valid: for the maximum day, compareTo returns 0, which is not less than 0.
     */
    private boolean isDateOutOfRangeOrInvalid(final HDateTime date)
    {
        return
    		(null != this._minDate && this._minDate.compareTo(date) > 0) ||
             				// date is before Calendar minimum date

             (null != this._maxDate && this._maxDate.compareTo(date) < 0) ||
             				// date is after Calendar maximum date

    		(!Utilities.isNullOrEmpty(this._invalidDatesAndMessages) &&
    		this._invalidDatesAndMessages.containsKey(date))
    		;
                                  
    }

    /**
     * Builds one italic grey weekday label in the header row, sized to one cell.
     */
    private void createDayTitle(final String dayTitle, final Object tag, final ViewGroup parent)
    {
        final TextView tv = new TextView(getContext());
        tv.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        tv.setTextColor(COLOR_DAY_TITLE);
        tv.setTag(0);
        tv.setText(dayTitle);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        // The size limits are converted through UIUtilities.pixelToDip, while the layout params
        // below fix the cell at the computed pixel size.
        tv.setMinimumHeight((int) UIUtilities.pixelToDip(28, getContext()));
        tv.setMinimumWidth((int) UIUtilities.pixelToDip(40, getContext()));
        tv.setMaxHeight((int) UIUtilities.pixelToDip(42, getContext()));
        tv.setMaxWidth((int) UIUtilities.pixelToDip(60, getContext()));
        parent.addView(tv, new LinearLayout.LayoutParams((int)this._cellWidth, (int)this._cellHeight));
    }

    /**
     * Builds one day cell; the tag is its column index 0 to 6, which clearCalendar and
     * updateCalendar use to find it.
     */
    private void createDayTextView(final Object tag, final ViewGroup parent)
    {
        final TextView tv = new TextView(getContext());
        tv.setTextColor(COLOR_DAY_DEFAULT_TEXT);
        tv.setTag(tag);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setMinimumHeight((int) UIUtilities.pixelToDip(28, getContext()));
        tv.setMinimumWidth((int) UIUtilities.pixelToDip(40, getContext()));
        tv.setMaxHeight((int) UIUtilities.pixelToDip(42, getContext()));
        tv.setMaxWidth((int) UIUtilities.pixelToDip(60, getContext()));
        parent.addView(tv, new LinearLayout.LayoutParams((int)this._cellWidth, (int)this._cellHeight));
    }

    /**
     * Builds the view tree once: a vertical dark panel holding a header row (left arrow, month and
     * year buttons, right arrow) and a week panel with the weekday titles and six rows of seven
     * day cells.
     */
    private void createContentLayout()
    {
        final LinearLayout calendarMemberView = new LinearLayout(getContext());
        calendarMemberView.setOrientation(VERTICAL);
        calendarMemberView.setBackgroundColor(COLOR_BACKGROUND);
        this.addView(calendarMemberView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final RelativeLayout monthRelativeLayout = new RelativeLayout(getContext());
        calendarMemberView.addView(monthRelativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        this._previousMonth = new ImageButton(getContext());
        this._previousMonth.setId(PREVIOUS_BUTTON_ID);

        this._previousMonth.setMaxWidth((int) UIUtilities.pixelToDip(60, getContext()));
        this._previousMonth.setMinimumWidth((int) UIUtilities.pixelToDip(40, getContext()));

        // All four header controls share this class as their click listener, and onClick tells
        // them apart by identity.
        this._previousMonth.setOnClickListener(this);
        BitmapDrawable drawable = UIUtilities.loadLibraryBitmap("LeftArrow.png");
        this._previousMonth.setImageDrawable(drawable);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) UIUtilities.pixelToDip(48, getContext()),(int) UIUtilities.pixelToDip(48, getContext()));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        monthRelativeLayout.addView(this._previousMonth, params);

        this._nextMonth = new ImageButton(getContext());
        this._nextMonth.setId(NEXT_BUTTON_ID);

        this._nextMonth.setMaxWidth((int) UIUtilities.pixelToDip(60, getContext()));
        this._nextMonth.setMinimumWidth((int) UIUtilities.pixelToDip(40, getContext()));

        this._nextMonth.setOnClickListener(this);
        BitmapDrawable drawable2 = UIUtilities.loadLibraryBitmap("RightArrow.png");
        this._nextMonth.setImageDrawable(drawable2);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) UIUtilities.pixelToDip(48, getContext()),(int) UIUtilities.pixelToDip(48, getContext()));
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        monthRelativeLayout.addView(this._nextMonth, params2);

        LinearLayout monthYearLinearLayout = new LinearLayout(getContext());
        monthYearLinearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Keeps the month/year block between the two arrows; this needs the arrow ids set above.
        params4.addRule(RelativeLayout.LEFT_OF, NEXT_BUTTON_ID);
        params4.addRule(RelativeLayout.RIGHT_OF, PREVIOUS_BUTTON_ID);
        monthRelativeLayout.addView(monthYearLinearLayout, params4);

        this._calendarMonth = new HButton(getContext());
        this._calendarMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        this._calendarMonth.setGravity(Gravity.CENTER);
        this._calendarMonth.setMaxLines(1);
        this._calendarMonth.setOnClickListener(this);
        LinearLayout.LayoutParams paramsMonthButton = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        monthYearLinearLayout.addView(this._calendarMonth,paramsMonthButton);

        TextView dash = new TextView(getContext());
        dash.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        dash.setTextColor(COLOR_DAY);
        dash.setGravity(Gravity.CENTER);
        dash.setText(" - ");
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        monthYearLinearLayout.addView(dash,params5);

        this._calendarYear = new HButton(getContext());
        this._calendarYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        this._calendarYear.setGravity(Gravity.CENTER);
        this._calendarYear.setMaxLines(1);
        this._calendarYear.setOnClickListener(this);
        LinearLayout.LayoutParams paramsYearButton = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        monthYearLinearLayout.addView(this._calendarYear,paramsYearButton);

        LinearLayout weekPanel = new LinearLayout(getContext());
        weekPanel.setOrientation(VERTICAL);
        calendarMemberView.addView(weekPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final LinearLayout calendarDaysHeader = new LinearLayout(getContext());
        weekPanel.addView(calendarDaysHeader);

        createDayTitle("Su", 0, calendarDaysHeader);
        createDayTitle("Mo", 1, calendarDaysHeader);
        createDayTitle("Tu", 2, calendarDaysHeader);
        createDayTitle("We", 3, calendarDaysHeader);
        createDayTitle("Th", 4, calendarDaysHeader);
        createDayTitle("Fr", 5, calendarDaysHeader);
        createDayTitle("Sa", 6, calendarDaysHeader);

        // Each row is created and attached before its cells are added, and the field is assigned
        // in the same step so updateCalendar can reach it.
        weekPanel.addView(this._calendarWeek0 = new LinearLayout(getContext()));
        createDayTextView(0, this._calendarWeek0);
        createDayTextView(1, this._calendarWeek0);
        createDayTextView(2, this._calendarWeek0);
        createDayTextView(3, this._calendarWeek0);
        createDayTextView(4, this._calendarWeek0);
        createDayTextView(5, this._calendarWeek0);
        createDayTextView(6, this._calendarWeek0);

        weekPanel.addView(this._calendarWeek1 = new LinearLayout(getContext()));
        createDayTextView(0, this._calendarWeek1);
        createDayTextView(1, this._calendarWeek1);
        createDayTextView(2, this._calendarWeek1);
        createDayTextView(3, this._calendarWeek1);
        createDayTextView(4, this._calendarWeek1);
        createDayTextView(5, this._calendarWeek1);
        createDayTextView(6, this._calendarWeek1);

        weekPanel.addView(this._calendarWeek2 = new LinearLayout(getContext()));
        createDayTextView(0, this._calendarWeek2);
        createDayTextView(1, this._calendarWeek2);
        createDayTextView(2, this._calendarWeek2);
        createDayTextView(3, this._calendarWeek2);
        createDayTextView(4, this._calendarWeek2);
        createDayTextView(5, this._calendarWeek2);
        createDayTextView(6, this._calendarWeek2);

        weekPanel.addView(this._calendarWeek3 = new LinearLayout(getContext()));
        createDayTextView(0, this._calendarWeek3);
        createDayTextView(1, this._calendarWeek3);
        createDayTextView(2, this._calendarWeek3);
        createDayTextView(3, this._calendarWeek3);
        createDayTextView(4, this._calendarWeek3);
        createDayTextView(5, this._calendarWeek3);
        createDayTextView(6, this._calendarWeek3);

        weekPanel.addView(this._calendarWeek4 = new LinearLayout(getContext()));
        createDayTextView(0, this._calendarWeek4);
        createDayTextView(1, this._calendarWeek4);
        createDayTextView(2, this._calendarWeek4);
        createDayTextView(3, this._calendarWeek4);
        createDayTextView(4, this._calendarWeek4);
        createDayTextView(5, this._calendarWeek4);
        createDayTextView(6, this._calendarWeek4);

        weekPanel.addView(this._calendarWeek5 = new LinearLayout(getContext()));
        createDayTextView(0, this._calendarWeek5);
        createDayTextView(1, this._calendarWeek5);
        createDayTextView(2, this._calendarWeek5);
        createDayTextView(3, this._calendarWeek5);
        createDayTextView(4, this._calendarWeek5);
        createDayTextView(5, this._calendarWeek5);
        createDayTextView(6, this._calendarWeek5);
    } // createContentLayout()

    //
    // forward/back buttons and month/year selection
    //
    public void onClick(final View view)
    {
        // Handles the two arrows, which step one month, and the month and year buttons, which open
        // selection dialogs.
        if (view == this._nextMonth)
		{
			// Lenient Calendar carries the overflow into the year: December plus one becomes
			// January of the next year.
			this._calendar.set(Calendar.MONTH, this._calendar.get(Calendar.MONTH) + 1);
			updateCalendar(this._calendar);
		}
        else
        if (view == this._previousMonth)
		{
        	// January minus one becomes December of the previous year.
        	this._calendar.set(Calendar.MONTH, this._calendar.get(Calendar.MONTH) - 1);
			updateCalendar(this._calendar);
		}
        else
        if (view == this._calendarMonth)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HCHBBaseAlertDialogDateTheme);
            builder.setTitle("Choose a Month");

            // Populate the month range
            final ArrayList<String> _months = new ArrayList<String>();
            // Counts months left off the front of the list so a dialog index can be mapped back to
            // a month number.
            int curOffset = 0;
            for (int i = 0; i < 12; ++i)
            {
                // Exclude months outside the min/max range
                if (null != this._minDate && this._minDate.getYear() == this._calendar.get(Calendar.YEAR) && this._minDate.getMonth() > i)
                    curOffset += 1;
                else if (null != this._maxDate && this._maxDate.getYear() == this._calendar.get(Calendar.YEAR) && this._maxDate.getMonth() < i)
                    continue;
                else
                {
	                // make and add month listing to list
	                switch (i)
	                {
		                case JAN:
		                    _months.add("January");
		                    break;
		                case FEB:
		                    _months.add("February");
		                    break;
		                case MAR:
		                    _months.add("March");
		                    break;
		                case APR:
		                    _months.add("April");
		                    break;
		                case MAY:
		                    _months.add("May");
		                    break;
		                case JUN:
		                    _months.add("June");
		                    break;
		                case JUL:
		                    _months.add("July");
		                    break;
		                case AUG:
		                    _months.add("August");
		                    break;
		                case SEP:
		                    _months.add("September");
		                    break;
		                case OCT:
		                    _months.add("October");
		                    break;
		                case NOV:
		                    _months.add("November");
		                    break;
		                case DEC:
		                    _months.add("December");
		                    break;
		                default:
		                    break;
	                }
                }
            }

            // Months after the maximum month in the maximum year are simply left off the end, so
            // they need no offset.
            final String[] monthsArray = new String[_months.size()];
            _months.toArray(monthsArray);
            final int curMonthOffset = curOffset;
            builder.setItems(monthsArray, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int which)
                {
                	// Index plus offset gives the month: with a minimum in April of the displayed
                	// year, January to March are skipped (offset 3), so "April" at index 0 maps to
                	// month 3.
                	HDateCalendarPicker.this._calendar.set(Calendar.MONTH, which + curMonthOffset);
                    updateCalendar(HDateCalendarPicker.this._calendar);
                }
            });

            this._monthSelectionDialog = builder.create();
            // Called after create(), when the dialog's list view exists; the null check skips
            // styling if it does not.
            setItemsDivider(_monthSelectionDialog);
            this._monthSelectionDialog.show();
        }
        else
        if (view == this._calendarYear)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HCHBBaseAlertDialogDateTheme);
            builder.setTitle("Choose a Year");

            // Populate the year range - newest first
            final ArrayList<String> yearsArray = new ArrayList<String>();
            // Lists years from the maximum down to the minimum, so dialog index 0 is the newest
            // year.
            for (int i = getMaximumYear(); i >= getMinimumYear(); i--)
            {
                yearsArray.add(String.valueOf(i));
            }

            final String[] years = new String[yearsArray.size()];
            yearsArray.toArray(years);
            builder.setItems(years, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    // The selected string is parsed back to the year, using the same index the
                    // dialog reports.
                    HDateCalendarPicker.this._calendar.set(Calendar.YEAR, Integer.valueOf(yearsArray.get(which)));
                    // If the new date is after the max date, set the month to the max month (and likewise for the min date)
                    HDateTime newDate = new HDateTime(HDateCalendarPicker.this._calendar.get(Calendar.YEAR), HDateCalendarPicker.this._calendar.get(Calendar.MONTH), HDateCalendarPicker.this._calendar.get(Calendar.DAY_OF_MONTH));
                    // The displayed month stays the same when the year changes, so it is pulled
                    // back into range: if the first day of the displayed month falls after the
                    // maximum, the view jumps to the maximum's month, and if it falls before the
                    // minimum, to the minimum's month.
                    if (null != HDateCalendarPicker.this._maxDate && HDateCalendarPicker.this._maxDate.compareTo(newDate) < 0)
                    	HDateCalendarPicker.this._calendar.set(Calendar.MONTH, HDateCalendarPicker.this._maxDate.getMonth());

                    if (null != HDateCalendarPicker.this._minDate && HDateCalendarPicker.this._minDate.compareTo(newDate) > 0)
                    	HDateCalendarPicker.this._calendar.set(Calendar.MONTH, HDateCalendarPicker.this._minDate.getMonth());

                    updateCalendar(HDateCalendarPicker.this._calendar);
                }
            });
            this._yearSelectionDialog = builder.create();
            setItemsDivider(_yearSelectionDialog);
            this._yearSelectionDialog.show();
        }
    }

    /**
     * Gives a dialog's item list a 1 px separator in the underline color.
     */
    private void setItemsDivider(final AlertDialog dlg)
    {
        final ListView lv = dlg.getListView();
        if (null != lv)
        {
            // thin separator in the underline color
            lv.setDivider(new ColorDrawable(COLOR_UNDERLINE));
            lv.setDividerHeight(1);
        }
    }

    /**
     * Month is zero-based, as in Calendar. Sets the selection and shows its month from day 1,
     * without notifying the listener.
     */
    public void setCurrentDate(final int year, final int monthOfYear, final int dayOfMonth)
    {
        this._currentValue = this._currentValue.setDatePart(year, monthOfYear, dayOfMonth);
        this._calendar.set(year, monthOfYear, 1);
        updateCalendar(this._calendar);
    }

    public void setOnDateChangedListener(final IOnDateChangedListener listener)
    {
        this._listener = listener;
    }

    /**
     * Lower end of the year dialog: the minimum date's year, or YEAR_MINIMUM when there is no
     * minimum.
     */
    private int getMinimumYear()
    {
        if (null != this._minDate)
        	return this._minDate.getYear();
        return YEAR_MINIMUM;
    }

    /**
     * Upper end of the year dialog: the maximum date's year, otherwise the current year plus
     * MAX_FUTURE_YEARS.
     */
    private int getMaximumYear()
    {
        if (null != this._maxDate)
        	return this._maxDate.getYear();
        return new HDateTime().getYear() + MAX_FUTURE_YEARS;
    }

    /**
     * Lets the host close a month or year dialog that is still open; the fields are cleared so a
     * repeated call does nothing.
     */
    public void onStop()
    {
        if (null != this._monthSelectionDialog)
        {
            this._monthSelectionDialog.dismiss();
            this._monthSelectionDialog = null;
        }

        if (null != this._yearSelectionDialog)
        {
            this._yearSelectionDialog.dismiss();
            this._yearSelectionDialog = null;
        }
    }

    /**
     * Maps a zero-based Calendar month to the three-letter label on the month button; any other
     * value gives an empty string.
     */
    private static String getMonthAbbreviation(final int month)
    {
        switch (month)
        {
        case JAN: return "JAN";
        case FEB: return "FEB";
        case MAR: return "MAR";
        case APR: return "APR";
        case MAY: return "MAY";
        case JUN: return "JUN";
        case JUL: return "JUL";
        case AUG: return "AUG";
        case SEP: return "SEP";
        case OCT: return "OCT";
        case NOV: return "NOV";
        case DEC: return "DEC";
        }
        return "";
    }
} // class HDateCalendarPicker
