/*
 * Holds the mileage data for one trip: fees, start and end odometer readings, total drive time,
 * drive-time flags, and the tracking and payment methods. It also offers a static check of a pair
 * of odometer entries that returns either an error message or null.
 */
package com.zenlano.rsl.business.mileage;

import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.interfaces.constants.MileagePayMethods;

public final class MileageHelper
{	
	public static final double START_FEE = 0.00d;
	public static final double MAX_FEE = 4.00d;
	public static final double FEE_INCREMENT = 0.25d;
	
	/**
	 * Each new helper starts with zero fees and odometer readings, zero drive time, both
	 * drive-time flags off and SaveState on.
	 */
	public MileageHelper()
	{
		TripFees = 0;
		StartOdo = 0;
		EndOdo = 0;
		TotalDriveTime = 0l;
		CalcDriveTimeFromLastStop = false;
		CalcDriveTimesFromLastStopTimeEnable = false;
		SaveState = true;
	}
	
	public MileagePayMethods getTrackingMethod(){ return _trackingMethod; }
	public MileagePayMethods getPaymentMethod() { return _paymentMethod; }
	
	public void setTrackingMethod(final MileagePayMethods method)
	{
		_trackingMethod = method;
	}
	
	public void setPaymentMethod(final MileagePayMethods method)
	{
		_paymentMethod = method;
	}
	
	/**
	 * Returns the first failing rule's message, or null when the pair is acceptable. A null
	 * argument counts as 0. Examples: start 100 and end 0 gives the end-missing message; start 100
	 * and end 90 gives the negative-total message; start 100 and end 400 with a maximum of 250
	 * gives a total of 300 and the formatted over-maximum message.
	 */
	public static String validateOdoEntries(Integer startOdo, Integer endOdo)
	{
		if (startOdo == null)
			startOdo = 0;
		if (endOdo == null)
			endOdo = 0;
		
		// First - check for invalid negative odo values
		if (startOdo < 0)
		{   
			return ResourceString.Mileage_ODO_Start_Negative_Message.toString();
		}
		
		// An end of 0 is treated as missing only when a start was entered, so a 0 and 0 pair
		// passes this check.
		if (endOdo == 0 && startOdo > 0)
		{   
			return ResourceString.Mileage_ODO_End_Missing_Message.toString();
		}
		
		if (endOdo < 0)
		{			    	       	
	    	return ResourceString.Mileage_ODO_End_Negative_Message.toString();
		}
		
		if (endOdo < startOdo)
		{	        	
	    	return ResourceString.Mileage_ODO_Total_Negative_Message.toString();
		}
		
		// 2nd - check that the ODO difference is less than the maximum allowable
		int maxAllowableDistance = Settings.MAXALLOWABLEODODIFF.getValueAsInt();
		int totalDistance = Math.max((endOdo - startOdo), 0);
		if ( totalDistance > maxAllowableDistance)
		{
			return String.format("Total mileage entered is %d. The agency's maximum allowable mileage is %d. Please adjust your odometer entries.", totalDistance, maxAllowableDistance);
		}
    	
    	return null;
	}
	
	public Integer TripFees;
	public Integer StartOdo;
	public Integer EndOdo;
	public long    TotalDriveTime;
	public boolean CalcDriveTimeFromLastStop;
	public boolean CalcDriveTimesFromLastStopTimeEnable;
	public boolean SaveState;
	
	/**
	 * Both methods default to ActualMileage until a setter replaces them.
	 */
	private MileagePayMethods _trackingMethod = MileagePayMethods.ActualMileage;
	private MileagePayMethods _paymentMethod =  MileagePayMethods.ActualMileage;
}
