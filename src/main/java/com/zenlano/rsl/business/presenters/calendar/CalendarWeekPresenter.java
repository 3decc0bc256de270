/*
 * Drives a week calendar by keeping one cached list of events, loaded with type 1 for the given
 * date and read by the view through index-based accessors. Every load goes through the overridden
 * loadCalendarEvents, which stops the view's calendar adapter around the refill. Taps on a cell
 * open a day view. Long presses build a context menu whose options depend on the column, whether
 * an event was hit, whether it is all-day and whether its call is closed; the chosen option then
 * opens a report, an editor, a delete confirmation, a day view, an all-day list or a reminder
 * editor. Finished children are handled like the month presenter, with the week view as this
 * presenter's own destination.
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
import com.zenlano.rsl.business.reports.CallsReport;
import com.zenlano.rsl.business.reports.ReferralSourceReportPresenter;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalendarWeekView;
import com.zenlano.rsl.interfaces.constants.CallStatus;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.ArrayList;
import java.util.List;

public class CalendarWeekPresenter extends CalendarBasePresenter {
	/**
	 * Cleared and refilled on each load rather than replaced; getAllDayEventsForDay and the view
	 * accessors read it.
	 */
	List<ICalendarEvent> _calendarEvents = new ArrayList<ICalendarEvent>();
	
    public CalendarWeekPresenter(RslState rslstate, long currentDate) {
        super(rslstate);
        HDateTime date = new HDateTime(currentDate);
        loadCalendarEvents(1, date.getTime());
    }

	@Override
    public void childFinished(IBasePresenter child) {
        // A saved calls editor triggers a redraw, and an unsaved one leaves the grid unchanged.
        if (child instanceof CallsEditorPresenter) {
            if (child.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
                refreshCalendar();
            }
        } else if (child instanceof CalendarBasePresenter) {
			CalendarBasePresenter cbp = (CalendarBasePresenter)child;
            RslViewType destView = cbp.getDestinationViewType();
            
            // A destination other than the week view closes a non-root week view, or has the root
            // one start the child's destination presenter; otherwise only the grid is redrawn.
            if (destView != null) {
				if (!isRootView() && destView != RslViewType.CalendarWeekView)
					closeView();
				else if (isRootView() && destView != RslViewType.CalendarWeekView) {
					RSLBasePresenter destPresenter  = cbp.getDestinationPresenter();
					_view.startView(destView, destPresenter);
				} else {
		            refreshCalendar();
				}
            
            } else {
	            refreshCalendar();
            }
        } 
		else if (child instanceof AllDayEventsPresenter || child instanceof ReminderEditorPresenter) {
            clearSelectedEvents();
            refreshCalendar();
        }
    }
    
    private void refreshCalendar() {
    	if (_view instanceof ICalendarWeekView) {
    		ICalendarWeekView view = (ICalendarWeekView)_view;
    		view.refreshCalendar();
    	}
    }

	@Override
	protected List<ICalendarEvent> loadCalendarEvents(int type, long specificDate) {
		// The stop and start calls sit inside this override, so the constructor and
		// onCalendarLoadEvents both reload with the adapter paused.
		stopCalendarAdapter();
		_calendarEvents.clear();
		_calendarEvents.addAll(super.loadCalendarEvents(type, specificDate));
        startCalendarAdapter();
		return _calendarEvents;
	}

    @Override
    protected void onCreated(IBaseView view) {
        super.onCreated(view);
    	// After base setup, a week view is positioned at the inherited _millis.
    	if (_view instanceof ICalendarWeekView) {
    		ICalendarWeekView cwv = (ICalendarWeekView)_view;
    		cwv.setTimeInMillis(_millis);
    	}
    }

    @Override
    public void onMenuSetup() {
    	_view.setupMenuItem(0, 2, 0, ResourceString.day_view.toString(), 3014);
    	_view.setupMenuItem(0, 5, 0, ResourceString.month_view.toString(), 3015);
    	_view.setupMenuItem(0, 1, 0, ResourceString.goto_today.toString(), 3019);
    	_view.setupMenuItem(0, 4, 0, ResourceString.call_create.toString(), 3018);
    }
  
    private void stopCalendarAdapter() {
    	if (_view instanceof ICalendarWeekView) {
    		ICalendarWeekView view = (ICalendarWeekView)_view;
    		view.stopCalendarAdapter();
    	}
    }
    private void startCalendarAdapter() {
    	if (_view instanceof ICalendarWeekView) {
    		ICalendarWeekView view = (ICalendarWeekView)_view;
    		view.startCalendarAdapter();
    	}
    }
    
    /**
     * Shows a Delete/Cancel box; only an ACTION_DELETE result deletes the event's call and
     * redraws. Calling equals on the constant means a Cancel or a null result does nothing.
     */
    private void deleteCalendarEvent(ICalendarEvent calendarEvent) {
    	ResourceString yesno[] = {ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL};
		ResourceString result = _view.showMessageBox("Delete Call", "Are you sure you wish to delete this call?", yesno, IBaseView.IconType.WARNING);
		if (ResourceString.ACTION_DELETE.equals(result)) {
			deleteCall(calendarEvent.getCall());
			refreshCalendar();
		}
	}

	@Override
	public void onCalendarCellPressed(long currentDate) {
        HDateTime dt = new HDateTime(currentDate);
        // start of the following day
        long endDate = dt.add(5, 1).setTimePartZero().getTime();
        int julianDay = getJulianDay(dt);
        // The adapter is stopped before the day view for the tapped day is pushed.
        stopCalendarAdapter();
		_view.startView(RslViewType.CalendarDayView, new CalendarDayPresenter(_rslstate, currentDate, endDate, julianDay));
	}

	@Override
	public void onCalendarCellLongPressed(long currentDate, int column, ICalendarEvent event) {
		// True for today or any later day; it controls whether reminder creation is offered.
		boolean afterToday = new HDateTime(currentDate).isSameDayOrAfter(new HDateTime());
		String title=null;
		// An all-day event gets the all-day label as the menu title, and anything else gets the
		// pressed time and weekday.
		if(event !=null && event.isAllDay())
			title = ResourceString.ALLDAY_EVENTS_LABEL.toString();
		else
			title = HDateTime.TimeFormat_HM_AMPM_EEEE.format(new HDateTime(currentDate));
		
		List<ResourceString> options = new ArrayList<ResourceString>();
		// Example: in column 2 on a timed event with an open call, the menu is View, Edit, Delete,
		// Create call, Create reminder (today or later only), Show day view, Copy and View
		// referral. For a closed call, Edit details replaces Edit and Delete is dropped. An
		// all-day event gives View all plus an optional reminder, and column 0 or no event gives
		// Create call, an optional reminder and Show day view.
		if (column >= 1 && event != null &&  (!event.isAllDay())) {
			options.add(ResourceString.CAL_EVENT_VIEW);
            
			if (event.getCall().getstatus().equals(CallStatus.Closed.Code))
				options.add(ResourceString.CAL_EVENT_EDIT_DETAILS);
			else
				options.add(ResourceString.CAL_EVENT_EDIT);
			
			if (!event.getCall().getstatus().equals(CallStatus.Closed.Code))
				options.add(ResourceString.CAL_EVENT_DELETE);
				
			options.add(ResourceString.CAL_CALL_CREATE);
			
			if (afterToday )
				options.add(ResourceString.REMINDER_CREATE);
			
			options.add(ResourceString.CAL_SHOW_DAY_VIEW);
	        options.add(ResourceString.CAL_CALL_COPY);
	        options.add(ResourceString.CAL_CALL_VIEW_REFERRAL);
		} else if  (column >= 1 && event != null && event.isAllDay()) {
        	options.add(ResourceString.ACTION_VIEWALL);
        	if (afterToday )
        		options.add(ResourceString.REMINDER_CREATE);
      
        	
		} else {
			options.add(ResourceString.CAL_CALL_CREATE);
			if (afterToday )
				options.add(ResourceString.REMINDER_CREATE);
			
			options.add(ResourceString.CAL_SHOW_DAY_VIEW);
		}
        // The options are converted to an array for showContextMenu here, whereas the month
        // presenter passes the List.
        ResourceString opt[] = new ResourceString[options.size()];
        options.toArray(opt);
		ResourceString selection = _view.showContextMenu(title, opt);
		if (selection != null) {
            
			// Branches that read event check it for null. Delete has no check because it is only
			// offered when event is non-null.
			if (ResourceString.CAL_EVENT_VIEW.equals(selection) && event != null)
		        _view.startView(RslViewType.CallsReport, new CallsReport(_rslstate, event.getCall().getofficeid(), event.getCall().getofficetype(), TimeFrames.CurrentMonth, event.getCall().getcaid()));
            else if ((ResourceString.CAL_EVENT_EDIT_DETAILS.equals(selection) ||
            		ResourceString.CAL_EVENT_EDIT.equals(selection) ) && event != null) {
	                // Edit and Edit details both open the editor on the existing call.
	                _view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(_rslstate, event.getCall()));
            }
            else if (ResourceString.CAL_EVENT_DELETE.equals(selection))
			{
				deleteCalendarEvent(event);
			}
            else if (ResourceString.CAL_CALL_CREATE.equals(selection))
			{
				_rslstate.Call.clear();
				// Create resets the shared Call and passes only the date. Copy, below, passes the
				// event's call with no date.
				_view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(_rslstate, null, new HDateTime(currentDate)));			}
            else if (ResourceString.CAL_CALL_COPY.equals(selection) && event != null)
                    _view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(_rslstate, event.getCall(), null));
            else if (ResourceString.CAL_CALL_VIEW_REFERRAL.equals(selection) && event != null)
				_view.startView(RslViewType.ReferralSourceReport, new ReferralSourceReportPresenter(_rslstate, event.getCall().getofficeid(), event.getCall().getofficetype()));
            else if (ResourceString.CAL_SHOW_DAY_VIEW.equals(selection))
            {
            	HDateTime dt = new HDateTime(currentDate);
                long endDate = dt.setTimePartZero().add(5, 1).getTime();
            	_view.startView(RslViewType.CalendarDayView, new CalendarDayPresenter(_rslstate, currentDate, endDate, getJulianDay(currentDate)));
			    }
			else if (ResourceString.ACTION_VIEWALL.equals(selection)) { 
				// The list is built only from events already cached for the loaded week.
				AllDayEventsPresenter presenter = new AllDayEventsPresenter(_rslstate,  getAllDayEventsForDay(new HDateTime(currentDate)));
				_view.startView(RslViewType.AllDayEvents, presenter);				
			} 
			else if (ResourceString.REMINDER_CREATE.equals(selection)) { 
				ReminderEditorPresenter rep = new ReminderEditorPresenter(_rslstate, null, null, new HDateTime(currentDate));
                _view.startView(RslViewType.RemindersEditor,rep);
            }
        }
	}

	@Override
	public void onCalendarLoadEvents(long currentDate) {
		// Every reload uses type 1, whatever currentDate is.
		loadCalendarEvents(1, currentDate);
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
    protected void closeView() {
        stopCalendarAdapter();
        super.closeView();
    }

	@Override
	public void onEventClicked(ICalendarEvent event) {
		if (event == null)
			return;
		// Only all-day events whose column is at least 3 open the all-day list, and other clicks
		// are ignored here.
		if (event.isAllDay() && event.getColumn() >= 3) {
			AllDayEventsPresenter presenter = new AllDayEventsPresenter(_rslstate,  getAllDayEventsForDay(new HDateTime(event.getStartMillis())));
			_view.startView(RslViewType.AllDayEvents, presenter);
		}
	}

	/**
	 * Keeps cached events that are all-day and whose start, set to midnight, equals the given date
	 * at midnight.
	 */
	private List<ICalendarEvent> getAllDayEventsForDay(HDateTime date) {
		List<ICalendarEvent> events = new ArrayList<ICalendarEvent>();
		HDateTime dt = date.setTimePartZero();
		for(ICalendarEvent event: _calendarEvents) {
			HDateTime test = new HDateTime(event.getStartMillis()).setTimePartZero();
			if (event.isAllDay() && dt.equals(test)) {
				events.add(event);
			}
		}
		return events;
	}

}
