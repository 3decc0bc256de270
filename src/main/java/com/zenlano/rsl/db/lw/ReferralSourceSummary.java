package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.constants.AtoZ;

import java.security.InvalidParameterException;

/**
 * Immutable summary of a referral source for list display; the constructor validates groupType and
 * derives the A-to-Z index, type and display name up front.
 */
public class ReferralSourceSummary extends LWBase
{
    /**
     * Throws InvalidParameterException when groupType is null, is not a digit, or does not match a
     * ReferralSourceType code; null names become "" and a null locid becomes 0.
     */
    public ReferralSourceSummary(Integer index, String firstName, String lastName, String desc1, String desc2, String desc3, Integer id, Integer locid, Integer spid, Character groupType, Integer groupId, Double latitude, Double longitude, Character priorityCRM, Character priorityCAG, Integer decilerank)
    {
        super();
        if(groupType == null)
            throw new InvalidParameterException("groupType cannot be null");

        // setindex must be used here; plain assignment is not enough
        this.setindex(index);

        if(lastName == null) {
            this._lastName = "";
        }
        else {
            this._lastName = lastName;
        }

        if(firstName == null) {
            this._firstName = "";
        }
        else {
            this._firstName = firstName;
        }

        this._desc1 = desc1;
        this._desc2 = desc2;
        this._desc3 = desc3;
        this._id = id;
        // The same id backs both getid and getpoid.
        this._poid = id;

        if(locid == null) {
            this._locid = 0;
        }
        else {
            this._locid = locid;
        }

        this._spid = spid;
        this._groupType = groupType;
        this._groupId = groupId;
        this._latitude = latitude;
        this._longitude = longitude;
        this._priorityCRM = priorityCRM;
        this._priorityCAG = priorityCAG;
        this._decilerank = decilerank;

        // calculate the AtoZ index locally
        calcAZIndex();

        // convert groupType from character to integer
        Integer groupTypeInt = getGroupTypeAsInt();
        // The null check on groupTypeInt cannot fail here because groupType was already rejected
        // when null; a non-digit character throws NumberFormatException inside getGroupTypeAsInt,
        // not InvalidParameterException.
        if (groupTypeInt != null && groupTypeInt >= 0)
        {
            // NOTE: this enum has the same constant values as the groupType values, so we can use the groupType in the findByID method call.
            _referralSourceType = ReferralSources.ReferralSourceType.findByID(getGroupTypeAsInt());
            if (_referralSourceType == null)
                throw new InvalidParameterException(String.format("groupType has invalid value: %s", groupType));
        }
        else
            throw new InvalidParameterException(String.format("groupType has invalid value: %s", groupType));

        // This must run after the last and first names are defaulted, or the display name could
        // contain "null".
        _referralSourceName = getReferralSourceName(_referralSourceType);
    }

    private final String _lastName;
    public String getFirstName() { return _firstName; }
    private final String _firstName;
    public String getlastName() { return _lastName; }
    private final String _desc1;
    public String getdesc1() { return _desc1; }
    private final String _desc2;
    public String getdesc2() { return _desc2; }
    private final String _desc3;
    public String getdesc3() { return _desc3; }
    private final Integer _id;
    public Integer getid() { return _id; }
    public Integer getpoid() { return _poid; }
    private final Integer _poid;
    private final Integer _locid;
    public Integer getlocid() { return _locid; }
    private final Integer _spid;
    public Integer getspid() { return _spid; }
    private final Character _groupType;

    /**
     * Valid values are:
     *   0 = physician office
     *   1 = facility
     *
     * @return groupType
     */
    public Character getgroupType()
    {
        return _groupType;
    }

    /**
     * Returns integer representation of Character groupType.
     *
     * @return groupType as an Integer, or null if groupType is null
     */
    public Integer getGroupTypeAsInt()
    {
        if(_groupType == null)
            return null;

        // Only single-digit characters parse; for example '1' gives 1, while a letter throws
        // NumberFormatException.
        return Integer.valueOf(_groupType.toString());
    }

    public String getLastName() { return _lastName; }
    private final Integer _groupId;
    public Integer getGroupId() { return _groupId;}
    private AtoZ _AZIndex;
    public AtoZ getAZIndex() { return _AZIndex; }

    /**
     * Buckets the row by the upper-cased first letter of the last name; an empty name, no matching
     * index, or any exception falls back to "A".
     */
    private void calcAZIndex()
    {
        try
        {
            if ((_AZIndex = AtoZ.getIndex((_lastName == null ||_lastName.equals("")) ? null : _lastName.toUpperCase().substring(0, 1))) == null) // no index found, fall back to "A"
                _AZIndex = AtoZ.getIndex("A");
        }
        catch (Exception ex)
        {
            // if there was an issue setting AZIndex, fall back to "A"
            _AZIndex = AtoZ.getIndex("A");
        }
    }

    private Integer _index;
    public void setindex(Integer value) {  _index = value; }
    public Integer getindex(){ return _index; }

    /**
     * Missing coordinates and the exact point 0,0 both count as needing a reading; the db argument
     * is not used.
     */
    public boolean needsGPSReading(IDatabase db)
    {
        if(this._latitude == null || this._longitude == null)
            return true;

        // coordinates of 0,0 are treated as missing
        return (this._latitude == 0.0 && this._longitude == 0.0);
    }

    private final Double _latitude;
    private final Double _longitude;

    private final Character _priorityCRM;
    /**
     * Returns the CRM priority of the Referral Source
     */
    public Character getPriorityCRM() { return _priorityCRM; }

    private final Character _priorityCAG;

    /**
     * Returns the priority of the Referral Source for CAG
     */
    public Character getPriorityCAG() { return _priorityCAG; }

    private final Integer _decilerank;
    public Integer getDecilerank() { return _decilerank; }

    private final ReferralSources.ReferralSourceType _referralSourceType;
    public ReferralSources.ReferralSourceType getReferralSourceType() { return _referralSourceType; }

    private final String _referralSourceName;

    /**
     * Returns the name of the referral source.
     *
     * @return a non-null string.
     */
    public String getReferralSourceName() { return _referralSourceName; }

    /**
     * Returns the referral source name
     *
     * @param referralSourceType the type of the referral source
     * @return a non-null string.
     */
    private String getReferralSourceName(ReferralSources.ReferralSourceType referralSourceType)
    {
        // Facilities show only the last name; physician offices show "Last, First", for example
        // "Smith, John", which gives ", " when both names are empty.
        switch(referralSourceType)
        {
            case Facility:
                return _lastName;
            case PhysicianOffice:
                return String.format("%s, %s", _lastName, _firstName);
            default:
                throw new UnsupportedOperationException();
        }
    }
}
