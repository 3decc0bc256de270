/*
 * Holds one ACCalls row as nullable boxed values, one field per column that ACCallsQuery selects.
 * Each setter assigns its field and then calls updateLWState() from LWBase, so edits are recorded
 * in the object's state. Neither constructor calls it; ACCallsQuery marks loaded rows UNCHANGED
 * itself.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/**
 * Declared final, so it cannot be subclassed, unlike the other row classes in this package.
 */
public final class ACCalls extends LWBase
{
    private Integer _ROWID;
    private Character _active;
    /**
     * The only Long field here, read with getLongAt; the other numeric fields are Integer and read
     * with getIntAt.
     */
    private Long _caid;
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

    /**
     * Leaves every field null and calls nothing that records a state change.
     */
    public ACCalls()
    {
    }

    /**
     * Argument order follows the column order of ACCallsQuery.SelectACCalls and its fillFromCursor
     * call; each value is stored as given, with no checks.
     */
    public ACCalls(final Integer ROWID, final Character active, final Long caid, final HDateTime calldate, final Integer ctid, final Integer duration, final Integer endodometer, final Integer mileage, final Integer nomileage, final Integer officeid, final Integer officetype, final Integer primarycontactid, final Integer startodometer, final Character status)
    {
        super();
        _ROWID = ROWID;
        _active = active;
        _caid = caid;
        _calldate = calldate;
        _ctid = ctid;
        _duration = duration;
        _endodometer = endodometer;
        _mileage = mileage;
        _nomileage = nomileage;
        _officeid = officeid;
        _officetype = officetype;
        _primarycontactid = primarycontactid;
        _startodometer = startodometer;
        _status = status;
    }

    public Integer getROWID()
    {
        return _ROWID;
    }

    /**
     * In this and every setter below, updateLWState() is called after the assignment whatever the
     * value, null included.
     */
    public void setROWID(Integer value)
    {
        _ROWID = value;
        updateLWState();
    }
    public Character getactive()
    {
        return _active;
    }

    public void setactive(Character value)
    {
        _active = value;
        updateLWState();
    }
    public Long getcaid()
    {
        return _caid;
    }

    public void setcaid(Long value)
    {
        _caid = value;
        updateLWState();
    }
    public HDateTime getcalldate()
    {
        return _calldate;
    }

    public void setcalldate(HDateTime value)
    {
        _calldate = value;
        updateLWState();
    }
    public Integer getctid()
    {
        return _ctid;
    }

    public void setctid(Integer value)
    {
        _ctid = value;
        updateLWState();
    }
    public Integer getduration()
    {
        return _duration;
    }

    public void setduration(Integer value)
    {
        _duration = value;
        updateLWState();
    }
    public Integer getendodometer()
    {
        return _endodometer;
    }

    /**
     * Nothing ties _startodometer, _endodometer and _mileage together; each setter stores only its
     * own value.
     */
    public void setendodometer(Integer value)
    {
        _endodometer = value;
        updateLWState();
    }
    public Integer getmileage()
    {
        return _mileage;
    }

    public void setmileage(Integer value)
    {
        _mileage = value;
        updateLWState();
    }
    public Integer getnomileage()
    {
        return _nomileage;
    }

    public void setnomileage(Integer value)
    {
        _nomileage = value;
        updateLWState();
    }
    public Integer getofficeid()
    {
        return _officeid;
    }

    /**
     * Accepts any Integer or null, like the other id setters here.
     */
    public void setofficeid(Integer value)
    {
        _officeid = value;
        updateLWState();
    }
    public Integer getofficetype()
    {
        return _officetype;
    }

    public void setofficetype(Integer value)
    {
        _officetype = value;
        updateLWState();
    }
    public Integer getprimarycontactid()
    {
        return _primarycontactid;
    }

    public void setprimarycontactid(Integer value)
    {
        _primarycontactid = value;
        updateLWState();
    }
    public Integer getstartodometer()
    {
        return _startodometer;
    }

    public void setstartodometer(Integer value)
    {
        _startodometer = value;
        updateLWState();
    }
    public Character getstatus()
    {
        return _status;
    }

    /**
     * Follows the same pattern as the other setters; any Character or null is stored.
     */
    public void setstatus(Character value)
    {
        _status = value;
        updateLWState();
    }

}
