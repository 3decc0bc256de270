/*
 * Holds one row of the SellingMaterials table, keyed by smid and carrying spid together with an
 * active flag and a start and end date. Values come either from the full constructor, which
 * assigns fields directly, or from the setters, each of which stores its value and calls
 * updateLWState from LWBase. Only description passes through checkLength, with a limit of 255
 * characters, before it is stored.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/**
 * Data container class for database table "SellingMaterials"
 */
public class SellingMaterials extends LWBase {

    private Integer _ROWID;
    private Character _active;
    private String _description;
    private HDateTime _enddate;
    private Integer _smid;
    private Integer _spid;
    private HDateTime _startdate;

    /**
     * Leaves all seven fields null until the setters fill them.
     */
    public SellingMaterials() {}

    /**
     * Assigns all seven columns as given and skips the description length check.
     */
    public SellingMaterials(Integer ROWID, Character active, String description, HDateTime enddate, Integer smid,
                              Integer spid, HDateTime startdate) {

        _ROWID = ROWID;
        _active = active;
        _description = description;
        _enddate = enddate;
        _smid = smid;
        _spid = spid;
        _startdate = startdate;
    }

    public Integer getROWID(){
        return _ROWID;
    }

    public void setROWID(Integer ROWID){
        _ROWID = ROWID;
        updateLWState();
    }

    public Character getactive(){
        return _active;
    }

    public void setactive(Character active){
        _active = active;
        updateLWState();
    }

    public String getdescription(){
        return _description;
    }

    public void setdescription(String description){
        // A null description bypasses checkLength. A non-null one is stored only if checkLength
        // returns normally for its length against 255; a 300-character value reaches that call
        // with 300.
        if(description != null){
            checkLength("description ", 255, description.length());
        }
        _description = description;
        updateLWState();
    }

    public HDateTime getenddate(){
        return _enddate;
    }

    public void setenddate(HDateTime enddate){
        _enddate = enddate;
        updateLWState();
    }

    public Integer getsmid(){
        return _smid;
    }

    public void setsmid(Integer smid){
        _smid = smid;
        updateLWState();
    }

    public Integer getspid(){
        return _spid;
    }

    public void setspid(Integer spid){
        _spid = spid;
        updateLWState();
    }

    public HDateTime getstartdate(){
        return _startdate;
    }

    public void setstartdate(HDateTime startdate){
        _startdate = startdate;
        updateLWState();
    }

}
