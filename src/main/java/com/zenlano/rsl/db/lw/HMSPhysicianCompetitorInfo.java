/*
 * Holds one competitor row with a market share and a numeric service line code, and maps that code
 * to a short label through getServiceLineAsString. Setters assign and then call updateLWState from
 * LWBase. Only competitor is length-checked, at 255 characters for a non-null value.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/// <summary>
/// This is the flat light weight bindable class definition for the table 
/// 'HMSPhysicianCompetitorInfo' object.
/// </summary>

public class HMSPhysicianCompetitorInfo extends LWBase
{
	/**
	 * These are the codes recognised by getServiceLineAsString. Any serviceline value outside 1 to
	 * 3 maps to UNK.
	 */
	private static final int HHvalue = 1;	
	private static final int HOSvalue = 2;	
	private static final int PDvalue = 3;	
	
	private Integer _ROWID;	
	public Integer getROWID() { return _ROWID; }	
	public void setROWID(final Integer newValue) { _ROWID = newValue;updateLWState(); }	
	private String _competitor;	
	public String getcompetitor() { return _competitor; }	
	public void setcompetitor(final String newValue) { if(newValue != null) { checkLength("competitor",255,newValue.length()); }; _competitor = newValue;updateLWState(); }	
	private Double _marketsharepercentage;	
	public Double getmarketsharepercentage() { return _marketsharepercentage; }	
	public void setmarketsharepercentage(final Double newValue) { _marketsharepercentage = newValue;updateLWState(); }	
	private Integer _phid;	
	public Integer getphid() { return _phid; }	
	public void setphid(final Integer newValue) { _phid = newValue;updateLWState(); }	
	private Integer _serviceline;	
	public Integer getserviceline() { return _serviceline; }	
	public void setserviceline(final Integer newValue) { _serviceline = newValue;updateLWState(); }	
	
	
	/**
	 * Return a service line as a string value
	 */
	public String getServiceLineAsString()
	{
		// This check is needed before the switch, because switching on a null Integer unboxes it
		// and throws NullPointerException.
		if (_serviceline == null)
			return "UNK";
		
		// For example, serviceline 2 returns HOS, while 0 or 4 falls through to the default and
		// returns UNK.
		switch(_serviceline)
		{
		case HHvalue:
			return "HH";
		
		case HOSvalue:
			return "HOS";
			
		case PDvalue:
			return "PD";
			
		default:
				return "UNK";
		}
	}
	
	public HMSPhysicianCompetitorInfo() { }	
	public HMSPhysicianCompetitorInfo(Integer ROWID,
				String competitor,
				Double marketsharepercentage,
				Integer phid,
				Integer serviceline)	
	{
		_ROWID = ROWID;
		_competitor = competitor;
		_marketsharepercentage = marketsharepercentage;
		_phid = phid;
		_serviceline = serviceline;
	};
}
