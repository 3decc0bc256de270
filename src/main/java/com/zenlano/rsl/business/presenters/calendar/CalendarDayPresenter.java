/*
 * Drives the single-day calendar view. It keeps that day's events in _calendarEvents, which the
 * view reads by position, and reloads the list in place, with the view's adapter stopped and
 * restarted around each reload. Long presses on a cell build a context menu from the pressed
 * column and the event type. The chosen item is then passed to call and reminder editors, reports,
 * the all-day list, the map service or deletion. When a child presenter finishes, it clears the
 * selection and refreshes, or follows a view switch chosen in a child calendar presenter.
 */
package com.zenlano.rsl.business.presenters.calendar;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.call.CallsEditorPresenter;
import com.zenlano.rsl.business.presenters.reminder.ReminderEditorPresenter;
import com.zenlano.rsl.business.reports.CallsReport;
import com.zenlano.rsl.business.reports.ReferralSourceReportPresenter;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.interfaces.ICalendarDayView;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalls;
import com.zenlano.rsl.interfaces.constants.CallStatus;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CalendarDayPresenter extends CalendarBasePresenter {

    /**
     * The same list instance is cleared and refilled on each load and returned to callers, so any
     * reference to it sees later reloads.
     */
    List<ICalendarEvent> _calendarEvents = new ArrayList<ICalendarEvent>();
    
    public CalendarDayPresenter(RslState state) {
        super(state);
        
        // Runs from the constructor, before onCreated. If no day view is attached yet, the
        // instanceof checks skip the adapter stop and start.
        loadCalendarEvents(CalendarBasePresenter.CALENDAR_DAY_EVENTS, new HDateTime().getTime());     
    }

    /**
     * load events based on a specified time
     * 
     * @param state
     * @param millis  number of milliseconds of the day that to be used as a reference; it is UTC time form 1970
     */
    public CalendarDayPresenter(RslState state, long millis) {
        super(state);        
        loadCalendarEvents(CalendarBasePresenter.CALENDAR_DAY_EVENTS, new HDateTime(millis).getTime());
    }
    
    public CalendarDayPresenter(RslState state, long millis, long pageMiddleMillis, int cacheHash) {
        super(state);        
        
        loadCalendarEvents(CalendarBasePresenter.CALENDAR_DAY_EVENTS, millis);
    }

    @Override
    public void onMenuSetup() {
		// No MENU_DAY entry is added here.
		_view.setupMenuItem(0, MENU_WEEK, 0, ResourceString.week_view.toString(), 3016);
		_view.setupMenuItem(0, MENU_MONTH, 0, 
						ResourceString.month_view.toString(), 3015);
		_view.setupMenuItem(0, MENU_GOTO_TODAY, 0, 
				ResourceString.goto_today.toString(), 3019);
		_view.setupMenuItem(0, MENU_CALL_CREATE, 0, 
				ResourceString.call_create.toString(), 3018);

    }

    @Override
    protected void onCreated(IBaseView v) {
        super.onCreated(v);
        
        if (_view instanceof ICalendarDayView) {
            // reset the adapter data
            ((ICalendarDayView)_view).setTimeInMillis (_millis);
        }
        
    }
    
    /**
     * Handle your child view closing.
     */
    @Override
    public void childFinished(IBasePresenter child)
    {
        if (child instanceof CallsEditorPresenter)
        {
            // Refreshes only when the editor finished with Save; other results leave the calendar
            // as it is.
            if (child.getResultCode() == BasePresenter.ResultCodes.Save.Code)
            {
            	clearSelectedEvents();  // clear selected events before refresh calendar
                refreshCalendar();
            }
        } else if (child instanceof CalendarBasePresenter) {
            CalendarBasePresenter presenter = (CalendarBasePresenter) child;
            
            RslViewType viewType = presenter.getDestinationViewType();
            RSLBasePresenter destinationPresenter = presenter.getDestinationPresenter();
            
            if (viewType != null) {
                // Non-root: a switch to a non-day view closes this presenter too, passing the
                // choice up toward the root. Root: starts the chosen view. A switch back to the
                // day view, or no switch at all, only refreshes.
                if (!isRootView() && viewType != RslViewType.CalendarDayView) {
                    closeView();
                } else if (isRootView() && viewType != RslViewType.CalendarDayView) {
                    _view.startView(viewType, destinationPresenter);
                } else {
                    refreshCalendar();
                }
                
            } else {
                refreshCalendar();
            }
            
        } else if (child instanceof AllDayEventsPresenter) {
        	// All-day list and reminder editor children refresh whatever their result code.
        	clearSelectedEvents(); // clear selected events before refresh calendar
            refreshCalendar();
        } else if (child instanceof ReminderEditorPresenter) {
        	clearSelectedEvents(); // clear selected events before refresh calendar
            refreshCalendar();
        }
    }

    private void stopCalendarAdapter() {
        if (_view instanceof ICalendarDayView) {
            ((ICalendarDayView)_view).stopCalendarAdapter();
        }
    }

    private void startCalendarAdapter() {
        if (_view instanceof ICalendarDayView) {
            ((ICalendarDayView)_view).startCalendarAdapter();
        }

    }
    
    /**
     * Load the events given the filter mode and data
     * 
     * @param mode
     * @param data
     */
    @Override
    protected List<ICalendarEvent> loadCalendarEvents(int mode, long data) {
        // The adapter is stopped while the shared list is emptied and refilled, then started
        // again.
        stopCalendarAdapter();

        _calendarEvents.clear();
        _calendarEvents.addAll(super.loadCalendarEvents(mode, data));
        
        startCalendarAdapter();
        
        return _calendarEvents; 
    }

    @Override
    public void onEventClicked (ICalendarEvent ce) {
    	if (ce == null) {
    		return;
    	}
    	
    	// Only all-day events placed in column 3 or later (with MAX_NUM_ALLDAY_EVENTS = 3) open
    	// the full all-day list. Other clicks do nothing.
    	if(ce.isAllDay() && ce.getColumn() >= MAX_NUM_ALLDAY_EVENTS) {
        	AllDayEventsPresenter nextPresenter = new AllDayEventsPresenter(_rslstate, getAllDayEvents());
        	_view.startView(RslViewType.AllDayEvents, nextPresenter);
            return;
        }
    }
    
    @Override
    public void onCalendarLoadEvents (long startMillis) {
        loadCalendarEvents (CALENDAR_DAY_EVENTS, startMillis);
    }
    
    private void deleteCalendarEvent (final ICalendarEvent ce) {
        ResourceString[] strs = {ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL};
       ResourceString res = _view.showMessageBox("Delete Call", "Are you sure you wish to delete this call?", 
               strs, IBaseView.IconType.WARNING);
       // Deletion runs only when the user picks Delete; Cancel or any other answer leaves the call
       // alone.
       if (ResourceString.ACTION_DELETE.equals(res))
       {
           deleteCall(ce.getCall());
           clearSelectedEvents();
           refreshCalendar();
       }
    }
    
    @Override
    public void onCalendarDeleteEvent (final ICalendarEvent ce) {
        deleteCalendarEvent(ce);
    }
    
    @Override
    public void onCalendarViewEvent(ICalendarEvent ce) {
        _view.startView(RslViewType.CallsReport, new CallsReport(_rslstate, 
                        ce.getCall().getofficeid(), ce.getCall().getofficetype(), TimeFrames.CurrentMonth, ce.getCall().getcaid()));
    }
    
    @Override
    public void onCalendarCellLongPressed (long free_millis, int column, final ICalendarEvent selectedEvent) {
        // True when the pressed time falls today or on a later day; only then is reminder creation
        // offered.
        boolean isAfterToday = new HDateTime(free_millis).isSameDayOrAfter(new HDateTime());
        
        String time;
        if (selectedEvent != null && selectedEvent.isAllDay()) {
            time = ResourceString.ALLDAY_EVENTS_LABEL.toString();
        } else {
            time = HDateTime.TimeFormat_HM_AMPM_EEEE.format(new HDateTime(free_millis));
        }
        
        ResourceString [] resArr;
        List<ResourceString> resList = new ArrayList<ResourceString>();
        // Column 0 is taken as the non-time column, and any column from 1 up as an event column.
        boolean isTime = (column >= 1);

        if (!isTime) {
            resList.add(ResourceString.CAL_CALL_CREATE);
            if (isAfterToday) {
                resList.add(ResourceString.REMINDER_CREATE);
            }
        } else if (selectedEvent == null) { 
            // no event in an event column, no menu is shown
            return;
        } else {
            switch (selectedEvent.getEventType()) {
            case Call:
                // sub menu items for Calls
                resList.add(ResourceString.CAL_EVENT_VIEW);
                // A closed call offers Edit Details instead of Edit and Delete.
                if (selectedEvent.getCall().getstatus().equals(CallStatus.Closed.Code)) {
                    //(cannot modify a closed call, but can edit details)
                    resList.add(ResourceString.CAL_EVENT_EDIT_DETAILS);
                } else {
                    // this call can be modified
                    resList.add(ResourceString.CAL_EVENT_EDIT);
                    resList.add(ResourceString.CAL_EVENT_DELETE);
                }
                resList.add(ResourceString.CAL_CALL_CREATE);
                resList.add(ResourceString.CAL_CALL_COPY);
                resList.add(ResourceString.CAL_CALL_VIEW_REFERRAL);
                resList.add(ResourceString.RSL_LaunchGoogleMapsCall);
                break;
            case Reminder:
            case Birthday: 
            case Anniversary:
                resList.add(ResourceString.ACTION_VIEWALL);
                if (isAfterToday) {
                    resList.add(ResourceString.REMINDER_CREATE);
                }
                break;
            default: 
                // sub menu items for other events
                resList.add(ResourceString.CAL_CALL_CREATE);
                if (isAfterToday) {
                    resList.add(ResourceString.REMINDER_CREATE);
                }
                break;
            }
        }
            
        resArr = new ResourceString[resList.size()];
        resList.toArray(resArr);

        // A null result, such as a dismissed menu, does nothing.
        ResourceString resString = _view.showContextMenu(time, resArr);
        if (resString != null) {
            onCalendarCellContextMenuItemChosen(resString, free_millis, selectedEvent);
        }

    }
    
    private void onCalendarCellContextMenuItemChosen (ResourceString resString, long free_millis, ICalendarEvent selectedEvent) {
        switch (resString) {
        case CAL_CALL_CREATE:
            _rslstate.Call.clear();

            RslState state = _rslstate;
            _view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(state, null, new HDateTime(free_millis)));
            break;
        case CAL_CALL_COPY:
        	if(selectedEvent != null) {
        		ICalls call = selectedEvent.getCall();
        	    Logger.info("Calls", "User copied a call with caid - "+(call!=null? call.getcaid() : 0));
                _view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(_rslstate, selectedEvent.getCall(), null));
        	}else {
        	    Logger.info("Calls", "Copy attempted on a null event object");
        	}
        	break;
        case CAL_CALL_VIEW_REFERRAL:
            // This and the other event-based items are only offered when the pressed event is a
            // non-null Call event, so selectedEvent and its call are expected to be present here.
            _view.startView(
                    RslViewType.ReferralSourceReport,
                    new ReferralSourceReportPresenter(_rslstate, selectedEvent
                    .getCall().getofficeid(), selectedEvent.getCall()
                    .getofficetype()));
            break;       
        case CAL_EVENT_VIEW:
            _view.startView(RslViewType.CallsReport, new CallsReport(_rslstate, 
                            selectedEvent.getCall().getofficeid(), selectedEvent.getCall().getofficetype(), TimeFrames.CurrentMonth, selectedEvent.getCall().getcaid()));
            break;
        case CAL_EVENT_EDIT_DETAILS:
        case CAL_EVENT_EDIT:
            // Edits the existing call, whereas Copy above passes the call as the source with no
            // date.
            _view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(_rslstate, selectedEvent.getCall()));
            break;
        case CAL_EVENT_DELETE:
            deleteCalendarEvent (selectedEvent);
            break;
        case RSL_LaunchGoogleMapsCall:
            launchGoogleMaps (selectedEvent);
            break;
        case ACTION_VIEWALL:
        	AllDayEventsPresenter nextPresenter = new AllDayEventsPresenter(_rslstate, getAllDayEvents());
        	_view.startView(RslViewType.AllDayEvents, nextPresenter);
            break;
        case REMINDER_CREATE:
            ReminderEditorPresenter remPres = new ReminderEditorPresenter(_rslstate, null, null, new HDateTime(free_millis));
            _view.startView(RslViewType.RemindersEditor, remPres);
            break;
        default:
            break;
        }
    }

    private void launchGoogleMaps (final ICalendarEvent selectedEvent) {
        // Without a network the user only sees a message, and the event is not looked up.
        if (!BusinessApplication.getApplication().getSystem().Network().areNetworksAvailable())
        {
            _view.showMessageBox(ResourceString.NO_CONNECTIONS_AVAILABLE.toString());
        } else if (selectedEvent != null) {
            ICalls call = selectedEvent.getCall();
            ReferralSources refSource = null;
            
            IDatabase db = null;
            
            try {
                db = BusinessApplication.getApplication().getDatabase();
            } catch (IOException e) {
                // A failure to get the database is turned into an unchecked exception, which ends
                // this action.
                throw new RuntimeException("Unable to acquire an instance to db when launching Google Maps from Calendar");
            }
            
            if (db != null) {
                refSource = ReferralSourcesQuery.loadForIDAndRefType(db, call.getofficeid(), call.getofficetype());
                // No message is shown when no referral source matches. A message appears only when
                // the map service reports failure.
                if (refSource != null) {
                    if (!BusinessApplication.getApplication().getMapAPI().showLocation(refSource)) {
                        _view.showMessageBox(ResourceString.Prompt_Maps_Launch_Failed.toString());
                    }
                }
            }
        }        
    }

    @Override
    public ICalendarEvent getCalendarEvent(int position) {
        // The position must be in range 0 to getCalendarEventsSize() - 1, or ArrayList throws
        // IndexOutOfBoundsException.
        return _calendarEvents.get(position);
    }

    @Override
    public int getCalendarEventsSize() {
        return _calendarEvents.size();
    }

    @Override
    protected void closeView ()
    {
        // Stops the adapter before the base close.
        stopCalendarAdapter();
        super.closeView();
    }
    
    public void refreshCalendar () {
        if (_view instanceof ICalendarDayView) {
            ((ICalendarDayView)_view).refreshCalendar();
        }
    }
    
    private List<ICalendarEvent> getAllDayEvents()
    {
    	List<ICalendarEvent> allDayEvents = new ArrayList<ICalendarEvent>();
 		// Keeps the loaded order of the current day's list and includes only all-day events.
 		for(ICalendarEvent ce: _calendarEvents)
 		{
 			if (ce.isAllDay())
 		    allDayEvents.add(ce);
 		}
		return allDayEvents;
    }

}
