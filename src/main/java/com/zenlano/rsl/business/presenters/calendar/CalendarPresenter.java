/*
 * Presents a calendar over a range given by a start time in epoch milliseconds and a day count,
 * which subclasses set in their constructors. Event and special-date lists come from the shared
 * RslState, which keeps them by type and debug ID. This presenter reads those lists and asks the
 * state to load them when they are empty. Saving a call in a child CallsEditorPresenter clears the
 * events, so the next read reloads them. Deleting a call marks it deleted, saves it, then removes
 * its contacts and purposes.
 */
package com.zenlano.rsl.business.presenters.calendar;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ICalendarPresenter;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.call.CallsEditorPresenter;
import com.zenlano.rsl.db.lw.CalendarEvent;
import com.zenlano.rsl.db.lw.CalendarSpecialDates;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.db.query.CallContactsQuery;
import com.zenlano.rsl.db.query.CallPurposesQuery;
import com.zenlano.rsl.db.query.CallsQuery;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarPresenter extends RSLBasePresenter implements ICalendarPresenter
{
    /* Calendar Menu Button IDs
     * 
     */
	public static final int MENU_GOTO_TODAY = 1;
	public static final int MENU_AGENDA = 2;
	public static final int MENU_DAY = 3;
	public static final int MENU_WEEK = 4;
	public static final int MENU_CALLS_VIEW = 5;
	public static final int MENU_CALL_CREATE = 6;
	public static final int MENU_CALL_EDIT = 7;
	public static final int MENU_CALL_DELETE = 8;
	public static final int MENU_MONTH = 9;
	public static final int MENU_SELECT_CALENDARS = 10;
	public static final int MENU_PREFERENCES = 11;
	
	public static final int CALENDAR_DAY_EVENTS = 0;
	public static final int CALENDAR_WEEK_EVENTS = 1;
	public static final int CALENDAR_MONTH_EVENTS = 2;
	public static final int CALENDAR_CUR_MONTH_EVENTS = 3;
	
	public static final int DEFAULT_EVENT_COLOR = 0xFF6BD697;
	public static final int EVENT_CENTER_COLOR = 1000;
	public static final long MINUTE_IN_MILLIS = 1000 * 60;
	public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
	public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
	public static final long WEEK_IN_MILLIS = DAY_IN_MILLIS * 7;
	public static final long YEAR_IN_MILLIS = DAY_IN_MILLIS * 364;
	public static final long SECOND_IN_MILLIS = 1000;
	/**
	 * Julian day number of 1970-01-01, the Unix epoch, which getJulianDay adds to the whole days
	 * since the epoch.
	 */
	public static final int EPOCH_JULIAN_DAY = 2440588;
	
	/**
	 * Start of the shown range in epoch milliseconds; 0 until a subclass or caller sets it.
	 */
	private long _start = 0;
	/**
	 * Number of days in the shown range; setDays and setNumOfDays both store it here.
	 */
	private int _days = 0;
	private Calls _selectedCall = null;
	
	public CalendarPresenter(RslState pcstate) 
	{
		
		super(pcstate);
	}
	
	@Override
	protected void onCreated(IBaseView baseView)
	{
		super.onCreated(baseView);
	}
	
	public void setStartTime( long msecs )
	{
		_start = msecs;
	}
	
	public void setDays( int days )
	{
		setNumOfDays(days);
	}

	
	@Override
	public void onViewButtonClick() {
	}
	@Override
	public void childFinished(IBasePresenter child)
	{
		if (child instanceof CallsEditorPresenter &&
			child.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
			// Dropping the cached events makes the next getCalendarEvents call load fresh data
			// that includes the saved call.
			resetAllCalendarEvents();
		}
		super.childFinished(child);
	}
	
	/**
	 * Returns the cached list when it has entries. When the list is null or empty and no load for
	 * this type and debugID is underway, it starts a load and returns what the state then holds.
	 * While a load is underway it returns null.
	 */
	public List<CalendarEvent> getCalendarEvents( int type, 
												long startMillis, 
												long endMillis,
												int debugID ) 
	{
		List<CalendarEvent> events = _rslstate.getCalendarEvents(type,debugID);
		if ( events!=null && events.size()>0 )
		{
			return events;
		}
		else if ( !_rslstate.isLoadingCalendarEvents(type, debugID) )
		{
			_rslstate.loadCalendarEvents(type, startMillis, endMillis, debugID);
			return _rslstate.getCalendarEvents(type,debugID);
		}
		return null;
	}
	
	public List<CalendarSpecialDates> getSpecialDates( int type, 
			HDate dayInView, int debugID )
	{
		List<CalendarSpecialDates> spDates = _rslstate.getSpecialDates(type, dayInView, debugID);
		if ( spDates!=null && spDates.size()>0 )
		{
			return spDates;
		}
		
		{
			// Unlike getCalendarEvents, this makes no in-progress check, so every empty or null
			// result triggers another load.
			_rslstate.loadSpecialDates(type, dayInView, debugID);
			return _rslstate.getSpecialDates(type, dayInView, debugID);
		}

	}
	
    public IDatabase getDatabase()
	{
		return this._db;
	}

    /**
     * Converts time to julian day, using the local time zone offset.
     * 
     * @param time
     *            the time to convert
     */
    public static int getJulianDay(long time)
    {
    	GregorianCalendar gc = new GregorianCalendar();
    	gc.setTimeInMillis(time);
    	TimeZone tz = gc.getTimeZone();
    	// getOffset includes any daylight-saving shift in force at that instant.
    	long gmtoff = tz.getOffset(time);
    	
        // Adding the zone offset shifts the time to local time before dividing. Example: with an
        // offset of +2h, time 82,800,000 (23:00 UTC on the epoch day) becomes 90,000,000, which
        // divides to day 1 and gives 2440589.
        long julianDay = (time + gmtoff) / DAY_IN_MILLIS;
        return (int) julianDay + EPOCH_JULIAN_DAY;
    }
    
    /**
     * Removes all calendar events.
     * */
    public void resetAllCalendarEvents()
    {
        _rslstate.resetAllCalendarEvents();
    }

	@Override
	public void onDayCellClick(HDate date)
	{
	}

	@Override
	public void onDayCellLongClick(HDate date)
	{
	}
	
	public long getStartTime()
	{
		return _start;
	}
	
	public void setNumOfDays( int days )
	{
		_days = days;
	}
	
	public int getNumOfDays()
	{
		return _days ;
	}
	
	public void setSelectedCall( Calls call )
	{
		_selectedCall = call;
	}
	
	public Calls getSelectedCall( )
	{
		return _selectedCall;
	}
	
	public boolean deleteCallAfterAsking( Calls call )
	{		
		boolean deleted = false;

		ResourceString result = _view.showMessageBox("Are you sure you wish to delete this call?",
									new ResourceString[] { ResourceString.ACTION_DELETE,
								                           ResourceString.ACTION_CANCEL },
								                           IBaseView.IconType.QUESTION);       
		// Any answer other than Delete, including Cancel, leaves the call untouched and returns
		// false.
		if (result ==  ResourceString.ACTION_DELETE )
		{
			deleteCall( call );	
			deleted = true;
		}	
		
		return deleted;
	}

	public void deleteCall( Calls call )
	{
		if ( call != null )
		{
			
			// The deleted state is set before the save so that the save writes it; a null call is
			// skipped entirely.
			call.setLWState(LWBase.LWStates.DELETED);
			CallsQuery.saveLW(_db, call);
			long caid = call.getcaid();
			CallContactsQuery qCallCons = new CallContactsQuery(_db);
			// Contacts and purposes linked by the call's caid are removed only after the call
			// itself has been saved.
			qCallCons.deleteAllForCall(caid);
			CallPurposesQuery.deleteAll(_db, caid);
		}
	}
	

}
