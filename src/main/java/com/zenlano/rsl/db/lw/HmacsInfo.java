/*
 * Holds one row of device and app details, such as install time, app and schema version strings,
 * database size and phone number. Each setter assigns its field and then calls updateLWState from
 * LWBase. The String setters first send the field name, a fixed limit and a non-null value's
 * length to checkLength, while null values skip that check. The full constructor assigns fields
 * directly and calls neither.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/// <summary>
/// This is the flat light weight bindable class definition for the table 
/// 'HmacsInfo' object.
/// </summary>

public class HmacsInfo extends LWBase
{	
	private Integer _ROWID;	
	public Integer getROWID() { return _ROWID; }	
	public void setROWID(final Integer newValue) { _ROWID = newValue;updateLWState(); }	
	private Integer _acid;	
	public Integer getacid() { return _acid; }	
	public void setacid(final Integer newValue) { _acid = newValue;updateLWState(); }	
	private HDateTime _appinstalltime;	
	public HDateTime getappinstalltime() { return _appinstalltime; }	
	public void setappinstalltime(final HDateTime newValue) { _appinstalltime = newValue;updateLWState(); }	
	private String _appversion;	
	public String getappversion() { return _appversion; }	
	/**
	 * appversion and phonenumber take a limit of 32; connection, devicemodel and
	 * deviceserialnumber take 64; schemaversion takes 10.
	 */
	public void setappversion(final String newValue) { if(newValue != null) { checkLength("appversion",32,newValue.length()); }; _appversion = newValue;updateLWState(); }	
	private String _connection;	
	public String getconnection() { return _connection; }	
	public void setconnection(final String newValue) { if(newValue != null) { checkLength("connection",64,newValue.length()); }; _connection = newValue;updateLWState(); }	
	private Double _dbsize;	
	public Double getdbsize() { return _dbsize; }	
	/**
	 * dbsize is an unchecked Double, so negative or NaN values are stored as given.
	 */
	public void setdbsize(final Double newValue) { _dbsize = newValue;updateLWState(); }	
	private String _devicemodel;	
	public String getdevicemodel() { return _devicemodel; }	
	public void setdevicemodel(final String newValue) { if(newValue != null) { checkLength("devicemodel",64,newValue.length()); }; _devicemodel = newValue;updateLWState(); }	
	private String _deviceserialnumber;	
	public String getdeviceserialnumber() { return _deviceserialnumber; }	
	public void setdeviceserialnumber(final String newValue) { if(newValue != null) { checkLength("deviceserialnumber",64,newValue.length()); }; _deviceserialnumber = newValue;updateLWState(); }	
	private String _phonenumber;	
	public String getphonenumber() { return _phonenumber; }	
	public void setphonenumber(final String newValue) { if(newValue != null) { checkLength("phonenumber",32,newValue.length()); }; _phonenumber = newValue;updateLWState(); }	
	private String _schemaversion;	
	public String getschemaversion() { return _schemaversion; }	
	/**
	 * schemaversion is held only as text with a 10-character limit, and nothing in this class
	 * parses or compares it.
	 */
	public void setschemaversion(final String newValue) { if(newValue != null) { checkLength("schemaversion",10,newValue.length()); }; _schemaversion = newValue;updateLWState(); }	
	
	public HmacsInfo() { }	
	public HmacsInfo(Integer ROWID,
				Integer acid,
				HDateTime appinstalltime,
				String appversion,
				String connection,
				Double dbsize,
				String devicemodel,
				String deviceserialnumber,
				String phonenumber,
				String schemaversion)	
	{
		// These are direct assignments, so nothing is length-checked; a 40-character appversion is
		// stored even though the setter limit is 32.
		_ROWID = ROWID;
		_acid = acid;
		_appinstalltime = appinstalltime;
		_appversion = appversion;
		_connection = connection;
		_dbsize = dbsize;
		_devicemodel = devicemodel;
		_deviceserialnumber = deviceserialnumber;
		_phonenumber = phonenumber;
		_schemaversion = schemaversion;
	};
}
