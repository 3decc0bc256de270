/*
 * Holds one selling-message row as a mutable record on LWBase: ids, an active flag, start and end
 * dates, office fields, an Integer presented value with its own date, and a transaction-type
 * character. Each setter assigns its field and then calls updateLWState, and neither constructor
 * makes that call. There is no no-argument constructor, so every instance starts from one of the
 * two field-by-field constructors. No setter checks its input.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class ACSellingMessages extends LWBase {
    private Integer _ROWID;
    private Integer _acid;
    private Long _acsmid;
    private Long _acspid;
    private Character _active;
    private HDateTime _enddate;
    private Integer _officeid;
    private Integer _officetype;
    private Integer _presented;
    private HDateTime _presenteddate;
    private Integer _smid;
    private HDateTime _startdate;
    private Character _transType;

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
    public Long getacsmid() {
	  return _acsmid;
    }
    
    public void setacsmid(Long acsmid) {
      _acsmid = acsmid;
      this.updateLWState();
    }
    public Long getacspid() {
	  return _acspid;
    }
    
    public void setacspid(Long acspid) {
      _acspid = acspid;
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
    public Integer getpresented() {
	  return _presented;
    }
    
    /**
     * Stores the Integer as given, with no range check, so negative values and null are kept as
     * they are.
     */
    public void setpresented(Integer presented) {
      _presented = presented;
      this.updateLWState();
    }
    public HDateTime getpresenteddate() {
	  return _presenteddate;
    }
    
    /**
     * This date is set independently of _presented, and nothing here keeps the two consistent.
     */
    public void setpresenteddate(HDateTime presenteddate) {
      _presenteddate = presenteddate;
      this.updateLWState();
    }
    public Integer getsmid() {
	  return _smid;
    }
    
    public void setsmid(Integer smid) {
      _smid = smid;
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

    /**
     * ROWID comes first, then the remaining columns in declaration order. The Long ids acsmID and
     * acspID sit next to each other, so swapping them at a call site compiles without complaint.
     */
    public ACSellingMessages(Integer ROWID, Integer acID, Long acsmID, Long acspID, Character active, HDateTime endDate, Integer officeid, Integer officetype, Integer presented, HDateTime presentedDate, Integer smID, HDateTime startDate, Character transType) {
    	_ROWID = ROWID;
	        _acid = acID;
	        _acsmid = acsmID;
	        _acspid = acspID;
	        _active = active;
	        _enddate = endDate;
	        _officeid = officeid;
	        _officetype = officetype;
	        _presented = presented;
	        _presenteddate = presentedDate;
	        _smid = smID;
	        _startdate = startDate;
	        _transType = transType;
    }

    /**
     * Takes the same parameters as the full constructor minus ROWID, so _ROWID stays null until
     * setROWID is called. The other twelve fields are assigned in the same order.
     */
    public ACSellingMessages(Integer acID, Long acsmID, Long acspID, Character active, HDateTime endDate, Integer officeid, Integer officetype, Integer presented, HDateTime presentedDate, Integer smID, HDateTime startDate, Character transType) {
    	_acid = acID;
	        _acsmid = acsmID;
	        _acspid = acspID;
	        _active = active;
	        _enddate = endDate;
	        _officeid = officeid;
	        _officetype = officetype;
	        _presented = presented;
	        _presenteddate = presentedDate;
	        _smid = smID;
	        _startdate = startDate;
	        _transType = transType;
    }
}
