/*
 * Month view contract that adds only a refresh to the shared view lifecycle.
 */
package com.zenlano.rsl.interfaces;

public interface ICalendarMonthView extends ICalendarView {
	void refreshCalendar();
}
