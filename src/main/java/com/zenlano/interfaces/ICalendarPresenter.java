/*
 * Declares the callbacks a calendar view raises for day, weekday-header and view-button clicks.
 */
package com.zenlano.interfaces;

public interface ICalendarPresenter {

	void onDayCellClick(HDateTime date);
	void onDayCellLongClick(HDateTime date); 
	void onViewButtonClick();	
	void onDayOfWeekCellClick(int column);
}
