/*
 * Models one referral source record, either a physician office or a facility, and exposes it
 * through IAddress for display and mapping. Setters store a value and call updateLWState; string
 * setters first hand a label, a limit and the length to checkLength. The IAddress methods read the
 * stored address and coordinate fields; setGeopoint writes a separate pair of temporary
 * coordinates that only getGeopointValues returns. The nested ReferralSourceType enum maps the
 * integer codes 0 and 1 to the two kinds and drives getName.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IAddress;

public class ReferralSources extends LWBase implements IAddress
{
    // The Ref Src table (lwreferralsources) has a type value of
    // 0 for a Physician Office or 1 for a Facility

    public ReferralSources()
    {

    }

    /**
     * Copies arguments directly into fields, so no length checks or updateLWState calls happen at
     * construction; _type may be passed as null here.
     */
    public ReferralSources(java.lang.Integer _ROWID, ReferralSourceType _type, java.lang.Character _active, java.lang.String _address, java.lang.String _city, java.lang.String _fax, java.lang.String _firstname, java.lang.Character _groupType, java.lang.String _lastname, java.lang.Integer _locid, java.lang.String _phone, java.lang.Integer _recid, java.lang.Integer _spid, java.lang.String _state, java.lang.String _zip, java.lang.String _comments, java.lang.String _parentcompany, java.lang.Double _latitude, java.lang.Double _longitude)
    {
        super();
        this._ROWID = _ROWID;
        this._type = _type;
        this._active = _active;
        this._address = _address;
        this._city = _city;
        this._fax = _fax;
        this._firstname = _firstname;
        this._groupType = _groupType;
        this._lastname = _lastname;
        this._locid = _locid;
        this._phone = _phone;
        this._recid = _recid;
        this._spid = _spid;
        this._state = _state;
        this._zip = _zip;
        this._comments = _comments;
        this._parentcompany = _parentcompany;
        this._latitude = _latitude;
        this._longitude = _longitude;
    }

    private java.lang.Integer _ROWID;
    private ReferralSourceType _type;                  // Is a Referral Source a Facility (1) or Physician Office (0)
    private java.lang.Character _active;
    private java.lang.String _address;                 // Street address
    private java.lang.String _city;                    // Referral City
    private java.lang.String _fax;                      // Fax Number
    private java.lang.String _firstname;
    private java.lang.Character _groupType;
    private java.lang.String _lastname;
    private java.lang.Integer _locid;
    private java.lang.String _phone;
    /**
     * Shared by the poid and faid accessor pairs, so setting one changes what the other returns.
     */
    private java.lang.Integer _recid;
    private java.lang.Integer _spid;
    private java.lang.String _state;
    private java.lang.String _zip;
    private java.lang.String _comments;                 // Comments field
    private java.lang.String _parentcompany;            // Parent company field
    private java.lang.Double _latitude;                 // Latitude for GPS
    private java.lang.Double _longitude;                // Longitude for GPS


    public java.lang.Integer getROWID() { return _ROWID; }
    public void setROWID(java.lang.Integer value) { _ROWID = value; updateLWState();}
    public ReferralSourceType getType() { return _type; }
    /**
     * getName dereferences this value, so it must be non-null before getName or
     * getAddressString(true) is called.
     */
    public void setType(ReferralSourceType type) { _type = type; updateLWState();}
    public java.lang.Character getactive() { return _active; }
    public void setactive(java.lang.Character value) { _active = value; updateLWState();}
    public java.lang.String getaddress() { return _address; }
    /**
     * Only checkLength is guarded by the null test; a null address is still stored and later
     * renders as "null" in getAddressString.
     */
    public void setaddress(java.lang.String value) {
        if (value != null)
            checkLength("address", 100, value.length());
            _address = value; updateLWState();}
    public java.lang.String getcity() { return _city; }
    public void setcity(java.lang.String value) {
        if (value != null)
            checkLength("city", 50, value.length());
        _city = value; updateLWState();}
    public java.lang.String getfax() { return _fax; }
    public void setfax(java.lang.String value) {
        if (value != null)
            checkLength("fax", 25, value.length());
        _fax = value; updateLWState();}
    public java.lang.String getfirstname() { return _firstname; }
    public void setfirstname(java.lang.String value) {
        if (value != null)
            checkLength("firstname", 50, value.length());
        _firstname = value; updateLWState();}
    /**
     * Alias of getfirstname: both read and write _firstname, and setname reports the label
     * "firstname" with limit 50.
     */
    public java.lang.String getname() { return _firstname; }
    public void setname(java.lang.String value) {
        if (value != null)
            checkLength("firstname", 50, value.length());
        _firstname = value; updateLWState();}
    public java.lang.Character getgroupType() { return _groupType; }
    public void setgroupType(java.lang.Character value) { _groupType = value; updateLWState();}
    public java.lang.String getlastname() { return _lastname; }
    public void setlastname(java.lang.String value) {
        if (value != null)
            checkLength("lastname", 50, value.length());
        _lastname = value; updateLWState();}
    public java.lang.Integer getlocid() { return _locid; }
    public void setlocid(java.lang.Integer value) { _locid = value; updateLWState();}
    public java.lang.String getphone() { return _phone; }
    public void setphone(java.lang.String value) {
        if (value != null)
            checkLength("phone", 25, value.length());
            _phone = value; updateLWState();}
    // _recid backs both the poid and the faid accessors
    public java.lang.Integer getpoid() { return _recid; }
    public void setpoid(java.lang.Integer value) { _recid = value; updateLWState();}
    public java.lang.Integer getfaid() { return _recid; }
    public void setfaid(java.lang.Integer value) { _recid = value; updateLWState();}
    public java.lang.Integer getspid() { return _spid; }
    public void setspid(java.lang.Integer value) { _spid = value; updateLWState();}
    public java.lang.String getstate() { return _state; }
    public void setstate(java.lang.String value) {
        if (value != null)
            checkLength("state", 2, value.length());
        _state = value; updateLWState();}
    public java.lang.String getzip() { return _zip; }
    public void setzip(java.lang.String value) {
        if (value != null)
            checkLength("zip", 10, value.length());
        _zip = value; updateLWState();}
    public java.lang.String getcomments() { return _comments; }
    /**
     * No length check before storing, unlike the other string setters.
     */
    public void setcomments(java.lang.String value) { _comments = value; updateLWState();}
    public java.lang.String getparentcompany() { return _parentcompany; }
    public void setparentcompany(java.lang.String value) {
        if (value != null)
            checkLength("parentcompany", 50, value.length());
            _parentcompany = value; updateLWState();}

    //
    // GPS Property
    //

    public boolean needsGPSReading()
    {
        // Missing coordinates or the exact point 0,0 count as needing a reading.
        if (this._latitude == null || this._longitude == null)
            return true;

        // Each Double is unboxed for the comparison; latitude 0.0 with longitude 5.2 returns
        // false, while 0.0 and 0.0 returns true.
        return (this._latitude == 0.0 && this._longitude == 0.0);
    }

    //
    // IAddress Implementation
    //


    private Double _tempLat = null;
    /**
     * Filled only by setGeopoint; getLatitude, getLongitude, needsGPSReading and isMappable never
     * read these two fields.
     */
    private Double _tempLong = null;

    /**
     * Fixed Java serialization identifier for this class.
     */
    private static final long serialVersionUID = 740036427772766750L;

    @Override
    public String getAddressString()
    {
        // Includes the name line, so this path needs a non-null type for getName.
        return getAddressString(true);
    }

    public String getAddressString(boolean showName)
    {
        StringBuilder sb = new StringBuilder();

        if(showName)
        {
            sb.append(getName() + "\n");
        }

        // Null fields are rendered as "null" by string concatenation and StringBuilder.append,
        // e.g. "12 Main St\nSpringfield IL , 62701\n" for a full record.
        sb.append(_address + "\n")
          .append(_city).append(" ").append(_state).append(" , ")
          .append(_zip).append("\n");

        return sb.toString();
    }

    @Override
    public boolean isMappable()
    {
        // A source with null coordinates is not mappable because needsGPSReading returns true
        // for it.
        return !needsGPSReading();
    }

    @Override
    public Double getLatitude()
    {
        return _latitude;
    }

    @Override
    public Double getLongitude()
    {
        return _longitude;
    }

    @Override
    public String getStreet()
    {
        return _address;
    }

    @Override
    public String getCity()
    {
        return _city;
    }

    @Override
    public String getState()
    {
        return _state;
    }

    @Override
    public String getZip()
    {
        return _zip;
    }

    @Override
    public String getName()
    {
        // Facility.Code is an int, so this picks the enum's equals(Integer) overload and compares
        // codes; a facility returns _firstname only, even when it is null.
        if (getType().equals(ReferralSourceType.Facility.Code))
            return _firstname;
        else
        {
            final StringBuilder sb = new StringBuilder();

            // Physician offices give "Last, First"; last only gives "Last, " and first only gives
            // "First", both empty give "".
            if (!Utilities.isNullOrEmpty(_lastname))
            {
                sb.append(_lastname);
                sb.append(", ");
            }

            if (!Utilities.isNullOrEmpty(_firstname))
                sb.append(_firstname);
            return sb.toString();
        }
    }

    @Override
    public String getSearchString()
    {
        // Joins as "street city, state zip"; null parts appear as "null" in the result.
        return getStreet() + " " + getCity() + ", " + getState() + " " + getZip();
    }

    @Override
    public void setGeopoint(double value, double value2)
    {
        // Stores into the temporary pair, leaving _latitude and _longitude untouched.
        _tempLat = value;
        _tempLong = value2;
    }

    @Override
    public Double[] getGeopointValues()
    {
        // Returns a new two-element array each call, holding nulls until setGeopoint has run.
        return new Double[] {_tempLat , _tempLong};
    }

    @Override
    public String getPhone()
    {
        // Only null maps to "N/A"; an empty phone string is returned as is.
        return _phone == null ? "N/A" : _phone;
    }

    private final static String _addressType = "Referral Source";

    @Override
    public String getAddressType()
    {
        return _addressType;
    }

    /**
     * Code holds the stored integer form: 0 for PhysicianOffice, 1 for Facility.
     */
    public enum ReferralSourceType
    {
        PhysicianOffice(0),
        Facility(1);

        public final int Code;
        private ReferralSourceType(int code)
        {
            Code = code;
        }

        /**
         * Overloads rather than overrides Object.equals, so it is chosen only for Integer or int
         * arguments; null returns false.
         */
        public boolean equals(Integer code)
        {
            return code != null && this.Code == code.intValue();
        }

        /**
         * Linear scan over the two constants; any code other than 0 or 1, such as 2, falls through
         * to null.
         */
        public static ReferralSourceType findByID(int code)
        {
            for( ReferralSourceType cs : ReferralSourceType.values() )
                if(cs.Code == code)
                    return cs;
            return null;
        }
    }
}
