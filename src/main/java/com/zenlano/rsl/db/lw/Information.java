/*
 * Holds one row of a code, a data string and a last-updated time. Setters assign and then call
 * updateLWState from LWBase, and setData first passes a non-null value's length to checkLength
 * with a limit of 64.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/// <summary>
/// This is the flat light weight bindable class definition for the table 
/// 'Information' object.
/// </summary>

public class Information extends LWBase
{	
	private Integer _ROWID;	
	public Integer getROWID() { return _ROWID; }	
	public void setROWID(final Integer newValue) { _ROWID = newValue;updateLWState(); }	
	private Integer _Code;	
	public Integer getCode() { return _Code; }	
	public void setCode(final Integer newValue) { _Code = newValue;updateLWState(); }	
	private String _Data;	
	public String getData() { return _Data; }	
	public void setData(final String newValue) { if(newValue != null) { checkLength("Data",64,newValue.length()); }; _Data = newValue;updateLWState(); }	
	private HDateTime _LastUpdated;	
	public HDateTime getLastUpdated() { return _LastUpdated; }	
	public void setLastUpdated(final HDateTime newValue) { _LastUpdated = newValue;updateLWState(); }	
	
	public Information() { }	
	public Information(Integer ROWID,
				Integer Code,
				String Data,
				HDateTime LastUpdated)	
	{
		// The constructor skips both checkLength and updateLWState, so a Data value longer than 64
		// characters is stored as given.
		_ROWID = ROWID;
		_Code = Code;
		_Data = Data;
		_LastUpdated = LastUpdated;
	};
}
