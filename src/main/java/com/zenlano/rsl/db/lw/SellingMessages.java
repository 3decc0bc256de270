/*
 * Holds one row of the SellingMessages table: a message text tied to smid and spid, ordered by
 * sortorder, and limited by an active flag and start and end dates. The full constructor assigns
 * all eight fields directly, and the no-argument constructor leaves them null. Each setter stores
 * its value and then calls updateLWState from LWBase. No setter here checks length.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/**
 * Data container class for database table "SellingMessages"
 */
public class SellingMessages extends LWBase {

    private Integer _ROWID;
    private Character _active;
    private HDateTime _enddate;
    private String _message;
    private Integer _smid;
    private Integer _sortorder;
    private Integer _spid;
    private HDateTime _startdate;

    public SellingMessages() {}

    /**
     * Assigns all eight columns as given, nulls included, without calling updateLWState.
     */
    public SellingMessages(Integer ROWID, Character active, HDateTime enddate, String message, Integer smid,
                            Integer sortorder, Integer spid, HDateTime startdate) {

        _ROWID = ROWID;
        _active = active;
        _enddate = enddate;
        _message = message;
        _smid = smid;
        _sortorder = sortorder;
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

    public HDateTime getenddate(){
        return _enddate;
    }

    public void setenddate(HDateTime enddate){
        _enddate = enddate;
        updateLWState();
    }

    public String getmessage(){
        return _message;
    }

    public void setmessage(String message){
        // Stores the message as given, null or of any length; checkLength is not called here.
        _message = message;
        updateLWState();
    }

    public Integer getsmid(){
        return _smid;
    }

    public void setsmid(Integer smid){
        _smid = smid;
        updateLWState();
    }

    public Integer getsortorder(){
        return _sortorder;
    }

    /**
     * Stores whatever Integer is passed, including null or a duplicate of another row's value;
     * this class does not compare sortorder across rows.
     */
    public void setsortorder(Integer sortorder){
        _sortorder = sortorder;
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
