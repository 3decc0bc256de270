/*
 * Holds one joined result row: nine SalesPrograms columns alongside fourteen ACSP columns, each
 * with its own getter and setter. Columns that exist in both tables (ROWID, enddate, spid, active)
 * are kept in separate fields, and the SP_ or ACSP_ prefix in the field and accessor names tells
 * them apart. The full constructor assigns all 23 fields without calling updateLWState. Every
 * setter stores its value and calls updateLWState, and none of them checks string length.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/**
 * Data container class holding SalesPrograms columns together with ACSP columns.
 */
public class SalesProgramsJoinACSP extends LWBase {

    //SalesPrograms
    private Integer _SP_ROWID;
    /**
     * Holds the SalesPrograms active flag and is read and written through getactive/setactive. The
     * ACSP flag lives separately in _ACSP_active.
     */
    private Character _active;
    private String _description;
    /**
     * The SalesPrograms end date. setSP_enddate writes only this field, and setACSP_enddate writes
     * only _ACSP_enddate, so changing one never touches the other.
     */
    private HDateTime _SP_enddate;
    private Character _priority;
    private String _smcomment;
    private Integer _SP_spid;
    private HDateTime _startdate;
    private String _title;

    //ACSP
    private Integer _ACSP_ROWID;
    private Integer _acid;
    private Integer _acspid;
    private Character _ACSP_active;
    private Integer _closed;
    private HDateTime _closeddate;
    private HDateTime _ACSP_enddate;
    private Integer _introduced;
    private HDateTime _introductiondate;
    private Integer _officeid;
    private Integer _officetype;
    /**
     * Has its own field and accessors. Nothing in this class ties it to _SP_spid, so any agreement
     * between the two values depends on whoever fills the row.
     */
    private Integer _ACSP_spid;
    private HDateTime _starttime;
    private Character _transType;


    /**
     * Leaves all 23 fields null for callers that populate the row through the setters.
     */
    public SalesProgramsJoinACSP() {}

    /**
     * Takes the nine SalesPrograms values first and the fourteen ACSP values after, each group in
     * declaration order. Swapping two same-typed arguments, such as SP_enddate and ACSP_enddate,
     * still compiles, so the argument order has to match this signature exactly.
     */
    public SalesProgramsJoinACSP(Integer spROWID, Character active, String description, HDateTime SP_enddate, Character priority,
                        String smcomment, Integer spid, HDateTime startdate, String title,
                        Integer acspROWID, Integer acid, Integer acspid, Character ACSP_active, Integer closed,
                        HDateTime closeddate, HDateTime ACSP_enddate, Integer introduced, HDateTime introductiondate,
                        Integer officeid, Integer officetype, Integer spidACSP, HDateTime starttime, Character transType) {

            //SalesPrograms
            _SP_ROWID = spROWID;
            _description = description;
            _SP_enddate = SP_enddate;
            _priority = priority;
            _smcomment = smcomment;
            _SP_spid = spid;
            _startdate = startdate;
            _title = title;
            //ACSP
            _ACSP_ROWID = acspROWID;
            _acid = acid;
            _acspid = acspid;
            // The constructor assigns _ACSP_active from its own argument, separate from _active.
            _active = active;
            _ACSP_active = ACSP_active;
            _closed = closed;
            _closeddate = closeddate;
            _ACSP_enddate = ACSP_enddate;
            _introduced = introduced;
            _introductiondate = introductiondate;
            _officeid = officeid;
            _officetype = officetype;
            _ACSP_spid = spidACSP;
            _starttime = starttime;
            _transType = transType;
    }

    public Integer getSP_ROWID(){
        return _SP_ROWID;
    }

    public void setSP_ROWID(Integer sp_ROWID){
        _SP_ROWID = sp_ROWID;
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

    /**
     * Unlike SalesPrograms.setdescription, this stores the value with no length check, so a
     * description longer than 255 characters is accepted here.
     */
    public void setdescription(String description){
        _description = description;
        updateLWState();
    }

    public HDateTime getSP_enddate(){
        return _SP_enddate;
    }

    public void setSP_enddate(HDateTime enddate){
        _SP_enddate = enddate;
        updateLWState();
    }

    public Character getpriority(){
        return _priority;
    }

    public void setpriority(Character priority){
        _priority = priority;
        updateLWState();
    }

    public String getsmcomment(){
        return _smcomment;
    }

    public void setsmcomment(String smcomment){
        _smcomment = smcomment;
        updateLWState();
    }

    public Integer getSP_spid(){
        return _SP_spid;
    }

    public void setSP_spid(Integer spid){
        _SP_spid = spid;
        updateLWState();
    }

    public HDateTime getstartdate(){
        return _startdate;
    }

    public void setstartdate(HDateTime startdate){
        _startdate = startdate;
        updateLWState();
    }

    public String gettitle(){
        return _title;
    }

    /**
     * Stores the title with no length check, unlike SalesPrograms.settitle with its 64-character
     * limit.
     */
    public void settitle(String title){
        _title = title;
        updateLWState();
    }

    public Integer getACSP_ROWID(){
        return _ACSP_ROWID;
    }

    public void setACSP_ROWID(Integer acsp_ROWID){
        _ACSP_ROWID = acsp_ROWID;
        updateLWState();
    }

    public Integer getacid(){
        return _acid;
    }

    public void setacid(Integer acid){
        _acid = acid;
        updateLWState();
    }

    public Integer getacspid(){
        return _acspid;
    }

    public void setacspid(Integer acspid){
        _acspid = acspid;
        updateLWState();
    }

    public Character getACSP_active(){
        return _ACSP_active;
    }

    /**
     * Sets the ACSP active flag; the full-argument constructor also assigns it.
     */
    public void setACSP_active(Character acsp_active){
        _ACSP_active = acsp_active;
        updateLWState();
    }

    public Integer getclosed(){
        return _closed;
    }

    public void setclosed(Integer closed){
        _closed = closed;
        updateLWState();
    }

    public HDateTime getcloseddate(){
        return _closeddate;
    }

    public void setcloseddate(HDateTime closeddate){
        _closeddate = closeddate;
        updateLWState();
    }

    public HDateTime getACSP_enddate(){
        return _ACSP_enddate;
    }

    public void setACSP_enddate(HDateTime enddate){
        _ACSP_enddate = enddate;
        updateLWState();
    }

    public Integer getintroduced(){
        return _introduced;
    }

    public void setintroduced(Integer introduced){
        _introduced = introduced;
        updateLWState();
    }

    public HDateTime getintroductiondate(){
        return _introductiondate;
    }

    public void setintroductiondate(HDateTime introductiondate){
        _introductiondate = introductiondate;
        updateLWState();
    }

    public Integer getofficeid(){
        return _officeid;
    }

    public void setofficeid(Integer officeid){
        _officeid = officeid;
        updateLWState();
    }

    public Integer getofficetype(){
        return _officetype;
    }

    public void setofficetype(Integer officetype){
        _officetype = officetype;
        updateLWState();
    }

    public Integer getACSP_spid(){
        return _ACSP_spid;
    }

    public void setACSP_spid(Integer spid){
        _ACSP_spid = spid;
        updateLWState();
    }

    public HDateTime getstarttime(){
        return _starttime;
    }

    public void setstarttime(HDateTime starttime){
        _starttime = starttime;
        updateLWState();
    }

    public Character gettransType(){
        return _transType;
    }

    public void settransType(Character transType){
        _transType = transType;
        updateLWState();
    }
}
