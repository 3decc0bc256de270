/*
 * Holds either one location fix or one failed attempt, along with how long the attempt took since
 * a given start time. The first constructor fills in the coordinates. The error constructor sets
 * an undefined provider, zero coordinates and Float.MAX_VALUE accuracy, so isValid returns false,
 * and toString prints either the fix or the error.
 */
package com.zenlano.interfaces;

public class LocationReading
{
	public final ILocationAPI.LocationProviderType Provider;
	public final double Latitude;
	public final double Longitude;
	public final float Accuracy;
	public final HDateTime Timestamp;
	public final long Duration;
	public final String ErrorMessage;

    private int _numSatellites;
	
	/** Constructor for a valid reading **/
	public LocationReading(ILocationAPI.LocationProviderType provider, double latitude, double longitude, float accuracy, HDateTime start, HDateTime now)
	{	
		// Duration is measured to the clock at construction, not to the now argument; with start
		// at 1000 ms, now at 4000 and construction at 4200, Duration is 3200.
		HDateTime current = new HDateTime();
		
		ErrorMessage = null;
		Provider = provider;
		Latitude = latitude;
		Longitude = longitude;
		Accuracy = accuracy;
		Timestamp = now;
		Duration = current.getTime() - start.getTime();

        _numSatellites = 0;
	}
	
	/** Constructor for an invalid reading **/
	public LocationReading(String errorMessage, HDateTime start)
	{
		ErrorMessage = errorMessage;
		Provider = ILocationAPI.LocationProviderType.UNDEFINED;
		Latitude = 0;
		Longitude = 0;
		Accuracy = Float.MAX_VALUE;
		Timestamp = new HDateTime();
		Duration = Timestamp.getTime() - start.getTime();

        _numSatellites = 0;
	}
	
	public boolean isValid()
	{
		// A reading at latitude exactly 0 counts as invalid even when it has a provider and no
		// error.
		return Provider != ILocationAPI.LocationProviderType.UNDEFINED && ErrorMessage == null && Latitude != 0;
	}

    public void setNumSatellites(int numSatellites)
    {
        _numSatellites = numSatellites;
    }

    public int getNumSatellites()
    {
        return _numSatellites;
    }
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		if (isValid())
		{
			sb.append("Type=" + Provider.toString() + "\n");	
			sb.append("Lat=" + Latitude + "\n");
			sb.append("Long=" + Longitude + "\n");
			sb.append("Accuracy=" + Accuracy + " m\n");
			sb.append("Duration=" + Duration + " ms\n");

            // The satellite count is printed only after setNumSatellites gives it a nonzero value.
            if (_numSatellites != 0)
                sb.append("Num Satellites=" + _numSatellites + "\n");

			sb.append("Timestamp=" + Timestamp.toString());
		}
		else
		{
			sb.append(ErrorMessage);
			sb.append("\n");
			sb.append("Duration=" + Duration + "ms");
		}
				
		return sb.toString();
	}
}
