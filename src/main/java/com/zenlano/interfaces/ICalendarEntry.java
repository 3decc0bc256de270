/*
 * Declares one calendar item: its CalendarEntryType, discipline, time and codes, its read-only and
 * changed flags, a deleted flag, and the day it belongs to.
 */
package com.zenlano.interfaces;

public interface ICalendarEntry {

	CalendarEntryType getType();
	String getDiscipline();
	HDateTime getTime();
	String getServiceCode();
	String getAbbreviationCode();
	boolean isReadOnly();
	boolean hasChanges();
	void setAsDeleted(boolean value);
	boolean isDeleted();
	void setDay(ICalendarDayInfo day);
	
	public enum CalendarEntryType {
		Visit, 
		Event, 
		AllDayEvent,
		Holiday,
		Reminder,
	}
}
