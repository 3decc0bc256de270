/*
 * Holds one record of sixteen values: identifiers, a call date, duration, odometer readings,
 * mileage, office and contact ids, status and transType. Each accessor pair overrides an ICalls
 * method, so code written against ICalls reads and writes these fields directly. Setters store the
 * value and then call updateLWState from LWBase. None checks ranges or lengths, since no field is
 * text. The clone override narrows the inherited copy to Calls.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.interfaces.ICalls;

public class Calls extends LWBase implements ICalls
{
    private Integer _ROWID;
    private Integer _acid;
    private Character _active;
    private Long _caid;
    /**
     * The HDateTime reference is kept exactly as passed. The constructor, getter and setter make
     * no copy of it, so caller and instance share the same object.
     */
    private HDateTime _calldate;
    private Integer _ctid;
    private Integer _duration;
    private Integer _endodometer;
    private Integer _mileage;
    private Integer _nomileage;
    private Integer _officeid;
    private Integer _officetype;
    private Integer _primarycontactid;
    private Integer _startodometer;
    private Character _status;
    private Character _transType;

    /**
     * This is the sole constructor, so every instance is created with all sixteen values in this
     * order. Fields are assigned directly without setters, so updateLWState is not called during
     * construction.
     */
    public Calls(Integer _ROWID, Integer _acid, Character _active, Long _caid, HDateTime _calldate, Integer _ctid, Integer _duration, Integer _endodometer, Integer _mileage, Integer _nomileage, Integer _officeid, Integer _officetype, Integer _primarycontactid, Integer _startodometer, Character _status, Character _transType)
    {
        this._ROWID = _ROWID;
        this._acid = _acid;
        this._active = _active;
        this._caid = _caid;
        this._calldate = _calldate;
        this._ctid = _ctid;
        this._duration = _duration;
        this._endodometer = _endodometer;
        this._mileage = _mileage;
        this._nomileage = _nomileage;
        this._officeid = _officeid;
        this._officetype = _officetype;
        this._primarycontactid = _primarycontactid;
        this._startodometer = _startodometer;
        this._status = _status;
        this._transType = _transType;
    }

    @Override
    public Integer getROWID()
    {
        return this._ROWID;
    }

    @Override
    public void setROWID(Integer value)
    {
        this._ROWID = value;
        updateLWState();
    }

    @Override
    public Integer getacid()
    {
        return this._acid;
    }

    @Override
    public void setacid(Integer value)
    {
        this._acid = value;
        updateLWState();
    }

    @Override
    public Character getactive()
    {
        return this._active;
    }

    @Override
    public void setactive(Character value)
    {
        this._active = value;
        updateLWState();
    }

    @Override
    public Long getcaid()
    {
        return this._caid;
    }

    @Override
    public void setcaid(Long value)
    {
        this._caid = value;
        updateLWState();
    }

    @Override
    public HDateTime getcalldate()
    {
        return this._calldate;
    }

    @Override
    public void setcalldate(HDateTime value)
    {
        this._calldate = value;
        updateLWState();
    }

    @Override
    public Integer getctid()
    {
        return this._ctid;
    }

    @Override
    public void setctid(Integer value)
    {
        this._ctid = value;
        updateLWState();
    }

    @Override
    public Integer getduration()
    {
        return this._duration;
    }

    @Override
    public void setduration(Integer value)
    {
        this._duration = value;
        updateLWState();
    }

    @Override
    public Integer getendodometer()
    {
        return this._endodometer;
    }

    /**
     * No setter relates the odometer readings, mileage or nomileage to each other. For example,
     * setting startodometer to 1000 and endodometer to 1250 leaves mileage unchanged unless
     * setmileage is also called.
     */
    @Override
    public void setendodometer(Integer value)
    {
        this._endodometer = value;
        updateLWState();
    }

    @Override
    public Integer getmileage()
    {
        return this._mileage;
    }

    @Override
    public void setmileage(Integer value)
    {
        this._mileage = value;
        updateLWState();
    }

    @Override
    public Integer getnomileage()
    {
        return this._nomileage;
    }

    @Override
    public void setnomileage(Integer value)
    {
        this._nomileage = value;
        updateLWState();
    }

    @Override
    public Integer getofficeid()
    {
        return this._officeid;
    }

    @Override
    public void setofficeid(Integer value)
    {
        this._officeid = value;
        updateLWState();
    }

    @Override
    public Integer getofficetype()
    {
        return this._officetype;
    }

    @Override
    public void setofficetype(Integer value)
    {
        this._officetype = value;
        updateLWState();
    }

    @Override
    public Integer getprimarycontactid()
    {
        return this._primarycontactid;
    }

    @Override
    public void setprimarycontactid(Integer value)
    {
        this._primarycontactid = value;
        updateLWState();
    }

    @Override
    public Integer getstartodometer()
    {
        return this._startodometer;
    }

    @Override
    public void setstartodometer(Integer value)
    {
        this._startodometer = value;
        updateLWState();
    }

    @Override
    public Character getstatus()
    {
        return this._status;
    }

    /**
     * Status and transType are unrestricted Character values, so any character, including null, is
     * stored.
     */
    @Override
    public void setstatus(Character value)
    {
        this._status = value;
        updateLWState();
    }

    @Override
    public Character gettransType()
    {
        return this._transType;
    }

    @Override
    public void settransType(Character value)
    {
        this._transType = value;
        updateLWState();
    }

    /**
     * Declares Calls as the return type so callers holding a Calls need no cast. The cast relies
     * on super.clone() returning an object of this runtime class, and it throws ClassCastException
     * otherwise.
     */
    @Override
    public Calls clone()
    {
        return (Calls)super.clone();
    }
}
