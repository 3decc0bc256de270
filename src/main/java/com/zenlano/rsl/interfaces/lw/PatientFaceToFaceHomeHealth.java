/*
 * Carries one face-to-face record for an epiid: several HDateTime values, physician and client
 * names, a worker string, and the Integers processid, poid, howsent and sendtophysician. It is
 * filled either completely by the full constructor or not at all by the empty one. There are no
 * setters, so the fields, though not declared final, change only inside a constructor. isRequired
 * is the one getter with logic; it turns the stored Integer into a boolean.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class PatientFaceToFaceHomeHealth extends LWBase
{
    /**
     * Leaves every field null, so each getter returns null and isRequired returns false.
     */
    public PatientFaceToFaceHomeHealth()
    {
    }
    
    /**
     * Arguments are stored as given, with no checkLength or updateLWState call. Dates are
     * HDateTime references and flags are boxed, so any of them may be null.
     */
    public PatientFaceToFaceHomeHealth(
    	Character CompletedAndSignedOnPaper,
    	HDateTime dateentered,
    	HDateTime encounterdate,
    	Integer epiid,
    	String phyfirstname,
    	String phylastname,
    	Integer processid,
    	HDateTime signaturedate,
    	String worker,
    	Integer poid,
    	Integer required,
    	HDateTime datesent,
    	Integer howsent,
    	Integer sendtophysician,
    	HDateTime socdate,
    	HDateTime startdate,
    	HDateTime duedate,
    	String clientfirstname,
    	String clientlastname
    	)
    {
        _CompletedAndSignedOnPaper = CompletedAndSignedOnPaper;
        _dateentered = dateentered;
        _encounterdate = encounterdate;
        _epiid = epiid;
        _phyfirstname = phyfirstname;
        _phylastname = phylastname;
        _processid = processid;
        _signaturedate = signaturedate;
        _worker = worker;
        _poid = poid;
        _required = required;
        _datesent = datesent;
        _howsent = howsent;
        _sendtophysician = sendtophysician;
        _socdate = socdate;
        _startdate = startdate;
        _duedate = duedate;
        _clientfirstname = clientfirstname;
        _clientlastname = clientlastname;
    }
    
    // ---------------------------------- BEGIN lightweight --------------------------------
	private Character _CompletedAndSignedOnPaper;
	/**
	 * A boxed Character returned as is. If it is null, a caller unboxing it to char gets
	 * NullPointerException.
	 */
	public Character getCompletedAndSignedOnPaper()
	{
		return _CompletedAndSignedOnPaper;
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _dateentered;
	public HDateTime getdateentered()
	{
		return _dateentered;
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _encounterdate;
	public HDateTime getencounterdate()
	{
		return _encounterdate;
	}
	// ------------------------------------------------------------------------------------------

	private Integer _epiid;
	public Integer getepiid()
	{
		return _epiid;
	}
	// ------------------------------------------------------------------------------------------

	private String _phyfirstname;
	public String getPhyFirstName()
	{
		return _phyfirstname;
	}
	// ------------------------------------------------------------------------------------------

	private String _phylastname;
	public String getPhyLastName()
	{
		return _phylastname;
	}
	// ------------------------------------------------------------------------------------------

	private Integer _processid;
	public Integer getprocessid()
	{
		return _processid;
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _signaturedate;
	public HDateTime getsignaturedate()
	{
		return _signaturedate;
	}
	// ------------------------------------------------------------------------------------------

	private String _worker;
	public String getworker()
	{
		return _worker;
	}
	// ------------------------------------------------------------------------------------------

	private Integer _poid;
	public Integer getPoid()
	{
		return _poid;
	}
	// ------------------------------------------------------------------------------------------

	private Integer _required;
	/**
	 * Only a stored value of exactly 1 yields true. For 0 or 2, equals returns false, and null
	 * falls through to the final return false. A caller therefore cannot tell a null from a 0
	 * through this method.
	 */
	public boolean isRequired()
	{
		if (_required != null)
		{
			// equals compares the value with the autoboxed literal 1. The null check above is what
			// keeps this call from throwing NullPointerException.
			return _required.equals(1);
		}
		return false;
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _datesent;
	public HDateTime getdatesent()
	{
		return _datesent;
	}
	// ------------------------------------------------------------------------------------------

	private Integer _howsent;
	public Integer gethowsent()
	{
		return _howsent;
	}
	// ------------------------------------------------------------------------------------------

	private Integer _sendtophysician;
	public Integer getsendtophysician()
	{
		return _sendtophysician;
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _socdate;
	/**
	 * Getter names mix styles (getSOCDate, getdatesent, getPhyFirstName), so callers must use each
	 * spelling exactly as declared.
	 */
	public HDateTime getSOCDate()
	{
		return _socdate;
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _startdate;
	public HDateTime getStartDate()
	{
		return _startdate;
	}
	// ------------------------------------------------------------------------------------------

	private HDateTime _duedate;
	public HDateTime getDueDate()
	{
		return _duedate;
	}
	// ------------------------------------------------------------------------------------------

	private String _clientfirstname;
	public String getClientFirstName()
	{
		return _clientfirstname;
	}
	// ------------------------------------------------------------------------------------------

	private String _clientlastname;
	public String getClientLastName()
	{
		return _clientlastname;
	}
	// ------------------------------------------------------------------------------------------
   // ---------------------------------- END lightweight --------------------------------
}
