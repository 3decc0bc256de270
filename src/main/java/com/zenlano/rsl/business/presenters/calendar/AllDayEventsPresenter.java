/*
 * Lists the all-day entries from a set of calendar events and lets the user edit or delete the
 * reminders among them. The constructor keeps only events whose isAllDay is true in _events, the
 * single source for the list callbacks; populateListView sorts that list in place and switches
 * between the list and its empty placeholder, so adapter positions index the sorted order. A long
 * press on a reminder offers edit or delete. Edit opens a reminder editor, and childFinished
 * copies a saved description back into the cached event; delete confirms, optionally removes the
 * native calendar entry, deletes the record and rebuilds the list.
 */
package com.zenlano.rsl.business.presenters.calendar;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.ListHolder;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IBaseView.IconType;
import com.zenlano.interfaces.IBaseView.VisibilityType;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.reminder.ReminderEditorPresenter;
import com.zenlano.rsl.db.lw.ACReminders;
import com.zenlano.rsl.db.lw.CalendarEvent;
import com.zenlano.rsl.db.query.ACRemindersQuery;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.constants.CalendarEventType;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All Day Events Dialog class
 * 
 * 
 */
public class AllDayEventsPresenter extends RSLBasePresenter
{
	/**
	 * View ids for the list, its empty placeholder, the row layout and the row's child widgets;
	 * the first three match GPSNeededBasePresenter's list ids.
	 */
	public final static int EVENTS_LIST_VIEW = 10;
	public final static int EVENTS_LIST_EMPTY = 11;
	public final static int EVENTS_LIST_ITEM_VIEW = 12;
	public final static int EVENTS_ITEM_TYPE = 21;
	public final static int EVENTS_ITEM_TITLE = 22;
	public final static int EVENTS_ITEM_DESC = 23;
	public final static int EVENTS_ANNIVERSARY_ICON = 30;
    public final static int EVENTS_BIRTHDAY_ICON = 31;
    public final static int EVENTS_REMINDER_ICON = 32;
    
    /**
     * Filtered events in display order; sorted in place on every rebuild and shrunk by deletes, so
     * a row position is only valid against the latest populateListView.
     */
    private List<ICalendarEvent> _events = new ArrayList<ICalendarEvent>();
    
    //stored when the edit option of a reminder is selected.
    private CalendarEvent _lastEditedEvent = null;
	
	public AllDayEventsPresenter(RslState state, List<ICalendarEvent> events)
	{
		super(state);
		
		// A null event list leaves _events empty, so the view shows the empty placeholder; the
		// caller's list is filtered into this one, not kept.
		if (events != null)
        {
    	    for(ICalendarEvent evt : events)
    	        if (evt.isAllDay())
    	            _events.add(evt);
    	}
	}
	
	@Override
	public void onCreated(IBaseView iView)
	{
	    super.onCreated(iView);
	    populateListView();
	}

	@Override
	public final void onSave()
	{ 
		_view.close();
	}
	
	@Override
    public int getListItemCount(int listAdapterID)
    {
        // Ignores the adapter id because the view has a single list.
        return _events.size();
    }

    @Override
    public Object getListItemData(int listAdapterID, int itemIndex)
    {
        ListHolder listItem = new ListHolder(EVENTS_LIST_ITEM_VIEW);
        // Each call builds a new holder from the current sorted list.
        ICalendarEvent event = _events.get(itemIndex);
        listItem.setText(EVENTS_ITEM_TYPE, event.getEventType().toString());
        listItem.setText(EVENTS_ITEM_TITLE, event.getTitle().toString());
        
        // Birthdays and anniversaries show the location as description plus their own icon, while
        // reminders hide the description and show only the reminder icon. Any other event type
        // matches no case, so only the type and title text are set on its row.
        switch(event.getEventType())
        {
            case Birthday:
                listItem.setVisibility(EVENTS_ITEM_DESC, VisibilityType.VISIBLE);
                listItem.setVisibility(EVENTS_REMINDER_ICON, VisibilityType.GONE);
                listItem.setVisibility(EVENTS_ANNIVERSARY_ICON, VisibilityType.GONE);
                listItem.setVisibility(EVENTS_BIRTHDAY_ICON, VisibilityType.VISIBLE);
                listItem.setText(EVENTS_ITEM_DESC, event.getLocation().toString());
                break;
            case Anniversary:
                listItem.setVisibility(EVENTS_ITEM_DESC, VisibilityType.VISIBLE);
                listItem.setVisibility(EVENTS_REMINDER_ICON, VisibilityType.GONE);
                listItem.setVisibility(EVENTS_ANNIVERSARY_ICON, VisibilityType.VISIBLE);
                listItem.setVisibility(EVENTS_BIRTHDAY_ICON, VisibilityType.GONE);
                listItem.setText(EVENTS_ITEM_DESC, event.getLocation().toString());
                break;
            case Reminder:
                listItem.setVisibility(EVENTS_ITEM_DESC, VisibilityType.GONE);
                listItem.setVisibility(EVENTS_ANNIVERSARY_ICON, VisibilityType.GONE);
                listItem.setVisibility(EVENTS_BIRTHDAY_ICON, VisibilityType.GONE);
                listItem.setVisibility(EVENTS_REMINDER_ICON, VisibilityType.VISIBLE);
                break;
        }
        
        return listItem;
    }
	
    @Override
    public void onListItemLongClick(int listAdapterID, int position, Object item, long iD)
    {
        // Rejects positions outside the current list, which can happen after a delete shrank it.
        if (position < 0 || position >= _events.size())
            return;
        
        ICalendarEvent calEvent = _events.get(position);
        // Null for non-reminder events, which get no menu, and null when the menu gives back no
        // selection; either way the press is ignored.
        ResourceString action = longClickMenu(calEvent);
		if (action == null)
			return;
		
		switch(action)
		{
		    case ACTION_EDIT:
		        onEditReminder(calEvent);
		        break;
		    case ACTION_DELETE:
		        onDeleteReminder(calEvent);
		        break;
		}
    }

    /**
     * Only a Save result from a ReminderEditorPresenter is acted on. The cached event's _title is
     * overwritten with the saved description so the row shows the change without reloading, and
     * the list is rebuilt because the title also sets order among reminders. The base class is
     * told about every finished child, handled or not.
     */
    @Override
    public void childFinished(IBasePresenter childFinished)
    {
        // Make sure this is the the sender and Save
    	if (childFinished.getResultCode() ==  BasePresenter.ResultCodes.Save.Code)
    	{
	        if (childFinished instanceof ReminderEditorPresenter)
	        {
	            ReminderEditorPresenter presenter = (ReminderEditorPresenter)childFinished;
	            ACReminders reminder = presenter.getReminder();
	            // If the editor returns no reminder, the title is kept, but the list is still
	            // rebuilt.
	            if (reminder != null && _lastEditedEvent != null)
	                _lastEditedEvent._title = reminder.getdescription();
	            populateListView();
	        }
    	} 
        super.childFinished(childFinished);
    }
    
    /**
     * Only Reminder events get the edit and delete menu; every other type returns null without
     * showing anything, and the chosen item is cast back to ResourceString.
     */
    private ResourceString longClickMenu(ICalendarEvent calEvent)
    {
    	ArrayList<ResourceString> menu = new ArrayList<ResourceString>();

        switch(calEvent.getEventType())
        {
            case Reminder:
            	menu.add(ResourceString.ACTION_EDIT);
				menu.add(ResourceString.ACTION_DELETE);
				Object selection = _view.showContextMenu(ResourceString.PROMPT_SELECT_ACTION.toString(), menu.toArray());
				return (ResourceString)selection;
        }
        
		return null;
    }
    
    private void onEditReminder(ICalendarEvent calEvent)
    {
        
        // Reloads the reminder by the event's id; if no record exists, no editor opens.
        ACReminders reminder = ACRemindersQuery.loadForID(_db, calEvent.getEventID()); 
        if(reminder != null)
        {
            // The cast needs the event to be a CalendarEvent; it is kept so childFinished can
            // patch its title when the editor saves.
            _lastEditedEvent = (CalendarEvent)calEvent; //cast is ok here since explicit reminders were selected in the calendar.
            ReminderEditorPresenter reminderEditorPresenter = new ReminderEditorPresenter(_rslstate, reminder, null, null);
		    _view.startView(RslViewType.RemindersEditor, reminderEditorPresenter);
        }
    }
    
    private void onDeleteReminder(ICalendarEvent calEvent)
    {
        // Deletion needs the stored record; a missing record means no prompt and no change.
        ACReminders reminder = ACRemindersQuery.loadForID(_db, calEvent.getEventID());
        if (reminder != null)
        {
            List<ResourceString> menu = new ArrayList<ResourceString>();
    	    menu.add(ResourceString.ACTION_DELETE);
    	    menu.add(ResourceString.ACTION_CANCEL);
    	    Object selection = _view.showMessageBox(ResourceString.PROMPT_CONFIRM_REMINDER_DELETE.toString(),
    		        menu.toArray(), IconType.QUESTION);
    	    // Cancel, or no selection, leaves the reminder and the list untouched, since only
    	    // ACTION_DELETE has a case below.
    	    if (selection == null)
    		    return;
            switch(((ResourceString)selection))
            {
            	case ACTION_DELETE:
            	    // The native calendar copy is removed only when both sync settings are on,
            	    // before the database delete, with the progress indicator shown around that
            	    // call.
            	    if  (Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean()
                            && Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean())
                    {
                        _view.startWorkInProgress(ResourceString.WORK_INPROGRESS.toString());
                        Logger.info(logTag(), "Removing reminder event from Native Calendar");
                        BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeEventFromCalendar(calEvent);
                        _view.finishWorkInProgress();
                    }
            	    ACRemindersQuery.deleteRecord(_db, reminder);
            	    // Removes the same event from _events so the rebuild below shows the list
            	    // without it, or the placeholder once the last one is gone.
            	    _events.remove(calEvent);
                    // Fill the List view again
                    populateListView();
            	    break;
            }
        }
    }
    
    /**
     * Rebuilds the list so updated event data is bound again.
     * Called when the view is created and after a reminder is
     * edited or deleted.
     */
    protected void populateListView()
    {
        // The adapter is stopped while the list is re-sorted and visibility switched, then
        // restarted so it reads the count and rows again in the new order.
        _view.stopAdapter(EVENTS_LIST_VIEW);
        // The adapter id passed here is ignored by getListItemCount.
        if (getListItemCount(0) == 0)
        {
            _view.setVisible(EVENTS_LIST_VIEW, VisibilityType.GONE);
            _view.setVisible(EVENTS_LIST_EMPTY, VisibilityType.VISIBLE);
        }
        else
        {
            // Reminders first, then anniversaries, then birthdays; by title within a type
            Collections.sort(_events, new EventsComparator());
            
            _view.setVisible(EVENTS_LIST_EMPTY, VisibilityType.GONE);
            _view.setVisible(EVENTS_LIST_VIEW, VisibilityType.VISIBLE);
        }
        _view.startAdapter(EVENTS_LIST_VIEW);
    }
    
    /**
     * Ranks Reminder before Anniversary before Birthday, and orders by title string within one
     * type.
     */
    public static class EventsComparator implements Comparator<ICalendarEvent> {
        
        @Override
        public int compare(ICalendarEvent left, ICalendarEvent right)
        {
            int typeCompare = 0;
            
            // Same type uses plain String.compareTo on titles, which is case-sensitive: "Zoo"
            // sorts before "apple" because uppercase letters have lower character codes.
            if (left.getEventType().equals(right.getEventType()))
            {
                typeCompare = left.getTitle().toString().compareTo(right.getTitle().toString());
            }
            else  //-1 sorts left before right, 1 otherwise.
            {
                // Different types: a Reminder on the left always returns -1, so it comes first.
                if (left.getEventType().equals(CalendarEventType.Reminder))
                    typeCompare = -1;
                else if (left.getEventType().equals(CalendarEventType.Anniversary))
                {
                    // Anniversary on the left sorts after a Reminder, before a Birthday and after
                    // any other type. Example: left Anniversary against right Birthday returns -1,
                    // and left Birthday against right Anniversary returns 1, so anniversaries
                    // precede birthdays either way round.
                    if (right.getEventType().equals(CalendarEventType.Reminder))
                        typeCompare = 1;
                    else if (right.getEventType().equals(CalendarEventType.Birthday))
                        typeCompare = -1;
                    else
                        typeCompare = 1;
                }
                else if (left.getEventType().equals(CalendarEventType.Birthday))
                    typeCompare = 1;
                else
                    typeCompare = 1;
            }
            
            return typeCompare;
        }
    }

}
