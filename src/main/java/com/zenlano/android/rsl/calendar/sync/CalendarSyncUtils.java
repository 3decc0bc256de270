/*
 * Keeps the app's calls, reminders and other all-day events in step with a dedicated calendar on
 * the device, in both directions. init must run first, because it stores the database and loads
 * the call types that event descriptions come from. A full pass in doSyncCalendarEntries builds
 * calendar events from the database, pairs them with native events through CalendarEventSync
 * records (native event id, event type, app id, sync date), inserts what is unpaired, settles
 * edits and deletions per type, then removes native events that pair with nothing. The public add,
 * update and remove methods push one change at once, write the sync record and set _ignoreNextSync
 * so the next full pass is skipped. The SyncingType.CALENDAR status and the static _needsToStop
 * flag coordinate passes across instances and threads.
 */
package com.zenlano.android.rsl.calendar.sync;

import android.content.Context;

import com.zenlano.core.DBG;
import com.zenlano.core.LWBase;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.google.calendar.GoogleCalendarEvent;
import com.zenlano.google.calendar.GoogleCalendarManager;
import com.zenlano.google.calendar.interfaces.IGoogleCalendar;
import com.zenlano.google.calendar.interfaces.IGoogleCalendarEvent;
import com.zenlano.google.calendar.interfaces.IGoogleCalendarManager;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.db.lw.ACReminders;
import com.zenlano.rsl.db.lw.CalendarEvent;
import com.zenlano.rsl.db.lw.CalendarEventSync;
import com.zenlano.rsl.db.lw.CallType;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.db.lw.Facilities;
import com.zenlano.rsl.db.lw.PhysicianOffices;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.ACRemindersQuery;
import com.zenlano.rsl.db.query.CalendarEventQuery;
import com.zenlano.rsl.db.query.CalendarEventSyncQuery;
import com.zenlano.rsl.db.query.CalendarSyncQuery;
import com.zenlano.rsl.db.query.CallTypeQuery;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.db.query.FacilitiesQuery;
import com.zenlano.rsl.db.query.PhysicianOfficesQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalendarSyncUtils;
import com.zenlano.rsl.interfaces.constants.CalendarEventType;
import com.zenlano.rsl.interfaces.constants.OfficeType;
import com.zenlano.rsl.interfaces.constants.SyncingType;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Most public methods are synchronized on the instance, so single pushes and full passes on one
 * instance never overlap; syncCalendarEntries, needToSync and stopSync are not, and rely on the
 * shared status flags instead.
 */
public class CalendarSyncUtils implements ICalendarSyncUtils
{
	private static final    String  TAG                         = "CalendarSyncUtils";
	private static final    int     MAX_TITLE_CHARS             = 30;
	private static final    boolean DEFAULT_CREATE_RSL_CALENDAR = true;
	/**
	 * Set by every direct push that writes a sync record; the next doSyncCalendarEntries call
	 * clears it and returns 0 without syncing.
	 */
	private                 boolean _ignoreNextSync             = false;
	
	private IDatabase                   _rslDB;
	private Context                     _context;
	private IGoogleCalendarManager      _googleCalendarManager;
	private IGoogleCalendar             _googleCalendar;
	/**
	 * Filled by init and searched by getCallTypeDescription; it stays null until init runs.
	 */
	private List<CallType>              _callTypes;
	/**
	 * Static, so a stop requested through any instance is seen by the pass running in any other;
	 * it is cleared only in the finally block of a full pass.
	 */
	private static volatile boolean     _needsToStop;
	
	
	public CalendarSyncUtils(Context ctx)
	{
		_context                = ctx;
		
		_googleCalendarManager  = GoogleCalendarManager.getInstance(ctx);
		// Passing false looks up the existing calendar without creating it, so this field may
		// start out null; the full pass fetches it again and creates it if needed.
		_googleCalendar         = _googleCalendarManager.getRslCalendar(false);
	}
	
	@Override
	public void init(IDatabase rslDB)
	{
		_rslDB      = rslDB;
		_callTypes  = CallTypeQuery.loadAll(_rslDB);
	}
	
	
	
	/**
	 * Refuses to start while a calendar pass or a database renew is flagged, returning 0 changes;
	 * otherwise it enters the synchronized pass, which checks the calendar flag once more.
	 */
	@Override
	public int syncCalendarEntries()
	{
		if(SyncingType.CALENDAR.getStatus())
        {
            Logger.info(TAG, "Cannot start calendar sync, calendar sync already in progress.");
            return 0;
        }
		else if(SyncingType.RENEW.getStatus())
		{
			Logger.info(TAG, "Cannot start calendar sync, database renew in progress.");
			return 0;
		}
		else
		{
			return doSyncCalendarEntries();
		}		
	}
	
	
	
	
	
	/**
	 * Three early exits return 0: a pending ignore flag (consumed here), a missing, invalid or
	 * closed database, and a calendar pass already flagged. A missing renew date also returns 0
	 * before the status flag is set, so that case needs no cleanup. After the flag is set, every
	 * exit, early stop and exception goes through the finally block.
	 */
	private synchronized int doSyncCalendarEntries()
	{
		if(_ignoreNextSync)
		{
			_ignoreNextSync = false;
			Logger.info(TAG, "Ignoring calendar sync.");
		}
		else if(_rslDB == null || !_rslDB.isValid() || !_rslDB.isOpen())
        {
			// we've signed out or been disconnected from db, nothing to do.
            return 0;
        }
        else if(SyncingType.CALENDAR.getStatus())
        {
            Logger.info(TAG, "Cannot start calendar sync, sync already in progress.");
            return 0;
        }
        else
        {
	        // Only logged: the calendar is fetched again, or created, inside the try block below.
	        if(_googleCalendar == null)
	        {
	        	Logger.error(TAG, "syncCalendarEntries - native calendar does not exist.");
	        }
	        if(_googleCalendarManager == null)
	        {
	        	Logger.error(TAG, "syncCalendarEntries - calendar manager does not exist.");
	        	return 0;
	        }
	        
	        String lastRenewDate = Settings.DB_LASTRENEWDATE.getValue();
			if(Utilities.isNullOrEmpty(lastRenewDate))
			{
				Logger.warning(TAG, "syncCalendarEntries - LastRenewDate is not set. Calendar sync should not run if renew has not completed");
				return 0;
			}
			HDateTime dtLastRenew = null;
			// The renew time settles conflicts later: a sync record older than the last renew
			// means the database side wins.
			dtLastRenew = new HDateTime(HDateTime.parse(lastRenewDate).longValue());
			
	        SyncingType.CALENDAR.setStatus(true);
			
			
	        
	        boolean deleteAllFromCalSync = false;
	        int nChanges1 = 0, nChanges = 0;
	        
			long syncTime = System.currentTimeMillis();
	        try
			{
		        Logger.info(TAG, "********* SYNC STARTING *****************");
	    		
	            // When the calendar has to be created, every native event is gone, so the old sync
	            // records must be dropped if the new calendar is empty.
	            if((_googleCalendar = _googleCalendarManager.getRslCalendar(false)) == null){
	            	_googleCalendar = _googleCalendarManager.getRslCalendar(true);
	            	deleteAllFromCalSync = true;
				}
				// A stop requested before the pass began is caught here, so a stopSync call made
				// between passes aborts the next pass instead.
				if (_needsToStop) {
					Logger.info(TAG, "Calendar sync stopping...");
		            return nChanges; 
		        }
	            //Load data from RSL
				List<Calls> calls                   = CallsQuery.loadAll(_rslDB);
				List<CalendarEvent> allDayEvents	= CalendarEventQuery.loadAllDayEvents(_rslDB, null, null);
				List<IGoogleCalendarEvent> rslEvents       = createEvents(calls);
				rslEvents.addAll(createAllDayEvents(allDayEvents));
				
				//size the map up front for the expected number of events
				int minCapacity = (int)Math.ceil(rslEvents.size() / 0.75);   
				// Keyed by native event id; after the pairing below it holds every database event
				// that has a native counterpart. Any native event missing from it is later treated
				// as an orphan.
				Map<Long, IGoogleCalendarEvent> map = new HashMap<Long, IGoogleCalendarEvent>(minCapacity);
				List<IGoogleCalendarEvent> unsynchronizedEvents = new ArrayList<IGoogleCalendarEvent>(); 
				
				//Load data from the native calendar
				_googleCalendar.loadCalendarEvents();
	            List<IGoogleCalendarEvent> googleCalendarEvents = _googleCalendar.getCalendarEvents();
	            Map<Long, IGoogleCalendarEvent> dicGoogleEvents = MapCalendarEvents(googleCalendarEvents);
	            
	            // Clearing both sync tables means no database event finds a record below, so all
	            // of them are inserted again as new events.
	            if(googleCalendarEvents.isEmpty() && deleteAllFromCalSync)
			    {
			    	Logger.info(TAG, "Native calendar empty. Deleting all entries from CalendarSync so they will re-push to the native calendar.");
			    	CalendarSyncQuery.removeAll(_rslDB);
			    	CalendarEventSyncQuery.removeAll(_rslDB);
			    }
				List<CalendarEventSync> calendarSyncEvents = CalendarEventSyncQuery.loadAll(_rslDB);
				
				//Iterate the rsl events and determine to insert or update
				
				CalendarEventSync foundRecord = null;
				
				for(IGoogleCalendarEvent rslEvent : rslEvents)
				{
					if (_needsToStop) {
						Logger.info(TAG, "Calendar sync stopping...");
						return nChanges; 
					}

					// A linear search per event, matching on both event type and app id, since a
					// call and a reminder may share the same app id; the cost is events times
					// records.
					for(CalendarEventSync c : calendarSyncEvents)
					{
					
						if(c.getEventType().equals(rslEvent.getEventType()) 
								&& c.getRSLEventID().equals(rslEvent.getAppEventID()))
						{
							foundRecord = c;
							break;
						}
					}
					
					if(foundRecord == null)
					{
						unsynchronizedEvents.add(rslEvent);
					}
					else
					{
						// Copying the native id onto the database event lets the later comparison
						// and any update address the existing native event.
						rslEvent.setEventID(foundRecord.getEventID());
						map.put(foundRecord.getEventID(), rslEvent);
					}
					
					// Reset for each event so a match from the previous one cannot leak into the
					// next.
					foundRecord = null;
				}
				
				// Captured before new records are appended, so a first full push into an empty
				// table does not log every insert.
				boolean isCalendarSyncEmpty = calendarSyncEvents.isEmpty();
				HDateTime dtSync = new HDateTime(syncTime);
				
				// Add all of the new records.
				for(IGoogleCalendarEvent unsynchedEvent : unsynchronizedEvents)
				{
					unsynchedEvent.setSyncTime(syncTime);
					long newCalendarEventId = _googleCalendar.insertCalendarEvent(unsynchedEvent);
					unsynchedEvent.setEventID(newCalendarEventId);
					
					CalendarEventSync newCalendarEventSync = new CalendarEventSync();
					newCalendarEventSync.setEventID(newCalendarEventId);
					newCalendarEventSync.setEventType(unsynchedEvent.getEventType());
					newCalendarEventSync.setRSLEventID(unsynchedEvent.getAppEventID());
					newCalendarEventSync.setSyncDate(dtSync);
					newCalendarEventSync.setLWState(LWBase.LWStates.NEW);
					
					// The new record is added to the list being saved later; its NEW state makes
					// the later save insert it.
					calendarSyncEvents.add(newCalendarEventSync);
					
					// Putting the same object in both maps makes the reconciliation loop see
					// identical start and end times, so a freshly inserted event counts as no
					// further change.
					dicGoogleEvents.put(unsynchedEvent.getEventID(), unsynchedEvent);
					map.put(unsynchedEvent.getEventID(), unsynchedEvent);
					
					nChanges++;
					if(!isCalendarSyncEmpty)
					{					
						Logger.info(TAG, String.format("New RSL event %s: %s on %s pushed to google calendar.", 
								unsynchedEvent.getTitle(),unsynchedEvent.getDescription(), unsynchedEvent.getStartTime().toString()));
					}
				}
				
		        
		        // Runs over old records and the ones just added. The database side is looked up in
		        // map and the native side in dicGoogleEvents, both by native event id.
		        for(CalendarEventSync calendarSync : calendarSyncEvents)
				{
					if (_needsToStop) {
						Logger.info(TAG, "Calendar sync stopping...");
						return nChanges; 
					}
					
		        	long eventID = calendarSync.getEventID();
					IGoogleCalendarEvent rslGCalEvent = map.get(calendarSync.getEventID());
					IGoogleCalendarEvent nativeGCalEvent = dicGoogleEvents.get(calendarSync.getEventID());
					
					// The record's database event no longer exists, so there is nothing to
					// compare; the record is left as it is and its native event is later removed
					// as an orphan.
					if(rslGCalEvent == null)
					{
						continue;
					}
					
					// The native event was deleted on the device. Calls and reminders follow the
					// deletion into the database, while any other event type is put back.
					if(nativeGCalEvent == null)
					{
						if(calendarSync.getEventType().equals(CalendarEventType.Call.Code))
						{
							
							Logger.info(TAG, "Call was deleted from native calendar; removing from Calls");
							removeCallFromRSL(calendarSync.getRSLEventID());
						
							// A null ROWID means the record was never saved to the table, so there
							// is no row to mark deleted.
							if(calendarSync.getROWID() != null)
							{
								Logger.info(TAG, "Call was deleted from native calendar; removing from CalendarEventSync");
								
								calendarSync.setLWState(LWBase.LWStates.DELETED);
								CalendarEventSyncQuery.saveLW(_rslDB, calendarSync);
							}
							
							nChanges++;
							continue;
						}
						else if(calendarSync.getEventType().equals(CalendarEventType.Reminder.Code))
						{
							// Reminders fall through to the shared counter increment after this
							// branch, while calls skip it with continue.
							removeReminderFromRSL(calendarSync);
							
							Logger.info(TAG, String.format("Reminder %s deleted from native calendar, removed from RSL.", rslGCalEvent.getDescription()));
							
							if(calendarSync.getROWID() != null)
							{
								calendarSync.setLWState(LWBase.LWStates.DELETED);
								CalendarEventSyncQuery.saveLW(_rslDB, calendarSync);
								Logger.info(TAG, String.format("Reminder %s sync record successfully removed.", rslGCalEvent.getDescription()));
							}
						}
						else
						{
							//If the event has been deleted from the native calendar add it back.
							addEventToCalendar(rslGCalEvent, allDayEvents);
							
							map.put(rslGCalEvent.getEventID(), rslGCalEvent);
							calendarSync.setEventID(rslGCalEvent.getEventID());
							calendarSync.setSyncDate(dtSync);
							
							Logger.info(TAG, String.format("Event id %d deleted from native calendar but should not have been, pushing it back.", rslGCalEvent.getEventID()));
							
						}
						nChanges++;
					}
					else if(calendarSync.getEventType().equals(CalendarEventType.Call.Code))
					{
						
						//Determine if the event was updated in the native calendar
						long period   = nativeGCalEvent.getStartTime().getTime();
						long duration = nativeGCalEvent.getEndTime().getTime();
						
						if( period != rslGCalEvent.getStartTime().getTime() ||
								duration != rslGCalEvent.getEndTime().getTime())
						{
							
							// Example: renew at 10:00 and record synced at 09:00 means the server
							// changed the call since the last sync, so the database version
							// overwrites the native one; with the record synced at 11:00 the
							// native edit is written back to the call instead.
							if(dtLastRenew.after(calendarSync.getSyncDate()))
							{
								Logger.info(TAG, String.format("Event id %d updated by the server, pushing update to the native calendar.", nativeGCalEvent.getEventID()));
								_googleCalendar.updateCalendarEvent(rslGCalEvent);
								nChanges++;
							}
							else
							{
								Logger.info(TAG, "*** Event title: " + nativeGCalEvent.getTitle() + "  id: " + String.valueOf(eventID) + " was changed by the native calendar." );
								
								//Update the rsl event with the new details. 
								long caid = updateRslEvent(nativeGCalEvent, calendarSyncEvents);
	
								if(caid == -1L)
								{
									Logger.info(TAG, String.format("Event id %d in sync record and native calendar but not in calls.", rslGCalEvent.getEventID()));
								}
								
								// Stamping the record with this pass's time keeps the native edit
								// from being overwritten by the server version on a later pass
								// until another renew happens.
								calendarSync.setSyncDate(dtSync);
	
							}
							
							nChanges++;
						}
					}
					else if(calendarSync.getEventType().equals(CalendarEventType.Reminder.Code))
					{
						// Only the description is compared for reminders, ignoring case, because
						// the native-wins path stores it in upper case.
						if(!nativeGCalEvent.getDescription().equalsIgnoreCase(rslGCalEvent.getDescription()))
						{
							if(dtLastRenew.after(calendarSync.getSyncDate()))
							{
								_googleCalendar.updateCalendarEvent(rslGCalEvent);
								Logger.info(TAG, String.format("Reminder: %s on %s changed by R2, push to google calendar.", rslGCalEvent.getDescription(),rslGCalEvent.getStartTime().toString()));
							}
							else
							{							
								// The native text becomes the reminder text in upper case, and the
								// title is rebuilt as "Reminder: " plus that text, cut to
								// MAX_TITLE_CHARS, so the database and the native title stay
								// consistent.
								rslGCalEvent.setDescription(nativeGCalEvent.getDescription().toUpperCase());
								rslGCalEvent.setTitle(shortenTitle(new StringBuilder("Reminder: ").append(rslGCalEvent.getDescription())).toString());
								updateReminder(rslGCalEvent);
								
								nativeGCalEvent.setTitle(rslGCalEvent.getTitle());
								// Writes the rebuilt title back so the native event matches the
								// form copyAllDayEvent produces.
								_googleCalendar.updateCalendarEvent(nativeGCalEvent);
								
								Logger.info(TAG, String.format("Reminder: %s on %s changed by native Calendar, update RSL.", rslGCalEvent.getDescription(),rslGCalEvent.getStartTime().toString()));
							}
							nChanges++;
						}
					}
				}
		        
		        // A single save covers new records, records marked deleted and records whose sync
		        // date or event id changed during the pass.
		        CalendarEventSyncQuery.saveLWList(_rslDB, calendarSyncEvents);
		        
		        //Remove any native calendar events that have no matching RSL event
				List<IGoogleCalendarEvent> eventsToBeRemovedFromNativeCal = new ArrayList<IGoogleCalendarEvent>();
				
				// Collects first and removes afterwards, so removal calls never run inside the
				// iteration over the loaded list.
				for(IGoogleCalendarEvent calendarEvent : googleCalendarEvents)
				{
					IGoogleCalendarEvent nativeEvent = map.get(calendarEvent.getEventID());
					
					if(nativeEvent == null)
					{
						eventsToBeRemovedFromNativeCal.add(calendarEvent);
					}
				}
				
				for(IGoogleCalendarEvent calendarEvent : eventsToBeRemovedFromNativeCal)
				{
					Logger.info(TAG, String.format("Orphaned Native Calendar Event: %s, removing from Native Calendar.", calendarEvent.getTitle()));
					_googleCalendar.removeCalendarEvent(calendarEvent);
				}
			}
			
			catch(SecurityException sEx)
			{
				// ignored
			}
			catch(Exception e)
			{
				// Any other failure is logged; work already done, including native inserts, stays
				// in place.
				Logger.wtf(TAG, e);
			}
			finally
			{
				if(nChanges > 0){
					Logger.info(TAG, "*** Added, deleted or updated " + String.valueOf(nChanges) + " events from the native calendar.");
					Logger.info(TAG, "*** Added, deleted or updated " + String.valueOf(nChanges1) + " events from the RSL calendar.");
				}
				else
					Logger.info(TAG, "*** No RSL calendar changes detected.");
				
				// Always cleared, including after an early stop or an exception, so later passes
				// are not blocked.
				SyncingType.CALENDAR.setStatus(false);
				
				_needsToStop = false;
				
		        Logger.info(TAG, "********* SYNC COMPLETE *****************");
			}
	        
			return nChanges;
        }
        
        // Reached only after the ignore flag has been consumed.
        return 0;
	}
	
	
	/**
	 * Indexes the loaded native events by event id, sized like the map in the pass; a duplicate id
	 * keeps the last event seen.
	 */
	private Map<Long, IGoogleCalendarEvent> MapCalendarEvents(List<IGoogleCalendarEvent> googleCalendarEvents)
	{
		//size the map up front for the expected number of events
		int minCapacity = (int)Math.ceil(googleCalendarEvents.size() / 0.75);   
		Map<Long, IGoogleCalendarEvent> dicGoogleEvents = new HashMap<Long, IGoogleCalendarEvent>(minCapacity);
        for(IGoogleCalendarEvent calendarEvent : googleCalendarEvents)
        {
        	dicGoogleEvents.put(calendarEvent.getEventID(), calendarEvent);
        }
        
        return dicGoogleEvents;
	}
	
	
	/**
	 * Marks the reminder deleted through its app id taken from the sync record; the reminder must
	 * still exist in the database.
	 */
	private void removeReminderFromRSL(CalendarEventSync calendarEventSync)
	{
		ACReminders reminder = ACRemindersQuery.loadForID(_rslDB, calendarEventSync.getRSLEventID());
		reminder.setLWState(LWBase.LWStates.DELETED);
		ACRemindersQuery.saveLW(_rslDB, reminder);
	}
	
	
	@Override
	public synchronized void removeEventFromCalendar(ICalendarEvent calendarEvent)
	{
        // Looks up the sync record by RSL id and type. A missing record leaves the native calendar
        // untouched. A missing native event is not guarded against here.
        CalendarEventSync calendarEventSync = CalendarEventSyncQuery.load(calendarEvent.getEventID(), calendarEvent.getEventType().Code, _rslDB);
		if(calendarEventSync == null) return;
		// The sync record holds the native event id, which is what the calendar lookup needs.
		IGoogleCalendarEvent eventToBeDeleted = _googleCalendar.getEventForID(calendarEventSync.getEventID());
		_googleCalendar.removeCalendarEvent(eventToBeDeleted);
	}
	
	/**
	 * Writes only the description back to the reminder, which is loaded by the app id carried on
	 * the calendar event.
	 */
	private void updateReminder(IGoogleCalendarEvent rslGCalEvent)
    {
    	ACReminders reminder = ACRemindersQuery.loadForID(_rslDB, rslGCalEvent.getAppEventID());

    	reminder.setdescription(rslGCalEvent.getDescription());
    	
    	ACRemindersQuery.saveLW(_rslDB, reminder);
    }

    /**
     * A call already gone from the database is simply skipped; only its id is logged.
     */
    private void removeCallFromRSL(long lCallID)
    {
    	Logger.info(TAG, "removeCallFromRSL() - id: " + String.valueOf(lCallID)); 
    	Calls c = CallsQuery.loadForID(_rslDB, lCallID);
    	if(c != null)
    	{
    		c.setLWState(LWBase.LWStates.DELETED);
    		CallsQuery.saveLW(_rslDB, c);
    	}    	
    }

    /**
     * Whole minutes between the two times, truncated: 5,400,000 ms gives 90, and 90,030 ms gives
     * 1.
     */
    private long calculateMinutes(HDateTime startTime, HDateTime endTime)
    {
    	return (int)(((endTime.getTime() - startTime.getTime()) / 1000.0) / 60);
    }
    
    
   
	/**
	 * Returns the first record whose native event id matches, or null when none does.
	 */
	private CalendarEventSync getCalendarSyncFromEventID(List<CalendarEventSync> calendarSyncEvents, long calendarEventId)
	{
		for(CalendarEventSync c : calendarSyncEvents)
		{
			if(c.getEventID().longValue() == calendarEventId)
				return c;
		}
		
		return null;
	}
	
	
	/**
	 * Applies a native edit to the call: new start time, duration recomputed from the native start
	 * and end, and the transaction type passed through evalTranstypeForUpdate before saving.
	 * Returns the call id, or -1 when either the sync record or the call is missing.
	 */
	private long updateRslEvent(IGoogleCalendarEvent gcalEvent, List<CalendarEventSync> calendarSyncEvents)
	{
		Logger.info(TAG, String.format("updateRSLEvent - id: %d  title: %s  Time: %s  Duration: %d", 
				gcalEvent.getEventID(), gcalEvent.getTitle(), gcalEvent.getStartTime().toString(), gcalEvent.getDuration()));
		long caid = -1L;
		
		CalendarEventSync calendarEventSync = getCalendarSyncFromEventID(calendarSyncEvents, gcalEvent.getEventID());

		if(calendarEventSync != null)
		{
			// The duration is stored on the native event first so the call gets the same minute
			// count that is logged.
			gcalEvent.setDuration(calculateMinutes(gcalEvent.getStartTime(), gcalEvent.getEndTime()));
			
	        Calls c = CallsQuery.loadForID(_rslDB, calendarEventSync.getRSLEventID());
	        
	        if(c != null)
	        {
	        	c.setcalldate(gcalEvent.getStartTime());
	        	c.setduration((int)gcalEvent.getDuration());
	        	c.settransType(TransactionType.evalTranstypeForUpdate(c.gettransType()).Code);
	        	caid = c.getcaid();
	        	
	        	CallsQuery.saveLW(_rslDB, c);
	        	
	        	Logger.info(TAG, "updateRslEvent - caid: " + String.valueOf(caid) + " updated!");
	        }
	        else
	        {
	        	Logger.error(TAG, "updateRslEvent - caid: " + String.valueOf(caid) + " COULD NOT FIND CALL!!!!");
	        }
		}
		return caid;
	}
	

	
	/**
	 * Empties the native calendar and both sync tables together, so a later pass treats every
	 * database event as new and inserts it again.
	 */
	private synchronized void removeRslCalendar()
	{
		Logger.info(TAG, "Removing All Calendar Events from Native Calendar, CalendarSync, and CalendarEventsSync");	
		_googleCalendar.removeAllEvents();
	    CalendarSyncQuery.removeAll(_rslDB);
	    CalendarEventSyncQuery.removeAll(_rslDB);
	}
		
	
	
	/**
	 * Runs inside this instance's lock, and the pass it enters is also synchronized; Java locks
	 * are reentrant, so the nested call does not block.
	 */
	@Override
	public synchronized int startCalendarSync(boolean isFirstTimeSync)
	{			
		if(isFirstTimeSync)
		{
			return doFirstTimeCalendarSync();
		}
		
		return syncCalendarEntries();
	}
	
	
	/**
	 * Runs a pass directly instead of going through syncCalendarEntries. The pass sets and clears
	 * the CALENDAR status itself. A normal pass follows once the status is cleared.
	 */
	private synchronized int doFirstTimeCalendarSync()
	{
		int nChanges = 0;
		
		// Any active sync type blocks the first-time pass, not just a calendar pass.
		if(SyncingType.isSyncing())
		{
			return 0;
		}
		
		try
		{
			Logger.info(TAG, "doFirstTimeCalendarSync() - STARTING");
			
			nChanges = doSyncCalendarEntries();			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Cleared again here because the second pass below checks this status and would refuse
			// to run while it is set.
			SyncingType.CALENDAR.setStatus(false);				
			Logger.info(TAG, "********* SYNC COMPLETE *****************");
		}
		
		Logger.info(TAG, "doFirstTimeCalendarSync() - calling syncCalendarEntries");
		this.syncCalendarEntries();
		Logger.info(TAG, "doFirstTimeCalendarSync() - FINISHED");
			
		// Only the first pass's change count is returned; the second pass's count is dropped.
		return nChanges;
	}
	
	
	/**
	 * Every resulting event carries the event-type code and the app event id, which the pairing
	 * with sync records matches on.
	 */
	private List<IGoogleCalendarEvent> createAllDayEvents(List<CalendarEvent> calendarEvents)
	{
		List<IGoogleCalendarEvent> events = new ArrayList<IGoogleCalendarEvent>();
		
		for(ICalendarEvent rslEvent : calendarEvents)
		{
			IGoogleCalendarEvent copiedEvent = copyAllDayEvent(_googleCalendar, rslEvent);
			copiedEvent.setEventType(rslEvent.getEventType().Code);
			copiedEvent.setAppEventID(rslEvent.getEventID());
			events.add(copiedEvent);
		}
		return events;
	}
	
	/**
	 * Loads all referral sources once and looks each call's office up in memory, instead of
	 * querying per call as the other copyEvent overload does.
	 */
	private List<IGoogleCalendarEvent> createEvents(List<Calls> rslEvents)
	{
		List<IGoogleCalendarEvent> events = new ArrayList<IGoogleCalendarEvent>();
		//Read the physician and facility names.
		List<ReferralSources> referralSources = ReferralSourcesQuery.loadAll(_rslDB);
	
		ReferralSources matchingReferralSourceRecord = null;
		
		for(Calls rslCall : rslEvents)
		{			
			matchingReferralSourceRecord = getReferralSource(referralSources, rslCall.getofficetype(), rslCall.getofficeid());
			IGoogleCalendarEvent copiedEvent = copyEvent(_googleCalendar, rslCall, matchingReferralSourceRecord);
			copiedEvent.setEventType(CalendarEventType.Call.Code);
			events.add(copiedEvent);
		}
		
		
		return events;
	}
	
	
	
	/// <summary>
    /// This will search the list of referral sources for the one whose ID matches the ID of the call facility or physician
    /// and return it
    /// </summary>
    /// <param name="referralSources">List of referral sources that contain addresses we need.</param>
    /// <param name="iOfficeType">Office Type of the Call</param>
    /// <param name="iOfficeID">Office ID of the call record.  Must correspond to either a Facility or Physician</param>
    /// <returns>The matching referral source, or null if none matches</returns>
    private ReferralSources getReferralSource( List<ReferralSources> referralSources, Integer iOfficeType, Integer iOfficeID )
    {
		// Any office type other than the facility code is treated as a physician office, so the
		// search compares poid for it.
		ReferralSources.ReferralSourceType rst = iOfficeType.equals(Integer.valueOf(ReferralSources.ReferralSourceType.Facility.Code))
				? ReferralSources.ReferralSourceType.Facility : ReferralSources.ReferralSourceType.PhysicianOffice;
		ReferralSources rs = null;
		Integer nID;
		
		for( ReferralSources record : referralSources )
		{
			switch( rst )
			{
				case Facility:
					nID = record.getfaid();
					break;
				case PhysicianOffice:
					nID = record.getpoid();
	
					break;
				default:
					DBG.Assert();
					return null;
			}
			
			// The first record whose id matches wins; the result stays null when none matches.
			if(nID.equals(iOfficeID))
			{
				rs = record;
				break;
			}	
		}
		
		
		return rs;
    }
	
    
    /**
     * Builds the title from the facility name or from "last, first" for a physician office; an
     * unknown office type or a missing record gives an empty title.
     */
    private String getEventTitle( Calls rslCall )
    {
    	String eventTitle = "";
    	
    	if(rslCall != null)
    	{
    		if(rslCall.getofficetype().intValue() == OfficeType.Facility.Code)
    		{
    			Facilities f = FacilitiesQuery.loadForID(_rslDB, rslCall.getofficeid());
    			
    			if(f != null)
    			{
    				eventTitle = f.getname();
    			}
    		}
    		else if(rslCall.getofficetype().intValue() == OfficeType.PhysicianOffice.Code)
    		{
    			PhysicianOffices p = PhysicianOfficesQuery.loadForID(_rslDB, rslCall.getofficeid());
    			
    			if(p != null)
    			{
    				eventTitle = p.getlastname() + ", " + p.getfirstname();
    			}
    		}
    	}
    	return eventTitle;
    }
    
    
    
    
    /**
     * Linear search of the call types loaded by init; an unknown id gives an empty description.
     */
    private String getCallTypeDescription(int callType)
    {
    	for(CallType callTypeVar : _callTypes)
    	{
    		if(callTypeVar.getctid().equals(callType))
    		{
    			return callTypeVar.getdescription();
    		}
    	}
    	
    	return "";
    }
    
    
    
    private String getEventDescription( Calls rslCall )
    {
    	return getCallTypeDescription(rslCall.getctid());
    }

    
    /**
     * Formats "address city,state", with the address left blank when it is null or empty; a
     * missing office record gives an empty string.
     */
    private String getEventLocation(Calls rslCall)
    {
    	String eventLocation = "";
    	
    	if(rslCall != null)
    	{
    		if(rslCall.getofficetype().intValue() == OfficeType.Facility.Code)
    		{
    			Facilities f = FacilitiesQuery.loadForID(_rslDB, rslCall.getofficeid());
    			
    			if(f != null)
    			{
    				eventLocation = String.format("%s %s,%s", 
    						Utilities.isNullOrEmpty(f.getaddress()) ? "" : f.getaddress(), f.getcity(), f.getstate());
    			}
    		}
    		else if(rslCall.getofficetype().intValue() == OfficeType.PhysicianOffice.Code)
    		{
    			PhysicianOffices p = PhysicianOfficesQuery.loadForID(_rslDB, rslCall.getofficeid());
    			
    			if(p != null)
    			{
    				eventLocation = String.format("%s %s,%s", 
    						Utilities.isNullOrEmpty(p.getaddress()) ? "" : p.getaddress(), p.getcity(), p.getstate());
    			}
    		}
    	}
    	
    	return eventLocation;
    }
    
    /**
     * Used for single pushes, where the title and location come from per-call database lookups
     * rather than referral sources.
     */
    private IGoogleCalendarEvent copyEvent(IGoogleCalendar targetCalendar, Calls call)
    {
    	String title = getEventTitle(call);
    	String description = getEventDescription(call);
    	String location = getEventLocation(call);
        HDateTime start = call.getcalldate();
        // A call without a date is placed at a new HDateTime() instead of failing.
        if(start == null)
        {
        	start = new HDateTime();
        }
        
		long duration = (call.getduration() == null) ? 0 : call.getduration().intValue();
		// Minutes become milliseconds: a 45-minute call ends 2,700,000 ms after its start, and a
		// missing duration gives a zero-length event.
		long endTime = start.getTime() + (duration * 60 * 1000);
		
        HDateTime end = new HDateTime(endTime);
        
        IGoogleCalendarEvent copiedGCalEvent = new GoogleCalendarEvent(
        		targetCalendar.getID(),
        		-1L, // this will create a new event, not update an existing one.
        		title,
        		description,
        		location,
        		start,
        		end,
        		false, 
        		0,
        		true, 
        		false);
        
        copiedGCalEvent.setAppEventID(call.getcaid());
        copiedGCalEvent.setEventType(CalendarEventType.Call.Code);
		
        return copiedGCalEvent;
    }

    /**
     * The same event layout as the other overload, but the title and location come from the
     * referral source passed in, and both stay empty when it is null.
     */
    private IGoogleCalendarEvent copyEvent(IGoogleCalendar calendar, Calls call, ReferralSources referralSourceDetails)
    {
    	String title = "";
		String location = "";
		if(referralSourceDetails != null)
		{
			title = referralSourceDetails.getName();
			location = referralSourceDetails.getAddressString(false);
		}
    	
    	String description = getEventDescription(call);
        HDateTime start = call.getcalldate();
        if(start == null)
        {
        	start = new HDateTime();
        }
        
		long duration = (call.getduration() == null) ? 0 : call.getduration().intValue();
		long endTime = start.getTime() + (duration * 60 * 1000);
		
        HDateTime end = new HDateTime(endTime);
        
        IGoogleCalendarEvent newEvent = new GoogleCalendarEvent(
        		calendar.getID(), 
        		-1L, // this will create a new event, not update an existing one.
        		title,
        		description,
        		location,
        		start,
        		end,
        		false, 
        		0,
        		true, 
        		false);
        
        newEvent.setAppEventID(call.getcaid());
        newEvent.setEventType(CalendarEventType.Call.Code);
        
        return newEvent;        
    }
    
    /**
     * Start and end are both taken from the event's end millis with the time part zeroed, so the
     * event covers that single day. Reminders get a shortened "type: title" title and their title
     * as description with no location; other types use the type name as description and the
     * event's own location.
     */
    private IGoogleCalendarEvent copyAllDayEvent(IGoogleCalendar calendar, ICalendarEvent reminder)
    {
    	String description;
    	String location;
    	StringBuilder titleBuilder = new StringBuilder(reminder.getEventType().toString()).append(": ").append(reminder.getTitle());
    	
    	if(reminder.getEventType().Code == CalendarEventType.Reminder.Code)
    	{
    		titleBuilder = shortenTitle(titleBuilder);    		
    		description = reminder.getTitle().toString();
    		location = "";
    	}
    	else
    	{
    		description = reminder.getEventType().toString();
    		location = reminder.getLocation().toString();
    	}
    	HDateTime start = (new HDateTime(reminder.getEndMillis())).setTimePartZero();
        HDateTime end = (new HDateTime(reminder.getEndMillis())).setTimePartZero();
        
        IGoogleCalendarEvent newEvent = new GoogleCalendarEvent(
        		calendar.getID(), 
        		-1L, // this will create a new event, not update an existing one.
        		titleBuilder.toString(),
        		description,
        		location,
        		start,
        		end,
        		true, 
        		0, 
        		true, 
        		false);
        
        newEvent.setAppEventID(reminder.getEventID());
        newEvent.setEventType(reminder.getEventType().Code);
        
        return newEvent;        
    }

	
    /// <summary>
    /// This will truncate the title to MAX_TITLE_CHARS characters and append "..." when it is longer.
    /// </summary>
    /// <param name="sbTitle"></param>
    /// <returns></returns>
    private StringBuilder shortenTitle(StringBuilder sbTitle)
    {
    	if(sbTitle.length() > MAX_TITLE_CHARS)
    	{
    		StringBuilder sbTempTitle =  new StringBuilder(sbTitle.subSequence(0, MAX_TITLE_CHARS));
    		sbTempTitle.append("...");
    		sbTitle = sbTempTitle;
    	}
    	
    	return sbTitle;
    }
	
	
    
    /// <summary>
    /// This will add a calendar event to the native calendar and also
    /// creates the CalendarEventSync record so they are in sync.
    /// </summary>
    /// <param name="callObj">The call to be added to the native calendar</param>
    /// <param name="syncTime">The sync time of the new event</param>
	@Override
	public synchronized void addCallToCalendar(Object callObj, long syncTime)
	{
		// The cast fails for anything other than a Calls object.
		Calls call = (Calls) callObj;
		
		IGoogleCalendarEvent calendarEvent = copyEvent(_googleCalendar, call);
		calendarEvent.setSyncTime(syncTime);
		// Recomputed from the start and end set by copyEvent, so the stored duration matches the
		// call's minutes.
		calendarEvent.setDuration(calculateMinutes(calendarEvent.getStartTime(), calendarEvent.getEndTime()));
		long calendarEventID = _googleCalendar.insertCalendarEvent(calendarEvent);
		calendarEvent.setEventID(calendarEventID);
		
		createSyncRecordFromCall(call, calendarEventID);
		
		_ignoreNextSync = true;
	}
	
 	/**
 	 * The record is saved with a new HDateTime() as its sync date rather than the syncTime passed
 	 * to addCallToCalendar.
 	 */
 	private void createSyncRecordFromCall(Calls call, long calendarEventID)
 	{
 		CalendarEventSync rs = new CalendarEventSync();
		
		rs.setEventID(calendarEventID);
		rs.setEventType(CalendarEventType.Call.Code);
		rs.setRSLEventID(call.getcaid());
		rs.setSyncDate(new HDateTime());
		
		CalendarEventSyncQuery.saveLW(_rslDB, rs);
 	}
 	
	
	@Override
	public synchronized void addEventToCalendar(ICalendarEvent calendarEvent)
	{
		// The sync time is taken once and used both on the native event and on the sync record, so
		// the two agree.
		IGoogleCalendarEvent gcalEvent = copyAllDayEvent(_googleCalendar, calendarEvent);
		HDateTime syncTime = new HDateTime(); 
		gcalEvent.setSyncTime(syncTime.getTime());
		long calendarEventID = _googleCalendar.insertCalendarEvent(gcalEvent);
		gcalEvent.setEventID(calendarEventID);
		
		createSyncRecordFromEvent(calendarEvent, syncTime, calendarEventID);
		_ignoreNextSync = true;
	}
	
	private void createSyncRecordFromEvent(ICalendarEvent calendarEvent, HDateTime syncTime, long calendarEventID)
	{
		CalendarEventSync calendarEventSync = new CalendarEventSync();
		
		calendarEventSync.setEventID(calendarEventID);
		calendarEventSync.setRSLEventID(calendarEvent.getEventID());
		calendarEventSync.setEventType(calendarEvent.getEventType().Code);
		calendarEventSync.setSyncDate(syncTime);
		
		CalendarEventSyncQuery.saveLW(_rslDB, calendarEventSync);
	}
	
 	/**
 	 * Reinserts a native-deleted event only when a database all-day event with the same type code
 	 * and app id still exists; otherwise the event is left unchanged and nothing is inserted.
 	 */
 	private void addEventToCalendar(IGoogleCalendarEvent event, List<CalendarEvent> allDayEvents)
 	{
 		CalendarEvent matchingCalendarEvent = null;
		for(CalendarEvent rslEvent : allDayEvents)
		{
			if(rslEvent.getEventType().Code == event.getEventType() && rslEvent.getEventID().equals(event.getAppEventID()))
			{
				matchingCalendarEvent = rslEvent;
				break;
			}
		}
 		
		if(matchingCalendarEvent == null) return;

		long eventID = _googleCalendar.insertCalendarEvent(event);
		event.setEventID(eventID);
		event.setEventType(matchingCalendarEvent.getEventType().Code);
 	}
 	
 	
 	
 	
	@Override
	public synchronized void updateCallToCalendar(Object callObj, long syncTime)
	{
		Calls call = (Calls) callObj;
		// Without a sync record the call has never been pushed, so it is inserted as a new event
		// instead.
		CalendarEventSync rs  = CalendarEventSyncQuery.load(call.getcaid(), CalendarEventType.Call.Code, _rslDB);
		
		if(rs == null)
		{
			addCallToCalendar(call, syncTime);
		}
		else
		{
			IGoogleCalendarEvent event = _googleCalendar.getEventForID(rs.getEventID());
			
			// When the record exists but its native event is gone, nothing is updated and the
			// ignore flag stays as it was, so the next full pass handles the case.
			if(event != null)
			{
				event.setStartTime(call.getcalldate());
				// A null call.getduration() counts as 0, as in copyEvent. Minutes
				// are converted to ms using long arithmetic.
				long duration = (call.getduration() == null) ? 0 : call.getduration().intValue();
				// Uses call.getcalldate() directly, so unlike copyEvent a call without a date is
				// not given a default start here.
				event.setEndTime(new HDateTime(call.getcalldate().getTime() +  ((duration * 1000L) * 60L)));
				event.setDuration(duration);
				
				event.setTitle(getEventTitle(call));
				event.setDescription(getEventDescription(call));
				event.setLocation(getEventLocation(call));
				
				_googleCalendar.updateCalendarEvent(event);
				rs.setSyncDate(new HDateTime());
				CalendarEventSyncQuery.saveLW(_rslDB, rs);
				_ignoreNextSync = true;
			}
		}
	}
 	
	@Override
	public synchronized void updateEventToCalendar(ICalendarEvent calendarEvent)
	{
		CalendarEventSync rs  = CalendarEventSyncQuery.load(calendarEvent.getEventID(), calendarEvent.getEventType().Code, _rslDB);
		
		if(rs == null)
		{
			addEventToCalendar(calendarEvent);
		}
		else
		{
			IGoogleCalendarEvent event = _googleCalendar.getEventForID(rs.getEventID());
			
			if(event != null)
			{
				// Builds a fresh copy of the event and carries the existing native id over, so
				// every field is rewritten instead of being edited in place.
				IGoogleCalendarEvent updatedEvent = copyAllDayEvent(_googleCalendar, calendarEvent);
				updatedEvent.setEventID(event.getEventID());
	
				_googleCalendar.updateCalendarEvent(updatedEvent);
				rs.setSyncDate(new HDateTime());
				CalendarEventSyncQuery.saveLW(_rslDB, rs);
				_ignoreNextSync = true;
			}
		}
	}
	
	
	@Override
	public synchronized void removeCallFromCalendar(Object callObj)
	{
		Calls call = (Calls) callObj;
		
		CalendarEventSync rs  = CalendarEventSyncQuery.load(call.getcaid(), CalendarEventType.Call.Code, _rslDB);
		
		if(rs != null)
		{
			//update sync record if deleted by RSL
			Logger.info(TAG, "Removing call from native calendar and CalendarEventSync record");	
			// Only a record already saved in the table has a row to mark deleted.
			if(rs.getROWID() != null)
			{
				rs.setLWState(LWBase.LWStates.DELETED);
				CalendarEventSyncQuery.saveLW(_rslDB, rs);
			}
			
			//Remove the calendar event in the native calendar
			IGoogleCalendarEvent eventToBeRemoved = _googleCalendar.getEventForID(rs.getEventID());
			// The native removal runs even when the record had no row id.
			_googleCalendar.removeCalendarEvent(eventToBeRemoved);
		}
		
	}
	
	@Override
	public synchronized void removeRslCalendarEntriesFromNativeCalendar()
	{
		// only when the native calendar exists
		if(_googleCalendar != null)
		{
			// Without a native calendar there is nothing to clear, and the sync tables are left
			// untouched as well.
			removeRslCalendar();
		}
	}
	
	@Override
	public boolean needToSync()
	{
		// if a sync is happening, return false
		if (SyncingType.isSyncing())
			return false;
		
		// if the rsl calendar does not exist, we need to sync
		IGoogleCalendar gcalCal = _googleCalendarManager.getRslCalendar(false);
		// A missing calendar means a pass is needed so it can be created and filled.
		if (gcalCal == null)
			return true;
			
		List<IGoogleCalendarEvent> googleCalendarEvents = null;
		if (gcalCal != null)
		{
			gcalCal.loadCalendarEvents();
			googleCalendarEvents = gcalCal.getCalendarEvents();
		}
		
		// An existing calendar with events returns false; only an empty one is checked against the
		// database.
		if ((googleCalendarEvents != null) && googleCalendarEvents.isEmpty())
		{
			IDatabase db = null;
			try
			{
	            // The table check runs on the application database, while the active-call query
	            // below uses _rslDB set by init.
	            db = BusinessApplication.getApplication().getDatabase();
			}
			catch(Exception ex)
			{
				// db not available
				return false;
			}
				
			if ((db != null) && db.isOpen() && db.isValid())
			{
				// check if the appropriate tables exist
				if (!db.tableExists("Calls"))
					return false;
	
				// if there will be items added to the calendar, return true to start a sync.
				if (CallsQuery.hasActiveCalls(_rslDB))
					return true;
			}
		}
		
		// otherwise, no sync is needed.
		return false;
	}
	
	
	@Override
	public synchronized void waitForSyncCompletion() { }
	
	@Override
	public void stopSync()
	{
		// Only sets the flag; the running pass notices it at its next check point and returns the
		// changes counted so far.
		_needsToStop = true;
		
	}
}
