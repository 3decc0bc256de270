/*
 * Holds one named bucket value with a display order and a phid. Setters assign the field and then
 * call updateLWState from LWBase. databucket is the only length-checked field, limited to 25
 * characters for a non-null value.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/// <summary>
/// This is the flat light weight bindable class definition for the table 
/// 'HMSPhysicianDataBucketValues' object.
/// </summary>

public class HMSPhysicianDataBucketValues extends LWBase
{	
	private Integer _ROWID;	
	public Integer getROWID() { return _ROWID; }	
	public void setROWID(final Integer newValue) { _ROWID = newValue;updateLWState(); }	
	private String _databucket;	
	public String getdatabucket() { return _databucket; }	
	public void setdatabucket(final String newValue) { if(newValue != null) { checkLength("databucket",25,newValue.length()); }; _databucket = newValue;updateLWState(); }	
	private Integer _displayorder;	
	public Integer getdisplayorder() { return _displayorder; }	
	/**
	 * displayorder is stored as given with no range or uniqueness check, so duplicate or negative
	 * orders are kept.
	 */
	public void setdisplayorder(final Integer newValue) { _displayorder = newValue;updateLWState(); }	
	private Integer _phid;	
	public Integer getphid() { return _phid; }	
	public void setphid(final Integer newValue) { _phid = newValue;updateLWState(); }	
	private Integer _value;	
	public Integer getvalue() { return _value; }	
	public void setvalue(final Integer newValue) { _value = newValue;updateLWState(); }	
	
	public HMSPhysicianDataBucketValues() { }	
	public HMSPhysicianDataBucketValues(Integer ROWID,
				String databucket,
				Integer displayorder,
				Integer phid,
				Integer value)	
	{
		// Fields are set directly here, bypassing checkLength and updateLWState, so a 30-character
		// databucket is stored unchecked.
		_ROWID = ROWID;
		_databucket = databucket;
		_displayorder = displayorder;
		_phid = phid;
		_value = value;
	};
}
