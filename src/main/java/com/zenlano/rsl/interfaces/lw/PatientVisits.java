/*
 * Read-only view of one visit plus a second block of values. PV_ROWID, epiid, scid, visitdate and
 * visitstatus come first, then the block from SC_ROWID through VisitType. Every field is final,
 * set once in the constructor and returned unchanged by its getter. There is no setter and no
 * checkLength or updateLWState call. scid and SC_ROWID are stored independently, and nothing here
 * checks that they refer to the same row.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class PatientVisits extends LWBase
{
    /**
     * Positional parameters with same-typed neighbours, such as the Characters active and Billable
     * or the Strings DiscCode and Description, compile silently when swapped. For example,
     * exchanging DiscCode and Description stores each under the other's getter.
     */
    public PatientVisits(
    	Long PV_ROWID,
    	Integer epiid,
    	Integer scid,
    	HDateTime visitdate,
    	Character visitstatus,
    	Long SC_ROWID,
    	Character active,
    	Character Billable,
    	String DiscCode,
    	String Description,
    	Character payable,
    	String PointCareFormat,
    	Integer sctid,
    	String SvcCode,
    	Integer SvcCodeID,
    	String VisitType
    	)
    {
        _PV_ROWID = PV_ROWID;
        _epiid = epiid;
        _scid = scid;
        _visitdate = visitdate;
        _visitstatus = visitstatus;
        _SC_ROWID = SC_ROWID;
        _active = active;
        _Billable = Billable;
        _DiscCode = DiscCode;
        _Description = Description;
        _payable = payable;
        _PointCareFormat = PointCareFormat;
        _sctid = sctid;
        _SvcCode = SvcCode;
        _SvcCodeID = SvcCodeID;
        _VisitType = VisitType;
    }
    
    // ---------------------------------- BEGIN lightweight --------------------------------
	private final Long _PV_ROWID;
	/**
	 * PV_ROWID identifies the first block and SC_ROWID the second. Both are Long, so the type
	 * alone does not show which block an id came from.
	 */
	public Long getPV_ROWID()
	{
		return _PV_ROWID;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _epiid;
	public Integer getEpiid()
	{
		return _epiid;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _scid;
	public Integer getScid()
	{
		return _scid;
	}
	// ------------------------------------------------------------------------------------------

	private final HDateTime _visitdate;
	public HDateTime getVisitdate()
	{
		return _visitdate;
	}
	// ------------------------------------------------------------------------------------------

	private final Character _visitstatus;
	public Character getVisitstatus()
	{
		return _visitstatus;
	}
	// ------------------------------------------------------------------------------------------

	private final Long _SC_ROWID;
	public Long getSC_ROWID()
	{
		return _SC_ROWID;
	}
	// ------------------------------------------------------------------------------------------

	private final Character _active;
	public Character getActive()
	{
		return _active;
	}
	// ------------------------------------------------------------------------------------------

	private final Character _Billable;
	public Character getBillable()
	{
		return _Billable;
	}
	// ------------------------------------------------------------------------------------------

	private final String _DiscCode;
	/**
	 * The getter name differs from the field: _DiscCode is returned by getDisciplineCode, and no
	 * getDiscCode exists.
	 */
	public String getDisciplineCode()
	{
		return _DiscCode;
	}
	// ------------------------------------------------------------------------------------------

	private final String _Description;
	public String getDescription()
	{
		return _Description;
	}
	// ------------------------------------------------------------------------------------------

	private final Character _payable;
	public Character getPayable()
	{
		return _payable;
	}
	// ------------------------------------------------------------------------------------------

	private final String _PointCareFormat;
	public String getPointCareFormat()
	{
		return _PointCareFormat;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _sctid;
	public Integer getSctid()
	{
		return _sctid;
	}
	// ------------------------------------------------------------------------------------------

	private final String _SvcCode;
	public String getSvcCode()
	{
		return _SvcCode;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _SvcCodeID;
	/**
	 * SvcCode is held as a String and SvcCodeID as an Integer. Both are stored as given, so they
	 * may disagree, or either may be null.
	 */
	public Integer getSvcCodeID()
	{
		return _SvcCodeID;
	}
	// ------------------------------------------------------------------------------------------

	private final String _VisitType;
	public String getVisitType()
	{
		return _VisitType;
	}
	// ------------------------------------------------------------------------------------------
   // ---------------------------------- END lightweight --------------------------------
}
