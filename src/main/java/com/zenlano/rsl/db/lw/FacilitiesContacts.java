/*
 * Holds one contact row as nullable fields, each read through a getter and written through a
 * setter that calls updateLWState from LWBase after assigning. The String setters first pass the
 * field name, a fixed limit and the value's length to checkLength, but only when the value is not
 * null, so null is never length-checked. In every setter the check comes first, then the
 * assignment, then updateLWState, so the state update sees the new value. The full constructor
 * fills fields directly and calls neither checkLength nor updateLWState.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/// <summary>
/// This is the flat light weight bindable class definition for the table 
/// 'FacilitiesContacts' object.
/// </summary>

public class FacilitiesContacts extends LWBase
{	
	/**
	 * Integer row key. Like every field here it starts null under the no-argument constructor, and
	 * its setter does no range check, so zero or negative values are stored as given.
	 */
	private Integer _ROWID;	
	public Integer getROWID() { return _ROWID; }	
	public void setROWID(final Integer newValue) { _ROWID = newValue;updateLWState(); }	
	private Character _active;	
	public Character getactive() { return _active; }	
	public void setactive(final Character newValue) { _active = newValue;updateLWState(); }	
	private HDateTime _anniversary;	
	public HDateTime getanniversary() { return _anniversary; }	
	public void setanniversary(final HDateTime newValue) { _anniversary = newValue;updateLWState(); }	
	private String _besttime;	
	public String getbesttime() { return _besttime; }	
	/**
	 * This is the setter pattern for length-limited strings. A null value skips the check, while a
	 * non-null one has its length sent to checkLength against 50 before the assignment and
	 * updateLWState run. For example, a 60-character value reaches checkLength as ("besttime", 50,
	 * 60). String.length counts UTF-16 chars, so a character outside the Basic Multilingual Plane
	 * counts as two.
	 */
	public void setbesttime(final String newValue) { if(newValue != null) { checkLength("besttime",50,newValue.length()); }; _besttime = newValue;updateLWState(); }	
	private HDateTime _birthday;	
	public HDateTime getbirthday() { return _birthday; }	
	public void setbirthday(final HDateTime newValue) { _birthday = newValue;updateLWState(); }	
	private String _children;	
	public String getchildren() { return _children; }	
	/**
	 * children and schedule share the widest limit in this class, 255 characters.
	 */
	public void setchildren(final String newValue) { if(newValue != null) { checkLength("children",255,newValue.length()); }; _children = newValue;updateLWState(); }	
	private String _companion;	
	public String getcompanion() { return _companion; }	
	public void setcompanion(final String newValue) { if(newValue != null) { checkLength("companion",100,newValue.length()); }; _companion = newValue;updateLWState(); }	
	private Integer _conid;	
	public Integer getconid() { return _conid; }	
	public void setconid(final Integer newValue) { _conid = newValue;updateLWState(); }	
	private Integer _ctid;	
	public Integer getctid() { return _ctid; }	
	public void setctid(final Integer newValue) { _ctid = newValue;updateLWState(); }	
	private HDateTime _date1;	
	public HDateTime getdate1() { return _date1; }	
	public void setdate1(final HDateTime newValue) { _date1 = newValue;updateLWState(); }	
	private String _date1desc;	
	public String getdate1desc() { return _date1desc; }	
	public void setdate1desc(final String newValue) { if(newValue != null) { checkLength("date1desc",50,newValue.length()); }; _date1desc = newValue;updateLWState(); }	
	private HDateTime _date2;	
	public HDateTime getdate2() { return _date2; }	
	public void setdate2(final HDateTime newValue) { _date2 = newValue;updateLWState(); }	
	private String _date2desc;	
	public String getdate2desc() { return _date2desc; }	
	public void setdate2desc(final String newValue) { if(newValue != null) { checkLength("date2desc",50,newValue.length()); }; _date2desc = newValue;updateLWState(); }	
	private String _education;	
	public String geteducation() { return _education; }	
	public void seteducation(final String newValue) { if(newValue != null) { checkLength("education",100,newValue.length()); }; _education = newValue;updateLWState(); }	
	private String _email;	
	public String getemail() { return _email; }	
	public void setemail(final String newValue) { if(newValue != null) { checkLength("email",50,newValue.length()); }; _email = newValue;updateLWState(); }	
	private String _extension;	
	public String getextension() { return _extension; }	
	/**
	 * extension has a limit of 8 characters, so a 9-character value such as "1234-5678" reaches
	 * checkLength with length 9.
	 */
	public void setextension(final String newValue) { if(newValue != null) { checkLength("extension",8,newValue.length()); }; _extension = newValue;updateLWState(); }	
	private String _firstname;	
	public String getfirstname() { return _firstname; }	
	public void setfirstname(final String newValue) { if(newValue != null) { checkLength("firstname",50,newValue.length()); }; _firstname = newValue;updateLWState(); }	
	private String _foods;	
	public String getfoods() { return _foods; }	
	public void setfoods(final String newValue) { if(newValue != null) { checkLength("foods",100,newValue.length()); }; _foods = newValue;updateLWState(); }	
	private Integer _groupid;	
	public Integer getgroupid() { return _groupid; }	
	public void setgroupid(final Integer newValue) { _groupid = newValue;updateLWState(); }	
	private String _hobbies;	
	public String gethobbies() { return _hobbies; }	
	public void sethobbies(final String newValue) { if(newValue != null) { checkLength("hobbies",100,newValue.length()); }; _hobbies = newValue;updateLWState(); }	
	private String _homephone;	
	public String gethomephone() { return _homephone; }	
	/**
	 * homephone, mobilephone and workphone each take a limit of 20.
	 */
	public void sethomephone(final String newValue) { if(newValue != null) { checkLength("homephone",20,newValue.length()); }; _homephone = newValue;updateLWState(); }	
	private String _lastname;	
	public String getlastname() { return _lastname; }	
	public void setlastname(final String newValue) { if(newValue != null) { checkLength("lastname",50,newValue.length()); }; _lastname = newValue;updateLWState(); }	
	private String _mobilephone;	
	public String getmobilephone() { return _mobilephone; }	
	public void setmobilephone(final String newValue) { if(newValue != null) { checkLength("mobilephone",20,newValue.length()); }; _mobilephone = newValue;updateLWState(); }	
	private String _notes;	
	public String getnotes() { return _notes; }	
	/**
	 * notes is the only String setter in this class with no checkLength call, so its length is not
	 * limited here.
	 */
	public void setnotes(final String newValue) { _notes = newValue;updateLWState(); }	
	private Integer _prid;	
	public Integer getprid() { return _prid; }	
	public void setprid(final Integer newValue) { _prid = newValue;updateLWState(); }	
	private String _professionalOrg;	
	public String getprofessionalOrg() { return _professionalOrg; }	
	/**
	 * professionalOrg takes a limit of 200, the only limit between 100 and 255 in this class.
	 */
	public void setprofessionalOrg(final String newValue) { if(newValue != null) { checkLength("professionalOrg",200,newValue.length()); }; _professionalOrg = newValue;updateLWState(); }	
	private String _restaurants;	
	public String getrestaurants() { return _restaurants; }	
	public void setrestaurants(final String newValue) { if(newValue != null) { checkLength("restaurants",100,newValue.length()); }; _restaurants = newValue;updateLWState(); }	
	private String _schedule;	
	public String getschedule() { return _schedule; }	
	public void setschedule(final String newValue) { if(newValue != null) { checkLength("schedule",255,newValue.length()); }; _schedule = newValue;updateLWState(); }	
	private String _title;	
	public String gettitle() { return _title; }	
	/**
	 * title has the smallest limit of any field here, 4 characters.
	 */
	public void settitle(final String newValue) { if(newValue != null) { checkLength("title",4,newValue.length()); }; _title = newValue;updateLWState(); }	
	private Character _transType;	
	public Character gettransType() { return _transType; }	
	/**
	 * transType and active are single Character values with no check, so any char, or null, is
	 * stored.
	 */
	public void settransType(final Character newValue) { _transType = newValue;updateLWState(); }	
	private HDateTime _voiddate;	
	public HDateTime getvoiddate() { return _voiddate; }	
	public void setvoiddate(final HDateTime newValue) { _voiddate = newValue;updateLWState(); }	
	private String _workphone;	
	public String getworkphone() { return _workphone; }	
	public void setworkphone(final String newValue) { if(newValue != null) { checkLength("workphone",20,newValue.length()); }; _workphone = newValue;updateLWState(); }	
	
	/**
	 * Leaves every field null. Values set afterwards through the setters go through checkLength
	 * where it applies and always through updateLWState.
	 */
	public FacilitiesContacts() { }	
	/**
	 * Arguments are positional, and many share a type (String, Integer, HDateTime), so swapping
	 * two of them still compiles. The order follows the field names alphabetically, with ROWID
	 * first.
	 */
	public FacilitiesContacts(Integer ROWID,
				Character active,
				HDateTime anniversary,
				String besttime,
				HDateTime birthday,
				String children,
				String companion,
				Integer conid,
				Integer ctid,
				HDateTime date1,
				String date1desc,
				HDateTime date2,
				String date2desc,
				String education,
				String email,
				String extension,
				String firstname,
				String foods,
				Integer groupid,
				String hobbies,
				String homephone,
				String lastname,
				String mobilephone,
				String notes,
				Integer prid,
				String professionalOrg,
				String restaurants,
				String schedule,
				String title,
				Character transType,
				HDateTime voiddate,
				String workphone)	
	{
		// Assigns fields directly rather than through the setters, so no length is checked and
		// updateLWState is not called. A 10-character title passed here is stored as is.
		_ROWID = ROWID;
		_active = active;
		_anniversary = anniversary;
		_besttime = besttime;
		_birthday = birthday;
		_children = children;
		_companion = companion;
		_conid = conid;
		_ctid = ctid;
		_date1 = date1;
		_date1desc = date1desc;
		_date2 = date2;
		_date2desc = date2desc;
		_education = education;
		_email = email;
		_extension = extension;
		_firstname = firstname;
		_foods = foods;
		_groupid = groupid;
		_hobbies = hobbies;
		_homephone = homephone;
		_lastname = lastname;
		_mobilephone = mobilephone;
		_notes = notes;
		_prid = prid;
		_professionalOrg = professionalOrg;
		_restaurants = restaurants;
		_schedule = schedule;
		_title = title;
		_transType = transType;
		_voiddate = voiddate;
		_workphone = workphone;
	};
}
