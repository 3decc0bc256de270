/*
 * Gathers values into one read-only object in three blocks: PEI_ROWID through PEI_zip, acname
 * through AC_zip, then active through F_zip. A caller supplies every value in a single positional
 * constructor call. Each value is kept in a final field and returned unchanged by its getter.
 * There are no setters and no calls to checkLength or updateLWState, so no length is checked and
 * nothing is reported to LWBase after construction.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class PatientEpisodeInfo extends LWBase
{
    /**
     * Most parameters are String, and several names repeat across blocks (city, state, zip,
     * latitude, longitude), so a swapped argument compiles without complaint. For example, passing
     * F_city where AC_city is expected stores it under getAC_city().
     */
    public PatientEpisodeInfo(
    	Long PEI_ROWID,
    	Integer PEI_acid,
    	String PEI_address,
    	String altphone,
    	String PEI_city,
    	String county,
    	HDateTime dob,
    	HDateTime eoedate,
    	Integer epiid,
    	Integer PEI_faid,
    	String floor,
    	String room,
    	String servlocphone,
    	Integer sltypeid,
    	HDateTime socdate,
    	HDateTime soedate,
    	String PEI_state,
    	String workphone,
    	String PEI_zip,
    	String acname,
    	Character acondevice,
    	String AC_city,
    	Integer defaultserviceline,
    	String fullname,
    	String homebranch,
    	Double AC_latitude,
    	Double AC_longitude,
    	String AC_state,
    	String street,
    	Integer workerid,
    	String AC_zip,
    	Character active,
    	String F_address,
    	String F_city,
    	String comments,
    	String fax,
    	Character groupType,
    	Double F_latitude,
    	Integer locid,
    	Double F_longitude,
    	String locName,
    	String parentcompany,
    	String phone,
    	String F_state,
    	String F_zip
    	)
    {
        // References are copied as given. Every parameter is a boxed or reference type, so null is
        // accepted for any of them.
        _PEI_ROWID = PEI_ROWID;
        _PEI_acid = PEI_acid;
        _PEI_address = PEI_address;
        _altphone = altphone;
        _PEI_city = PEI_city;
        _county = county;
        _dob = dob;
        _eoedate = eoedate;
        _epiid = epiid;
        _PEI_faid = PEI_faid;
        _floor = floor;
        _room = room;
        _servlocphone = servlocphone;
        _sltypeid = sltypeid;
        _socdate = socdate;
        _soedate = soedate;
        _PEI_state = PEI_state;
        _workphone = workphone;
        _PEI_zip = PEI_zip;
        _acname = acname;
        _acondevice = acondevice;
        _AC_city = AC_city;
        _defaultserviceline = defaultserviceline;
        _fullname = fullname;
        _homebranch = homebranch;
        _AC_latitude = AC_latitude;
        _AC_longitude = AC_longitude;
        _AC_state = AC_state;
        _street = street;
        _workerid = workerid;
        _AC_zip = AC_zip;
        _active = active;
        _F_address = F_address;
        _F_city = F_city;
        _comments = comments;
        _fax = fax;
        _groupType = groupType;
        _F_latitude = F_latitude;
        _locid = locid;
        _F_longitude = F_longitude;
        _locName = locName;
        _parentcompany = parentcompany;
        _phone = phone;
        _F_state = F_state;
        _F_zip = F_zip;
    }
    
    // ---------------------------------- BEGIN lightweight --------------------------------
	private final Long _PEI_ROWID;
	/**
	 * The row id here is a Long, unlike the Integer ROWID of the diagnosis and note classes, so
	 * converting between them needs an explicit step.
	 */
	public Long getPEI_ROWID()
	{
		return _PEI_ROWID;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _PEI_acid;
	public Integer getPEI_acid()
	{
		return _PEI_acid;
	}
	// ------------------------------------------------------------------------------------------

	private final String _PEI_address;
	public String getPEI_address()
	{
		return _PEI_address;
	}
	// ------------------------------------------------------------------------------------------

	private final String _altphone;
	/**
	 * Unprefixed members get a capitalized getter name (altphone becomes getAltphone). Prefixed
	 * members keep the prefix as written, as in getPEI_city.
	 */
	public String getAltphone()
	{
		return _altphone;
	}
	// ------------------------------------------------------------------------------------------

	private final String _PEI_city;
	public String getPEI_city()
	{
		return _PEI_city;
	}
	// ------------------------------------------------------------------------------------------

	private final String _county;
	public String getCounty()
	{
		return _county;
	}
	// ------------------------------------------------------------------------------------------

	private final HDateTime _dob;
	/**
	 * dob, eoedate, socdate and soedate are HDateTime references returned as stored. Whether a
	 * caller can alter one through the returned object depends on HDateTime, not on this class.
	 */
	public HDateTime getDob()
	{
		return _dob;
	}
	// ------------------------------------------------------------------------------------------

	private final HDateTime _eoedate;
	public HDateTime getEoedate()
	{
		return _eoedate;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _epiid;
	public Integer getEpiid()
	{
		return _epiid;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _PEI_faid;
	public Integer getPEI_faid()
	{
		return _PEI_faid;
	}
	// ------------------------------------------------------------------------------------------

	private final String _floor;
	public String getFloor()
	{
		return _floor;
	}
	// ------------------------------------------------------------------------------------------

	private final String _room;
	public String getRoom()
	{
		return _room;
	}
	// ------------------------------------------------------------------------------------------

	private final String _servlocphone;
	/**
	 * The getter is spelled getServLocphone, while the field and parameter are servlocphone.
	 */
	public String getServLocphone()
	{
		return _servlocphone;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _sltypeid;
	public Integer getSltypeid()
	{
		return _sltypeid;
	}
	// ------------------------------------------------------------------------------------------

	private final HDateTime _socdate;
	public HDateTime getSocdate()
	{
		return _socdate;
	}
	// ------------------------------------------------------------------------------------------

	private final HDateTime _soedate;
	public HDateTime getSoedate()
	{
		return _soedate;
	}
	// ------------------------------------------------------------------------------------------

	private final String _PEI_state;
	public String getPEI_state()
	{
		return _PEI_state;
	}
	// ------------------------------------------------------------------------------------------

	private final String _workphone;
	public String getWorkphone()
	{
		return _workphone;
	}
	// ------------------------------------------------------------------------------------------

	private final String _PEI_zip;
	public String getPEI_zip()
	{
		return _PEI_zip;
	}
	// ------------------------------------------------------------------------------------------

	private final String _acname;
	public String getAcname()
	{
		return _acname;
	}
	// ------------------------------------------------------------------------------------------

	private final Character _acondevice;
	/**
	 * acondevice, active and groupType are boxed Characters and may be null. Unboxing a null one,
	 * for example in a switch or an '==' comparison against a char literal, throws
	 * NullPointerException.
	 */
	public Character getAcondevice()
	{
		return _acondevice;
	}
	// ------------------------------------------------------------------------------------------

	private final String _AC_city;
	public String getAC_city()
	{
		return _AC_city;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _defaultserviceline;
	/**
	 * defaultserviceline and sltypeid are Integers placed among other Integer parameters (sltypeid
	 * follows servlocphone, and defaultserviceline follows AC_city). This is another spot where a
	 * positional mix-up is not caught by the compiler.
	 */
	public Integer getDefaultserviceline()
	{
		return _defaultserviceline;
	}
	// ------------------------------------------------------------------------------------------

	private final String _fullname;
	public String getFullname()
	{
		return _fullname;
	}
	// ------------------------------------------------------------------------------------------

	private final String _homebranch;
	public String getHomebranch()
	{
		return _homebranch;
	}
	// ------------------------------------------------------------------------------------------

	private final Double _AC_latitude;
	/**
	 * AC_latitude and AC_longitude are boxed Doubles and can each be null independently.
	 * Arithmetic on a null one throws NullPointerException on unboxing, so a caller combining them
	 * has to check both.
	 */
	public Double getAC_latitude()
	{
		return _AC_latitude;
	}
	// ------------------------------------------------------------------------------------------

	private final Double _AC_longitude;
	public Double getAC_longitude()
	{
		return _AC_longitude;
	}
	// ------------------------------------------------------------------------------------------

	private final String _AC_state;
	public String getAC_state()
	{
		return _AC_state;
	}
	// ------------------------------------------------------------------------------------------

	private final String _street;
	public String getStreet()
	{
		return _street;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _workerid;
	/**
	 * workerid sits between street and AC_zip in the constructor, so within a block the unprefixed
	 * and prefixed parameters are interleaved rather than grouped.
	 */
	public Integer getWorkerid()
	{
		return _workerid;
	}
	// ------------------------------------------------------------------------------------------

	private final String _AC_zip;
	public String getAC_zip()
	{
		return _AC_zip;
	}
	// ------------------------------------------------------------------------------------------

	private final Character _active;
	public Character getActive()
	{
		return _active;
	}
	// ------------------------------------------------------------------------------------------

	private final String _F_address;
	/**
	 * The F_ block carries its own address, city, state and zip, so one instance holds address
	 * data under three prefixes: PEI_, AC_ and F_. A caller has to pick the block it needs.
	 */
	public String getF_address()
	{
		return _F_address;
	}
	// ------------------------------------------------------------------------------------------

	private final String _F_city;
	public String getF_city()
	{
		return _F_city;
	}
	// ------------------------------------------------------------------------------------------

	private final String _comments;
	public String getComments()
	{
		return _comments;
	}
	// ------------------------------------------------------------------------------------------

	private final String _fax;
	public String getFax()
	{
		return _fax;
	}
	// ------------------------------------------------------------------------------------------

	private final Character _groupType;
	public Character getGroupType()
	{
		return _groupType;
	}
	// ------------------------------------------------------------------------------------------

	private final Double _F_latitude;
	/**
	 * F_latitude and F_longitude are not adjacent in the constructor, because locid sits between
	 * them. Reordering arguments by hand is therefore easy to get wrong here.
	 */
	public Double getF_latitude()
	{
		return _F_latitude;
	}
	// ------------------------------------------------------------------------------------------

	private final Integer _locid;
	public Integer getLocid()
	{
		return _locid;
	}
	// ------------------------------------------------------------------------------------------

	private final Double _F_longitude;
	public Double getF_longitude()
	{
		return _F_longitude;
	}
	// ------------------------------------------------------------------------------------------

	private final String _locName;
	public String getLocName()
	{
		return _locName;
	}
	// ------------------------------------------------------------------------------------------

	private final String _parentcompany;
	public String getParentcompany()
	{
		return _parentcompany;
	}
	// ------------------------------------------------------------------------------------------

	private final String _phone;
	public String getPhone()
	{
		return _phone;
	}
	// ------------------------------------------------------------------------------------------

	private final String _F_state;
	public String getF_state()
	{
		return _F_state;
	}
	// ------------------------------------------------------------------------------------------

	private final String _F_zip;
	/**
	 * F_zip is the last constructor argument. Adding a field means extending the constructor
	 * signature and updating every caller at the same position.
	 */
	public String getF_zip()
	{
		return _F_zip;
	}
	// ------------------------------------------------------------------------------------------
   // ---------------------------------- END lightweight --------------------------------
}
