/*
 * Holds one calendar day: its entries, its selection and read-only flags, and display values such
 * as icon, background colour and name. Identity rests on the day alone. hashCode derives a day
 * number from the date, and equals and compareTo both use that number, so two instances for the
 * same day are equal whatever entries they hold.
 */
package com.zenlano.business;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.ICalendarDayInfo;
import com.zenlano.interfaces.ICalendarEntry;
import com.zenlano.interfaces.IFilter;

import java.util.ArrayList;
import java.util.List;

public class CalendarDayInfo implements ICalendarDayInfo {

	private final List<ICalendarEntry> _calendarEntries = new ArrayList<ICalendarEntry>();
	private boolean _selected = false;
	private final HDateTime _date;
	private Integer _iconID;
	private Integer _bgColor;
	private String _dayName;
	private boolean _isReadOnly = false;

	public CalendarDayInfo(HDateTime dayOnly) {
		// Stores the result of setTimePartZero, so the day number in hashCode comes from the
		// normalized date.
		_date = dayOnly.setTimePartZero();
	}

    /**
     * The name for the day  - MUST be set by someone before using it
     * @return the day name
     */
    @Override
    public String dayName(){
        return _dayName;
    }

    @Override
    public void setDayName(String value){
        _dayName=value;
    }

	/**
	 * Concatenates the abbreviation codes of entries not marked deleted, in insertion order; with
	 * no such entries the result is an empty string.
	 */
	@Override
	public String summaryText()
	{
		String retVal = "";
		
		StringBuilder sb = new StringBuilder();
		for(ICalendarEntry entry : _calendarEntries)
		{
			if (!entry.isDeleted())
				sb.append(entry.getAbbreviationCode());
		}
		
		retVal = sb.toString();
		return retVal;
	}

	@Override
	public List<ICalendarEntry> detail()
	{
		// Returns the live list, so a caller that changes it changes this day's entries.
		return _calendarEntries;
	}

	@Override
	public void add(ICalendarEntry entry) {
		_calendarEntries.add(entry);
		entry.setDay(this);
	}

	@Override
	public Integer iconID() {
		return _iconID;
	}
	
	@Override
	public void setIcon(int resID) {
		_iconID = resID;
	}
	
	@Override
	public Integer bgColor() {
		return _bgColor;
	}

	@Override
	public void setBGColor(int bgColor) {
		_bgColor = bgColor;
	}

	@Override
	public boolean isSelected() {
		return _selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this._selected = selected;
	}

	@Override
	public HDateTime getDate() {
		return _date;
	}

	@Override
	public int getCount(IFilter filter)
	{
		int count = 0;
		for(ICalendarEntry entry : detail())
			if(filter == null || filter.isAccepted(entry))
				++count;
		return count;
	}
	
	@Override
	public void deleteTranstypeAdd(ICalendarEntry entry) {
		// Removal uses the entry's equals; an entry not in the list is only logged.
		if(!_calendarEntries.remove(entry))
			Logger.error("Calendar","Calendar Entry not found in list");
	}
	
	@Override
	public boolean undeleteIfDeleted(Object value) {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return _isReadOnly;
	}

	public void setReadOnly(boolean newValue){
		_isReadOnly = newValue;
	}

	/**
	 * This will determine if any changes that need to be saved are associated with the entry
	 * @return true if there are any changes
	 */
	@Override
	public boolean hasChanges()
	{
		for(ICalendarEntry entry : detail())
			if(entry.hasChanges())
				return true;

		return false;
	}

	@Override
	public int compareTo(ICalendarDayInfo other) {
		int myHash = hashCode();
		int otherHash = other.hashCode();
		if(myHash < otherHash)
			return -1;
		else if(myHash > otherHash)
			return 1;
		else
			return 0;
	}

    @Override
    public boolean equals(Object o) {
        return ((o instanceof ICalendarDayInfo) && hashCode() == ((ICalendarDayInfo) o).hashCode());
    }
    /**
     * Integer division truncates. For example, a getTime of 90000000 gives 90000000 / 86400000 =
     * 1, the same as any other time within that 86400000 window.
     */
    @Override
    public int hashCode()  {
        // Time in millis divided by the millis of one day (86400000)
        long time = _date.getTime();
        return (int)(time/86400000);
    }
}
