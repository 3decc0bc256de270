/*
 * Holds one note for an epiid (date, text, type and worker name), with the same layout and length
 * limits as the intake note class. The full constructor assigns fields directly; otherwise setters
 * fill the object after the empty constructor. Every setter assigns and then calls updateLWState.
 * The String setters call checkLength first, so an exception from it leaves the field unchanged.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class PatientNonAdmitNotes extends LWBase
{
    public PatientNonAdmitNotes()
    {
    }
    
    public PatientNonAdmitNotes(
    	Integer ROWID,
    	Integer epiid,
    	HDateTime notedate,
    	String notetext,
    	String notetype,
    	String workername
    	)
    {
        // Direct assignment means a notetext of any length is accepted here, because checkLength
        // runs only inside setnotetext.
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
	/**
	 * Null skips the check and clears the field. A 12-character type gives checkLength("notetype",
	 * 70, 12) before assignment.
	 */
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
