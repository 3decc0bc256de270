/*
 * Month view presenter: the range starts at midnight on the first day of the current month and
 * spans 31 days.
 */
package com.zenlano.rsl.business.presenters.calendar;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.business.RslState;

public class MonthCalendarPresenter extends CalendarPresenter{

	public MonthCalendarPresenter( RslState pcstate) 
	{
		super(pcstate);
		HDateTime today = new HDateTime();
		setStartTime(today.setDatePart(today.getYear(), today.getMonth(), 1)
				          .setTimePartZero().getTime());
		setDays(31);
	}
}
