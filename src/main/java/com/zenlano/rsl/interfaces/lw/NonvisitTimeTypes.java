/*
 * Holds one non-visit time type as a read-only record. It has Character flags such as active and
 * payable, hour and quantity limits, a quantity default, increment and label, productivity points,
 * and a droveToTypeId. All 19 fields are set once by the single constructor and are exposed only
 * through getters. Nothing here calls updateLWState or checks lengths.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;

public final class NonvisitTimeTypes extends LWBase
{
    // Constructors
    public NonvisitTimeTypes(Integer ROWID, Character active, Character assigntospecificbranches, Character collecttime, Character collecttravel, String description, Integer droveToTypeId, Integer id, Character ispaybyqty, Double maxapprovalhours, Double maxapprovalqty, Double maxhours, Double maxqty, Double minqty, Character payable, Double productivitypoints, Double qtydefault, Double qtyincrement, String qtylabel)
    {
        // The only constructor: there is no no-argument form, so every instance needs all 19
        // values, from ROWID first to qtylabel last. Values are stored as given, so a qtydefault
        // below minqty is kept as is.
        _ROWID = ROWID;
        _active = active;
        _assigntospecificbranches = assigntospecificbranches;
        _collecttime = collecttime;
        _collecttravel = collecttravel;
        _description = description;
        _droveToTypeId = droveToTypeId;
        _id = id;
        _ispaybyqty = ispaybyqty;
        _maxapprovalhours = maxapprovalhours;
        _maxapprovalqty = maxapprovalqty;
        _maxhours = maxhours;
        _maxqty = maxqty;
        _minqty = minqty;
        _payable = payable;
        _productivitypoints = productivitypoints;
        _qtydefault = qtydefault;
        _qtyincrement = qtyincrement;
        _qtylabel = qtylabel;
    }  

    // Properties
   
    public Integer getROWID(){ return _ROWID; }
    /**
     * ROWID and id are separate Integer fields, each with its own getter.
     */
    private Integer _ROWID;
    /**
     * The flag fields are Character objects, so a null flag is distinct from every character.
     * Unboxing one without a null check throws NullPointerException.
     */
    public Character getactive() { return _active; }
    private Character _active;
    public Character getassigntospecificbranches() { return _assigntospecificbranches; }
    private Character _assigntospecificbranches;
    public Character getcollecttime() { return _collecttime; }
    private Character _collecttime;
    public Character getcollecttravel() { return _collecttravel; }
    private Character _collecttravel;
    public String getdescription(){ return _description; }
    private String _description;
    public Integer getdroveToTypeId(){ return _droveToTypeId; }
    private Integer _droveToTypeId;
    public Integer getid(){ return _id; }
    private Integer _id;
    public Character getispaybyqty() { return _ispaybyqty; }
    private Character _ispaybyqty;
    /**
     * Hour limits and quantity limits are kept in separate Double fields, and any of them may be
     * null.
     */
    public Double getmaxapprovalhours(){ return _maxapprovalhours; }
    private Double _maxapprovalhours;
    public Double getmaxapprovalqty(){ return _maxapprovalqty; }
    private Double _maxapprovalqty;
    public Double getmaxhours(){ return _maxhours; }
    private Double _maxhours;
    public Double getmaxqty(){ return _maxqty; }
    private Double _maxqty;
    public Double getminqty(){ return _minqty; }
    private Double _minqty;
    public Character getpayable() { return _payable; }
    private Character _payable;
    public Double getproductivitypoints(){ return _productivitypoints; }
    private Double _productivitypoints;
    public Double getqtydefault(){ return _qtydefault; }
    private Double _qtydefault;
    public Double getqtyincrement(){ return _qtyincrement; }
    private Double _qtyincrement;
    public String getqtylabel(){ return _qtylabel; }
    private String _qtylabel;
}
