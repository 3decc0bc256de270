/*
 * Mutable record of one diagnosis row for an epiid, holding an ICD code, severity, onset, approval
 * text and a timestamp. The full constructor can fill it in one call, or the empty constructor can
 * be followed by setters. Every setter stores its value and then calls updateLWState, inherited
 * from LWBase. The four String setters first pass the field name, a length limit and the value's
 * length to checkLength. The constructor writes the fields directly, so its values reach neither
 * call.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class PatientDiagnosis extends LWBase
{
    /**
     * Leaves every field null, so each getter returns null until its setter runs.
     */
    public PatientDiagnosis()
    {
    }
    
    /**
     * Assigns each argument straight to its field, skipping checkLength and updateLWState. An
     * icdcode longer than 10 characters is accepted here, whereas the same value passed to
     * seticdcode is first sent to checkLength.
     */
    public PatientDiagnosis(
    	Integer ROWID,
    	String diagnoses,
    	Integer epiid,
    	String epistatus,
    	String icdcode,
    	Character isdiag,
    	String needsapproval,
    	Character onset,
    	Integer severity,
    	HDateTime timestamp,
    	Integer icdVersionID
    	)
    {
        _ROWID = ROWID;
        _diagnoses = diagnoses;
        _epiid = epiid;
        _epistatus = epistatus;
        _icdcode = icdcode;
        _isdiag = isdiag;
        _needsapproval = needsapproval;
        _onset = onset;
        _severity = severity;
        _timestamp = timestamp;
        _icdVersionID = icdVersionID;
    }
    
    // ---------------------------------- BEGIN lightweight --------------------------------
	private Integer _ROWID;
	public Integer getROWID()
	{
		return _ROWID;
	}
	/**
	 * Stores the value and only then calls updateLWState, so the call runs after the field already
	 * holds the new value.
	 */
	public void setROWID(Integer value)
	{
		_ROWID = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private String _diagnoses;
	public String getdiagnoses()
	{
		return _diagnoses;
	}
	/**
	 * Null skips the length check and is stored as null. For a 51-character value checkLength
	 * receives ("diagnoses", 50, 51). Because the check runs before the assignment, an exception
	 * from it leaves the old value in place and updateLWState is not reached.
	 */
	public void setdiagnoses(String value)
	{
		if (value != null)
		    checkLength("diagnoses", 50, value.length());
		_diagnoses = value;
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

	private String _epistatus;
	public String getepistatus()
	{
		return _epistatus;
	}
	public void setepistatus(String value)
	{
		if (value != null)
		    checkLength("epistatus", 20, value.length());
		_epistatus = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private String _icdcode;
	public String geticdcode()
	{
		return _icdcode;
	}
	/**
	 * The limit of 10 is the tightest in this class. For example, a 7-character value gives
	 * checkLength("icdcode", 10, 7) before the field is assigned.
	 */
	public void seticdcode(String value)
	{
		if (value != null)
		    checkLength("icdcode", 10, value.length());
		_icdcode = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private Character _isdiag;
	public Character getisdiag()
	{
		return _isdiag;
	}
	public void setisdiag(Character value)
	{
		_isdiag = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private String _needsapproval;
	public String getneedsapproval()
	{
		return _needsapproval;
	}
	public void setneedsapproval(String value)
	{
		if (value != null)
		    checkLength("needsapproval", 50, value.length());
		_needsapproval = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private Character _onset;
	public Character getonset()
	{
		return _onset;
	}
	public void setonset(Character value)
	{
		_onset = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private Integer _severity;
	public Integer getseverity()
	{
		return _severity;
	}
	public void setseverity(Integer value)
	{
		_severity = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _timestamp;
	public HDateTime gettimestamp()
	{
		return _timestamp;
	}
	public void settimestamp(HDateTime value)
	{
		_timestamp = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------

	private Integer _icdVersionID;
	/**
	 * The getter and setter are spelled ICDVersionID, while the field and constructor parameter
	 * are icdVersionID. Callers must use the method spelling.
	 */
	public Integer getICDVersionID()
	{
		return _icdVersionID;
	}
	public void setICDVersionID(Integer value)
	{
		_icdVersionID = value;
		updateLWState();
	}
	// ------------------------------------------------------------------------------------------
   // ---------------------------------- END lightweight --------------------------------
}
