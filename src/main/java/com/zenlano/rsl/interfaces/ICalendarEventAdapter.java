/*
 * Index-based access to calendar events and special dates, each with its own count.
 */
package com.zenlano.rsl.interfaces;

public interface ICalendarEventAdapter {
	int getCalendarEventsSize();
	ICalendarEvent getCalendarEvent(int index);

	int getCalendarSpecialDatesSize();
	ICalendarSpecialDates getCalendarSpecialDate(int index);
}
