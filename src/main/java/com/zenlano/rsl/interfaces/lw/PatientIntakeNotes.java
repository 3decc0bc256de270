/*
 * Mutable note record for an epiid, holding a date, free text, a type and a worker name. It is
 * filled either by the full constructor or by the empty constructor followed by setters. Each
 * setter stores the value and then calls updateLWState. The three String setters first hand the
 * field name, a limit and the length to checkLength. Constructor arguments skip both calls.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class PatientIntakeNotes extends LWBase
{
    public PatientIntakeNotes()
    {
    }
    
    public PatientIntakeNotes(
    	Integer ROWID,
    	Integer epiid,
    	HDateTime notedate,
    	String notetext,
    	String notetype,
    	String workername
    	)
    {
        _ROWID = ROWID;
        _epiid = epiid;
        _notedate = notedate;
        _notetext = notetext;
        _notetype = notetype;
        _workername = workername;
    }
    
    // ---------------------------------- BEGIN lightweight --------------------------------
	private Integer _ROWID;
	public Integer getROWID()
	{
		return _ROWID;
	}
	public void setROWID(Integer value)
	{
		_ROWID = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private Integer _epiid;
	public Integer getepiid()
	{
		return _epiid;
	}
	public void setepiid(Integer value)
	{
		_epiid = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _notedate;
	public HDateTime getnotedate()
	{
		return _notedate;
	}
	public void setnotedate(HDateTime value)
	{
		_notedate = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private String _notetext;
	public String getnotetext()
	{
		return _notetext;
	}
	/**
	 * notetext allows up to 7900 characters, against 70 for notetype and 101 for workername, and
	 * null skips the check. A 7901-character note yields checkLength("notetext", 7900, 7901)
	 * before the field is touched.
	 */
	public void setnotetext(String value)
	{
		if (value != null)
		    checkLength("notetext", 7900, value.length());
		_notetext = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private String _notetype;
	public String getnotetype()
	{
		return _notetype;
	}
	public void setnotetype(String value)
	{
		if (value != null)
		    checkLength("notetype", 70, value.length());
		_notetype = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private String _workername;
	public String getworkername()
	{
		return _workername;
	}
	/**
	 * At exactly 101 characters, checkLength receives ("workername", 101, 101). The value is
	 * assigned only after that call returns.
	 */
	public void setworkername(String value)
	{
		if (value != null)
		    checkLength("workername", 101, value.length());
		_workername = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------
   // ---------------------------------- END lightweight --------------------------------
}
