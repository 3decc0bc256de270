/*
 * Carries one flattened row that combines three records. The PO_ columns together with address
 * through zip match fields of PhysicianOffices, the LM_ columns with groupid match
 * LocationsMapping, and the L_ columns with description and type match Locations. The prefixes
 * keep apart the columns all three share, such as ROWID, acid, locid, transType and templocid.
 * Every field has a getter and a setter; each setter assigns and then calls updateLWState. Text
 * setters first pass the length to checkLength, using the same limits as PhysicianOffices. Nothing
 * links the PO_, LM_ and L_ copies of a column, so changing one leaves the others as they were.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class POJoinLocMappingJoinLoc extends LWBase {

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public POJoinLocMappingJoinLoc()
    {
    }

    /**
     * Thirty arguments in three runs: fifteen for the PO_ group ending at zip, seven for the LM_
     * group ending at LM_transType, then eight for the L_ group with type last. Neighbouring
     * arguments often share a type, so a misplaced positional argument still compiles. Values are
     * stored without length checks and without calling updateLWState.
     */
    public POJoinLocMappingJoinLoc ( Integer PO_ROWID, Character PO_active, String address, String city, String fax, String firstname, Character PO_groupType, String lastname, Integer PO_locid, Integer phid, String phone, Integer poid, Integer spid, String state, String zip, Integer LM_ROWID, Integer LM_acid, Integer groupid, Integer LM_grouptype, Integer LM_locid, Integer LM_templocid, Character LM_transType, Integer L_ROWID, Integer L_acid, Character L_active, String description, Integer L_locid, Integer L_templocid, Character L_transType, Character type)
    {
        _PO_ROWID = PO_ROWID;
        _PO_active = PO_active;
        _address = address;
        _city = city;
        _fax = fax;
        _firstname = firstname;
        _PO_groupType = PO_groupType;
        _lastname = lastname;
        _PO_locid = PO_locid;
        _phid = phid;
        _phone = phone;
        _poid = poid;
        _spid = spid;
        _state = state;
        _zip = zip;
        _LM_ROWID = LM_ROWID;
        _LM_acid = LM_acid;
        _groupid = groupid;
        _LM_grouptype = LM_grouptype;
        _LM_locid = LM_locid;
        _LM_templocid = LM_templocid;
        _LM_transType = LM_transType;
        _L_ROWID = L_ROWID;
        _L_acid = L_acid;
        _L_active = L_active;
        _description = description;
        _L_locid = L_locid;
        _L_templocid = L_templocid;
        _L_transType = L_transType;
        _type = type;
    }

    /**
     * Row id of the PO_ part; LM_ROWID and L_ROWID are separate fields, so each source row keeps
     * its own id.
     */
    public Integer getPO_ROWID()
    {
        return _PO_ROWID;
    }
    public void setPO_ROWID(Integer value)
    {
        _PO_ROWID = value;
        updateLWState();
    }
    public Character getPO_active()
    {
        return _PO_active;
    }
    public void setPO_active(Character value)
    {
        _PO_active = value;
        updateLWState();
    }
    public String getaddress()
    {
        return _address;
    }
    /**
     * A null address skips the check and is stored. Otherwise the length goes to checkLength
     * against 100 before the field is touched, so if the check throws, the old address remains.
     */
    public void setaddress(String value)
    {
        if (value != null)
            checkLength("address", 100, value.length());
        _address = value;
        updateLWState();
    }
    public String getcity()
    {
        return _city;
    }
    public void setcity(String value)
    {
        if (value != null)
            checkLength("city", 50, value.length());
        _city = value;
        updateLWState();
    }
    public String getfax()
    {
        return _fax;
    }
    public void setfax(String value)
    {
        if (value != null)
            checkLength("fax", 25, value.length());
        _fax = value;
        updateLWState();
    }
    public String getfirstname()
    {
        return _firstname;
    }
    /**
     * The same limit of 50 applies to firstname, lastname and city.
     */
    public void setfirstname(String value)
    {
        if (value != null)
            checkLength("firstname", 50, value.length());
        _firstname = value;
        updateLWState();
    }
    /**
     * PO_groupType is a Character, while LM_grouptype below is an Integer, so the two cannot be
     * compared directly.
     */
    public Character getPO_groupType()
    {
        return _PO_groupType;
    }
    public void setPO_groupType(Character value)
    {
        _PO_groupType = value;
        updateLWState();
    }
    public String getlastname()
    {
        return _lastname;
    }
    public void setlastname(String value)
    {
        if (value != null)
            checkLength("lastname", 50, value.length());
        _lastname = value;
        updateLWState();
    }
    public Integer getPO_locid()
    {
        return _PO_locid;
    }
    public void setPO_locid(Integer value)
    {
        _PO_locid = value;
        updateLWState();
    }
    public Integer getphid()
    {
        return _phid;
    }
    public void setphid(Integer value)
    {
        _phid = value;
        updateLWState();
    }
    public String getphone()
    {
        return _phone;
    }
    /**
     * Limit 25, the same as fax.
     */
    public void setphone(String value)
    {
        if (value != null)
            checkLength("phone", 25, value.length());
        _phone = value;
        updateLWState();
    }
    public Integer getpoid()
    {
        return _poid;
    }
    public void setpoid(Integer value)
    {
        _poid = value;
        updateLWState();
    }
    public Integer getspid()
    {
        return _spid;
    }
    public void setspid(Integer value)
    {
        _spid = value;
        updateLWState();
    }
    public String getstate()
    {
        return _state;
    }
    /**
     * The tightest limit in this class: a value of length 3 reaches checkLength as 3 against 2
     * before anything is stored.
     */
    public void setstate(String value)
    {
        if (value != null)
            checkLength("state", 2, value.length());
        _state = value;
        updateLWState();
    }
    public String getzip()
    {
        return _zip;
    }
    public void setzip(String value)
    {
        if (value != null)
            checkLength("zip", 10, value.length());
        _zip = value;
        updateLWState();
    }
    public Integer getLM_ROWID()
    {
        return _LM_ROWID;
    }
    public void setLM_ROWID(Integer value)
    {
        _LM_ROWID = value;
        updateLWState();
    }
    public Integer getLM_acid()
    {
        return _LM_acid;
    }
    public void setLM_acid(Integer value)
    {
        _LM_acid = value;
        updateLWState();
    }
    /**
     * Unprefixed because only the LM_ run carries a group id.
     */
    public Integer getgroupid()
    {
        return _groupid;
    }
    public void setgroupid(Integer value)
    {
        _groupid = value;
        updateLWState();
    }
    public Integer getLM_grouptype()
    {
        return _LM_grouptype;
    }
    public void setLM_grouptype(Integer value)
    {
        _LM_grouptype = value;
        updateLWState();
    }
    public Integer getLM_locid()
    {
        return _LM_locid;
    }
    public void setLM_locid(Integer value)
    {
        _LM_locid = value;
        updateLWState();
    }
    /**
     * LM_templocid is an Integer here, whereas LocationsMapping and Locations hold templocid as a
     * Long. Moving a value between them needs an explicit conversion, and a Long outside the
     * Integer range cannot be carried over unchanged.
     */
    public Integer getLM_templocid()
    {
        return _LM_templocid;
    }
    public void setLM_templocid(Integer value)
    {
        _LM_templocid = value;
        updateLWState();
    }
    public Character getLM_transType()
    {
        return _LM_transType;
    }
    public void setLM_transType(Character value)
    {
        _LM_transType = value;
        updateLWState();
    }
    public Integer getL_ROWID()
    {
        return _L_ROWID;
    }
    public void setL_ROWID(Integer value)
    {
        _L_ROWID = value;
        updateLWState();
    }
    public Integer getL_acid()
    {
        return _L_acid;
    }
    public void setL_acid(Integer value)
    {
        _L_acid = value;
        updateLWState();
    }
    public Character getL_active()
    {
        return _L_active;
    }
    public void setL_active(Character value)
    {
        _L_active = value;
        updateLWState();
    }
    public String getdescription()
    {
        return _description;
    }
    /**
     * The limit is 255 against checkLength; Locations stores its description without any check, so
     * a value held there may still fail this check.
     */
    public void setdescription(String value)
    {
        if (value != null)
            checkLength("description", 255, value.length());
        _description = value;
        updateLWState();
    }
    public Integer getL_locid()
    {
        return _L_locid;
    }
    public void setL_locid(Integer value)
    {
        _L_locid = value;
        updateLWState();
    }
    public Integer getL_templocid()
    {
        return _L_templocid;
    }
    public void setL_templocid(Integer value)
    {
        _L_templocid = value;
        updateLWState();
    }
    public Character getL_transType()
    {
        return _L_transType;
    }
    public void setL_transType(Character value)
    {
        _L_transType = value;
        updateLWState();
    }
    /**
     * Unprefixed single-character type from the L_ run; it is a separate field from PO_groupType.
     */
    public Character gettype()
    {
        return _type;
    }
    public void settype(Character value)
    {
        _type = value;
        updateLWState();
    }

        private Integer _PO_ROWID;
        private Character _PO_active;
        private String _address;
        private String _city;
        private String _fax;
        private String _firstname;
        private Character _PO_groupType;
        private String _lastname;
        private Integer _PO_locid;
        private Integer _phid;
        private String _phone;
        private Integer _poid;
        private Integer _spid;
        private String _state;
        private String _zip;
        private Integer _LM_ROWID;
        private Integer _LM_acid;
        private Integer _groupid;
        private Integer _LM_grouptype;
        private Integer _LM_locid;
        private Integer _LM_templocid;
        private Character _LM_transType;
        private Integer _L_ROWID;
        private Integer _L_acid;
        private Character _L_active;
        private String _description;
        private Integer _L_locid;
        private Integer _L_templocid;
        private Character _L_transType;
        private Character _type;
}
