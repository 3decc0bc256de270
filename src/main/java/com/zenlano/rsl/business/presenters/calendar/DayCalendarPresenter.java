/*
 * Day view presenter: the range starts at midnight today and spans one day.
 */
package com.zenlano.rsl.business.presenters.calendar;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;

public class DayCalendarPresenter extends CalendarPresenter{

	public DayCalendarPresenter( RslState pcstate) 
	{
		super(pcstate);
		HDateTime today = new HDateTime();
		setStartTime(today.setTimePartZero().getTime());
		setDays(1);
	}
	
	/**
	 * Overloads rather than overrides deleteCall(Calls). It only shows the confirmation prompt and
	 * returns true when Delete is chosen, without changing any data.
	 */
	public boolean deleteCall()
	{
		boolean deleted = false;
		ResourceString  result = _view.showMessageBox("Are you sure you wish to delete this call?",
								new ResourceString[] { ResourceString.ACTION_DELETE,
								                       ResourceString.ACTION_CANCEL },
								                       IBaseView.IconType.QUESTION);       
		if (result ==  ResourceString.ACTION_DELETE )
		{
			deleted = true;
		}		
		return deleted;
	}
}
