/*
 * Holds one location reading with latitude, longitude and status fields, whose setters assign the
 * value and then call updateLWState from LWBase. Equality and hashing depend on gpslid alone, so
 * two instances with the same gpslid are treated as equal whatever their coordinates or other
 * fields.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/// <summary>
/// This is the flat light weight bindable class definition for the table 
/// 'GPSLocations' object.
/// </summary>

public final class GPSLocations extends LWBase
{	
	private Long _ROWID;	
	public Long getROWID() { return _ROWID; }	
	public void setROWID(final Long newValue) { _ROWID = newValue;updateLWState(); }	
	private Integer _elapsedReadingTime;	
	public Integer getElapsedReadingTime() { return _elapsedReadingTime; }	
	public void setElapsedReadingTime(final Integer newValue) { _elapsedReadingTime = newValue;updateLWState(); }	
	private String _errorMsg;	
	public String getErrorMsg() { return _errorMsg; }	
	/**
	 * errorMsg is the only length-checked field here, with a limit of 100. The string itself is
	 * passed, with no null test first, so a null value also reaches checkLength.
	 */
	public void setErrorMsg(final String newValue) { checkLength("errorMsg",100,newValue); _errorMsg = newValue;updateLWState(); }	
	private Long _gpslid;	
	public Long getGpslid() { return _gpslid; }	
	public void setGpslid(final Long newValue) { _gpslid = newValue;updateLWState(); }	
	private Double _latitude;	
	public Double getLatitude() { return _latitude; }	
	/**
	 * There is no range check, so any Double is stored, including NaN or values outside -90 to 90.
	 */
	public void setLatitude(final Double newValue) { _latitude = newValue;updateLWState(); }	
	private Double _longitude;	
	public Double getLongitude() { return _longitude; }	
	public void setLongitude(final Double newValue) { _longitude = newValue;updateLWState(); }	
	private Character _transType;	
	public Character getTransType() { return _transType; }	
	public void setTransType(final Character newValue) { _transType = newValue;updateLWState(); }	
	private Character _validReading;	
	public Character getValidReading() { return _validReading; }	
	public void setValidReading(final Character newValue) { _validReading = newValue;updateLWState(); }	

	/**
	 * The hash uses gpslid only, to match equals. A gpslid of 5 gives 31 * 1 + 5 = 36, and a null
	 * gpslid gives 31. Changing gpslid while the object is a HashSet member or HashMap key leaves
	 * it in the wrong bucket.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_gpslid == null) ? 0 : _gpslid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GPSLocations other = (GPSLocations) obj;
		// Two null gpslid values count as equal, so two readings that both lack a gpslid compare
		// equal.
		if (_gpslid == null) 
		{
			if (other._gpslid != null)
				return false;
		} 
		else if (!_gpslid.equals(other._gpslid))
			return false;
		return true;
	}	
	
	
	public GPSLocations() { }	
	public GPSLocations(Long ROWID,
				Integer elapsedReadingTime,
				String errorMsg,
				Long gpslid,
				Double latitude,
				Double longitude,
				Character transType,
				Character validReading)	
	{
		_ROWID = ROWID;
		_elapsedReadingTime = elapsedReadingTime;
		_errorMsg = errorMsg;
		_gpslid = gpslid;
		_latitude = latitude;
		_longitude = longitude;
		_transType = transType;
		_validReading = validReading;
	};
}
