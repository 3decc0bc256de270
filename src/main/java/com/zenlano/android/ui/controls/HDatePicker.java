/*
 * Builds a date picker with month, day and year wheels in a row above a text field that accepts a
 * typed date. The optional _minDate and _maxDate bound the wheels, and each wheel's item 0 is the
 * lowest value allowed for the current selection, so every index is turned back into a year, month
 * or day by adding the matching minimum. Months are 0-based and days 1-based. Turning a wheel
 * cascades through onChanged: a year change rebuilds the months, a month change rebuilds the days,
 * and then the listener gets the date built from all three. Typed text of five or more characters
 * is parsed, clamped to the bounds and shown on the wheels through setCurrentDate.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenlano.android.ui.controls.listeners.IOnDateChangedListener;
import com.zenlano.android.ui.controls.wheel.ArrayWheelAdapter;
import com.zenlano.android.ui.controls.wheel.NumericWheelAdapter;
import com.zenlano.android.ui.controls.wheel.OnWheelChangedListener;
import com.zenlano.android.ui.controls.wheel.WheelView;
import com.zenlano.interfaces.HDateTime;

import java.util.Calendar;

/***
 * A three-field Date wheel that allows user to pick from Month, Day, Year.
 *
 */
public class HDatePicker extends LinearLayout implements OnWheelChangedListener {


    /**
     *  Default Date Wheels
     */
    private IOnDateChangedListener _listener;
    /**
     * Item 0 is month getMinimumMonth for the selected year, which is not always January.
     */
    private WheelView _wheelMonth;
    private WheelView _wheelDay;
    private WheelView _wheelYear;

    private HEditText _dateEntry;
    private DateEntryWatcher _dateEntryListener;

    /**
     * Both bounds are optional; with none, years run from YEAR_MINIMUM to YEAR_MAXIMUM with full
     * months and days.
     */
    private HDateTime _minDate;
    private HDateTime _maxDate;

    public HDatePicker(Context context) {
        super(context);
        init();
    }

    public HDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMaxDate(HDateTime maxDate) {
        // Years are rebuilt first because the month range depends on the selected year, and days
        // depend on both.
        _maxDate = maxDate;
        setYearItems();
        setMonthItems();
        updateDays(_wheelYear, _wheelMonth, _wheelDay);
    }

    public void setMinDate(HDateTime minDate) {
        _minDate = minDate;
        setYearItems();
        setMonthItems();
        updateDays(_wheelYear, _wheelMonth, _wheelDay);
    }

    // Constructor - setup and initialize the object
    private void init() {
        // Sizes below are in dp and scaled by density, so 300 dp at density 2.0 gives 600 pixels.
        float density = getResources().getDisplayMetrics().density;
        //Basic layout
        this.setMinimumWidth((int)(300 * density));
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);

        // The row holding the three wheels is added before the date entry, so the wheels sit above
        // it in this vertical layout.
        LinearLayout hOrder = new LinearLayout(this.getContext());
        
        hOrder.setGravity(Gravity.CENTER_HORIZONTAL);
        hOrder.setOrientation(LinearLayout.HORIZONTAL);
        // Layout params exist only after addView, so the row's gravity is set right after adding
        // it.
        this.addView(hOrder);
        ((LinearLayout.LayoutParams)hOrder.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        //
        // Date Entry
        //
        _dateEntry = new HEditText(this.getContext());
        _dateEntry.setHint("MM/DD/YYYY");
        this.addView(_dateEntry);
        // Width and height are set after addView for the same reason.
        _dateEntry.getLayoutParams().width = (int)(250 * density);
        _dateEntry.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        _dateEntryListener = new DateEntryWatcher(_dateEntry);
        _dateEntry.addTextChangedListener(_dateEntryListener);

        //
        // WHEELS
        //
        _wheelMonth = new WheelView(getContext());
        // The tags let onChanged tell the three wheels apart.
        _wheelMonth.setTag(WHEEL_MONTH);
        _wheelMonth.addChangingListener(this);

        _wheelDay = new WheelView(getContext());
        _wheelDay.setTag(WHEEL_DAY);
        _wheelDay.addChangingListener(this);

        _wheelYear = new WheelView(getContext());
        _wheelYear.setTag(WHEEL_YEAR);
        _wheelYear.addChangingListener(this);

        hOrder.addView(_wheelMonth);
        _wheelMonth.getLayoutParams().height = (int)(130 * density);
        _wheelMonth.getLayoutParams().width = (int)(130 * density);

        hOrder.addView(_wheelDay);
        _wheelDay.getLayoutParams().height = (int)(130 * density);
        _wheelDay.getLayoutParams().width = (int)(55 * density);

        hOrder.addView(_wheelYear);
        _wheelYear.getLayoutParams().height = (int)(130 * density);
        _wheelYear.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        //Set wheels data
        setMonthItems();
        setYearItems();
        // Days are built last, since their range depends on the selected month and year.
        updateDays(_wheelYear, _wheelMonth, _wheelDay);

        //Initialize default date field
        Calendar cal = Calendar.getInstance();
        // DAY_OF_MONTH is 1-based, so the 15th becomes item 14; only the day is set from today
        // here.
        int defaultDay = cal.get(Calendar.DAY_OF_MONTH) - 1;
        _wheelDay.setCurrentItem(defaultDay);
    }

    private void setYearItems() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Item i is year getMinimumYear() + i, which getSelectedYear relies on.
        _wheelYear.setViewAdapter(new NumericWheelAdapter(getContext(),getMinimumYear(), getMaximumYear()));
        // The wheel is set to the current year, for example 2024 - 1901 = item 123 with no minimum
        // date. A current year outside the range is moved to the nearest allowed year.
        _wheelYear.setCurrentItem(Math.max(getMinimumYear(), Math.min(getMaximumYear(), currentYear)) - getMinimumYear(), false);
    }

    /**
     * True whenever the entry field has any text, even text that does not parse.
     */
    private boolean _hasUserDateText = false;
    /**
     * The last parsed typed date before clamping; null when the text is short or did not parse.
     */
    private HDateTime _userDateFromText = null;

    public boolean hasUserDateText() {
        return _hasUserDateText;
    }

    public HDateTime getUserDateFromText(){
        return _userDateFromText;
    }

    /**
     * Determine the displayed year: matches the year as a 4-digit integer
     * @return Integer: yyyy value.
     */
    private int getSelectedYear() {
        // With no minimum date, item 0 is 1901 and item 10 is 1911.
        return getMinimumYear() + _wheelYear.getCurrentItem();
    }

    /**
     * @return Whether the selected year in the wheel matches the max year
     */
    private boolean isMaximumYear() {
        // Without a maximum date, -1 is compared, which no year from 1901 up can equal, so the
        // result is false.
        return getSelectedYear() == (_maxDate != null ? _maxDate.getYear() : -1);
    }

    /**
     * Month number of item 0 in the current month adapter, kept so the old index can be converted
     * before the adapter is replaced.
     */
    private int _monthWheelMinimum = 0;

    private void setMonthItems() {
        // The previous index is read before the adapter is replaced and is turned back into a
        // month number using the minimum month the wheel was built with.
        final int previousSelectedMonth = _wheelMonth.getCurrentItem() + _monthWheelMinimum;

        // With a maximum date in June (5) of the selected year and no minimum date in it, the
        // array holds 6 names, January to June.
        String [] monthAdapterNames = new String[getMaximumMonth() + 1 - getMinimumMonth(null)];
        int index=0;
        for(int i=getMinimumMonth(null); i<=getMaximumMonth(); i++)
        {
            String monthName = "";
            switch (i) {
                case 0: monthName = "January"; break;
                case 1: monthName = "February"; break;
                case 2: monthName = "March"; break;
                case 3: monthName = "April"; break;
                case 4: monthName = "May"; break;
                case 5: monthName = "June"; break;
                case 6: monthName = "July"; break;
                case 7: monthName = "August"; break;
                case 8: monthName= "September"; break;
                case 9: monthName = "October"; break;
                case 10: monthName = "November"; break;
                case 11: monthName = "December"; break;
            }

            monthAdapterNames[index] = monthName;
            index++;
        }

        int minimumMonth = getMinimumMonth(null);
        // With a new minimum of May (4), a previous March (2) gives max(0, -2) = 0, that is May,
        // while a previous August (7) gives index 3 and stays August.
        int selectedMonth = Math.max(0, previousSelectedMonth - minimumMonth);
        // With a maximum in June (5) and minimum January (0), a previous December (11) is clamped
        // to index 5, June.
        if(isMaximumYear()) {
            //Selection: if bad selection is coming out of the previous calendar type, coerce to be in range to max date.
            selectedMonth = Math.min(_maxDate.getMonth() - minimumMonth, selectedMonth);
        }
        // Stored before the adapter is replaced, so later reads of this wheel convert with the new
        // minimum.
        _monthWheelMinimum = minimumMonth;
        _wheelMonth.setViewAdapter(new ArrayWheelAdapter<>(getContext(), monthAdapterNames));
        _wheelMonth.setCurrentItem(selectedMonth, false);
    }

    /**
     * Day number of item 0 in the current day adapter, used like _monthWheelMinimum.
     */
    private int _dayWheelMinimum = 1;

    private void updateDays(WheelView year, WheelView month, WheelView day) {
        // Both limits read the current year and month wheels, so the month wheel must already be
        // rebuilt when a year changes.
        int maximumDayForWheel = getMaximumDay();
        int minimumDayForWheel = getMinimumDay(null, null);

        // This is a 1-based day number clamped to the new allowed day range. For example, day item 30
        // (the 31st) moving to February 2023 becomes 28.
        int previousDayIndex = Math.max(minimumDayForWheel, Math.min(maximumDayForWheel, day.getCurrentItem() + _dayWheelMinimum));
        day.setViewAdapter(new NumericWheelAdapter(this.getContext(), minimumDayForWheel, maximumDayForWheel));
        // Updated only after the old index was converted with the previous minimum.
        _dayWheelMinimum = minimumDayForWheel;

        // With a minimum day of 1, the 28th is item 27.
        day.setCurrentItem(previousDayIndex - minimumDayForWheel, true);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        //Values do not matter: date change action may affect dependent lists

        int wheelId = ((Integer)wheel.getTag()).intValue();
        // The tags are the Integers set in init; an unknown tag falls to default and changes
        // nothing.
        switch (wheelId) {
            case WHEEL_YEAR:
                //Year change impacts months and days
                setMonthItems();
                //fall through
            case WHEEL_MONTH:
                //Month change impacts days
                updateDays(_wheelYear, _wheelMonth, _wheelDay);
                //fall through
            case WHEEL_DAY:
                // The listener hears about every wheel change, after the dependent wheels have
                // been rebuilt.
                updateListener();
                break;
            default:
                break;
        }
    }

    private void updateListener() {
        if (_listener == null) {
            return;
        }

        //The Month is base-0, so must be incremented
        int month = _wheelMonth.getCurrentItem() + 1 + getMinimumMonth(null);
        int day = _wheelDay.getCurrentItem() + getMinimumDay(null, null);
        int year = getSelectedYear();
        _listener.onDateChanged(HDateTime.valueOf(month + "/" + day + "/" + year));
    }

    /**
     * monthOfYear is 0-based like the month wheel, and dayOfMonth is 1-based.
     */
    public void setCurrentDate(int year, int monthOfYear, int dayOfMonth) {
        int wheelYearIndex;
        int wheelMonthIndex;
        int wheelDayIndex;

        // For (2024, 1, 29) the string is "2/29/2024".
        HDateTime selectedDate = HDateTime.valueOf((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);

        // A date outside the bounds is moved to that bound, and its indices use the bound's own
        // year and month so the minimums match the wheels it lands on.
        if (_maxDate != null && selectedDate.compareTo(_maxDate) > 0) {
            //Requested date is after the maximum date
            wheelYearIndex = _maxDate.getYear() - getMinimumYear();
            wheelMonthIndex =  _maxDate.getMonth() - getMinimumMonth(_maxDate.getYear());
            wheelDayIndex = _maxDate.getDayOfMonth() - getMinimumDay(_maxDate.getMonth(),_maxDate.getYear());
        } else if (_minDate != null && selectedDate.compareTo(_minDate) < 0) {
            //Requested date is before the minimum date
            wheelYearIndex = _minDate.getYear() - getMinimumYear();
            wheelMonthIndex =  _minDate.getMonth() - getMinimumMonth(_minDate.getYear());
            wheelDayIndex = _minDate.getDayOfMonth() - getMinimumDay(_minDate.getMonth(),_minDate.getYear());
        } else {
            wheelYearIndex = year - getMinimumYear();
            wheelMonthIndex =  monthOfYear - getMinimumMonth(year);
            wheelDayIndex = dayOfMonth - getMinimumDay(monthOfYear, year);
        }

        _wheelYear.setCurrentItem(wheelYearIndex);
        _wheelMonth.setCurrentItem(wheelMonthIndex);
        _wheelDay.setCurrentItem(wheelDayIndex);

        // Rebuilds the day range for the year and month now selected and clamps the day index into
        // it.
        updateDays(_wheelYear, _wheelMonth, _wheelDay);
    }

    public void setOnDateChangedListener(IOnDateChangedListener listener) {
        _listener = listener;
    }

    private int getMinimumYear() {
        // Without a minimum date, wheel years start at 1901.
        return _minDate != null ? _minDate.getYear() : YEAR_MINIMUM;
    }

    /**
     * A null year means the year shown on the wheel; only in the minimum date's own year does the
     * range start later than January (0).
     */
    private int getMinimumMonth(Integer selectedYear) {
        if (selectedYear == null) {
            selectedYear = getSelectedYear();
        }

        if (_minDate != null && selectedYear == _minDate.getYear()) {
            return _minDate.getMonth();
        }

        return 0;
    }

    private int getMaximumMonth() {
        int selectedYear = getSelectedYear();
        if (_maxDate != null && selectedYear == _maxDate.getYear()) {
            return _maxDate.getMonth();
        }

        // 11 is December, the last 0-based month.
        return 11;
    }

    /**
     * Null arguments fall back to the wheels; the minimum date's day applies only in its own year
     * and month, and every other month starts at 1.
     */
    private int getMinimumDay(Integer monthOfYear, Integer selectedYear) {
        if (selectedYear == null) {
            selectedYear = getSelectedYear();
        }

        if (monthOfYear == null) {
            monthOfYear = getMinimumMonth(null) + _wheelMonth.getCurrentItem();
        }

        if (_minDate != null && selectedYear == _minDate.getYear() && monthOfYear.intValue() == _minDate.getMonth()) {
            return _minDate.getDayOfMonth();
        }

        return 1;
    }

    private int getMaximumDay() {
        Calendar tempCal = Calendar.getInstance();
        int selectedYear = _wheelYear.getCurrentItem() + getMinimumYear();
        tempCal.set(Calendar.YEAR, selectedYear);
        int selectedMonth = _wheelMonth.getCurrentItem() + getMinimumMonth(null);
        tempCal.set(Calendar.MONTH, selectedMonth);
        // Setting the date to 1 first keeps a lenient Calendar from rolling over, such as February
        // with day 31 becoming March, before the month's length is read.
        tempCal.set(Calendar.DATE, 1);
        // For February 2024 this gives 29, for February 2023 it gives 28.
        int maximumDay = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Only in the maximum date's year and month is the last day cut to the maximum date's day.
        if (_maxDate != null && isMaximumYear() && selectedMonth == _maxDate.getMonth()) {
            return _maxDate.getDayOfMonth();
        }

        return maximumDay;
    }

    private int getMaximumYear() {
        return _maxDate != null ? _maxDate.getYear() : YEAR_MAXIMUM;
    }

    private final static int WHEEL_MONTH = 1001;        //Magic number for wheel tagging
    private final static int WHEEL_DAY = 1002;          //Magic number for wheel tagging
    private final static int WHEEL_YEAR = 1003;         //Magic number for wheel tagging

    /**
     * Year range used when no minimum or maximum date is set.
     */
    private final static int YEAR_MINIMUM = 1901;
    private final static int YEAR_MAXIMUM = 3000;

    //
    // Date Entry Watcher
    //
    private class DateEntryWatcher extends HEditTextWatcher {

        public DateEntryWatcher(EditText editText)
        {
            super(editText);
        }

        /**
         * Each change resets both typed-date fields before trying to parse the new text.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();

            _hasUserDateText = length != 0;
            _userDateFromText = null;

            // Shorter text is not parsed and leaves the wheels as they are.
            if (length >= 5) {

                try {
                    final Long newDate = HDateTime.parse(
                            s.toString());

                    if(newDate != null) {
                        // Update the date wheels
                        _userDateFromText = new HDateTime(newDate);
                        // _userDateFromText keeps the date as typed; clamping works only on
                        // correctedDate.
                        HDateTime correctedDate = _userDateFromText;

                        if(_minDate != null && correctedDate.compareTo(_minDate) < 0) {
                            correctedDate = _minDate;
                        }

                        if(_maxDate != null && correctedDate.compareTo(_maxDate) > 0) {
                            correctedDate = _maxDate;
                        }

                        // With a maximum of 12/31/2030, typing "1/5/2040" shows 12/31/2030 on the
                        // wheels while getUserDateFromText returns the 2040 date.
                        setCurrentDate(correctedDate.getYear(), correctedDate.getMonth(), correctedDate.getDayOfMonth());
                    }
                } catch(Exception e) {

                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
