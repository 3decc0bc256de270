/*
 * Carries the same nine values as ActivitySummary plus two Integer fields, _officeid and
 * _officetype, for eleven nullable values in all. An instance comes either from the no-argument
 * constructor, which leaves every field null, or from the eleven-argument constructor, which
 * assigns every field directly. Neither constructor calls updateLWState(). Each setter assigns its
 * field and then calls the inherited updateLWState(), so edits made after construction go through
 * that hook, in that order.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class ReferralSourceActivity extends LWBase
{
    
    private Integer _ROWID;

    private Integer                      _acid;

    private Character                    _item;

    private Integer                      _medicaid;

    private Integer                      _medicare;

    private Integer                      _officeid;

    private Integer                      _officetype;

    private Integer                      _other;

    private Integer                      _private;

    private Character                    _timeframe;

    private Integer                      _total;

    /**
     * Leaves all eleven fields null. A caller that fills the object through the setters triggers
     * updateLWState() once per setter call, so setting all eleven values makes eleven calls.
     */
    public ReferralSourceActivity()
    {
    }
    
    /**
     * cofficeid and cofficetype sit between cmedicare and cother, unlike ActivitySummary's
     * constructor, which has no office values. Because the neighbouring parameters are all
     * Integer, a call that puts them in the wrong place still compiles and silently swaps values.
     */
    public ReferralSourceActivity( Integer cROWID, Integer cacid, Character citem, Integer cmedicaid, Integer cmedicare, Integer cofficeid, Integer cofficetype, Integer cother, Integer cprivate, Character ctimeframe, Integer ctotal )
    {
        _ROWID = cROWID;

        _acid = cacid;

        _item = citem;

        _medicaid = cmedicaid;

        _medicare = cmedicare;

        _officeid = cofficeid;

        _officetype = cofficetype;

        _other = cother;

        _private = cprivate;

        _timeframe = ctimeframe;

        _total = ctotal;

    }

    public Integer getROWID()
    {
        return _ROWID;
    }

    public void setROWID( Integer newvalue )
    {
        _ROWID = newvalue;

        updateLWState();
    }

    public Integer getacid()
    {
        return _acid;
    }

    public void setacid( Integer newvalue )
    {
        _acid = newvalue;

        updateLWState();
    }

    public Character getitem()
    {
        return _item;
    }

    public void setitem( Character newvalue )
    {
        _item = newvalue;

        updateLWState();
    }

    public Integer getmedicaid()
    {
        return _medicaid;
    }

    public void setmedicaid( Integer newvalue )
    {
        _medicaid = newvalue;

        updateLWState();
    }

    public Integer getmedicare()
    {
        return _medicare;
    }

    public void setmedicare( Integer newvalue )
    {
        _medicare = newvalue;

        updateLWState();
    }

    public Integer getofficeid()
    {
        return _officeid;
    }

    /**
     * Like every setter here, it stores the value before calling updateLWState(). Null is accepted
     * and no range is checked.
     */
    public void setofficeid( Integer newvalue )
    {
        _officeid = newvalue;

        updateLWState();
    }

    public Integer getofficetype()
    {
        return _officetype;
    }

    public void setofficetype( Integer newvalue )
    {
        _officetype = newvalue;

        updateLWState();
    }

    public Integer getother()
    {
        return _other;
    }

    public void setother( Integer newvalue )
    {
        _other = newvalue;

        updateLWState();
    }

    public Integer getprivate()
    {
        return _private;
    }

    public void setprivate( Integer newvalue )
    {
        _private = newvalue;

        updateLWState();
    }

    public Character gettimeframe()
    {
        return _timeframe;
    }

    public void settimeframe( Character newvalue )
    {
        _timeframe = newvalue;

        updateLWState();
    }

    public Integer gettotal()
    {
        return _total;
    }

    public void settotal( Integer newvalue )
    {
        _total = newvalue;

        updateLWState();
    }

}
