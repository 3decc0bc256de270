package com.zenlano.interfaces;

import java.util.List;

/**
 * One day of a calendar grid with its entries and how its cell is shown. Days order by date.
 */
public interface ICalendarDayInfo extends Comparable<ICalendarDayInfo> {

	/**
	 * What applying a multiple selection of days does.
	 */
	public enum CalendarMultiSelectMode {
		EDIT
	}

	String dayName();
	void setDayName(String value);

	/**
	 * The abbreviation codes of the entries not deleted, run together.
	 */
	String summaryText();

	List<ICalendarEntry> detail();
	void add(ICalendarEntry entry);

	/**
	 * The getters return Integer while the setters take int; unboxing a null result throws
	 * NullPointerException.
	 */
	Integer iconID();
	void setIcon(int resID);
	Integer bgColor();
	void setBGColor(int bgColor);

	boolean isSelected();
	void setSelected(boolean selected);

	/**
	 * The day, at midnight.
	 */
	HDateTime getDate();

	/**
	 * The number of entries the filter accepts; all of them for a null filter.
	 */
	int getCount(IFilter filter);

	/**
	 * Removes an entry that was added and never saved.
	 */
	void deleteTranstypeAdd(ICalendarEntry entry);
	boolean undeleteIfDeleted(Object value);

	boolean isReadOnly();
	boolean hasChanges();
}
