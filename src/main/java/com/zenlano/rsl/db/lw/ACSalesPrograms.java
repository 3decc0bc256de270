/*
 * Holds one sales-program row as nullable boxed values: ids, office fields, flag-like Character
 * and Integer columns, and four HDateTime dates. Each setter assigns its field and then calls
 * updateLWState() from LWBase. No field is a string, so no setter calls checkLength. Neither
 * constructor records a state change.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class ACSalesPrograms extends LWBase
{
    private Integer _ROWID;
    private Integer _acid;
    private Long _acspid;
    private Character _active;
    /**
     * _closed and _introduced are stored apart from _closeddate and _introductiondate, and no code
     * here keeps each value consistent with its date.
     */
    private Integer _closed;
    private HDateTime _closeddate;
    private HDateTime _enddate;
    private Integer _introduced;
    private HDateTime _introductiondate;
    private Integer _officeid;
    private Integer _officetype;
    private Integer _spid;
    private HDateTime _startdate;
    private Character _transType;

    /**
     * Takes all fourteen columns in field order and stores each one as given, with no checks.
     */
    public ACSalesPrograms(final Integer ROWID, final Integer acid, final Long acspid, final Character active, final Integer closed, final HDateTime closeddate, final HDateTime enddate, final Integer introduced, final HDateTime introductiondate, final Integer officeid, final Integer officetype, final Integer spid, final HDateTime startdate, final Character transType)
    {
        super();
        _ROWID = ROWID;
        _acid = acid;
        _acspid = acspid;
        _active = active;
        _closed = closed;
        _closeddate = closeddate;
        _enddate = enddate;
        _introduced = introduced;
        _introductiondate = introductiondate;
        _officeid = officeid;
        _officetype = officetype;
        _spid = spid;
        _startdate = startdate;
        _transType = transType;
    }

    /**
     * Leaves every field null.
     */
    public ACSalesPrograms()
    {
    }

    public Integer getROWID()
    {
        return _ROWID;
    }

    /**
     * In this and every setter below, updateLWState() is called after the assignment, null
     * included.
     */
    public void setROWID(Integer value)
    {
        _ROWID = value;
        updateLWState();
    }
    public Integer getacid()
    {
        return _acid;
    }

    public void setacid(Integer value)
    {
        _acid = value;
        updateLWState();
    }
    public Long getacspid()
    {
        return _acspid;
    }

    /**
     * The only Long field here; the other ids are Integer.
     */
    public void setacspid(Long value)
    {
        _acspid = value;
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
    public Integer getclosed()
    {
        return _closed;
    }

    public void setclosed(Integer value)
    {
        _closed = value;
        updateLWState();
    }
    public HDateTime getcloseddate()
    {
        return _closeddate;
    }

    public void setcloseddate(HDateTime value)
    {
        _closeddate = value;
        updateLWState();
    }
    public HDateTime getenddate()
    {
        return _enddate;
    }

    /**
     * No check compares _enddate with _startdate; any HDateTime or null is stored.
     */
    public void setenddate(HDateTime value)
    {
        _enddate = value;
        updateLWState();
    }
    public Integer getintroduced()
    {
        return _introduced;
    }

    public void setintroduced(Integer value)
    {
        _introduced = value;
        updateLWState();
    }
    public HDateTime getintroductiondate()
    {
        return _introductiondate;
    }

    public void setintroductiondate(HDateTime value)
    {
        _introductiondate = value;
        updateLWState();
    }
    public Integer getofficeid()
    {
        return _officeid;
    }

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
    public Integer getspid()
    {
        return _spid;
    }

    public void setspid(Integer value)
    {
        _spid = value;
        updateLWState();
    }
    public HDateTime getstartdate()
    {
        return _startdate;
    }

    public void setstartdate(HDateTime value)
    {
        _startdate = value;
        updateLWState();
    }
    /**
     * gettransType/settransType keep the field's camel case, unlike gettranstype in ACReminders.
     */
    public Character gettransType()
    {
        return _transType;
    }

    /**
     * Last setter; it follows the same assign-then-updateLWState() pattern as the others.
     */
    public void settransType(Character value)
    {
        _transType = value;
        updateLWState();
    }

}
