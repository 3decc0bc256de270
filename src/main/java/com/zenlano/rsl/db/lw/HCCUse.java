/*
 * Holds one user row of names, group numbers, role and last sign-in time. Each setter assigns its
 * field and then calls updateLWState from LWBase. The String setters first pass the field name, a
 * limit of 50 and the length of a non-null value to checkLength.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/// <summary>
/// This is the flat light weight bindable class definition for the table 
/// 'HCCUse' object.
/// </summary>

public class HCCUse extends LWBase
{	
	private Integer _ROWID;	
	public Integer getROWID() { return _ROWID; }	
	public void setROWID(final Integer newValue) { _ROWID = newValue;updateLWState(); }	
	private String _firstname;	
	public String getfirstname() { return _firstname; }	
	/**
	 * firstname, lastname and role all share the 50-character limit, and a null value skips the
	 * check.
	 */
	public void setfirstname(final String newValue) { if(newValue != null) { checkLength("firstname",50,newValue.length()); }; _firstname = newValue;updateLWState(); }	
	private Integer _groupid;	
	public Integer getgroupid() { return _groupid; }	
	public void setgroupid(final Integer newValue) { _groupid = newValue;updateLWState(); }	
	private Integer _grouptype;	
	public Integer getgrouptype() { return _grouptype; }	
	public void setgrouptype(final Integer newValue) { _grouptype = newValue;updateLWState(); }	
	private String _lastname;	
	public String getlastname() { return _lastname; }	
	public void setlastname(final String newValue) { if(newValue != null) { checkLength("lastname",50,newValue.length()); }; _lastname = newValue;updateLWState(); }	
	private HDateTime _lastsignin;	
	public HDateTime getlastsignin() { return _lastsignin; }	
	public void setlastsignin(final HDateTime newValue) { _lastsignin = newValue;updateLWState(); }	
	private String _role;	
	public String getrole() { return _role; }	
	public void setrole(final String newValue) { if(newValue != null) { checkLength("role",50,newValue.length()); }; _role = newValue;updateLWState(); }	
	
	public HCCUse() { }	
	public HCCUse(Integer ROWID,
				String firstname,
				Integer groupid,
				Integer grouptype,
				String lastname,
				HDateTime lastsignin,
				String role)	
	{
		// The constructor fills fields without calling checkLength or updateLWState, so a
		// 70-character lastname given here is stored unchecked.
		_ROWID = ROWID;
		_firstname = firstname;
		_groupid = groupid;
		_grouptype = grouptype;
		_lastname = lastname;
		_lastsignin = lastsignin;
		_role = role;
	};
}
