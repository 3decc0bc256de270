/*
 * Week view presenter whose range starts at midnight today, not at a week boundary, and spans
 * seven days. It also defines view element IDs.
 */
package com.zenlano.rsl.business.presenters.calendar;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.business.RslState;

public class WeekCalendarPresenter extends CalendarPresenter
{
    // Weekly Calendar
    public static final int CPW_LAYOUT = 1000;
    public static final int CPW_VIEW_SWITCHER = 1001;
    public static final int CPW_PROGRESS_BAR = 1002;
    public static final int CPW_ANIM_LEFT_IN = 1003;
    public static final int CPW_ANIM_LEFT_OUT = 1004;
    public static final int CPW_ANIM_RIGHT_IN = 1005;
    public static final int CPW_ANIM_RIGHT_OUT = 1006;
	
	public WeekCalendarPresenter(RslState pcstate) 
	{
		super(pcstate);
		HDateTime today = new HDateTime();
		setStartTime(today.setTimePartZero().getTime());
		setDays(7);
	}
}
