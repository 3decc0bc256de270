/*
 * Loads calendar events and special dates for a day, week or month range from the database, and
 * handles the calendar menu commands shared by the calendar presenters. Subclasses call
 * loadCalendarEvents with one of the CALENDAR_*_EVENTS modes; it records the reference time in
 * _millis, picks the range builder for that mode and then computes column positions over the
 * combined list. Menu commands that switch view store the target in _destinationViewType and
 * _destinationPresenter. A root presenter starts that view at once, while a non-root one closes
 * itself so that its parent can read the target in childFinished.
 */
package com.zenlano.rsl.business.presenters.calendar;

import com.zenlano.core.LWBase;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.call.CallsEditorPresenter;
import com.zenlano.rsl.db.lw.CalendarEvent;
import com.zenlano.rsl.db.lw.CalendarSpecialDates;
import com.zenlano.rsl.db.query.CalendarEventQuery;
import com.zenlano.rsl.db.query.CallContactsQuery;
import com.zenlano.rsl.db.query.CallPurposesQuery;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalendarView;
import com.zenlano.rsl.interfaces.ICalls;
import com.zenlano.rsl.interfaces.INavigator;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarBasePresenter extends RSLBasePresenter
{
    /**
     * CalendarDayPresenter compares an all-day event's column with this value, so all-day events
     * in column 3 or higher open the all-day list.
     */
    public static final int MAX_NUM_ALLDAY_EVENTS = 3; // constant used to determine when to loop to starts all day events dialog
	public static final int MENU_GOTO_TODAY = 1;
	public static final int MENU_DAY = 2;
	public static final int MENU_WEEK = 3;
	public static final int MENU_CALL_CREATE = 4;
	public static final int MENU_MONTH = 5;
	public static final int MENU_LAUNCH_MAP = 6;
    /**
     * Reference time of the last loadCalendarEvents call; CalendarDayPresenter passes it to its
     * view in onCreated.
     */
    protected long _millis;
    /**
     * Set with _destinationPresenter in onOptionsItemSelected, and read by the parent presenter
     * after this one closes.
     */
    private RslViewType _destinationViewType;
    
    private RSLBasePresenter _destinationPresenter;
	public static final int CALENDAR_DAY_EVENTS = 0;
	public static final int CALENDAR_WEEK_EVENTS = 1;
	public static final int CALENDAR_MONTH_EVENTS = 2;
    public static final int CALENDAR_CUR_MONTH_EVENTS = 3;
	
	public static final long MINUTE_IN_MILLIS = 60 * 1000;
	public static final long SECOND_IN_MILLIS = 1000;
	public static final long HOUR_IN_MILLIS   = 60 * 60 * 1000;
    public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
		
	/**
	 * Julian day number given to the epoch date, added to the count of whole days since the epoch
	 * in getJulianDay.
	 */
	public static final int EPOCH_JULIAN_DAY = 2440588;
	
	/**
	 * Chooses how a view-switch command is carried out: start the new view directly (root) or
	 * close and let the parent switch.
	 */
	private boolean _isRootView = false;
	
	public void setIsRootView (boolean isRootView)
	{
		_isRootView = isRootView;
	}
	
	public boolean isRootView ()
	{
		return _isRootView;
	}
	
    protected static int getJulianDay(final HDateTime hd)
    {        
    	return getJulianDay (hd.getTime());
    }
    
    /* Convert a Date in long format to julian day number based on the user's time zone */
    protected static int getJulianDay (long date)
	{
        // The default GregorianCalendar carries the device's default time zone, and its offset at
        // this instant (daylight saving included) moves the value to local wall-clock time before
        // days are counted.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis (date);
        int offset = gc.getTimeZone().getOffset(date);
        date += offset;
        
        // Integer division drops the time of day. For example, 1 Jan 1970 at 10:00 local time with
        // offset 0 is 36,000,000 ms, which gives 0 days and so 2440588; one day later gives
        // 2440589.
        int julianDay = (int) (date / DAY_IN_MILLIS);
        
        julianDay += EPOCH_JULIAN_DAY;
        
        return julianDay;               
	}
	
	/**
	 * Deletes the call from the database. Also deletes all the call contacts and call purposes associated with it. 
	 */
	public void deleteCall(ICalls call)
	{
		// A null call is ignored without logging or error.
		if(call != null)
		{
		    Logger.info("Calls", "Deleting call with the following information - caid - " + (call.getcaid() == null? "null" : call.getcaid().toString()) );
		    
			// The call row is saved with DELETED state first, and then its contacts and purposes
			// are removed by caid.
			call.setLWState(LWBase.LWStates.DELETED);
			CallsQuery.saveLW(_db, call);
			long caid = call.getcaid();
			new CallContactsQuery(_db).deleteAllForCall(caid);
			CallPurposesQuery.deleteAll(_db, caid);
			// The native-calendar copy is removed only when calendar sync is turned on in
			// settings.
			if(Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean()) {
			    BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeCallFromCalendar(call);
			}
		}
	}

	public RSLBasePresenter getDestinationPresenter()
	{
		return _destinationPresenter;
	}
	
	public RslViewType getDestinationViewType ()
	{
		return _destinationViewType;
	}
	
	public CalendarBasePresenter(RslState rslstate)
	{
		super(rslstate);	           
	}
	
	@Override
	public boolean onOptionsItemSelected(int menuItemID)
	{
		// Falls back to the current time when the view cannot report a selected time.
		long date = System.currentTimeMillis();
		if (_view instanceof INavigator) {
			date = ((INavigator)_view).getSelectedTime();
		}
		switch (menuItemID) 
		{
		case MENU_DAY:
		    _destinationViewType = RslViewType.CalendarDayView;
		    // Day and week presenters open at the selected date, while the month presenter created
		    // below takes no date.
		    _destinationPresenter = new CalendarDayPresenter(_rslstate, date);

		    // A non-root presenter closes and leaves the switch to its parent's childFinished. A
		    // root presenter stops its own adapter before starting the new view on top.
		    if (!_isRootView) {
                closeView();
            } else {
                ((ICalendarView)_view).stopCalendarAdapter();
                _view.startView(_destinationViewType, _destinationPresenter);
            }
			return true;
		case MENU_WEEK:
		    _destinationViewType = RslViewType.CalendarWeekView;
            _destinationPresenter = new CalendarWeekPresenter(_rslstate, date);
            
            if (!_isRootView) {
                closeView();
            } else {
                ((ICalendarView)_view).stopCalendarAdapter();
                _view.startView(_destinationViewType, _destinationPresenter);
            }
            return true;
		case MENU_GOTO_TODAY:
			if (_view instanceof INavigator) {
				((INavigator)_view).goToToday();
			}
			return true;
		case MENU_MONTH:
		    _destinationViewType = RslViewType.CalendarMonthView;
            _destinationPresenter = new CalendarMonthPresenter(_rslstate);
            
            if (!_isRootView) {
                closeView();
            } else {
                ((ICalendarView)_view).stopCalendarAdapter();
                _view.startView(_destinationViewType, _destinationPresenter);
            }

            return true;
		case MENU_CALL_CREATE:
			// Clears the shared call state so that the editor starts a new call at the selected
			// date instead of editing a previous one.
			_rslstate.Call.clear();
            RslState state = _rslstate;
            _view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(state, null, new HDateTime(date)));
			return true;
		}
		// Ids with no case here, such as MENU_LAUNCH_MAP, are reported as unhandled.
		return false;

	}
	
    /**
     * Load the events that occur between the given start and end millis
     * 
     * @return List of CalendarEvents
     */
    private List<CalendarEvent> loadEvents (long startMillis, long endMillis, int startDay) {
        List<CalendarEvent> list = new ArrayList<CalendarEvent>();
        // startDay is the Julian day of startMillis, which the query receives with the range.
        List<CalendarEvent> dayCallList = CalendarEventQuery.loadCalendarEvents(_db,startMillis, endMillis, startDay);
        list.addAll(dayCallList);
        
        return list;
    }
    
 private List<CalendarEvent> loadMonthCalendarEvents (long millis) {
        // millis is somewhere in the target month
        // start from the first day of the month
        HDateTime firstmillis = new HDateTime(millis).setDayOfMonth(1).setTimePartZero();
        
        // calculate the first day of the next month
        HDateTime firstMillisOfNextMonth = firstmillis.add(Calendar.MONTH, 1);

        List<CalendarEvent> list = new ArrayList<CalendarEvent>();
        
        // fetch all the data of the month
        list.addAll(loadEvents(firstmillis.getTime(), firstMillisOfNextMonth.getTime(), getJulianDay(firstmillis) ));
        
        return list;
    }
 
 protected List<CalendarSpecialDates> getSpecialDates (int viewMode, HDateTime date) {
     // Returns a new list, so callers may change it without affecting the query result.
     List<CalendarSpecialDates> list = new ArrayList<CalendarSpecialDates>();
     list.addAll(loadSpecialDates(viewMode, date));
     return list;
 }
 
 private List<CalendarEvent> loadCurrentMonthCalendarEvents() {
        HDateTime today = new HDateTime();
        
        // Always uses the current time, whatever reference time the caller gave.
        return loadMonthCalendarEvents(today.getTime());
    }

    private List<CalendarEvent> loadDayCalendarEvents(long millis) {
        HDateTime thisday = new HDateTime(millis).setTimePartZero();

        int julianDay = getJulianDay(thisday);
        // Range ends one second before the next midnight, covering 00:00:00 to 23:59:59 of the
        // same day.
        HDateTime timeParameter = thisday.add(Calendar.DATE, 1).add(Calendar.SECOND, -1);

        List<CalendarEvent> list = new ArrayList<CalendarEvent>();
        list.addAll(loadEvents(thisday.getTime(), timeParameter.getTime(), julianDay));
        
        // All-day events receive consecutive ids starting at the value returned by
        // CallsQuery.getNextID, in the order set by EventsComparator.
        long idCounter = CallsQuery.getNextID(_db);
        // create all day events for each day
        List<CalendarEvent> allday = CalendarEventQuery.loadAllDayEvents(_db, thisday, timeParameter);
        Collections.sort(allday, new AllDayEventsPresenter.EventsComparator());
        for (CalendarEvent calevt : allday) {
            calevt._id = idCounter;
            idCounter++;
            // Pins each all-day event to this single day, whatever its own stored days were.
            calevt._startDay = julianDay;
            calevt._endDay = julianDay;
            list.add(calevt);            
        }
            
        return list;
    }
	
	private List<CalendarEvent> loadWeekCalendarEvents(long millis) {

	    List<CalendarEvent> list = new ArrayList<CalendarEvent>();
	    HDateTime day = new HDateTime(millis);
	    
	    // calculate the time parameter for this week
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(new Date(day.getTime()));
	    HDateTime timeParameterStart = day;
	    // Steps back to the Sunday of the same week, whatever the locale's first day of week. For
	    // example, a Wednesday steps back 3 days, and a Sunday stays where it is.
	    switch (cal.get(Calendar.DAY_OF_WEEK)) {
	    case Calendar.SUNDAY:
	        break;
	    case Calendar.MONDAY:
            timeParameterStart = timeParameterStart.add(Calendar.DATE, -1);
            break;
	    
	    case Calendar.TUESDAY:
            timeParameterStart = timeParameterStart.add(Calendar.DATE, -2);
            break;
	    case Calendar.WEDNESDAY:
            timeParameterStart = timeParameterStart.add(Calendar.DATE, -3);
            break;
	    case Calendar.THURSDAY:
            timeParameterStart = timeParameterStart.add(Calendar.DATE, -4);
            break;
	    case Calendar.FRIDAY:
            timeParameterStart = timeParameterStart.add(Calendar.DATE, -5);
            break;
	    case Calendar.SATURDAY:
            timeParameterStart = timeParameterStart.add(Calendar.DATE, -6);
            break;
	    default:
	        break;
	    }
	    
	    timeParameterStart = timeParameterStart.setTimePartZero();
	    // Seven days from Sunday 00:00 minus one second gives the range Sunday 00:00:00 to
	    // Saturday 23:59:59.
	    HDateTime timeParameterEnd = timeParameterStart.add(Calendar.DATE, 7).add(Calendar.SECOND, -1);  // calculate the time parameter for the week

	    list.addAll(loadEvents(timeParameterStart.getTime(), timeParameterEnd.getTime(), getJulianDay(timeParameterStart)));

	    long idCounter = CallsQuery.getNextID(_db);
        // create all day events for each day
        List<CalendarEvent> allday = CalendarEventQuery.loadAllDayEvents(_db, timeParameterStart, timeParameterEnd);
        Collections.sort(allday, new AllDayEventsPresenter.EventsComparator());
        // Unlike the day view, week all-day events keep their own start and end days so that each
        // can be placed in its own day column.
        for (CalendarEvent calevt : allday) {
            calevt._id = idCounter;
            idCounter++;
            list.add(calevt);            
        }
	    return list;
	}
	
    /**
     * based on the type and millis, get the events
     * 
     * @param type one of the CALENDAR_*_EVENTS constants
     * @param millis reference time
     * @return list of events with their column positions computed
     */
    protected List<ICalendarEvent> loadCalendarEvents(int type, long millis) {        
        // Recorded even for CALENDAR_CUR_MONTH_EVENTS, which loads the current month and does not
        // use millis.
        _millis = millis;
       
        List<ICalendarEvent> list = new ArrayList<ICalendarEvent>();
        
        // An unknown type leaves the list empty.
        switch (type) {
        case CALENDAR_CUR_MONTH_EVENTS:
            list.addAll(loadCurrentMonthCalendarEvents());
            break;
        case CALENDAR_MONTH_EVENTS:
            list.addAll(loadMonthCalendarEvents(millis));
            break;
        case CALENDAR_WEEK_EVENTS:
            list.addAll(loadWeekCalendarEvents(millis));
            break;
        case CALENDAR_DAY_EVENTS:
            list.addAll(loadDayCalendarEvents(millis));
            break;
        
        }
        
        // Column positions are computed once over the whole combined list, so all-day events and
        // timed events share one layout pass.
        CalendarEvent.computeColumnPositions(list);
        
        return list;
    }
    
    private List<CalendarSpecialDates> loadSpecialDates (int type, HDateTime datetime) {
        List<CalendarSpecialDates> list = new ArrayList<CalendarSpecialDates>();
        
        switch (type) {
        case CALENDAR_MONTH_EVENTS:
            // The month modes both use the month and year of the given datetime, so
            // CALENDAR_CUR_MONTH_EVENTS here does not switch to today.
            list.addAll(CalendarEventQuery.loadSpecialDatesForMonth(_db, datetime.getMonth()+1, datetime.getYear()));
            break;
        case CALENDAR_CUR_MONTH_EVENTS:
            list.addAll(CalendarEventQuery.loadSpecialDatesForMonth(_db, datetime.getMonth()+1, datetime.getYear()));
            break;
        case CALENDAR_WEEK_EVENTS:
            list.addAll(CalendarEventQuery.loadSpecialDatesForWeek(_db, datetime));
            break;
        case CALENDAR_DAY_EVENTS:
            list.addAll(CalendarEventQuery.loadSpecialDatesForDay(_db, datetime));
            break;
        }
        
        return list;
    }
	    
    /**
     * Does nothing here; CalendarDayPresenter overrides it.
     */
    public void onEventClicked (ICalendarEvent ce) {
        
    }
    
    protected final void clearSelectedEvents() {
        ((ICalendarView)_view).clearSelectedEvents();
    }

}
