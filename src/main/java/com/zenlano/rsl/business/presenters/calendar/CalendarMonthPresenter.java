/*
 * Drives a month calendar grid by keeping two lists, the month's events and its special dates,
 * which the view reads one index at a time through the size and get accessors. When the view asks
 * for another month, the presenter stops the view's calendar adapter, refills both lists and
 * starts the adapter again. Tapping a day opens a day presenter, and a long press offers a context
 * menu. When a child presenter finishes, this presenter either refreshes the grid, closes itself
 * or passes navigation on, depending on the child's type and requested destination.
 */
package com.zenlano.rsl.business.presenters.calendar;

import com.zenlano.business.BasePresenter;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.call.CallsEditorPresenter;
import com.zenlano.rsl.business.presenters.reminder.ReminderEditorPresenter;
import com.zenlano.rsl.db.lw.CalendarSpecialDates;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalendarMonthView;
import com.zenlano.rsl.interfaces.ICalendarSpecialDates;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.List;

public class CalendarMonthPresenter extends CalendarBasePresenter {
	/**
	 * One list instance is kept for the presenter's lifetime and is cleared and refilled, never
	 * replaced; getCalendarEventsSize and getCalendarEvent read from it.
	 */
	private List<ICalendarEvent> _calendarEvents = new ArrayList<ICalendarEvent>();
	private List<CalendarSpecialDates> _specialDates = new ArrayList<CalendarSpecialDates>();
	
    public CalendarMonthPresenter(RslState rslstate) {
        super(rslstate);
        HDateTime date = new HDateTime();
        // Loads with type 3, the same value getMonthEventType gives for the current month,
        // starting from the first day of the month at midnight.
        loadCalendarEvents(3,date.setDayOfMonth(1).setTimePartZero().getTime());
        loadCalendarSpecialDates(3,date);
    }

	/**
	 * Replaces the cached special dates with what the superclass returns for this type and date.
	 */
	private void loadCalendarSpecialDates(int type, HDateTime date) {
		_specialDates.clear();
		_specialDates.addAll(getSpecialDates(type, date));
	}
	@Override
	protected List<ICalendarEvent> loadCalendarEvents(int type, long specificDate) {
		_calendarEvents.clear();
		_calendarEvents.addAll(super.loadCalendarEvents(type, specificDate));
		return _calendarEvents;
	}

	@Override
    public void childFinished(IBasePresenter child) {
        if (child instanceof CallsEditorPresenter) {
            if (child.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
                refreshCalendar();
            }
        } else if (child instanceof CalendarBasePresenter) {
			CalendarBasePresenter calendarChildPresenter = (CalendarBasePresenter)child;
            RslViewType destinationView = calendarChildPresenter.getDestinationViewType();
			// A non-null destination other than the month view unwinds the stack: a non-root month
			// view closes itself, and the root one starts the destination with the child's
			// presenter. A month-view destination, or none at all, only redraws this grid.
			if (destinationView != null) {
				if (!isRootView() && destinationView != RslViewType.CalendarMonthView)
					closeView();
				else if (isRootView() && destinationView != RslViewType.CalendarMonthView) {
					RSLBasePresenter destPresenter  = calendarChildPresenter.getDestinationPresenter();
					_view.startView(destinationView, destPresenter);
				} else {
		            refreshCalendar();
				}
			} else {
	            refreshCalendar();
			}
        } else if (child instanceof ReminderEditorPresenter) {
            // Selection is cleared before the redraw so no stale selected event survives a
            // reminder edit; any child type not matched here is ignored.
            clearSelectedEvents();
            refreshCalendar();
        }
    }

    @Override
    protected void onCreated(IBaseView view) {
        super.onCreated(view);
    }

    @Override
    public void onMenuSetup() {
    	_view.setupMenuItem(0, 2, 0, ResourceString.day_view.toString(), 3014);
    	_view.setupMenuItem(0, 3, 0, ResourceString.week_view.toString(), 3016);
    	_view.setupMenuItem(0, 1, 0, ResourceString.goto_today.toString(), 3019);
    	_view.setupMenuItem(0, 4, 0, ResourceString.call_create.toString(), 3018);
    }
    
    private void stopCalendarAdapter() {
    	// _view is typed as the base view, so the adapter calls happen only when the attached view
    	// is a month view and are a no-op otherwise.
    	if (_view instanceof ICalendarMonthView) {
    		ICalendarMonthView view = (ICalendarMonthView)_view;
    		view.stopCalendarAdapter();
    	}
    }
    private void startCalendarAdapter() {
    	if (_view instanceof ICalendarMonthView) {
    		ICalendarMonthView view = (ICalendarMonthView)_view;
    		view.startCalendarAdapter();
    	}
    }
    
    @Override
    public void onCalendarDayPressed(long millis, long endDate,int julianDay) {
        // The adapter is stopped before the day view is pushed, and closeView stops it the same
        // way before closing.
        stopCalendarAdapter();
    	_view.startView(RslViewType.CalendarDayView, new CalendarDayPresenter(_rslstate, millis, endDate, julianDay));
    }
    

    @Override
    protected void closeView() {
        stopCalendarAdapter();
        super.closeView();
    }

	@Override
	public void onCalendarDayLongPressed(long millis, long endtime, int julianDay) {
		// Compares only the day part with today, so reminder creation is offered for today and
		// later days, never for past days.
		boolean afterToday = new HDateTime(millis).isSameDayOrAfter(new HDateTime());
		List<ResourceString> options = new ArrayList<ResourceString>();
		options.add(ResourceString.CAL_SHOW_DAY_VIEW);
		options.add(ResourceString.CAL_CREATE_CALL);
		if (afterToday )
			options.add(ResourceString.REMINDER_CREATE);
		String title = HDateTime.DateFormat_EEEEMMM_D_YYYY.format(new HDateTime(millis));
		// A null selection means the menu was dismissed, and nothing happens.
		ResourceString selection = _view.showContextMenu(title, options);
		if (selection != null) {
			if (selection == ResourceString.CAL_SHOW_DAY_VIEW) {
		    	_view.startView(RslViewType.CalendarDayView, new CalendarDayPresenter(_rslstate,  millis, endtime, julianDay));
			} else if (selection == ResourceString.CAL_CREATE_CALL) {
				// The shared Call in the state is reset before the editor opens with only the
				// pressed date.
				_rslstate.Call.clear();
				_view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(_rslstate, null, new HDateTime(millis)));			
			}
			 else if (selection.equals(ResourceString.REMINDER_CREATE)) { 
				 ReminderEditorPresenter rep = new ReminderEditorPresenter(_rslstate, null, null, new HDateTime(millis));
                 _view.startView(RslViewType.RemindersEditor,rep);
             }
		}
	}
	/**
	 * Returns 3 when the month of currentDate equals the month of now, otherwise 2; both loaders
	 * receive this type.
	 */
	private int getMonthEventType(long currentDate) {
		HDateTime current = new HDateTime(currentDate);
		HDateTime now = new HDateTime();
		if (current.getMonth()  == now.getMonth())
			return 3; // current month
		return 2;
	}
	@Override
	public void onCalendarLoadEvents(long currentDate) {
		// The adapter stays stopped while both lists are cleared and refilled, then restarts so
		// the view reads the new contents.
		stopCalendarAdapter();
		int type = getMonthEventType(currentDate);
		loadCalendarEvents(type, currentDate);
		loadCalendarSpecialDates(type, new HDateTime(currentDate));
		startCalendarAdapter();
	}

	@Override
	public int getCalendarEventsSize() {
		return _calendarEvents.size();
	}

	@Override
	public ICalendarEvent getCalendarEvent(int index) {
		return _calendarEvents.get(index);
	}

	@Override
	public int getCalendarSpecialDatesSize() {
		return _specialDates.size();
	}

	@Override
	public ICalendarSpecialDates getCalendarSpecialDate(int index) {
		return _specialDates.get(index);
	}
	
    private void refreshCalendar() {
    	if (_view instanceof ICalendarMonthView) {
    		ICalendarMonthView view = (ICalendarMonthView)_view;
    		view.refreshCalendar();
    	}
    }

}
