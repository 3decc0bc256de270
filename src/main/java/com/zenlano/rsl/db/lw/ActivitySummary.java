/*
 * Holds one record of nine nullable values: Integer fields _ROWID, _acid, _medicaid, _medicare,
 * _other, _private and _total, and Character fields _item and _timeframe. The constructor fills
 * every field at once and does not call the base class. Each setter stores its value and then
 * calls the inherited updateLWState(), so only changes made after construction pass through that
 * hook.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class ActivitySummary extends LWBase
{
    
    private Integer _ROWID;

    private Integer                      _acid;

    /**
     * _item and _timeframe hold a single Character each, not a String, and null is stored as
     * given.
     */
    private Character                    _item;

    private Integer                      _medicaid;

    private Integer                      _medicare;

    private Integer                      _other;

    private Integer                      _private;

    private Character                    _timeframe;

    private Integer                      _total;

    /**
     * There is no no-argument constructor, so every instance needs all nine values in this order,
     * and nulls are accepted. Adjacent Integer parameters mean a swapped argument still compiles.
     * No relation among the Integer values, such as _total against the other four, is checked
     * here.
     */
    public ActivitySummary( Integer cROWID, Integer cacid, Character citem, Integer cmedicaid, Integer cmedicare, Integer cother, Integer cprivate, Character ctimeframe, Integer ctotal )
    {
        _ROWID = cROWID;

        _acid = cacid;

        _item = citem;

        _medicaid = cmedicaid;

        _medicare = cmedicare;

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

        // updateLWState() runs after the assignment, so the base class sees the object already
        // holding the new value. Every other setter in this class uses the same order.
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
