/*
 * Declares the data source behind a calendar view: min, max and current view dates, per-day info,
 * month stepping by a direction, list refresh, and a multi-select mode with a count.
 */
package com.zenlano.interfaces;

public interface ICalendarDataAdapter {
	
	public HDateTime getMinDate();
	public HDateTime getMaxDate();
	public HDateTime getViewDate();
	
	public void setViewDate(HDateTime time);
	public void onMonthChanged(int direction);

	public ICalendarDayInfo getDayInfo(HDateTime day);

	public void refreshList(HDateTime backTo);
	
	public void setMultiSelectMode(ICalendarDayInfo.CalendarMultiSelectMode type);
	public ICalendarDayInfo.CalendarMultiSelectMode  getMultiSelectMode();	
	
	public int getMultiSelectCount();
}
