/*
 * Records one inpatient stay tied to an epiid: admit, discharge and surgury dates as HDateTime,
 * plus facility, mrnumber and reasonforadmission text. Each setter stores its value and then calls
 * updateLWState.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class InpatientEvents extends LWBase
{
    // Constructors
    public InpatientEvents() { }

    /**
     * Assigns the fields directly, so neither updateLWState nor any length check runs. A
     * 60-character facility passed here is stored as is.
     */
    public InpatientEvents(Integer ROWID, HDateTime admitdate, HDateTime dischargedate, Integer epiid, String facility, String mrnumber, String reasonforadmission, HDateTime surgurydate)
    {
        _ROWID = ROWID;
        _admitdate = admitdate;
        _dischargedate = dischargedate;
        _epiid = epiid;
        _facility = facility;
        _mrnumber = mrnumber;
        _reasonforadmission = reasonforadmission;
        _surgurydate = surgurydate;
    }  

    // Properties
   
    public Integer getROWID(){ return _ROWID; }
    public void setROWID(Integer value) { _ROWID = value; updateLWState(); }
    private Integer _ROWID;
    public HDateTime getadmitdate(){ return _admitdate; }
    public void setadmitdate(HDateTime value) { _admitdate = value; updateLWState(); }
    private HDateTime _admitdate;
    public HDateTime getdischargedate(){ return _dischargedate; }
    public void setdischargedate(HDateTime value) { _dischargedate = value; updateLWState(); }
    private HDateTime _dischargedate;
    public Integer getepiid(){ return _epiid; }
    public void setepiid(Integer value) { _epiid = value; updateLWState(); }
    private Integer _epiid;
    public String getfacility(){ return _facility; }
    /**
     * Non-null text goes to checkLength with its field name and the limit 50 before it is stored.
     * setmrnumber and setreasonforadmission follow the same rule; the date and integer setters
     * have no check.
     */
    public void setfacility(String value) 
    { 
        if(value != null)
            this.checkLength("facility", 50,value.length());
        _facility = value; 
        updateLWState(); 
    }
    private String _facility;
    public String getmrnumber(){ return _mrnumber; }
    public void setmrnumber(String value) 
    { 
        if(value != null)
            this.checkLength("mrnumber", 50,value.length());
        _mrnumber = value; 
        updateLWState(); 
    }
    private String _mrnumber;
    public String getreasonforadmission(){ return _reasonforadmission; }
    public void setreasonforadmission(String value) 
    { 
        if(value != null)
            this.checkLength("reasonforadmission", 50,value.length());
        _reasonforadmission = value; 
        updateLWState(); 
    }
    private String _reasonforadmission;
    public HDateTime getsurgurydate(){ return _surgurydate; }
    public void setsurgurydate(HDateTime value) { _surgurydate = value; updateLWState(); }
    private HDateTime _surgurydate;
}
