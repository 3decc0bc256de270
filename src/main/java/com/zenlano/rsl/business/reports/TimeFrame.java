/*
 * Turns a TimeFrames constant into a concrete start and end HDateTime for a report query. The
 * constructor rejects null, then calcDates switches on the constant, derives both bounds from
 * freshly built HDateTime objects, and stores them for the two getters. Months are zero-based
 * indexes, so January is 0 and December is 11, and the cases that step back a month wrap into the
 * previous year.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.GregorianCalendar;

/// <summary>
/// Time frame class used to represent the timeframe criterion for a report call
/// </summary>
public class TimeFrame
{
	private TimeFrames _timeFrameType;
	private HDateTime _startDate;
	private HDateTime _endDate;
	
	public TimeFrame(TimeFrames timeFrame)
	{
		if (timeFrame == null)
			throw new RuntimeException("timeFrame cannot be null");
	
		_timeFrameType = timeFrame;
		
	    // The dates are fixed here and only change if calcDates runs again.
	    calcDates(timeFrame);
	}

	void calcDates(TimeFrames timeFrame)
	{
		_timeFrameType = timeFrame;
		HDateTime workDate = new HDateTime();
		HDateTime currentDate = new HDateTime();
		HDateTime startDate = null;
		HDateTime endDate = null;
		
		// Any constant without a case below reaches default and throws, so a new TimeFrames value
		// needs its own case here.
		switch (_timeFrameType)
		{
			case YearToDate:
				startDate = new HDateTime(currentDate.getYear(),0,1);  
				endDate = currentDate.setTimePart(23,59,59,999);
				break;

			case CurrentMonth:
				startDate = workDate.setDayOfMonth(1).setTimePartZero();
				endDate = currentDate.setTimePart(23,59,59,999);
				break;
                
            // Example: in month index 7 (August) the start becomes February 1st at midnight, while
            // the end is a new HDateTime with no time-of-day adjustment.
            case SixMonthToDate:
            	startDate = new HDateTime().add(GregorianCalendar.MONTH,-6);
            	startDate = startDate.setDayOfMonth(1);
            	startDate = startDate.setTimePartZero();
            	endDate = new HDateTime(); 
            	break;
				
			case LastMonth:
				HDateTime lastMonth;
				if(currentDate.getMonth()==0)//Special for January because we use month-1
				{
					lastMonth = currentDate.setDatePart(currentDate.getYear()-1,11,1);
				}
				else
				{
					lastMonth = currentDate.setDatePart(currentDate.getYear(),currentDate.getMonth()-1,1);
				}
				// GregorianCalendar gives the real length of the previous month (month index 1 in
				// a leap year gives 29), so the end lands on its last day.
				int numDaysInLastMonth = (new GregorianCalendar(lastMonth.getYear(), lastMonth.getMonth(),1)).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
				HDateTime lastDay = workDate.setDatePart(lastMonth.getYear(),lastMonth.getMonth(),numDaysInLastMonth);
				
				startDate = lastMonth.setTimePartZero();
				endDate = lastDay.setTimePart(23,59,59,999);
				break;
				
			case LastSixMonth:	
				HDateTime startMonth = null;
				HDateTime endMonth = null;
				
				// Example: in month index 3 (April) the start wraps to October 1st of the previous
				// year and the end is March 31, six whole months that leave out the current one.
				if(currentDate.getMonth()>=6)
					startMonth = workDate.setDatePart(currentDate.getYear(),currentDate.getMonth()-6,1);
				else
					startMonth = workDate.setDatePart(currentDate.getYear()-1,currentDate.getMonth()+6,1);
				
				if(currentDate.getMonth()==0)//Special for January because we use month-1
				{
					endMonth = currentDate.setDatePart(currentDate.getYear()-1,11,1);
				}
				else
				{
					endMonth = currentDate.setDatePart(currentDate.getYear(),currentDate.getMonth()-1,1);
				}
				int numDaysInEndMonth = (new GregorianCalendar(endMonth.getYear(), endMonth.getMonth(),1)).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
				endMonth = endMonth.setDayOfMonth(numDaysInEndMonth);
				
				startDate = startMonth.setTimePartZero();
				endDate = endMonth.setTimePart(23,59,59,999);
				break;
				
			default:
				throw new RuntimeException("Unspported TimeFrames: "+timeFrame.toString());
			
		}
		
		_startDate = startDate;
		_endDate = endDate;
	}

	/// <summary>
	/// The start date for the time frame.
	/// </summary>
	public HDateTime getStartDate()
	{
		return _startDate;
	}

	/// <summary>
	/// The end date for the time frame.
	/// </summary>
	public HDateTime getEndDate()
	{
		return _endDate;
	}

}
