/*
 * Shared lifecycle for calendar views: start and stop the adapter, react to changed events, and
 * clear the selection.
 */
package com.zenlano.rsl.interfaces;

public interface ICalendarView {
	void startCalendarAdapter();
	void stopCalendarAdapter();
	void eventsChanged();
	void clearSelectedEvents();
}
