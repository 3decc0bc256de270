/*
 * Day view contract: adds a refresh and moving to a millisecond timestamp.
 */
package com.zenlano.rsl.interfaces;

public interface ICalendarDayView extends ICalendarView {
	void refreshCalendar();
	void setTimeInMillis(long date);
}
