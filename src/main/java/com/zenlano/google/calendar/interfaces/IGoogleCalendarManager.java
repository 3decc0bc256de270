/*
 * Declares the manager contract for listing calendars and for finding or creating the RSL
 * calendar, together with an abstract holder of calendar column names. A subclass fills the holder
 * once through initialize. After that, every getter checks the initialized flag and throws if
 * initialize never ran. GoogleCalendarManager passes these names into its projections, content
 * values and URI building.
 */
package com.zenlano.google.calendar.interfaces;

import java.util.List;

public interface IGoogleCalendarManager
{
	List<IGoogleCalendar> getCalendars();

	//Access to a calendar named "RSL" for this application.
    IGoogleCalendar getRslCalendar(boolean create);

    //Creates a calendar named "RSL" and sets its sync ID.
    IGoogleCalendar createRslCalendar();
		
    /**
     * Subclasses supply thirteen provider column names by position, and the getters return them
     * after the initialization check.
     */
    public static abstract class AGoogleCalendarColumns
    {
        private String _id;
        private String _name;
        private String _displayName;
        private String _color;
        private String _accessLevel;
        private String _selected;
        private String _syncAccountType;
        private String _syncId;
        private String _syncEvents;
        private String _timeZone;
        private String _ownerAccount;
        private String _organizerCanRespond;
        private String _accountName;
        private boolean _initialized = false;

        /**
         * Argument positions fix the mapping: the sixth name feeds getSelected, the seventh
         * getSyncAccountType and the thirteenth getSyncAccount. Calling it again overwrites every
         * name.
         */
        @SuppressWarnings("unused")
		protected void initialize(String id, 
                String name,	
                String displayName,
                String color, 
                String accessLevel, 
                String selected,
                String syncType, 
                String syncId, 
                String syncEvents, 
                String timeZone, 
                String ownerAccount, 
                String organizerCanRespond,
                String accountName
                )
        {
            this._id = id;
            this._name = name;
            this._displayName = displayName;
            this._color = color;
            this._accessLevel = accessLevel;
            this._selected = selected;
            this._syncAccountType = syncType;
            this._syncId = syncId;
            this._syncEvents = syncEvents;
            this._timeZone = timeZone;
            this._ownerAccount = ownerAccount;
            this._organizerCanRespond = organizerCanRespond;
            this._accountName = accountName;
            this._initialized = true;
        }

        /**
         * Throws a RuntimeException for an instance whose initialize has not run, so no getter
         * hands back an unset null name.
         */
        private void checkInitialized()
        {
            if (!this._initialized)
                throw new RuntimeException("CalendarColumns was not initialized correctly before use");
        }
        
        /**
         * Returns the name passed as accountName, so callers asking for the sync account get the
         * account-name column rather than a separate field.
         */
        public String getSyncAccount()
        {
            checkInitialized();
            return _accountName;
        }
        
        public String getId()
        {
            checkInitialized();
            return _id;
        }
        public String getName()
        {
            checkInitialized();
            return _name;
        }
        public String getDisplayName()
        {
            checkInitialized();
            return _displayName;
        }
        public String getColor()
        {
            checkInitialized();
            return _color;
        }
        public String getAccessLevel()
        {
            checkInitialized();
            return _accessLevel;
        }
        public String getSelected()
        {
            checkInitialized();
            return _selected;
        }
        /**
         * Returns the name passed as syncType, which GoogleCalendarManager.Columns fills with
         * ACCOUNT_TYPE.
         */
        public String getSyncAccountType()
        {
            checkInitialized();
            return _syncAccountType;
        }
        public String getSyncId()
        {
            checkInitialized();
            return _syncId;
        }
        public String getSyncEvents()
        {
            checkInitialized();
            return _syncEvents;
        }
        public String getTimeZone()
        {
            checkInitialized();
            return _timeZone;
        }
        public String getOwnerAccount()
        {
            checkInitialized();
            return _ownerAccount;
        }
        public String getOrganizerCanRespond()
        {
            checkInitialized();
            return _organizerCanRespond;
        }
    }
}
