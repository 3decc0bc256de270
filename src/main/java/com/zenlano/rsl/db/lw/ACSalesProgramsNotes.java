/*
 * Holds one sales-program note row as a mutable record built on LWBase: a set of ids, an active
 * flag, a start and end date range, the note text, office fields and a transaction-type character.
 * Values come in either all at once through the full constructor or one at a time through the
 * setters. Each setter stores its value and then calls updateLWState, but the full constructor
 * assigns the fields directly without that call. No setter checks its input, so null and strings
 * of any length are accepted.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class ACSalesProgramsNotes extends LWBase {
    private Integer _ROWID;
    private Integer _acid;
    private Long _acspid;
    private Long _acspnid;
    private Character _active;
    private HDateTime _enddate;
    private String _note;
    private Integer _officeid;
    private Integer _officetype;
    private HDateTime _startdate;
    private Character _transType;

    /**
     * Arguments follow the field declaration order. Swapping two neighbours of the same type, such
     * as the two HDateTime dates or the acspID and acspnID longs, still compiles, so call sites
     * must keep to this order.
     */
    public ACSalesProgramsNotes(Integer ROWID, Integer acID, Long acspID, Long acspnID, Character active, HDateTime endDate, String note, Integer officeid, Integer officetype, HDateTime startDate, Character transType) {
    	_ROWID = ROWID;
	        _acid = acID;
	        _acspid = acspID;
	        _acspnid = acspnID;
	        _active = active;
	        _enddate = endDate;
	        _note = note;
	        _officeid = officeid;
	        _officetype = officetype;
	        _startdate = startDate;
	        _transType = transType;
    }

    /**
     * Leaves every field null until the setters fill them in.
     */
    public ACSalesProgramsNotes() {
        super(); 
    }

    public Integer getROWID() {
	  return _ROWID;
    }
    
    public void setROWID(Integer rOWID) {
      _ROWID = rOWID;
      this.updateLWState();
    }
    public Integer getacid() {
	  return _acid;
    }
    
    public void setacid(Integer acid) {
      _acid = acid;
      this.updateLWState();
    }
    public Long getacspid() {
	  return _acspid;
    }
    
    public void setacspid(Long acspid) {
      _acspid = acspid;
      this.updateLWState();
    }
    public Long getacspnid() {
	  return _acspnid;
    }
    
    public void setacspnid(Long acspnid) {
      _acspnid = acspnid;
      this.updateLWState();
    }
    public Character getactive() {
	  return _active;
    }
    
    public void setactive(Character active) {
      _active = active;
      this.updateLWState();
    }
    public HDateTime getenddate() {
	  return _enddate;
    }
    
    public void setenddate(HDateTime enddate) {
      _enddate = enddate;
      this.updateLWState();
    }
    public String getnote() {
	  return _note;
    }
    
    public void setnote(String note) {
      _note = note;
      this.updateLWState();
    }
    public Integer getofficeid() {
	  return _officeid;
    }
    
    public void setofficeid(Integer officeid) {
      _officeid = officeid;
      this.updateLWState();
    }
    public Integer getofficetype() {
	  return _officetype;
    }
    
    public void setofficetype(Integer officetype) {
      _officetype = officetype;
      this.updateLWState();
    }
    public HDateTime getstartdate() {
	  return _startdate;
    }
    
    public void setstartdate(HDateTime startdate) {
      _startdate = startdate;
      this.updateLWState();
    }
    public Character gettransType() {
	  return _transType;
    }
    
    public void settransType(Character transType) {
      _transType = transType;
      this.updateLWState();
    }
}
