/*
 * Holds one care-type row for an epiid: a description, effective-from and effective-to HDateTime
 * values, and a primary flag. Every setter stores its value and then calls updateLWState. The
 * six-argument constructor assigns the fields directly, so it skips both that call and the length
 * check.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class ClientCareTypes extends LWBase
{
    // Constructors
    public ClientCareTypes() { }

    public ClientCareTypes(Integer ROWID, String description, HDateTime effectivefrom, HDateTime effectiveto, Integer epiid, Character primaryflag)
    {
        _ROWID = ROWID;
        _description = description;
        _effectivefrom = effectivefrom;
        _effectiveto = effectiveto;
        _epiid = epiid;
        _primaryflag = primaryflag;
    }  

    // Properties
   
    public Integer getROWID(){ return _ROWID; }
    public void setROWID(Integer value) { _ROWID = value; updateLWState(); }
    private Integer _ROWID;
    public String getdescription(){ return _description; }
    /**
     * A non-null description goes to checkLength with the limit 50 before it is stored. Null skips
     * the check and is stored as is.
     */
    public void setdescription(String value) 
    { 
        if(value != null)
            this.checkLength("description", 50,value.length());
        _description = value; 
        updateLWState(); 
    }
    private String _description;
    public HDateTime geteffectivefrom(){ return _effectivefrom; }
    public void seteffectivefrom(HDateTime value) { _effectivefrom = value; updateLWState(); }
    private HDateTime _effectivefrom;
    public HDateTime geteffectiveto(){ return _effectiveto; }
    public void seteffectiveto(HDateTime value) { _effectiveto = value; updateLWState(); }
    private HDateTime _effectiveto;
    public Integer getepiid(){ return _epiid; }
    public void setepiid(Integer value) { _epiid = value; updateLWState(); }
    private Integer _epiid;
    /**
     * primaryflag is a Character object, so null stays distinct from every flag character.
     */
    public Character getprimaryflag() { return _primaryflag; }
    public void setprimaryflag(Character value) { _primaryflag = value; updateLWState(); }
    private Character _primaryflag;
}
