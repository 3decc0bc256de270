/*
 * Represents one non-visit time entry: start and end times, startodo and endodo, a facility, an
 * address, a quantity, trip fees, and type and service-line ids. It also carries four joined
 * values, read through the NVT_ getters, that have no setters. An entry is built empty (all fields
 * null), from a full argument list, or as a copy of another entry. After that, each plain field
 * changes through a setter that stores the value and then calls updateLWState; none of these
 * setters checks length.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class NonVisitTime extends LWBase
{
    // Constructors
    public NonVisitTime() { }

       /**
        * Reads all 25 values from source through its getters and assigns them directly. The copy
        * therefore shares the same object references, and no updateLWState call is made during the
        * copy. A null source throws NullPointerException at the first read.
        */
       public NonVisitTime(NonVisitTime source)
    {
        _ROWID = source.getROWID();
        _acid = source.getacid();
        _branchcode = source.getbranchcode();
        _city = source.getcity();
        _description = source.getdescription();
        _endodo = source.getendodo();
        _endtime = source.getendtime();
        _facilityID = source.getfacilityID();
        _facilityname = source.getfacilityname();
        _facilitytype = source.getfacilitytype();
        _mileagepaymethod = source.getmileagepaymethod();
        _nvtid = source.getNvtid();
        _Quantity = source.getQuantity();
        _servicelineid = source.getservicelineid();
        _startodo = source.getstartodo();
        _starttime = source.getstarttime();
        _state = source.getstate();
        _street = source.getstreet();
        _tripfees = source.gettripfees();
        _typeid = source.gettypeid();
        _zip = source.getzip();
        _nvt_description = source.getNVT_Description(); 
        _nvt_ispaybyqty = source.getNVT_IsPayByQty(); 
        _nvt_payable = source.getNVT_Payable(); 
        _nvt_productivitypoints = source.getNVT_Productivitypoints(); 
        // This comes after every assignment, and since those assignments are direct, it is the
        // only LWBase state call the copy makes.
        setLWStateForced(source.getLWState());
    }
    
    /**
     * Takes all 25 values by position: the 21 plain fields, then the four joined ones. They are
     * stored directly, without updateLWState. The joined values can only be filled here or by the
     * copy constructor.
     */
    public NonVisitTime(Integer ROWID, Integer acid, String branchcode, String city, String description, Integer endodo, HDateTime endtime, String facilityID, String facilityname, Integer facilitytype, String mileagepaymethod, Integer nvtid, Double Quantity, Integer servicelineid, Integer startodo, HDateTime starttime, String state, String street, Double tripfees, Integer typeid, String zip, String NVT_Description, Character NVT_IsPayByQty, Character NVT_Payable, Double NVT_Productivitypoints)
    {
        _ROWID = ROWID;
        _acid = acid;
        _branchcode = branchcode;
        _city = city;
        _description = description;
        _endodo = endodo;
        _endtime = endtime;
        _facilityID = facilityID;
        _facilityname = facilityname;
        _facilitytype = facilitytype;
        _mileagepaymethod = mileagepaymethod;
        _nvtid = nvtid;
        _Quantity = Quantity;
        _servicelineid = servicelineid;
        _startodo = startodo;
        _starttime = starttime;
        _state = state;
        _street = street;
        _tripfees = tripfees;
        _typeid = typeid;
        _zip = zip;
        _nvt_description = NVT_Description; 
        _nvt_ispaybyqty = NVT_IsPayByQty; 
        _nvt_payable = NVT_Payable; 
        _nvt_productivitypoints = NVT_Productivitypoints; 
    }  

    // Properties
   
    public Integer getROWID(){ return _ROWID; }
    /**
     * Changing ROWID also goes through updateLWState, like every other plain field.
     */
    public void setROWID(Integer value) { _ROWID = value; updateLWState(); }
    private Integer _ROWID;
    public Integer getacid(){ return _acid; }
    public void setacid(Integer value) { _acid = value; updateLWState(); }
    private Integer _acid;
    public String getbranchcode(){ return _branchcode; }
    public void setbranchcode(String value) { _branchcode = value; updateLWState(); }
    private String _branchcode;
    public String getcity(){ return _city; }
    public void setcity(String value) { _city = value; updateLWState(); }
    private String _city;
    public String getdescription(){ return _description; }
    public void setdescription(String value) { _description = value; updateLWState(); }
    private String _description;
    public Integer getendodo(){ return _endodo; }
    public void setendodo(Integer value) { _endodo = value; updateLWState(); }
    private Integer _endodo;
    public HDateTime getendtime(){ return _endtime; }
    public void setendtime(HDateTime value) { _endtime = value; updateLWState(); }
    private HDateTime _endtime;
    public String getfacilityID(){ return _facilityID; }
    public void setfacilityID(String value) { _facilityID = value; updateLWState(); }
    private String _facilityID;
    public String getfacilityname(){ return _facilityname; }
    public void setfacilityname(String value) { _facilityname = value; updateLWState(); }
    private String _facilityname;
    public Integer getfacilitytype(){ return _facilitytype; }
    public void setfacilitytype(Integer value) { _facilitytype = value; updateLWState(); }
    private Integer _facilitytype;
    public String getmileagepaymethod(){ return _mileagepaymethod; }
    public void setmileagepaymethod(String value) { _mileagepaymethod = value; updateLWState(); }
    private String _mileagepaymethod;
    /**
     * This getter and setter use the capitalised name Nvtid, unlike the other plain fields, and
     * the copy constructor reads through getNvtid.
     */
    public Integer getNvtid(){ return _nvtid; }
    public void setNvtid(Integer value) { _nvtid = value; updateLWState(); }
    private Integer _nvtid;
    /**
     * Quantity and tripfees are Double objects and are null after the no-argument constructor.
     * Callers that unbox them must check for null first.
     */
    public Double getQuantity(){ return _Quantity; }
    public void setQuantity(Double value) { _Quantity = value; updateLWState(); }
    private Double _Quantity;
    public Integer getservicelineid(){ return _servicelineid; }
    public void setservicelineid(Integer value) { _servicelineid = value; updateLWState(); }
    private Integer _servicelineid;
    public Integer getstartodo(){ return _startodo; }
    public void setstartodo(Integer value) { _startodo = value; updateLWState(); }
    private Integer _startodo;
    public HDateTime getstarttime(){ return _starttime; }
    public void setstarttime(HDateTime value) { _starttime = value; updateLWState(); }
    private HDateTime _starttime;
    public String getstate(){ return _state; }
    public void setstate(String value) { _state = value; updateLWState(); }
    private String _state;
    public String getstreet(){ return _street; }
    public void setstreet(String value) { _street = value; updateLWState(); }
    private String _street;
    public Double gettripfees(){ return _tripfees; }
    public void settripfees(Double value) { _tripfees = value; updateLWState(); }
    private Double _tripfees;
    public Integer gettypeid(){ return _typeid; }
    public void settypeid(Integer value) { _typeid = value; updateLWState(); }
    private Integer _typeid;
    public String getzip(){ return _zip; }
    public void setzip(String value) { _zip = value; updateLWState(); }
    private String _zip;

    // Join Properties
    public String getNVT_Description(){ return _nvt_description; }
    /**
     * These joined values are read-only. They stay null unless the 25-argument constructor or the
     * copy constructor supplies them.
     */
    private String _nvt_description;
    /**
     * The two Character joined values stay as objects, so null stays distinct from any flag
     * character.
     */
    public Character getNVT_IsPayByQty() { return _nvt_ispaybyqty; }
    private Character _nvt_ispaybyqty;
    public Character getNVT_Payable() { return _nvt_payable; }
    private Character _nvt_payable;
    public Double getNVT_Productivitypoints(){ return _nvt_productivitypoints; }
    private Double _nvt_productivitypoints;
}
