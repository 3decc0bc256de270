/*
 * Mutable record of one stage entry for an epiid, holding an agent name, the stage text and id, a
 * visit date and a visit status. It is built either fully by the positional constructor or empty
 * and then filled by setters. Each setter assigns and then calls updateLWState. setagentname and
 * setstage first pass a limit and the length to checkLength. The Integer, HDateTime and Character
 * setters store their values without any check.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class PatientPendingEpisodeInfo extends LWBase
{
    public PatientPendingEpisodeInfo()
    {
    }
    
    /**
     * stage and stageid are passed separately and stored without comparison, so nothing here keeps
     * the text and the id consistent with each other.
     */
    public PatientPendingEpisodeInfo(
    	Integer ROWID,
    	String agentname,
    	Integer epiid,
    	String stage,
    	Integer stageid,
    	HDateTime visitdate,
    	Character visitstatus
    	)
    {
        _ROWID = ROWID;
        _agentname = agentname;
        _epiid = epiid;
        _stage = stage;
        _stageid = stageid;
        _visitdate = visitdate;
        _visitstatus = visitstatus;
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

	private String _agentname;
	public String getagentname()
	{
		return _agentname;
	}
	public void setagentname(String value)
	{
		if (value != null)
		    checkLength("agentname", 101, value.length());
		_agentname = value;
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

	private String _stage;
	public String getstage()
	{
		return _stage;
	}
	/**
	 * The limit is 70, and null skips the check. A 71-character stage gives checkLength("stage",
	 * 70, 71) before assignment.
	 */
	public void setstage(String value)
	{
		if (value != null)
		    checkLength("stage", 70, value.length());
		_stage = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private Integer _stageid;
	public Integer getstageid()
	{
		return _stageid;
	}
	public void setstageid(Integer value)
	{
		_stageid = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _visitdate;
	public HDateTime getvisitdate()
	{
		return _visitdate;
	}
	public void setvisitdate(HDateTime value)
	{
		_visitdate = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private Character _visitstatus;
	public Character getvisitstatus()
	{
		return _visitstatus;
	}
	/**
	 * visitstatus is a boxed Character, so null is a valid stored value, distinct from any status
	 * character.
	 */
	public void setvisitstatus(Character value)
	{
		_visitstatus = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------
   // ---------------------------------- END lightweight --------------------------------
}
