/*
 * Holds a read-only set of contact values for one epiid: first and last name, relationship and
 * three phone numbers. Values enter only through the constructor. Every field is final and has a
 * plain getter, so no field can be reassigned after the object is built. Unlike the diagnosis and
 * note classes, there is no empty constructor and no setter, and no checkLength or updateLWState
 * call.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;

public final class PatientContacts extends LWBase
{
    /**
     * Parameters are positional and six of the seven are String, so passing arguments in the wrong
     * order still compiles. Each value, including null, is stored as given with no length check.
     */
    public PatientContacts(
    	String altphone,
    	Integer epiid,
    	String firstname,
    	String homephone,
    	String lastname,
    	String relationship,
    	String workphone
    	)
    {
        _altphone = altphone;
        _epiid = epiid;
        _firstname = firstname;
        _homephone = homephone;
        _lastname = lastname;
        _relationship = relationship;
        _workphone = workphone;
    }
    
    // ---------------------------------- BEGIN lightweight --------------------------------
	private final String _altphone;
	public String getAltphone()
	{
		return _altphone;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _epiid;
	public Integer getEpiid()
	{
		return _epiid;
	}
	// ------------------------------------------------------------------------------------------

	private final String _firstname;
	public String getFirstname()
	{
		return _firstname;
	}
	// ------------------------------------------------------------------------------------------

	private final String _homephone;
	public String getHomephone()
	{
		return _homephone;
	}
	// ------------------------------------------------------------------------------------------

	private final String _lastname;
	public String getLastname()
	{
		return _lastname;
	}
	// ------------------------------------------------------------------------------------------

	private final String _relationship;
	public String getRelationship()
	{
		return _relationship;
	}
	// ------------------------------------------------------------------------------------------

	private final String _workphone;
	public String getWorkphone()
	{
		return _workphone;
	}
	// ------------------------------------------------------------------------------------------
   // ---------------------------------- END lightweight --------------------------------
}
