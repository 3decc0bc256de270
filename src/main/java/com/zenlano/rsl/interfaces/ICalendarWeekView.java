/*
 * Week view contract: adds a refresh and moving to a millisecond timestamp.
 */
package com.zenlano.rsl.interfaces;

public interface ICalendarWeekView extends ICalendarView {
	void refreshCalendar();
	void setTimeInMillis(long millis);
}
