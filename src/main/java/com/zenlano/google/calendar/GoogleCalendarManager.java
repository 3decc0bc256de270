/*
 * Finds, creates and updates calendars through the Android calendar content provider, reading
 * CalendarContract column names and sync-adapter parameter names by reflection. The nested Columns
 * class resolves those names once per manager, and getColumns hands them to every query and write.
 * getCalendars turns the provider's calendar rows into GoogleCalendar objects. getRslCalendar
 * searches that list for the calendar named RSL and may call createRslCalendar, which inserts the
 * row as a sync adapter, reads the list again to find it and then calls fixSyncID to write its
 * sync ID. Every provider call uses the static calendarUri that the constructor sets.
 */
package com.zenlano.google.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenlano.google.calendar.interfaces.IGoogleCalendar;
import com.zenlano.google.calendar.interfaces.IGoogleCalendarManager;

import java.util.ArrayList;
import java.util.List;

public class GoogleCalendarManager implements IGoogleCalendarManager
{
    /**
     * This is the exact name the RSL calendar is given and searched for. String.matches treats it
     * as a pattern that must match the whole name, so a calendar named RSL2 does not count.
     */
    protected final static String RSL_CALENDAR_NAME = "RSL";
    /**
     * These defaults are written only by createRslCalendar. SELECTED_DEFAULT goes to the column
     * that getSelected names, which Columns maps to VISIBLE.
     */
    protected final static int SELECTED_DEFAULT = 1;
    protected final static int COLOR_DEFAULT = -5159922;
    protected final static int ACCESS_LEVEL_DEFAULT = 700;
    protected final static int SYNC_EVENTS_DEFAULT = 1;
    protected final static int ORGANIZER_CAN_RESPOND_DEFAULT = 1;


    /**
     * Shared instance handed out by getInstance. Once it is set, later calls return it whatever
     * Context they pass.
     */
    protected static IGoogleCalendarManager _calendarMgr = null;
    public Context _context;
    /**
     * Format for the calendars table URI; the constructor fills %s with the provider authority.
     */
    private final static String CALENDAR_URI = "content://%s/calendars";
    private String contentProvider;
    private final AGoogleCalendarColumns _columns;

    /**
     * Fills the inherited column-name holder with the string constants of
     * CalendarContract.Calendars, read by reflection so that the class is only looked up at run
     * time.
     */
    public static class Columns extends AGoogleCalendarColumns
    {
        public Columns()
        {
            
			try
            {
            	Class<?> clazz = Class.forName("android.provider.CalendarContract$Calendars");
				
            	// Arguments are taken by position, so VISIBLE lands in the selected slot,
            	// ACCOUNT_TYPE in the sync-type slot and ACCOUNT_NAME last, where getSyncAccount
            	// reads it. Because these are static fields, the object passed to get is ignored.
            	super.initialize
            	(
					(String) clazz.getField("_ID").get(clazz),
					(String) clazz.getField("NAME").get(clazz),	
					(String) clazz.getField("CALENDAR_DISPLAY_NAME").get(clazz),
					(String) clazz.getField("CALENDAR_COLOR").get(clazz),
					(String) clazz.getField("CALENDAR_ACCESS_LEVEL").get(clazz),
					(String) clazz.getField("VISIBLE").get(clazz),
					(String) clazz.getField("ACCOUNT_TYPE").get(clazz),
					(String) clazz.getField("_SYNC_ID").get(clazz),
					(String) clazz.getField("SYNC_EVENTS").get(clazz),
					(String) clazz.getField("CALENDAR_TIME_ZONE").get(clazz),
					(String) clazz.getField("OWNER_ACCOUNT").get(clazz),
					(String) clazz.getField("CAN_ORGANIZER_RESPOND").get(clazz),
					(String) clazz.getField("ACCOUNT_NAME").get(clazz)
            	);
            }
            catch (ClassNotFoundException e)
            {
            	// Each reflection failure is rethrown unchecked, so a missing class or field makes
            	// the manager's constructor fail rather than a later query.
            	throw new RuntimeException(e);
            } 
            catch (IllegalArgumentException e)
            {
            	throw new RuntimeException(e);
            } 
            catch (SecurityException e)
            {
            	throw new RuntimeException(e);
            } 
            catch (IllegalAccessException e)
            {
            	throw new RuntimeException(e);
            } 
            catch (NoSuchFieldException e)
            {
            	throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lazily builds one shared manager on the first call. The Context from that first call is the
     * one kept for all later provider access.
     */
    public static IGoogleCalendarManager getInstance(Context context)
    {
        if (_calendarMgr == null)
            _calendarMgr = new GoogleCalendarManager(context);

        return _calendarMgr;
    }

    public GoogleCalendarManager(Context context)
    {
        this._context = context;
        this._columns = new Columns();
  
        this.contentProvider = "com.android.calendar";

        // calendarUri is static, so every construction overwrites it for all instances, though
        // with the same value each time.
        calendarUri = Uri.parse(String.format(CALENDAR_URI, this.contentProvider));
    }

    public AGoogleCalendarColumns getColumns()
    {
        return _columns;
    }
    
    /**
     * Shared by getCalendars, createRslCalendar and fixSyncID. It stays null until a manager has
     * been constructed.
     */
    static Uri calendarUri = null;

    /**
     * Returns one GoogleCalendar per calendars row, built from the columns in PROJECTION. The list
     * is always returned, so an empty table gives an empty list.
     */
    public List<IGoogleCalendar> getCalendars()
    {
        List<IGoogleCalendar> ret = new ArrayList<IGoogleCalendar>();
        
        IGoogleCalendarManager.AGoogleCalendarColumns cols = getColumns();

        // The sync account column is in this projection, so syncIndex below finds it and the
        // isNull check on it decides what syncAccount holds.
        final String[] PROJECTION = new String[] { cols.getId(), cols.getName(), cols.getDisplayName(), cols.getTimeZone(), cols.getSyncAccount()};

        ContentResolver cr = this._context.getContentResolver();
        
        Cursor cur = cr.query(GoogleCalendarManager.calendarUri, PROJECTION, null, null, null);
        
        int nameIndex;
        int displayIndex;
        int idIndex;
        int tzIndex;
        int syncIndex; 

        // Column indexes are looked up only when rows exist. With zero rows the loop is skipped
        // and the cursor is still closed below.
        if (cur.getCount() > 0)
        {
            nameIndex = cur.getColumnIndex(cols.getName());
            displayIndex = cur.getColumnIndex(cols.getDisplayName());
            idIndex = cur.getColumnIndex(cols.getId());
            tzIndex = cur.getColumnIndex(cols.getTimeZone());
            syncIndex = cur.getColumnIndex(cols.getSyncAccount());

            while (cur.moveToNext())
            {
                long id;
                String name;
                String displayName;
                String timeZone;
                String syncAccount; 
                
                id = cur.getLong(idIndex);
                // Null text columns become empty strings, so every string handed to GoogleCalendar
                // is non-null.
                name = (cur.isNull(nameIndex) ? "" : cur.getString(nameIndex));
                displayName = (cur.isNull(displayIndex) ? "" : cur.getString(displayIndex));
                timeZone = (cur.isNull(tzIndex) ? "" : cur.getString(tzIndex));
                syncAccount = (cur.isNull(syncIndex) ? "" : cur.getString(syncIndex));

                ret.add(new GoogleCalendar(this._context, id, name, displayName, timeZone, syncAccount));
            }
        }

        cur.close();
        return ret;
    }

    /**
     * Returns the first calendar whose name is exactly RSL. If there is none, it creates one when
     * create is true and otherwise returns null.
     */
    public IGoogleCalendar getRslCalendar(boolean create)
    {
        for (IGoogleCalendar cal : getCalendars())
        {
            if (cal.getName().matches(RSL_CALENDAR_NAME))
                return cal;
        }
        
        if (create)
        {
            return createRslCalendar();
        }

        return null;
    }
    

    /**
     * Inserts a local RSL calendar, finds it again by name and writes its sync ID. Returns null if
     * the inserted URI's string is empty or no RSL row is found afterwards.
     */
    public IGoogleCalendar createRslCalendar()
    {
        IGoogleCalendarManager.AGoogleCalendarColumns cols = getColumns();
        ContentValues values = new ContentValues();

        values.put(cols.getName(), RSL_CALENDAR_NAME);
        values.put(cols.getDisplayName(), "RSL Calendar");
        values.put(cols.getColor(), COLOR_DEFAULT);
        values.put(cols.getAccessLevel(), ACCESS_LEVEL_DEFAULT);
        values.put(cols.getSelected(), SELECTED_DEFAULT);
        // getSyncAccount maps to ACCOUNT_NAME, so this line and the next set the new row's account
        // name and account type.
        values.put(cols.getSyncAccount(), "local");
        values.put(cols.getSyncAccountType(), "LOCAL");
        values.put(cols.getSyncEvents(), SYNC_EVENTS_DEFAULT);
        values.put(cols.getOwnerAccount(), "local");
        values.put(cols.getOrganizerCanRespond(), ORGANIZER_CAN_RESPOND_DEFAULT);
        
        try
        {
        	Class<?> clazz1 = Class.forName("android.provider.CalendarContract");
        	Class<?> clazz2 = Class.forName("android.provider.CalendarContract$Calendars");
        	
	        // The calendar provider lets only callers marked as a sync adapter, naming an account,
	        // write sync-adapter columns. That is why CALLER_IS_SYNCADAPTER, ACCOUNT_NAME and
	        // ACCOUNT_TYPE are appended as query parameters.
	        Uri localCalendar = calendarUri.buildUpon()
	                .appendQueryParameter((String) clazz1.getField("CALLER_IS_SYNCADAPTER").get(clazz1), "true")
	                .appendQueryParameter((String) clazz2.getField("ACCOUNT_NAME").get(clazz2), "local")
	                .appendQueryParameter((String) clazz2.getField("ACCOUNT_TYPE").get(clazz2), 
	                		(String) clazz1.getField("ACCOUNT_TYPE_LOCAL").get(clazz1)).build();
	        
	        // The returned URI is only checked for a non-empty string. The new row is then found
	        // by rescanning getCalendars instead of parsing its id from that URI.
	        if (this._context.getContentResolver().insert(localCalendar, values).toString().length() > 0)
	        {
	            for (IGoogleCalendar cal : getCalendars())
	            {
	                if (cal.getName().matches(RSL_CALENDAR_NAME))
	                {
	                    // fixSyncID has to run after the rescan, because it needs the row id the
	                    // provider assigned on insert.
	                    fixSyncID(cal.getID());
	                    return cal;
	                }
	            }
	        }
	        
	        return null;
        }
        catch (ClassNotFoundException e)
        {
        	throw new RuntimeException(e);
        } 
        catch (IllegalArgumentException e)
        {
        	throw new RuntimeException(e);
        } 
        catch (SecurityException e)
        {
        	throw new RuntimeException(e);
        } 
        catch (IllegalAccessException e)
        {
        	throw new RuntimeException(e);
        } 
        catch (NoSuchFieldException e)
        {
        	throw new RuntimeException(e);
        }
        
        
    }

    /**
     * Updates the single row addressed by the appended id, using the same sync-adapter query
     * parameters as the insert, and returns the provider's count of updated rows. For id 12 the
     * path becomes calendars/12 and the query parameters are kept.
     */
    protected int fixSyncID(long id)
    {
        //Sets the calendar's SYNC_ID field to its row id
        IGoogleCalendarManager.AGoogleCalendarColumns cols = getColumns();
        ContentValues values = new ContentValues();
        values.put(cols.getSyncId(), id);
        
        try
        {
        	Class<?> clazz1 = Class.forName("android.provider.CalendarContract");
        	Class<?> clazz2 = Class.forName("android.provider.CalendarContract$Calendars");
        	      
	        Uri uri = calendarUri.buildUpon()
	            .appendQueryParameter((String) clazz1.getField("CALLER_IS_SYNCADAPTER").get(clazz1), "true")
	            .appendQueryParameter((String) clazz2.getField("ACCOUNT_NAME").get(clazz2), "local")
	            .appendQueryParameter((String) clazz2.getField("ACCOUNT_TYPE").get(clazz2), 
	            		(String) clazz1.getField("ACCOUNT_TYPE_LOCAL").get(clazz1)).build();
	        
	        Uri updateUri = Uri.withAppendedPath(uri, String.valueOf(id));
	        return this._context.getContentResolver().update(updateUri, values, null, null);
        }
        catch (ClassNotFoundException e)
        {
        	throw new RuntimeException(e);
        } 
        catch (IllegalArgumentException e)
        {
        	throw new RuntimeException(e);
        } 
        catch (SecurityException e)
        {
        	throw new RuntimeException(e);
        } 
        catch (IllegalAccessException e)
        {
        	throw new RuntimeException(e);
        } 
        catch (NoSuchFieldException e)
        {
        	throw new RuntimeException(e);
        }
    }





}
